/*
 * Stand-in for the platform's SQL type mapping: the native column type of each model data type
 * name, for the two databases it covers, PostgreSQL and MySQL/MariaDB.
 */
package kd.bos.ksql.datatype;

import java.util.List;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DataType {
    public static final int POSTGRESQL = 1;

    public static final int MYSQL = 2;

    private static final List<String> NAMES = List.of("CHAR", "VARCHAR", "NCHAR", "NVARCHAR", "BLOB", "CLOB",
            "NCLOB", "INT", "SMALLINT", "BIGINT", "DATETIME", "DECIMAL", "XMLTYPE");

    private static final DataType POSTGRESQL_TYPES = new DataType("char", "varchar", "char", "varchar", "bytea",
            "text", "text", "integer", "smallint", "bigint", "timestamp", "numeric", "xml");

    private static final DataType MYSQL_TYPES = new DataType("char", "varchar", "nchar", "nvarchar", "longblob",
            "longtext", "longtext", "int", "smallint", "bigint", "datetime", "decimal", "longtext");

    /** native types, in the order of NAMES */
    private final List<String> nativeTypes;

    private DataType(String... nativeTypes) {
        this.nativeTypes = List.of(nativeTypes);
    }

    public static DataType getDataType(int dbType) {
        switch (dbType) {
            case POSTGRESQL:
                return POSTGRESQL_TYPES;
            case MYSQL:
                return MYSQL_TYPES;
            default:
                throw new KDException(BosErrorCode.variableNotValid, new Object[] {"Unsupported dbType:" + dbType});
        }
    }

    public String nativeType(String dataTypeName) {
        int index = NAMES.indexOf(dataTypeName);
        if (index < 0) {
            throw new KDException(BosErrorCode.canNotCast, new Object[] {"Unsupported data type:" + dataTypeName});
        }
        return nativeTypes.get(index);
    }
}
