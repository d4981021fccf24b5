/*
 * Models one table column's type, size, nullability and default, and turns differences from a
 * column read from the database into SQL. validate collects rule violations and passes a non-empty
 * default on to Default.validate. equals compares two columns, made lenient by the ignore flags.
 * genDiffSql uses equals to emit either an add-column script or an EXEC p_AlterColumn call. The
 * owning Table is linked through setTable. Set the data type before setDefaultValue, because the
 * Default captures the type when it is first created.
 */
package kd.bos.datamodel.pdm.model;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.sqlscript.ScriptGenerator;
import kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule;

public class Column extends PDMObject {
    /** "所属表" */
    private Table table;

    /** "原始数据类型" */
    private String originalDataType;

    /** "数据类型" */
    private DataType dataType;

    /** "长度" */
    protected int length;

    /** "精度" */
    private int precision;

    /** "小数位数" */
    private int scale;

    /** "类型与精度描述" */
    private String typePrecisionText;

    /** "默认值" */
    private Default colDefault;

    /** "允许空" */
    private boolean allowNull = true;

    /** "计算字段" */
    private boolean isComputed = false;

    /** "计算字段表达式" */
    private String ComputedExpression;

    /** "持久化" */
    private boolean persisted;

    /** 忽略是否为空比较 */
    private boolean ignoreCompareIsNull;

    /** 忽略非空字段默认值的比较 */
    private boolean ignoreCompareDefault;

    /** 忽略n与非n字符类型的区别 */
    private boolean ignoreNChar;

    //忽略int与smallint类型的比较
    private boolean smallIntEqualInt;

    public Table getTable() {
        return table;
    }

    /**
     * Package-private, so only this package links a column to its table; validate reads the
     * table's number for messages and genDiffSql dereferences it.
     */
    void setTable(final Table table) {
        this.table = table;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(final DataType dataType) {
        this.dataType = dataType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(final int length) {
        this.length = length;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(final int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(final int scale) {
        this.scale = scale;
    }

    public void setIgnoreCompareIsNull(boolean ignoreCompareIsNull){
        this.ignoreCompareIsNull=ignoreCompareIsNull;
    }

    public void setIgnoreCompareDefault(boolean ignoreCompareDefault){
        this.ignoreCompareDefault=ignoreCompareDefault;
    }

    public void setIgnoreNChar(boolean ignoreNChar){

        this.ignoreNChar=ignoreNChar;
    }

    public void setSmallIntEqualInt(boolean smallIntEqualInt){
        this.smallIntEqualInt=smallIntEqualInt;
    }

    /**
     * Char types add the length and DECIMAL adds precision and scale, e.g. VARCHAR with length 50
     * gives VARCHAR(50) and DECIMAL 18/4 gives DECIMAL(18,4); every other type, CLOB included,
     * gives just its name, and an unset type gives an empty string.
     */
    public String getDataTypeText() {
        if (this.dataType == null) {
            return "";
        }

        switch (dataType) {
            case CHAR:
            case NCHAR:
            case VARCHAR:
            case NVARCHAR:
                return dataType.name() + "(" + length + ")";

            case DECIMAL:
                return dataType.name() + "(" + precision + "," + scale + ")";
        }

        return dataType.name();
    }

    public Default getColDefault() {
        return this.colDefault;
    }

    /**
     * The Default is built only on the first call, with the data type current then; later calls
     * only change its value, so a type set afterwards does not change how values are normalized.
     */
    public void setDefaultValue(String value) {
        if (this.colDefault == null) {
            colDefault = new Default(getDataType(), value);
        } else {
            this.colDefault.setValue(value);
        }

        this.colDefault.setColumn(this);
    }

    public boolean isAllowNull() {
        return allowNull;
    }

    public void setAllowNull(final boolean allowNull) {
        this.allowNull = allowNull;
    }

    /**
     * Blank or whitespace-only names are rejected here, so number is never null or empty
     * afterwards.
     */
    public Column(final String number) {
        if (number == null || number.trim().length() == 0) {
            throw new RuntimeException("字段名不能为空。");
        }

        this.number = number;
    }

    @Override
    public List<ValidateResultItem> validate() {
        final List<ValidateResultItem> resultList = super.validate();
        final PDMIdentifierRule identifierRule = new PDMIdentifierRule();
        resultList.addAll(identifierRule.validate(this.getNumber()));

        String tableStr = table == null ? "" : "'" + table.getNumber() + "'";

        if (dataType == null) {
            resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定类型。", tableStr, this.getNumber())));
        } else {
            if (dataType.isCharType()) {
                if (length <= 0) {
                    resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定长度。", tableStr, this.getNumber())));
                }
            } else if (dataType == DataType.BLOB || dataType == DataType.CLOB || dataType == DataType.NCLOB) {
            } else if (dataType == DataType.DECIMAL) {
                // Precision must be positive, scale non-negative and precision greater than scale,
                // e.g. 10/10 fails the second test; nullable decimals only get a warning.
                if (precision <= 0 || scale < 0) {
                    resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'未指定长度与精度。", tableStr, this.getNumber())));
                } else if (precision <= scale) {
                    resultList.add(new ValidateResultItem(MessageType.Error, String.format("%s字段'%s'指定长度必须大于精度。", tableStr, this.getNumber())));
                }
                if (!ignoreCompareIsNull && allowNull) {
                    resultList.add(new ValidateResultItem(MessageType.Warn, String.format("%s数值型字段'%s'应该定义非空，并且指定默认值。", tableStr, this.getNumber())));
                }
            } else if (dataType.isIntegerType()) {
                // Unlike decimals, a nullable integer column is reported at the level
                // getErrorLevel gives for Error, unless ignoreCompareIsNull is set.
                if (!ignoreCompareIsNull && allowNull) {
                    resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error), String.format("%s整型字段'%s'不允许为空，并且必须指定默认值。", tableStr, this.getNumber())));
                }
            }

            // 校验条件1：allowNull为false，则默认值必须存在
            if (!allowNull) {
                // Large-object columns may not be NOT NULL at all, so they skip the default rule;
                // every other NOT NULL column needs a non-empty default unless
                // ignoreCompareDefault is set.
                if (dataType == DataType.BLOB || dataType == DataType.CLOB || dataType == DataType.NCLOB) {
                    if (!ignoreCompareIsNull) {
                        resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error), String.format("%s大对象字段'%s'不允许非空。", tableStr, this.getNumber())));
                    }
                } else if (!ignoreCompareDefault && (colDefault == null || colDefault.getValue() == null || colDefault.getValue().isEmpty())) {
                    resultList.add(new ValidateResultItem(this.getErrorLevel(MessageType.Error), String.format("%s非空字段'%s'必须指定默认值。", tableStr, this.getNumber())));
                }
            }
        }

        // Only a default with text is checked further, so an unset or empty default never yields
        // Default-level messages.
        if (!ignoreCompareDefault && colDefault != null && colDefault.getValue() != null && !colDefault.getValue().isEmpty()) {
            resultList.addAll(colDefault.validate());
        }

        return resultList;
    }

    /**
     * Treats this column as the wanted definition: only its own ignoreCompareIsNull and
     * ignoreCompareDefault flags count, while ignoreNChar and smallIntEqualInt count from either
     * side. This column's data type must be set, since it is dereferenced.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final Column column = (Column) obj;
        boolean isEqual = this.number.equalsIgnoreCase(column.number);
        if (!isEqual) {
            return false;
        }

        // 字符类型单独比较；int 和 smallint 按兼容标识比较
        if (this.dataType.isCharOrTextType()) {
            isEqual = isEqual && equalCharType(column);
        } else if (!smallIntEqualInt || this.dataType != DataType.INT || column.dataType != DataType.SMALLINT) {
            if(!column.smallIntEqualInt || column.dataType != DataType.INT || this.dataType != DataType.SMALLINT) {
                isEqual = isEqual && this.dataType == column.dataType;
            }
        }

        // Length counts only for the four char types, so CLOB columns never differ by length;
        // DECIMAL compares precision and scale.
        if (this.dataType.isCharType()) {
            isEqual = isEqual && this.length == column.length;
        } else if (this.dataType == DataType.DECIMAL) {
            isEqual = isEqual && this.precision == column.precision && this.scale == column.scale;
        }

        if (!ignoreCompareIsNull) {
            isEqual = isEqual && this.allowNull == column.allowNull;
        }

        if (!ignoreCompareDefault) {
            // A missing Default object equals only another missing one; two Default objects are
            // compared by Default.equals.
            isEqual = isEqual && Objects.equals(this.colDefault, column.colDefault);
        }

        return isEqual;
    }

    @Override
    public String toString() {
        String type = getDataTypeText();
        String def = this.colDefault == null ? "" : this.colDefault.toString();
        String isNull = allowNull ? "" : "NOT NULL";
        // E.g. a NOT NULL VARCHAR(50) column named code with default 'x' prints CODE VARCHAR(50)
        // DEFAULT 'x' NOT NULL.
        return String.format("%s %s %s %s", number.toUpperCase(), type, def, isNull);
    }

    /**
     * 取得和数据库实体类的差异。
     */
    public String genDiffSql(Column sourCol) {

        // A null sourCol yields ScriptGenerator's add-column script for this column's table; a
        // source equal by equals yields an empty string; otherwise at most one p_AlterColumn
        // statement ending in a line separator.
        final StringBuilder sql = new StringBuilder();
        if (sourCol == null) {
            // 新增字段
            return ScriptGenerator.createScriptGenerator().addColumnSql(this.getTable().getNumber(), this);
        } else if (!this.equals(sourCol)) {
            // The default is embedded in a single-quoted argument, so a missing or empty default
            // becomes the text NULL and quotes are doubled, e.g. 'A' becomes ''A''.
            String colDef = this.getColDefault() == null ? "NULL" : this.getColDefault().getValue();
            if (colDef == null || "".equals(colDef)) {
                colDef = "NULL";
            }

            colDef = colDef.replace("'", "''");
            String isNull = this.isAllowNull() ? "NULL" : "NOT NULL";
            String isModify;
            // isModify is four flag characters: a type change sets all four; otherwise the second
            // marks a size change, the third nullability and the fourth the default, the first
            // staying 0. Example: same VARCHAR type, length 50 against 100, nothing else
            // different, gives 0100.
            if (this.getDataType() != sourCol.getDataType()) {
                isModify = "1111";
            } else {

                //1 判读字段大小
                isModify = "00";
                if ((this.getDataType().isCharType() && this.getLength() != sourCol.getLength()) || (this.getDataType() == DataType.DECIMAL && (this.getPrecision() != sourCol.getPrecision() || this.getScale() != sourCol.getScale()))) {
                    isModify = "01";
                }

                //2 判读是否为空
                if (this.isAllowNull() != sourCol.isAllowNull()) {
                    isModify += '1';
                } else {
                    isModify += '0';
                }

                //3 判读默认值
                if (this.getColDefault() == null && sourCol.getColDefault() != null) {
                    isModify += '1';
                } else if (this.getColDefault() != null && sourCol.getColDefault() == null) {
                    isModify += '1';
                } else if (this.getColDefault() != null && sourCol.getColDefault() != null && !this.getColDefault().equals(sourCol.getColDefault())) {
                    isModify += '1';
                } else {
                    isModify += '0';
                }
            }

            //不一致
            if (isModify.length() != 0 && !"0000".equals(isModify)) {
                sql.append("EXEC p_AlterColumn '").append(this.getTable().getNumber()).append("', ")
                        .append("'").append(this.getNumber().toUpperCase(Locale.ENGLISH)).append("', ")
                        .append("'").append(this.getDataTypeText()).append("', ")
                        .append("'").append(isNull).append("', ")
                        .append("'").append(isModify).append("', ")
                        .append("'").append(colDef).append("'")
                        .append(';').append(System.lineSeparator());
                return sql.toString();
            }
        }
        return sql.toString();

    }

    //忽略nchar时，n与非n的同类字符类型视为相同
    private boolean equalCharType(Column column) {
        // With ignoreNChar on either column, VARCHAR matches NVARCHAR, CHAR matches NCHAR, and
        // CLOB or NCLOB on this side matches any type; mixing families, e.g. VARCHAR against CHAR,
        // fails. Without the flag the types must be identical.
        if (ignoreNChar || column.ignoreNChar) {
            if ((this.dataType == DataType.NVARCHAR || this.dataType == DataType.VARCHAR) && column.dataType != DataType.NVARCHAR && column.dataType != DataType.VARCHAR) {
                return false;
            }
            if ((this.dataType != DataType.NCHAR && this.dataType != DataType.CHAR) || (column.dataType == DataType.NCHAR || column.dataType == DataType.CHAR)) {
                return true;
            }
            return false;
        }
        return this.dataType == column.dataType;
    }
}
