/*
 * Tests Column's diff SQL, text forms, validation rules and equality. Each column is placed in
 * table T_A through inTable, so that the table number shows up in generated statements and
 * messages. genDiffSql is expected to give an ALTER TABLE ADD for a missing old column, an empty
 * string for an equal one, and otherwise a p_AlterColumn call whose four-character flag string
 * marks which properties changed. Equality compares numbers case-insensitively and is loosened by
 * the ignore flags.
 */
package kd.bos.datamodel.pdm.model;

import static kd.bos.datamodel.pdm.model.TableTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ColumnTest {

    /**
     * Adding the column to a table gives it the table number T_A, which genDiffSql and the
     * validation messages both print.
     */
    private static Column inTable(Column col) {
        new Table("T_A").addColumn(col);
        return col;
    }

    @Test
    void genDiffSqlAddsAltersOrLeavesAColumn() {
        Column col = inTable(Fixtures.column("FNAME", DataType.VARCHAR, 100));
        // With no old column the result is a bare ADD statement that has no trailing line
        // separator, unlike the EXEC form.
        assertEquals("ALTER TABLE T_A ADD FNAME VARCHAR(100);", col.genDiffSql(null));
        // The old number differs only in case and nothing else changed, so no statement is
        // produced.
        assertEquals("", col.genDiffSql(Fixtures.column("fname", DataType.VARCHAR, 100)));
        // Only the length changed (50 to 100), so only the second flag is set in '0100'; the
        // statement ends with a line separator.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FNAME', 'VARCHAR(100)', 'NULL', '0100', 'NULL';" + System.lineSeparator(),
                col.genDiffSql(Fixtures.column("FNAME", DataType.VARCHAR, 50)));
    }

    @Test
    void genDiffSqlFlagsEachKindOfChange() {
        Column col = inTable(Fixtures.column("FNAME", DataType.VARCHAR, 50));
        col.setAllowNull(false);
        col.setDefaultValue("'x'");
        // Nullability and default both changed, giving '0011'. The quoted default 'x' is written
        // with its quotes doubled inside the SQL string literal.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FNAME', 'VARCHAR(50)', 'NOT NULL', '0011', '''x''';" + System.lineSeparator(),
                col.genDiffSql(Fixtures.column("FNAME", DataType.VARCHAR, 50)));
        // Changing the type from CHAR to VARCHAR on top of the same null and default changes sets
        // all four flags.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FNAME', 'VARCHAR(50)', 'NOT NULL', '1111', '''x''';" + System.lineSeparator(),
                col.genDiffSql(Fixtures.column("FNAME", DataType.CHAR, 50)));

        Column amount = inTable(Fixtures.column("FAMOUNT", DataType.DECIMAL, 0));
        amount.setPrecision(18);
        amount.setScale(4);
        Column old = Fixtures.column("FAMOUNT", DataType.DECIMAL, 0);
        old.setPrecision(18);
        old.setScale(2);
        // A scale change (2 to 4) with the same precision sets the same flag as a length change,
        // '0100'.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FAMOUNT', 'DECIMAL(18,4)', 'NULL', '0100', 'NULL';" + System.lineSeparator(),
                amount.genDiffSql(old));
    }

    @Test
    void textForms() {
        Column col = Fixtures.column("fcode", DataType.VARCHAR, 50);
        col.setAllowNull(false);
        col.setDefaultValue("'x'");
        // The number is upper-cased, and the parts come in the order type, default, then NOT NULL.
        assertEquals("FCODE VARCHAR(50) DEFAULT 'x' NOT NULL", col.toString());
        Column amount = Fixtures.column("FAMOUNT", DataType.DECIMAL, 0);
        amount.setPrecision(18);
        amount.setScale(4);
        assertEquals("DECIMAL(18,4)", amount.getDataTypeText());
        // CLOB ignores the given length and has no size suffix.
        assertEquals("CLOB", Fixtures.column("FNOTE", DataType.CLOB, 10).getDataTypeText());
        assertEquals("", new Column("FX").getDataTypeText());
        // A nullable column without a default keeps the empty slots as two trailing spaces;
        // ScriptGenerator trims this text for that reason.
        assertEquals("FID INT  ", Fixtures.column("FID", DataType.INT, 0).toString());
    }

    @Test
    void validateReportsTypeSizeAndNullRules() {
        // A column without a type stops at the type finding, with no length or null findings
        // alongside it.
        assertEquals(List.of("Error 'T_A'字段'FX'未指定类型。"), messages(inTable(new Column("FX")).validate()));
        assertEquals(List.of("Error 'T_A'字段'FNAME'未指定长度。"),
                messages(inTable(Fixtures.column("FNAME", DataType.NVARCHAR, 0)).validate()));
        // An INT column that allows null (the default state) is reported because integer columns
        // must be non-null with a default.
        assertEquals(List.of("Error 'T_A'整型字段'FQTY'不允许为空，并且必须指定默认值。"),
                messages(inTable(Fixtures.column("FQTY", DataType.INT, 0)).validate()));

        Column amount = inTable(Fixtures.column("FAMOUNT", DataType.DECIMAL, 0));
        amount.setPrecision(10);
        amount.setScale(10);
        // Precision 10 with scale 10 gives the length-versus-precision error, followed by a
        // warning that numeric columns should be non-null with a default.
        assertEquals(List.of("Error 'T_A'字段'FAMOUNT'指定长度必须大于精度。",
                "Warn 'T_A'数值型字段'FAMOUNT'应该定义非空，并且指定默认值。"), messages(amount.validate()));
        // With precision 0 the finding becomes "length and precision not specified". Making the
        // column non-null without a default adds the missing-default error.
        amount.setPrecision(0);
        amount.setAllowNull(false);
        assertEquals(List.of("Error 'T_A'字段'FAMOUNT'未指定长度与精度。",
                "Error 'T_A'非空字段'FAMOUNT'必须指定默认值。"), messages(amount.validate()));

        Column note = inTable(Fixtures.column("FNOTE", DataType.CLOB, 0));
        note.setAllowNull(false);
        assertEquals(List.of("Error 'T_A'大对象字段'FNOTE'不允许非空。"), messages(note.validate()));

        Column qty = inTable(Fixtures.column("FQTY", DataType.INT, 0));
        qty.setAllowNull(false);
        qty.setDefaultValue("1.5");
        // A default of 1.5 on an integer column is reported as not an integer.
        assertEquals(List.of("Error 'T_A'整数类型字段'FQTY'默认值必须为整数。"), messages(qty.validate()));
        // Setting the ignore-default flag also removes the default finding from validate, not only
        // from equals.
        qty.setIgnoreCompareDefault(true);
        assertEquals(List.of(), qty.validate());
    }

    @Test
    void equalsHonoursTheIgnoreFlags() {
        Column name = Fixtures.column("FNAME", DataType.VARCHAR, 50);
        Column nName = Fixtures.column("fname", DataType.NVARCHAR, 50);
        // VARCHAR and NVARCHAR differ by default, even though the numbers match
        // case-insensitively.
        assertNotEquals(name, nName);
        // ignoreNChar only folds the N variant onto its base type: VARCHAR still differs from CHAR
        // below.
        name.setIgnoreNChar(true);
        assertEquals(name, nName);
        assertFalse(name.equals(Fixtures.column("FNAME", DataType.CHAR, 50)));

        Column qty = Fixtures.column("FQTY", DataType.INT, 0);
        Column small = Fixtures.column("FQTY", DataType.SMALLINT, 0);
        assertNotEquals(qty, small);
        // The SMALLINT flag is set on one side only, and that side's equals is the one called.
        qty.setSmallIntEqualInt(true);
        assertEquals(qty, small);

        Column notNull = Fixtures.column("FQTY", DataType.INT, 0);
        notNull.setAllowNull(false);
        notNull.setDefaultValue("0");
        assertNotEquals(notNull, Fixtures.column("FQTY", DataType.INT, 0));
        // Both flags are needed here, because the two columns differ in nullability and in
        // default.
        notNull.setIgnoreCompareIsNull(true);
        notNull.setIgnoreCompareDefault(true);
        assertEquals(notNull, Fixtures.column("FQTY", DataType.INT, 0));
    }
}
