/*
 * Lists the column types the model supports, each tagged with a short code. It converts between
 * that code, the constant name, JDBC java.sql.Types values and, through the ksql DataType, a
 * database's native type name. The is-methods group types by code and drive the size and
 * nullability rules in Column and Default.
 */
package kd.bos.datamodel.pdm.model;

import java.sql.Types;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public enum DataType {
    CHAR(0),

    VARCHAR(1),

    NCHAR(2),

    NVARCHAR(3),

    BLOB(6),
    CLOB(7),
    NCLOB(8),

    INT(9),
    SMALLINT(10),

    BIGINT(11),

    DATETIME(12),

    DECIMAL(14),

    XMLTYPE(15);

    /**
     * Codes are held as short; codes 4, 5 and 13 have no constant.
     */
    private DataType(final int _nCode) {
        this.nCode = (short) _nCode;
    }

    /**
     * Gets the corresponding value
     */
    public short getValue() {
        return this.nCode;
    }

    /**
     * Gets the corresponding instance by the value.
     */
    public static DataType valueOf(final short _value) {
        // Linear scan over the constants; an unassigned code such as 4 throws KDException rather
        // than returning null.
        for (final DataType item : DataType.values()) {
            if (item.getValue() == _value) {
                return item;
            }
        }

        throw new KDException(BosErrorCode.variableNotValid,
            new Object[] {String.format("Can't convert the %d to DataType.", _value)});
    }

    /**
     * Gets the corresponding instance by the value.
     */
    public static DataType valueOf(final int _value) {
        // The int is narrowed first, so values outside the short range wrap: 65536 becomes 0 and
        // resolves to CHAR.
        return DataType.valueOf((short) _value);
    }

    /**
     * Gets the corresponding instance by the name, ignoring case.
     */
    public static DataType valueOfName(final String name) {
        // Names match case-insensitively, so nvarchar gives NVARCHAR; a null or unknown name
        // matches nothing and throws.
        for (final DataType item : DataType.values()) {
            if (item.name().equalsIgnoreCase(name)) {
                return item;
            }
        }

        throw new KDException(BosErrorCode.variableNotValid,
            new Object[] {String.format("Can't convert the %s to DataType.", name)});
    }

    public boolean isCharType() {
        return this.nCode == 0 || this.nCode == 1 || this.nCode == 2 || this.nCode == 3;
    }

    /**
     * 字符类型或文本类型
     */
    public boolean isCharOrTextType() {
        // Same codes as isCharType plus CLOB and NCLOB; BLOB is excluded.
        return this.nCode == 0 || this.nCode == 1 || this.nCode == 2 || this.nCode == 3
                || this.nCode == 7 || this.nCode == 8;
    }

    public boolean isIntegerType() {
        return this.nCode == 9 || this.nCode == 10 || this.nCode == 11;
    }

    public boolean isNumberType() {
        // The integer types plus DECIMAL.
        return this.nCode == 9 || this.nCode == 10 || this.nCode == 11
                || this.nCode == 14;
    }

    private short nCode;

    public static DataType fromSqlType(int _sqlType){
        // Several JDBC types collapse onto one constant, so the mapping does not round-trip:
        // TIMESTAMP comes back as BIGINT and BINARY as BLOB, and toSqlType(DATETIME) gives DATE.
        // Any unlisted JDBC type throws KDException.
        switch (_sqlType) {
            case Types.NCHAR:
                return DataType.NCHAR;
            case Types.NVARCHAR:
                return DataType.NVARCHAR;

            case Types.BIGINT:
            case Types.TIMESTAMP:
                return DataType.BIGINT;

            case Types.BINARY:
            case Types.BLOB:
                return DataType.BLOB;

            case Types.CHAR:
                return DataType.CHAR;

            case Types.NUMERIC:
            case Types.DECIMAL:
                return DataType.DECIMAL;

            case Types.INTEGER:
                return DataType.INT;
            case Types.SMALLINT:
                return DataType.SMALLINT;

            case Types.VARCHAR:
                return DataType.VARCHAR;

            case Types.DATE:
                return DataType.DATETIME;

            case Types.CLOB:
                return DataType.CLOB;

            case Types.SQLXML:
                return DataType.XMLTYPE;

            case Types.NCLOB:
                return DataType.NCLOB;

            default:
                throw new KDException(BosErrorCode.canNotCast, new Object[] {"Unsupported sqlType:" + _sqlType});
        }
    }

    public static int toSqlType(DataType _dataType){
        // Switches on the code rather than the constant; every current constant has a case, so
        // OTHER is reached only by a code without one. A null argument throws NullPointerException
        // on the field access.
        switch (_dataType.nCode) {
            case 0:     //CHAR
                return Types.CHAR;

            case 1:     //VARCHAR
                return Types.VARCHAR;

            case 2:     //NCHAR
                return Types.NCHAR;

            case 3:     //NVARCHAR
                return Types.NVARCHAR;

            case 6:     //BLOB
                return Types.BLOB;

            case 7:     //CLOB
                return Types.CLOB;

            case 8:     //NCLOB
                return Types.NCLOB;

            case 9:     //INT
                return Types.INTEGER;

            case 10:    //SMALLINT
                return Types.SMALLINT;

            case 11:    //BIGINT
                return Types.BIGINT;

            case 12:    //DATETIME
                return Types.DATE;

            case 14:    //DECIMAL
                return Types.DECIMAL;

            case 15: //XMLTYPE
                return Types.SQLXML;

            default:
                return Types.OTHER;
        }
    }




    /**
     * 根据数据类型，数据库类型 取得对应的native name
     *
     * @param dbType
     * @return
     */
    public String getDataType(int dbType) {
        // Looks up the ksql DataType for dbType and asks it for the native type of this constant's
        // name.
        return kd.bos.ksql.datatype.DataType.getDataType(dbType).nativeType(this.name());

    }

}
