/*
 * Tests DataType's conversions between numeric codes, names and java.sql.Types. It checks that
 * unknown inputs raise KDException, that the type groups are tested by the is...Type predicates,
 * and that getDataType gives the native type name for a ksql database type. The expected mappings
 * are pinned exactly as listed, so a change to any table inside DataType shows up here.
 */
package kd.bos.datamodel.pdm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;

class DataTypeTest {

    @Test
    void convertsCodesNamesAndSqlTypes() {
        // valueOf has short and int overloads; both are expected to resolve to constants, and
        // getValue returns the code back (DECIMAL is 14).
        assertEquals(DataType.INT, DataType.valueOf((short) 9));
        assertEquals(DataType.XMLTYPE, DataType.valueOf(15));
        assertEquals(DataType.CHAR, DataType.valueOf(65536));
        assertEquals(14, DataType.DECIMAL.getValue());
        // Name lookup is expected to be case-insensitive, since lower-case "nvarchar" resolves.
        assertEquals(DataType.NVARCHAR, DataType.valueOfName("nvarchar"));
        // TIMESTAMP is expected to map to BIGINT rather than to a date type, while NUMERIC folds
        // onto DECIMAL.
        assertEquals(DataType.BIGINT, DataType.fromSqlType(Types.TIMESTAMP));
        assertEquals(DataType.DECIMAL, DataType.fromSqlType(Types.NUMERIC));
        // The reverse mapping is not symmetric with fromSqlType: DATETIME gives Types.DATE.
        assertEquals(Types.DATE, DataType.toSqlType(DataType.DATETIME));
        assertEquals(Types.SQLXML, DataType.toSqlType(DataType.XMLTYPE));
    }

    @Test
    void unknownValuesThrow() {
        // The message embeds the rejected code, here 4.
        assertEquals("variableNotValid: Can't convert the 4 to DataType.",
                assertThrows(KDException.class, () -> DataType.valueOf(4)).getMessage());
        assertThrows(KDException.class, () -> DataType.valueOfName("text"));
        // A null name throws KDException too, rather than NullPointerException.
        assertThrows(KDException.class, () -> DataType.valueOfName(null));
        assertThrows(KDException.class, () -> DataType.fromSqlType(Types.BOOLEAN));
        // An unknown database type code such as 99 throws instead of falling back to a default
        // name.
        assertThrows(KDException.class, () -> DataType.INT.getDataType(99));
    }

    @Test
    void groupsTypes() {
        // CLOB is not a char type but is a char-or-text type, so the two predicates differ exactly
        // on the large text types.
        assertTrue(DataType.NVARCHAR.isCharType());
        assertFalse(DataType.CLOB.isCharType());
        assertTrue(DataType.NCLOB.isCharOrTextType());
        assertFalse(DataType.BLOB.isCharOrTextType());
        assertTrue(DataType.SMALLINT.isIntegerType());
        assertFalse(DataType.DECIMAL.isIntegerType());
        assertTrue(DataType.DECIMAL.isNumberType());
        assertFalse(DataType.DATETIME.isNumberType());
    }

    @Test
    void getDataTypeGivesTheNativeName() {
        // The same NVARCHAR gives varchar for PostgreSQL and nvarchar for MySQL.
        assertEquals("varchar", DataType.NVARCHAR.getDataType(kd.bos.ksql.datatype.DataType.POSTGRESQL));
        assertEquals("nvarchar", DataType.NVARCHAR.getDataType(kd.bos.ksql.datatype.DataType.MYSQL));
        assertEquals("timestamp", DataType.DATETIME.getDataType(kd.bos.ksql.datatype.DataType.POSTGRESQL));
    }
}
