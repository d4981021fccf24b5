/*
 * Models a database table as the root that owns its columns, primary key and indexes. Each add or
 * set method rejects duplicate or conflicting entries, then links the child back to this table,
 * which the child needs for its table number. validate collects results from the name check, each
 * column, the primary key, the indexes and the base class, in that order.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

/** PDM表
 *
 */
public class Table extends PDMObject {

    /**
     字段信息列表
     */
    private List<Column> columns = new ArrayList<>(10);

    /**
     主键信息
     */
    private PrimaryKey primaryKey;

    /**
     索引信息
     */
    private List<Index> indexes = new ArrayList<>(5);

    public final List<Column> getColumns() {
        return columns;
    }

    /**
     * Names compare ignoring case, and the duplicate check runs before setTable, so a rejected
     * column is left unlinked.
     */
    public void addColumn(Column col) {
        for (Column column : columns) {
            if(column.getNumber().equalsIgnoreCase(col.getNumber())) {
                throw new RuntimeException("字段名重复。");
            }
        }
        col.setTable(this);
        columns.add(col);
    }

    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    /**
     * Expects a non-null key, since setTable is called on it right away; no cluster conflict with
     * existing indexes is checked here, only later in validateIndex.
     */
    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
        this.primaryKey.setTable(this);
    }

    public List<Index> getIndexes() { return indexes; }

    /**
     * The cluster conflict check sees only a primary key set before this call, so setting the key
     * first lets a clustered index be rejected here; otherwise validateIndex reports it. Duplicate
     * names compare ignoring case.
     */
    public void addIndex(Index ind) {
        if(ind.getNumber() == null || ind.getNumber().trim().length() == 0) {
            throw new RuntimeException("索引名不能为空。");
        }

        //检查主键和聚集索引的问题
        if(ind.isCluster() && primaryKey != null && primaryKey.isCluster()) {
            throw new RuntimeException("主键为聚集，索引不允许指定为聚集。");
        }

        for (Index index : indexes) {
            if(index.getNumber().equalsIgnoreCase(ind.getNumber())) {
                throw new RuntimeException("索引名重复。");
            }
        }

        ind.setTable(this);
        indexes.add(ind);
    }

    public boolean hasCluster() {
        if(primaryKey != null && primaryKey.isCluster()) {
            return true;
        }

        for(Index item:this.indexes) {
            if(item.isCluster()) {
                return true;
            }
        }

        return false;
    }

    public Table(String number) {
        if(number==null || number.trim().length() == 0) {
            throw new RuntimeException("未指定表名。");
        }
        this.number = number;
    }

    @Override
    public List<ValidateResultItem> validate() {
        //检查表名规范
        PDMIdentifierRule tableNameRule = new PDMIdentifierRule();
        List<ValidateResultItem> resultList =  tableNameRule.validate(this.getNumber());

        //字段缺失检查
        if (this.getColumns().isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("表'%s'未定义字段。", this.getNumber())));
        }
        //字段检查
        for (Column col : this.getColumns()) {
            resultList.addAll(col.validate());
        }
        //主键检查
        validatePK(resultList);
        //索引检查
        validateIndex(resultList);

        resultList.addAll(super.validate());
        return resultList;
    }

    @Override
    public boolean equals(Object obj) {
        //1、自反
        if (this == obj) {
            return true;
        }
        //2、非空；3、类型
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Table table = (Table) obj;

        // Columns and indexes compare with List.equals, so order and each element's own equals
        // must match; a missing primary key on both sides counts as equal.
        return this.number.equalsIgnoreCase(table.number)
                && Objects.equals(this.primaryKey, table.primaryKey)
                && this.columns.equals(table.columns)
                && this.indexes.equals(table.indexes);
    }

    /**
     * 主键检查
     */
    private void validatePK(List<ValidateResultItem> resultList) {
        //缺失主键
        if (primaryKey == null) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("表'%s'未指定主键。", this.getNumber())));
        } else {
            resultList.addAll(primaryKey.validate());
        }
    }

    /**
     * 索引检查
     */
    private void validateIndex(List<ValidateResultItem> resultList) {
        //缺失聚集索引
        if (!hasCluster()) {
            // The level for a missing clustered index comes from getErrorLevel, unlike the fixed
            // levels around it.
            resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error),
                    String.format("表'%s'未指定聚集索引。", this.getNumber())));
        }

        List<String> idxes = new ArrayList<>(indexes.size());
        if (this.indexes.isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Warn, String.format("表'%s'未指定索引。", this.getNumber())));
            // With no indexes this returns after a warning, so the per-index checks and
            // Index.validate are skipped.
            return;
        }
        for (Index idx : indexes) {
            //聚集索引唯一性
            if (idx.isCluster() && this.primaryKey != null && this.primaryKey.isCluster()) {
                resultList.add(new ValidateResultItem(MessageType.Error,
                        String.format("表'%s'的主键为聚集，索引'%s'不允许定义为聚集。",
                                this.getNumber(),
                                idx.getNumber())));
            }

            //索引名与主键名相同，重复性检查
            if (this.getPrimaryKey() != null && idx.getNumber().equalsIgnoreCase(this.getPrimaryKey().getNumber())) {
                // Names compare ignoring case, as in the database, so an index named pk_a clashes
                // with a key named PK_A.
                resultList.add(new ValidateResultItem(MessageType.Error,
                        String.format("表'%s'的索引名'%s'与主键名冲突。",
                                this.getNumber(),
                                idx.getNumber())));
            }

            // Case-sensitive; addIndex already rejects names equal ignoring case, so this
            // reports only duplicates placed in the list through getIndexes.
            if (idxes.contains(idx.getNumber())) {
                resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error),
                        String.format("表'%s'有重复索引'%s'。", this.getNumber(), idx.getNumber())));
            } else {
                idxes.add(idx.getNumber());
            }

            resultList.addAll(idx.validate());
        }
    }
}
