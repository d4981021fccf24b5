/*
 * Tests Index: diff SQL that drops a changed index before recreating it, the text form with
 * descending columns and re-added columns, equality including the table and the cluster flag, and
 * validation of the name and columns. The index helper builds idx_a with ascending columns and
 * attaches it to a table, so the table number appears in the output.
 */
package kd.bos.datamodel.pdm.model;

import static kd.bos.datamodel.pdm.model.TableTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class IndexTest {

    /**
     * addIndex on a new table sets the index's table, which genDiffSql and equals both use.
     */
    private static Index index(String tableNumber, boolean unique, String... cols) {
        Index index = new Index("idx_a");
        index.setUnique(unique);
        for (String col : cols) {
            index.addColumn(col, true);
        }
        new Table(tableNumber).addIndex(index);
        return index;
    }

    @Test
    void genDiffSqlDropsAChangedIndexBeforeCreatingIt() {
        Index index = index("t_a", true, "FID", "FNAME");
        // With no old index, the result is the create statement alone, with the name and columns
        // upper-cased.
        assertEquals("CREATE UNIQUE INDEX IDX_A ON T_A (FID,FNAME);", index.genDiffSql(null));
        // An old index that differs only in letter case still gets the create statement back, not
        // an empty string.
        assertEquals("CREATE UNIQUE INDEX IDX_A ON T_A (FID,FNAME);", index.genDiffSql(index("T_A", true, "fid", "fname")));
        // A change in uniqueness puts p_DropIdx and a line separator before the create statement.
        assertEquals("EXEC p_DropIdx 'IDX_A', 'T_A';" + System.lineSeparator()
                + "CREATE UNIQUE INDEX IDX_A ON T_A (FID,FNAME);", index.genDiffSql(index("T_A", false, "FID", "FNAME")));
    }

    @Test
    void toStringMarksDescendingColumnsAndReAddMovesAColumn() {
        Index index = new Index("idx_a");
        index.addColumn("FID", true);
        index.addColumn("FNAME", false);
        index.addColumn("fid", true);
        index.setCluster(true);
        // Re-adding fid, compared case-insensitively, moves it to the end instead of duplicating
        // it, and stored column numbers are lower-case.
        assertEquals(List.of("fname", "fid"), index.getColNumbers());
        // The index is in no table, so the table name is empty, which leaves two spaces after ON;
        // the false flag marks FNAME DESC.
        assertEquals("CLUSTERED IDX_A ON  (FNAME DESC,FID)", index.toString());
    }

    @Test
    void equalsComparesClusterUnlessIgnored() {
        Index index = index("T_A", false, "FID");
        Index clustered = index("T_A", false, "FID");
        clustered.setCluster(true);
        assertNotEquals(index, clustered);
        // The owning table is part of equality, as are the columns on the next line.
        assertNotEquals(index, index("T_B", false, "FID"));
        assertNotEquals(index, index("T_A", false, "FNAME"));
        // The ignore flag is set on the receiver, whose equals is the one called.
        index.setIgnoreCompareCluster(true);
        assertEquals(index, clustered);
    }

    @Test
    void validateNeedsColumnsAndAValidName() {
        // The identifier finding comes first, then the missing-columns finding, which names the
        // index.
        assertEquals(List.of("Error 标识'1idx'必须以字母开头，只能包含字母、数字和下划线。", "Error 索引1idx的列未定义。"),
                messages(new Index("1idx").validate()));
        // With an empty name, the identifier rule reports blank and the column message drops the
        // name.
        assertEquals(List.of("Error 标识不能为空。", "Error 索引的列未定义。"), messages(new Index("").validate()));
        // The name is 31 characters, one over PDMIdentifierRule's limit of 30, and it has a
        // column, so the length finding is the only one.
        Index longName = new Index("IDX_ABCDEFGHIJKLMNOPQRSTUVWXYZ0");
        longName.addColumn("FID", true);
        assertEquals(List.of("Error 标识'IDX_ABCDEFGHIJKLMNOPQRSTUVWXYZ0'长度不能超过30个字符。"),
                messages(longName.validate()));
    }
}
