/*
 * Exercises PDMCompare by comparing an older and a current set of tables, either as whole models
 * through compare or as lists through compareTables. Each test checks the SQL written under the
 * "table" and "constraint" script keys, the "info" and "warn" logs, and the diff value recorded
 * for each table. Going by the expected SQL, Fixtures.table yields a BIGINT key FID with a
 * clustered primary key and a VARCHAR FNAME of the given length with index IDX_x_NAME. Options are
 * set on the compare object before the call they should affect.
 */
package kd.bos.datamodel.pdm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Fixtures;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.Table;

class PDMCompareTest {

    /**
     * Expected scripts and logs end each line with the platform separator, so the assertions build
     * them with this rather than a fixed newline.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Adds the tables to the model in the order given; the model number shows up in the info log
     * lines.
     */
    private static PDModel model(String number, Table... tables) {
        PDModel model = new PDModel(number);
        model.getTables().addAll(List.of(tables));
        return model;
    }

    private static String table(PDMCompare compare) {
        return compare.getSqlScript().get("table");
    }

    private static String constraint(PDMCompare compare) {
        return compare.getSqlScript().get("constraint");
    }

    /**
     * Renders each compare record as table name, '=', diff value, in the order the compare
     * produced them, so the assertions also check record order.
     */
    private static List<String> diffs(PDMCompare compare) {
        return compare.getCompareDataList().stream().map(d -> d.getTableName() + "=" + d.getDiff())
                .collect(Collectors.toList());
    }

    @Test
    void compareWritesScriptsLogsAndDiffBits() throws Exception {
        Table curr = Fixtures.table("T_A", 100);
        Column qty = Fixtures.column("FQTY", DataType.INT, 0);
        qty.setAllowNull(false);
        qty.setDefaultValue("0");
        curr.addColumn(qty);
        PDMCompare compare = new PDMCompare();
        // Without this flag, a table found only in the old model gives a notice line instead of
        // DROP TABLE (see droppedTableIsANoticeUnlessOutDropSql).
        compare.setOutDropSql(true);

        // compare takes the current model first and the older one second: T_A widens FNAME from 50
        // to 100 and gains FQTY, T_B exists only in v2 and T_C only in v1.
        assertTrue(compare.compare(model("v2", curr, Fixtures.table("T_B", 20)),
                model("v1", Fixtures.table("T_A", 50), Fixtures.table("T_C", 20))));
        // The table script runs the column alter, then the added column with its default and NOT
        // NULL, then the new table, then the drop; the new table's key and index go to the
        // constraint script.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FNAME', 'VARCHAR(100)', 'NULL', '0100', 'NULL';" + NL
                + "ALTER TABLE T_A ADD FQTY INT DEFAULT 0 NOT NULL;" + NL
                + "CREATE TABLE T_B (FID BIGINT DEFAULT 0 NOT NULL, FNAME VARCHAR(20));" + NL
                + "DROP TABLE T_C;" + NL, table(compare));
        assertEquals("ALTER TABLE T_B ADD CONSTRAINT PK_B CLUSTER PRIMARY KEY (FID);" + NL
                + "CREATE INDEX IDX_B_NAME ON T_B (FNAME);" + NL, constraint(compare));
        // 127 marks a table created or dropped as a whole, while T_A's column changes give 4.
        assertEquals(List.of("T_A=4", "T_B=127", "T_C=127"), diffs(compare));
        // With no warnings the entry is an empty string, not missing; info holds exactly a start
        // line and a finish line, naming the current model first.
        assertEquals("", compare.getLog().get("warn"));
        String[] info = compare.getLog().get("info").split(NL);
        assertEquals(2, info.length);
        assertTrue(info[0].startsWith("模型v2和模型v1开始比较 - "));
        assertTrue(info[1].startsWith("模型v2和模型v1比较完成 - "));
    }

    @Test
    void aModifiedColumnAloneIsADifference() throws Exception {
        PDMCompare compare = new PDMCompare();
        assertTrue(compare.compare(model("v2", Fixtures.table("T_A", 100)), model("v1", Fixtures.table("T_A", 50))));
        // compareTables takes the old list first and the current one second; unlike compare it
        // writes no info log lines.
        assertTrue(compare.compareTables(List.of(Fixtures.table("T_A", 50)), List.of(Fixtures.table("T_A", 100))));
        // Each call replaces the previous output, so after this equal comparison the scripts and
        // info log are empty, yet one record for T_A with diff 0 remains.
        assertFalse(compare.compareTables(List.of(Fixtures.table("T_A", 50)), List.of(Fixtures.table("T_A", 50))));
        assertEquals("", table(compare) + constraint(compare) + compare.getLog().get("info"));
        assertEquals(List.of("T_A=0"), diffs(compare));
    }

    @Test
    void droppedTableIsANoticeUnlessOutDropSql() throws Exception {
        PDMCompare compare = new PDMCompare();
        // A table found only in the old list still counts as a difference, but without outDropSql
        // the script gets a comment notice instead of DROP TABLE.
        assertTrue(compare.compareTables(List.of(Fixtures.table("T_C", 20)), List.of()));
        assertEquals(" --- drop TABLE --------- 不允许删除表T_C，请恢复pdm ------------------- " + NL, table(compare));
    }

    @Test
    void primaryKeyChangeNeedsOutAlterPKSql() throws Exception {
        Table curr = Fixtures.table("T_A", 50);
        // Adding FNAME to the current key makes the key FID,FNAME.
        curr.getPrimaryKey().addCol("FNAME");
        PDMCompare compare = new PDMCompare();
        assertTrue(compare.compareTables(List.of(Fixtures.table("T_A", 50)), List.of(curr)));
        // By default a key change only writes a refusal comment to the constraint script, with
        // diff 16.
        assertEquals("/*表T_A(T_A)的主键列FID,FNAME不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/" + NL,
                constraint(compare));
        assertEquals(List.of("T_A=16"), diffs(compare));

        // The flag stays set on this instance; now p_AlterPK is executed and the diff rises to
        // 144.
        compare.setOutAlterPKSql(true);
        assertTrue(compare.compareTables(List.of(Fixtures.table("T_A", 50)), List.of(curr)));
        assertEquals(" EXEC p_AlterPK 'PK_A', 'T_A', 'FID,FNAME', '1';" + NL, constraint(compare));
        assertEquals(List.of("T_A=144"), diffs(compare));
    }

    @Test
    void refusedKeyColumnChangeWritesNoAlter() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        // Only the old key column FID allows nulls, so the change touches a primary key column.
        old.getColumns().get(0).setAllowNull(true);
        PDMCompare compare = new PDMCompare();
        // The refused change alone makes compareTables return false and leaves the table script
        // empty, with just a note in the constraint script.
        assertFalse(compare.compareTables(List.of(old), List.of(Fixtures.table("T_A", 50))));
        assertEquals("", table(compare));
        assertEquals("/*表T_A的主键列FID不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/" + NL,
                constraint(compare));

        // With outAlterPKSql the same change becomes a p_AlterColumn call with diff 2.
        compare.setOutAlterPKSql(true);
        compare.compareTables(List.of(old), List.of(Fixtures.table("T_A", 50)));
        assertEquals("EXEC p_AlterColumn 'T_A', 'FID', 'BIGINT', 'NOT NULL', '0010', '0';" + NL, table(compare));
        assertEquals(List.of("T_A=2"), diffs(compare));
    }

    @Test
    void clusterDifferencesAreIgnoredOnRequest() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        // The old side swaps clustering: the key is nonclustered and the name index clustered, the
        // reverse of the fixture.
        old.getPrimaryKey().setCluster(false);
        old.getIndexes().get(0).setCluster(true);
        PDMCompare compare = new PDMCompare();
        compare.compareTables(List.of(old), List.of(Fixtures.table("T_A", 50)));
        // The key clustering change is refused with a note, while the index is dropped and
        // recreated without CLUSTER; together they give diff 32.
        assertEquals("/*表T_A(T_A)的主键列FID不允许修改，如果该表还未发布，请联系管理员变更基准模型重新生成表结构。*/" + NL
                + "EXEC p_DropIdx 'IDX_A_NAME', 'T_A';" + NL + "CREATE INDEX IDX_A_NAME ON T_A (FNAME);" + NL,
                constraint(compare));
        assertEquals(List.of("T_A=32"), diffs(compare));

        // With cluster comparison off nothing else differs, so the call returns false and writes
        // no constraint SQL.
        compare.setIgnoreCompareCluster(true);
        assertFalse(compare.compareTables(List.of(old), List.of(Fixtures.table("T_A", 50))));
        assertEquals("", constraint(compare));
    }

    @Test
    void changedIndexesAreDroppedAndCreated() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        // IDX_A_OLD exists only on the old side, and IDX_A_NEW only on the current one.
        old.addIndex(new Index("IDX_A_OLD"));
        Table curr = Fixtures.table("T_A", 50);
        // A false second argument adds the column descending, rendered as FID DESC.
        curr.getIndexes().get(0).addColumn("FID", false);
        Index added = new Index("IDX_A_NEW");
        added.addColumn("FID", true);
        curr.addIndex(added);
        PDMCompare compare = new PDMCompare();
        assertTrue(compare.compareTables(List.of(old), List.of(curr)));
        // The drops come first, for the changed and the removed index, then the creates.
        assertEquals("EXEC p_DropIdx 'IDX_A_NAME', 'T_A';" + NL + "EXEC p_DropIdx 'IDX_A_OLD', 'T_A';" + NL
                + "CREATE INDEX IDX_A_NAME ON T_A (FNAME,FID DESC);" + NL + "CREATE INDEX IDX_A_NEW ON T_A (FID);" + NL,
                constraint(compare));
        assertEquals(List.of("T_A=272"), diffs(compare));
    }

    @Test
    void columnChangesAddsAndDrops() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        // Old FNAME is CHAR(50) and new FNAME is VARCHAR(50), a type change that also raises a
        // warning; FOLD exists only on the old side and FQTY only on the new one.
        old.getColumns().get(1).setDataType(DataType.CHAR);
        old.addColumn(Fixtures.column("FOLD", DataType.INT, 0));
        Table curr = Fixtures.table("T_A", 50);
        curr.addColumn(Fixtures.column("FQTY", DataType.INT, 0));
        PDMCompare compare = new PDMCompare();
        assertTrue(compare.compareTables(List.of(old), List.of(curr)));
        // The new nullable column with no default gets a bare ADD, and the removed column gets a
        // notice rather than an ALTER ... DROP.
        assertEquals("EXEC p_AlterColumn 'T_A', 'FNAME', 'VARCHAR(50)', 'NULL', '1111', 'NULL';" + NL
                + "ALTER TABLE T_A ADD FQTY INT;" + NL
                + " --- drop column --------- 不允许删除表T_A的字段FOLD，请恢复pdm中的字段 ------------------- " + NL,
                table(compare));
        assertEquals("警告：字段类型不一致可能造成程序兼容错误。 不一致的内容：表'T_A'的字段'FNAME'原类型'CHAR(50)' -> 新类型'VARCHAR(50)" + NL,
                compare.getLog().get("warn"));
        assertEquals(List.of("T_A=15"), diffs(compare));
    }

    @Test
    void diffBitsOfModifiedColumnsCombine() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        old.addColumn(Fixtures.column("FQTY", DataType.INT, 0));
        Table curr = Fixtures.table("T_A", 100);
        curr.addColumn(Fixtures.column("FQTY", DataType.INT, 0));
        // Index 2 is FQTY, after the fixture's FID and FNAME, so two columns change, FNAME's
        // length and FQTY's nullability, giving 6 together.
        curr.getColumns().get(2).setAllowNull(false);
        PDMCompare compare = new PDMCompare();
        compare.compareTables(List.of(old), List.of(curr));
        assertEquals(List.of("T_A=6"), diffs(compare));
    }

    @Test
    void ignoreOptionsHideNullDefaultAndNCharChanges() throws Exception {
        Table old = Fixtures.table("T_A", 50);
        old.getColumns().get(1).setDataType(DataType.NVARCHAR);
        Table curr = Fixtures.table("T_A", 50);
        curr.getColumns().get(1).setAllowNull(false);
        curr.getColumns().get(1).setDefaultValue("'x'");
        PDMCompare compare = new PDMCompare();
        // The three ignore options hide the nullability, default and NVARCHAR-versus-VARCHAR
        // differences, so nothing is left to report.
        compare.setIgnoreCompareIsNull(true);
        compare.setIgnoreCompareDefault(true);
        compare.setIgnoreNChar(true);
        assertFalse(compare.compareTables(List.of(old), List.of(curr)));
        assertEquals("", table(compare) + constraint(compare));
    }
}
