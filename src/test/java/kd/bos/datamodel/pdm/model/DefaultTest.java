/*
 * Tests Default: how a default value is normalised into its DEFAULT clause for the column type,
 * how validate checks the value against that type, and how equals compares defaults. The def
 * helper builds a length-10 column FX in table T_A and returns its Default, so the table number
 * appears in every message.
 */
package kd.bos.datamodel.pdm.model;

import static kd.bos.datamodel.pdm.model.TableTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultTest {

    /**
     * The column is added to the table after setDefaultValue, so the Default already exists when
     * the table link is made.
     */
    private static Default def(DataType type, String value) {
        Column col = Fixtures.column("FX", type, 10);
        col.setDefaultValue(value);
        new Table("T_A").addColumn(col);
        return col.getColDefault();
    }

    @Test
    void valuesAreNormalizedByType() {
        // Function calls such as getdate() and newid() are upper-cased rather than quoted.
        assertEquals("DEFAULT GETDATE()", def(DataType.DATETIME, "getdate()").toString());
        // A bare date string on a DATETIME column is wrapped in a ts literal.
        assertEquals("DEFAULT {ts'2024-01-31'}", def(DataType.DATETIME, "2024-01-31").toString());
        assertEquals("DEFAULT NEWID()", def(DataType.VARCHAR, "newid()").toString());
        // An empty quoted string on CHAR becomes a single quoted space.
        assertEquals("DEFAULT ' '", def(DataType.CHAR, "''").toString());
        // With no default, the clause text is empty.
        assertEquals("", def(DataType.INT, null).toString());
    }

    @Test
    void validateChecksTheValueAgainstTheType() {
        // An unquoted string default on VARCHAR is reported, while the quoted form on the next
        // line passes.
        assertEquals(List.of("Error 'T_A'字符类型字段'FX'默认值使用引号'x'。"), messages(def(DataType.VARCHAR, "x").validate()));
        assertEquals(List.of(), def(DataType.VARCHAR, "'x'").validate());
        // A number starting with a dot is rejected for DECIMAL, while on an INT column -12 passes.
        assertEquals(List.of("Error 'T_A'数值类型字段'FX'默认值必须为数值。"), messages(def(DataType.DECIMAL, ".5").validate()));
        // A non-date word fails on DATETIME; a quoted date and a null default both pass.
        assertEquals(List.of("Error 'T_A'日期类型字段'FX'默认值必须为有效日期。"), messages(def(DataType.DATETIME, "today").validate()));
        assertEquals(List.of(), def(DataType.DATETIME, "'2024-01-31'").validate());
        assertEquals(List.of(), def(DataType.DATETIME, null).validate());
        // A default on a BLOB is only a warning, not an error.
        assertEquals(List.of("Warn 'T_A'大对象类型字段'FX'不应该有默认值。"), messages(def(DataType.BLOB, "0").validate()));
        assertEquals(List.of(), def(DataType.INT, "-12").validate());
    }

    @Test
    void equalsComparesDecimalsByValueAndNullAsNULL() {
        // Decimal defaults compare by numeric value, so 1.50 equals 1.5.
        assertEquals(def(DataType.DECIMAL, "1.50"), def(DataType.DECIMAL, "1.5"));
        // Quoted string defaults compare case-sensitively.
        assertNotEquals(def(DataType.VARCHAR, "'A'"), def(DataType.VARCHAR, "'a'"));
        // A missing default equals the literal null, but not 0.
        assertEquals(def(DataType.INT, null), def(DataType.INT, "null"));
        assertNotEquals(def(DataType.INT, "0"), def(DataType.INT, null));
    }
}
