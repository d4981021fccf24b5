/*
 * Tests PrimaryKey: validation of its name against the owning table's number and of its columns,
 * the constraint text form, case-insensitive equality with an optional cluster check, and
 * onlyNumberDifferent. The key helper attaches the key to a new table so that the table number is
 * available to the naming rule and the messages.
 */
package kd.bos.datamodel.pdm.model;

import static kd.bos.datamodel.pdm.model.TableTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.MessageType;

class PrimaryKeyTest {

    /**
     * setPrimaryKey on a new table links the key to that table, which validate reads for the
     * expected name.
     */
    private static PrimaryKey key(String number, String tableNumber, String... cols) {
        PrimaryKey pk = new PrimaryKey(number);
        for (String col : cols) {
            pk.addCol(col);
        }
        new Table(tableNumber).setPrimaryKey(pk);
        return pk;
    }

    @Test
    void validateChecksNamingAndColumns() {
        // Both of these key names are accepted for their tables, compared case-insensitively.
        assertEquals(List.of(), key("PK_BD_USER", "t_bd_user", "FID").validate());
        assertEquals(List.of(), key("pk_ab_c", "tk_ab_c", "FID").validate());
        // A key without columns gets the missing-columns error, which names the table in its
        // original case.
        assertEquals(List.of("Error Table't_a'的主键'PK_A'未指定字段。"), messages(key("PK_A", "t_a").validate()));
        PrimaryKey wrong = key("PK_B", "T_A", "FID");
        // The expected name is given in the message, PK_A for table T_A.
        assertEquals(List.of("Error Table'T_A'的主键'PK_B'命名不规范，应为PK_A。"), messages(wrong.validate()));
        // The no-modified level replaces Error with Warn for the naming finding.
        wrong.setNoModifiedErrorLevel(MessageType.Warn);
        assertEquals(List.of("Warn Table'T_A'的主键'PK_B'命名不规范，应为PK_A。"), messages(wrong.validate()));
    }

    @Test
    void toStringNamesClusterAndColumns() {
        PrimaryKey pk = key("pk_a", "T_A", "fid", "fseq");
        pk.setCluster(true);
        // Number and columns are upper-cased and the clustered form includes the CLUSTER word.
        assertEquals("CONSTRAINT PK_A CLUSTER PRIMARY KEY (FID,FSEQ)", pk.toString());
        pk.setCluster(false);
        // When the key is not clustered, the CLUSTER word is replaced by an empty slot, leaving
        // two spaces.
        assertEquals("CONSTRAINT PK_A  PRIMARY KEY (FID,FSEQ)", pk.toString());
    }

    @Test
    void equalsAndOnlyNumberDifferent() {
        PrimaryKey pk = key("PK_A", "T_A", "FID");
        PrimaryKey clustered = key("pk_a", "T_A", "fid");
        clustered.setCluster(true);
        assertNotEquals(pk, clustered);
        // With the ignore flag set on the receiver, a case-only difference in number and columns
        // leaves the keys equal.
        clustered.setIgnoreCompareCluster(true);
        assertEquals(pk, clustered);
        // The column lists must match in length and order.
        assertNotEquals(pk, key("PK_A", "T_A", "FID", "FSEQ"));

        // True when the columns match and only the number differs (PK_A2 against PK_A).
        assertTrue(pk.onlyNumberDifferent(key("PK_A2", "T_A", "FID")));
        // Numbers that differ only in case count as the same, so the result is false.
        assertFalse(pk.onlyNumberDifferent(key("pk_a", "T_A", "FID")));
        // False when the columns differ as well as the number.
        assertFalse(pk.onlyNumberDifferent(key("PK_A2", "T_A", "FSEQ")));
    }
}
