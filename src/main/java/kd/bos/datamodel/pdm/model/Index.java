/*
 * Models one database index of a table: its name, ordered column list, descending columns and
 * unique/cluster flags. Callers fill it with addColumn, then Table.addIndex links it to its owning
 * table, whose number feeds equality, the text form and the diff script. genDiffSql compares this
 * index with one taken from an existing schema and emits a drop-and-create script through
 * ScriptGenerator.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

/**
 * 数据库索引模型类
 */
public class Index extends PDMObject {
    /**
     是否唯一索引
     true: 唯一索引
     false: 非唯一索引
     */
    private boolean isUnique;

    /**
     是否聚集索引
     true: 聚集索引
     false: 非聚集索引
     */
    private boolean isCluster;

    /**
     索引包含的列名
     */
    private List<String> colNumbers = new ArrayList<>(8);

    /** 描述为DESC的列*/
    private List<String> descCols = new ArrayList<>(8);

    /** 表对象*/
    private Table table;

    private String tableNumber;

    /** true: 比较时忽略聚集属性*/
    private boolean ignoreCompareCluster;

    public boolean isUnique() {
        return isUnique;
    }

    public void setUnique(boolean unique) {
        isUnique = unique;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean cluster) {
        isCluster = cluster;
    }

    public void setIgnoreCompareCluster(boolean ignoreCompareCluster) {
        this.ignoreCompareCluster = ignoreCompareCluster;
    }

    public List<String> getColNumbers() {
        return colNumbers;
    }

    /**
     * Returns a read-only view of descCols, while getColNumbers hands back the live list itself.
     */
    public List<String> getColDescs() {
        return Collections.unmodifiableList(descCols);
    }

    public Table getTable() {
        return table;
    }

    void setTable(Table table) {
        this.table = table;
        this.tableNumber = table.getNumber();
    }

    /**
     * Yields "" rather than null while no table is linked, so equals and toString still work on an
     * index not yet added to a table.
     */
    String getTabNumber() {
        return table == null ? "" : table.getNumber();
    }

    public Index(String idxNumber) {
        this.number = idxNumber;
    }

    /**
     * Names are stored lower-cased, and an existing entry is removed first, so re-adding a column
     * moves it to the end instead of duplicating it; e.g. adding FID, then FNAME as descending,
     * then fid gives colNumbers [fname, fid] and descCols [fname].
     */
    public void addColumn(String colNumber, boolean isAsc) {
        colNumbers.remove(colNumber.toLowerCase());
        colNumbers.add(colNumber.toLowerCase());
        if(!isAsc) {
            descCols.remove(colNumber.toLowerCase());
            descCols.add(colNumber.toLowerCase());
        }
    }

    @Override
    public List<ValidateResultItem> validate() {
        PDMIdentifierRule identifierRule = new PDMIdentifierRule();
        // Starts from the identifier-rule results for the index name, adds an error when no column
        // is defined, then appends the base-class results.
        List<ValidateResultItem> resultItemList = identifierRule.validate(this.getNumber());
        if (this.colNumbers.isEmpty()) {
            resultItemList.add(new ValidateResultItem(MessageType.Error,
                    String.format("索引%s的列未定义。", this.getNumber())));
        }
        resultItemList.addAll(super.validate());
        return resultItemList;
    }


    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Index index = (Index)obj;

        // Table number and index name compare ignoring case, and both column lists go through
        // listEqualsIgnoreCase.
        boolean isEqual = this.getTabNumber().equalsIgnoreCase(index.getTabNumber()) &&
                this.number.equalsIgnoreCase(index.number) &&
                this.isUnique == index.isUnique() &&
                listEqualsIgnoreCase(this.colNumbers, index.colNumbers) &&
                listEqualsIgnoreCase(this.descCols, index.descCols);

        // Only this object's ignoreCompareCluster flag decides whether the cluster flags take part
        // in the comparison.
        if(!ignoreCompareCluster) {
            isEqual = isEqual && (this.isCluster == index.isCluster());
        }
        return isEqual;
    }

    @Override
    public String toString() {
        StringBuilder cols = new StringBuilder();
        // Reads the first column unconditionally, so at least one column must exist; e.g. unique,
        // columns [fid, fname], descCols [fname], name idx_a on table t_a gives "UNIQUE IDX_A ON
        // T_A (FID,FNAME DESC)".
        cols.append(colNumbers.get(0).toUpperCase());
        for(String col:descCols) {
            if(col.equalsIgnoreCase(colNumbers.get(0))) {
                cols.append(" DESC");
                break;
            }
        }

        for(int i = 1; i < colNumbers.size(); ++i) {
            String colnumber = colNumbers.get(i).toUpperCase();
            cols.append(",").append(colnumber);

            for(String col:descCols) {
                if(col.equalsIgnoreCase(colnumber)) {
                    cols.append(" DESC");
                    break;
                }
            }

        }

        return String.format("%s%s%s ON %s (%s)",
                this.isUnique ? "UNIQUE " : "",
                this.isCluster ? "CLUSTERED " : "",
                this.number.toUpperCase(),
                this.getTabNumber().toUpperCase(),
                cols.toString());
    }

    public String genDiffSql(Index sourIndex) {
        String sql = "";
        // A drop through the p_DropIdx procedure is prepended only when a source index exists and
        // differs; with no source, or an equal one, the result is just the create statement from
        // the generator.
        if (sourIndex != null && !equals(sourIndex)) {
            sql = String.format("EXEC p_DropIdx '%s', '%s';", this.getNumber().toUpperCase(),
                    this.getTabNumber().toUpperCase()) + System.lineSeparator();
        }

        ScriptGenerator generator = ScriptGenerator.createScriptGenerator();
        sql += generator.createIndexSql(this);
        return sql;
    }
}
