/*
 * Models a table's primary-key constraint: a required name, ordered key columns, a cluster flag
 * and the owning table set by Table.setPrimaryKey. validate checks the name, the presence of
 * columns and the convention PK_ plus a suffix taken from the table number; equals and
 * onlyNumberDifferent let a schema comparison tell a changed key from one that was only renamed.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidationException;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

/**
 * 数据库主键模型类
 */
public class PrimaryKey extends PDMObject {
    /**
     主键列
     一般为一个字段，有些联合主键有多个字段
     */
    private List<String> colNumbers = new ArrayList<>();

    private boolean isCluster;

    /** 约束类型*/
    private ConstraintType consType = ConstraintType.PRIMARY_KEY;

    private String tableNumber;

    /**
     是否忽略比较isCluster
     true时，主键比较不受isCluster影响
     */
    private boolean ignoreCompareCluster;

    /** 对应的表*/
    private Table table;

    public List<String> getColNumbers() {
        return colNumbers;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean cluster) {
        isCluster = cluster;
    }

    public ConstraintType getConsType() {
        return consType;
    }

    public void setIgnoreCompareCluster(boolean ignoreCompareCluster) {
        this.ignoreCompareCluster = ignoreCompareCluster;
    }

    public Table getTable() {
        return table;
    }

    void setTable(Table table) {
        this.table = table;
        this.tableNumber = table.getNumber();
    }

    /**
     * Rejects a null or blank name with a ValidationException, so number is never empty after
     * construction.
     */
    public PrimaryKey(String pkNumber) {
        if(pkNumber==null || pkNumber.trim().length() < 1) {
            throw new ValidationException("未定义主键名。");
        }

        this.number = pkNumber;
    }

    /**
     * Unlike Index.addColumn, names are kept as given and repeats are not removed.
     */
    public void addCol(String colNumber) {
        colNumbers.add(colNumber);
    }

    public int getColumnCount() {
        return colNumbers.size();
    }

    @Override
    public List<ValidateResultItem> validate() {
        PDMIdentifierRule identifierRule = new PDMIdentifierRule();
        List<ValidateResultItem> resultList = identifierRule.validate(this.getNumber());
        if (this.colNumbers.isEmpty()) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("Table'%s'的主键'%s'未指定字段。", this.tableNumber,this.number)));
        }
        //命名规范检查
        String pkSuffix = this.tableNumber.substring(2).toUpperCase();
        // Needs tableNumber, which only setTable assigns, so the key must be attached to a table
        // first; the suffix drops two leading characters, or three for a tk_ prefix: t_bd_user
        // gives BD_USER, so the expected name is PK_BD_USER, and tk_ab_c gives AB_C.
        if(this.tableNumber.startsWith("tk_") || this.tableNumber.startsWith("TK_")) {
            pkSuffix = this.tableNumber.substring(3).toUpperCase();
        }
        String pkNumber = this.number.toUpperCase(Locale.ENGLISH);
        // Only the PK_ prefix and the suffix are checked, so PK_X_BD_USER also passes; the level
        // comes from getErrorLevel, while a missing column is always Error.
        if(!pkNumber.startsWith("PK_") || !pkNumber.endsWith(pkSuffix)) {
            resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error),
                    String.format("Table'%s'的主键'%s'命名不规范，应为PK_%s。", this.tableNumber, this.number,
                            pkSuffix)));
        }

        resultList.addAll(super.validate());
        return resultList;
    }

    @Override
    public String toString() {
        String pkcols = String.join(",", colNumbers);
        // e.g. a clustered key pk_a on columns fid,fseq gives "CONSTRAINT PK_A CLUSTER PRIMARY KEY
        // (FID,FSEQ)"; a non-clustered key leaves an empty slot between the name and PRIMARY.
        return String.format("CONSTRAINT %s %s PRIMARY KEY (%s)", this.getNumber().toUpperCase(),
                this.isCluster ? "CLUSTER" : "", pkcols.toUpperCase());
    }

    @Override
    public boolean equals(Object obj) {
        //1、自反
        if(this == obj) {
            return true;
        }
        //2、非空；3、类型
        if(obj == null || (getClass() != obj.getClass())) {
            return false;
        }

        PrimaryKey pk = (PrimaryKey) obj;
        boolean isEqual =  number.equalsIgnoreCase(pk.number)
                && consType == pk.consType
                && listEqualsIgnoreCase(colNumbers, pk.colNumbers);

        // Cluster flags are compared only when neither side sets ignoreCompareCluster.
        if(!ignoreCompareCluster && !pk.ignoreCompareCluster) {
            isEqual = isEqual && (isCluster == pk.isCluster);
        }
        return isEqual;
    }

    /**
     * 主键的约束名不一致其余信息一致，返回true
     */
    public boolean onlyNumberDifferent(PrimaryKey obj) {
        //1、同一对象，约束名相同
        if(this == obj) {
            return false;
        }
        //2、非空；3、类型
        if(obj == null || (getClass() != obj.getClass())) {
            return false;
        }

        boolean isEqual = consType == obj.consType
                && listEqualsIgnoreCase(colNumbers, obj.colNumbers);

        if(!ignoreCompareCluster && !obj.ignoreCompareCluster) {
            isEqual = isEqual && (isCluster == obj.isCluster);
        }

        // So the result is true only when type, columns and cluster match while the names differ
        // ignoring case; names equal apart from case give false.
        if(number.equalsIgnoreCase(obj.number)) {
            isEqual = false;
        }

        return isEqual;
    }
}
