/*
 * Holds a column's default as text, keeping both the raw input and a normalized value that depends
 * on the column type. setValue normalizes. validate checks the value against the type and names
 * the column linked by setColumn in its messages. equals compares normalized values, numerically
 * for DECIMAL. Column creates and links instances in setDefaultValue.
 */
package kd.bos.datamodel.pdm.model;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;

public class Default extends PDMObject {
    private DataType type;

    private String value;

    private String originalValue;

    private Column column;

    public String getValue() {
        return this.value;
    }

    final void setValue(String value) {
        // The raw input is kept so validate can parse a date as it was written; value holds the
        // normalized form used by equals, toString and Column.genDiffSql.
        this.originalValue = value;
        // 注意  GETDATE()、NEWID() 函数统一为大写
        if (type == DataType.DATETIME && value != null && value.trim().length() != 0) {
            // For DATETIME, getdate() in any case becomes GETDATE(), a bare yyyy-MM-dd string is
            // wrapped as {ts'...'}, and anything else is kept as given.
            if ("getdate()".equalsIgnoreCase(value)) {
                this.value = "GETDATE()";
            } else {
                //正则：开头是4个数字 第5位是- 6,7位数字 第8位是- 9，10位数字
                Pattern p = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
                // 调用匹配方法match，该方法返回一个布尔型
                if (p.matcher(value).matches()) {
                    this.value=String.format("{ts'%s'}",value);
                }else{
                    this.value=value;
                }
            }
        } else if (type == DataType.VARCHAR && "newid()".equalsIgnoreCase(value)) {
            this.value = "NEWID()";
        } else if ((type == DataType.CHAR || type == DataType.NCHAR || type == DataType.NVARCHAR || type == DataType.VARCHAR)
                && "''".equals(value)) {
            this.value = "' '";
        } else {
            this.value = value;
        }
    }

    void setColumn(Column column) {
        this.column = column;
    }

    public Default(final DataType type, final String value) {
        // type must be assigned before setValue runs, because normalization branches on it.
        this.type = type;

        setValue(value);
    }

    @Override
    public List<ValidateResultItem> validate() {
        // Both names fall back to empty strings when no column or table is linked yet.
        final String colNumber = column == null ? "" : column.getNumber();
        final String tableName = column == null ? "" : column.getTable() == null ? "" : "'" + column.getTable().getNumber() + "'";
        final List<ValidateResultItem> resultItemList = new ArrayList<ValidateResultItem>();

        if (type.isCharType()) {
            if ("''".equals(this.value)) {
                resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s字符类型字段'%s'默认值不能为空串。", tableName, colNumber)));
            } else if (value != null && !value.startsWith("'")) {
                resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s字符类型字段'%s'默认值使用引号'%s'。", tableName, colNumber, value)));
            }
        }

        if (type == DataType.DECIMAL) {
            if (this.getValue() != null && !this.getValue().isEmpty() && !isNumeric(this.getValue())) {
                resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s数值类型字段'%s'默认值必须为数值。", tableName, colNumber)));
            }
        }

        if (type == DataType.DATETIME) {
            //如果不是getdate()，原始值必须能按yyyy-MM-dd解析为日期
            if (value != null && !"getdate()".equalsIgnoreCase(value)) {
                String v=originalValue;
                try{
                    if(v.contains("'")){
                        v=v.replaceAll("'","");
                    }
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    format.parse(v);
                }catch (DateTimeParseException e){
                    resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s日期类型字段'%s'默认值必须为有效日期。", tableName, colNumber)));
                }catch (ParseException e){
                    resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s日期类型字段'%s'默认值必须为有效日期。", tableName, colNumber)));
                }

            }
        }

        if (type == DataType.BLOB || type == DataType.CLOB || type == DataType.NCLOB) {
            // Any non-null value on a large-object type only gets a warning.
            if (value != null) {
                resultItemList.add(new ValidateResultItem(MessageType.Warn, String.format("%s大对象类型字段'%s'不应该有默认值。", tableName, colNumber)));
            }
        }

        if (type.isIntegerType()) {
            // isInteger accepts an optional sign followed by digits, so -12 passes and 1.5 fails.
            if (this.getValue() != null && !this.getValue().isEmpty() && !isInteger(this.getValue())) {
                resultItemList.add(new ValidateResultItem(MessageType.Error, String.format("%s整数类型字段'%s'默认值必须为整数。", tableName, colNumber)));
            }
        }

        // Base-class findings come after the type checks.
        resultItemList.addAll(super.validate());
        return resultItemList;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // A null value here equals a null value or the text NULL, in any case, on the other side;
        // a non-null value here against a null value there returns false below.
        final Default def = (Default) obj;
        if (value == null) {
            return (def.value == null) || "NULL".equalsIgnoreCase(def.value);
        }

        if (def.value == null) {
            return false;
        }

        // DECIMAL values compare numerically, so 1.50 equals 1.5; if either fails isNumeric they
        // are unequal. Other types compare text exactly, case included.
        if (type == DataType.DECIMAL) {
            if(isNumeric(value) && isNumeric(def.value)) {
                final BigDecimal thisVal = new BigDecimal(this.value);
                return thisVal.compareTo(new BigDecimal(def.value)) == 0;
            }else{
                return false;
            }
        }

        return value.equals(def.value);
    }

    @Override
    public String toString() {
        // No value gives empty text, so Column.toString prints no DEFAULT clause; otherwise e.g.
        // DEFAULT 0.
        if (this.value == null) {
            return "";
        }

        return "DEFAULT " + this.value;
    }

    /**
     * 是否是整数的验证
     * @param str
     * @return
     */
    private static boolean isInteger(String str) {
        // 整数类型的判断
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 是否是整数类型或者小数的验证
     * @param str
     * @return
     */
    private static boolean isNumeric(String str) {
        // 数字（整数+小数）的判断
        Pattern pattern = Pattern.compile("^[-\\+]?[0-9]+[\\.]?[0-9]*$");
        // Needs at least one digit before an optional point: 12 and 12. pass, while .5 and 1e3
        // fail.
        return pattern.matcher(str).matches();
    }
}
