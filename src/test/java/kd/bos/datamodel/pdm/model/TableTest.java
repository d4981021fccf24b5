/*
 * Tests Table: building with its add methods and the checks they make, validate's findings and
 * their order, the no-modified error level, and equality. messages renders findings as type and
 * text, and the other test classes import it for their assertions.
 */
package kd.bos.datamodel.pdm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;

class TableTest {

    /**
     * Each finding becomes "Type message", so assertions compare severity and text at once.
     */
    static List<String> messages(List<ValidateResultItem> items) {
        return items.stream().map(i -> i.getType() + " " + i.getMessage()).collect(Collectors.toList());
    }

    @Test
    void buildsATableAndRejectsBadParts() {
        Table table = Fixtures.table("T_A", 50);
        assertEquals(2, table.getColumns().size());
        // addIndex sets the index's back-reference to the owning table.
        assertEquals("T_A", table.getIndexes().get(0).getTable().getNumber());
        // The fixture's primary key is clustered, which counts as the table having a cluster.
        assertTrue(table.hasCluster());

        // Duplicate column and index names are detected case-insensitively ("fid" against FID,
        // "idx_a_name" against IDX_A_NAME).
        assertEquals("字段名重复。", assertThrows(RuntimeException.class,
                () -> table.addColumn(new Column("fid"))).getMessage());
        assertEquals("索引名重复。", assertThrows(RuntimeException.class,
                () -> table.addIndex(new Index("idx_a_name"))).getMessage());
        assertEquals("索引名不能为空。", assertThrows(RuntimeException.class,
                () -> table.addIndex(new Index(" "))).getMessage());
        // Because the primary key is already clustered, addIndex refuses a second clustered
        // structure.
        Index clustered = new Index("IDX_A_ID");
        clustered.setCluster(true);
        assertEquals("主键为聚集，索引不允许指定为聚集。", assertThrows(RuntimeException.class,
                () -> table.addIndex(clustered)).getMessage());
        // Constructors reject a blank, null or empty number at creation time.
        assertThrows(RuntimeException.class, () -> new Table(" "));
        assertThrows(RuntimeException.class, () -> new Column(null));
        assertThrows(RuntimeException.class, () -> new PrimaryKey(""));
    }

    @Test
    void validTableHasNoFindings() {
        // The fixture passes every built-in check, so the result is an empty list, not null.
        assertEquals(List.of(), Fixtures.table("T_A", 50).validate());
    }

    @Test
    void validateReportsMissingPartsInOrder() {
        // The number starts with a digit, and the table has no columns, key or indexes.
        Table table = new Table("1T");
        // The order is fixed: identifier, columns, primary key and cluster errors, then the
        // missing-index warning.
        assertEquals(List.of(
                "Error 标识'1T'必须以字母开头，只能包含字母、数字和下划线。",
                "Error 表'1T'未定义字段。",
                "Error 表'1T'未指定主键。",
                "Error 表'1T'未指定聚集索引。",
                "Warn 表'1T'未指定索引。"), messages(table.validate()));
    }

    @Test
    void validateReportsIndexConflicts() {
        Table table = Fixtures.table("T_A", 50);
        Index clustered = new Index("PK_A");
        clustered.addColumn("FNAME", true);
        clustered.setCluster(true);
        // Adding through getIndexes bypasses the checks in addIndex, so the conflicts reach
        // validate instead.
        table.getIndexes().add(clustered);
        // The same index object is added twice, which validate reports as a duplicate.
        table.getIndexes().add(table.getIndexes().get(0));
        // The clustered conflict is reported before the name clash with the primary key, then the
        // duplicate.
        assertEquals(List.of(
                "Error 表'T_A'的主键为聚集，索引'PK_A'不允许定义为聚集。",
                "Error 表'T_A'的索引名'PK_A'与主键名冲突。",
                "Error 表'T_A'有重复索引'IDX_A_NAME'。"), messages(table.validate()));
    }

    @Test
    void missingClusterUsesTheNoModifiedLevel() {
        Table table = Fixtures.table("T_A", 50);
        table.getPrimaryKey().setCluster(false);
        // Set on the table, the no-modified level turns the missing-cluster error into a warning.
        table.setNoModifiedErrorLevel(MessageType.Warn);
        assertEquals(List.of("Warn 表'T_A'未指定聚集索引。"), messages(table.validate()));
    }

    @Test
    void equalsComparesNumberKeyColumnsAndIndexes() {
        // The table number is compared case-insensitively.
        assertEquals(Fixtures.table("T_A", 50), Fixtures.table("t_a", 50));
        // A different FNAME length (50 against 60) makes the tables unequal.
        assertFalse(Fixtures.table("T_A", 50).equals(Fixtures.table("T_A", 60)));
        Table other = Fixtures.table("T_A", 50);
        // The primary key's cluster flag takes part in table equality.
        other.getPrimaryKey().setCluster(false);
        assertFalse(Fixtures.table("T_A", 50).equals(other));
    }
}
