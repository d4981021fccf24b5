/*
 * Tests PDMValidator end to end. It returns one result per object in input order, with the
 * object's name as the id, and each object's own findings come before those of rules configured
 * from the test resources. addRule attaches an extra rule class to one object type only and
 * refuses unknown classes or type keys. The validator's no-modified error level is passed to each
 * validated object.
 */
package kd.bos.datamodel.pdm.model;

import static kd.bos.datamodel.pdm.model.TableTest.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.exception.KDException;

class PDMValidatorTest {

    private static final String IDENTIFIER_RULE = "kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule";

    /**
     * The fixture table is valid on its own. idx_skip is an extra index for which the configured
     * rule is expected to produce no finding.
     */
    private static Table table() {
        Table table = Fixtures.table("T_A", 50);
        table.setName("users");
        Index skipped = new Index("idx_skip");
        skipped.addColumn("FID", true);
        table.addIndex(skipped);
        return table;
    }

    @Test
    void validatesEachObjectWithConfiguredRules() throws Exception {
        Index alone = new Index("IDX_B");
        alone.setName("b");
        // The list mixes a Table and a lone Index, and results come back in the same order.
        List<IValidateResult> results = new PDMValidator().validate(List.of(table(), alone));
        assertEquals("users", results.get(0).getObjectId());
        // The configured warning for the table's own index appears in the table's result, but
        // nothing for idx_skip and no built-in findings.
        assertEquals(List.of("Warn configured IDX_A_NAME"), messages(results.get(0).getValidateResultItems()));
        assertEquals("b", results.get(1).getObjectId());
        // The lone index has no columns, so its built-in error comes before the configured
        // warning.
        assertEquals(List.of("Error 索引IDX_B的列未定义。", "Warn configured IDX_B"),
                messages(results.get(1).getValidateResultItems()));
    }

    @Test
    void addedRuleReachesOnlyItsType() throws Exception {
        Table table = table();
        // The column number starts with a digit and so fails the identifier rule added below.
        table.addColumn(Fixtures.column("1bad", DataType.VARCHAR, 10));
        PDMValidator validator = new PDMValidator();
        validator.addRule("Column", IDENTIFIER_RULE);
        String badName = "Error 标识'1bad'必须以字母开头，只能包含字母、数字和下划线。";
        // The 1bad identifier finding is expected twice in the table's result, ahead of the
        // configured index warning.
        assertEquals(List.of(badName, badName, "Warn configured IDX_A_NAME"),
                messages(validator.validate(List.of(table)).get(0).getValidateResultItems()));
    }

    @Test
    void unknownRuleClassOrTypeIsRefused() {
        PDMValidator validator = new PDMValidator();
        // The class name is checked when the rule is added, and the ClassNotFoundException is
        // wrapped in a KDException with this message.
        assertEquals("bOS: PDMValidator load no.such.Rule error: ClassNotFoundException.",
                assertThrows(KDException.class, () -> validator.addRule("Column", "no.such.Rule")).getMessage());
        // The type key is case-sensitive: "column" is refused even though the class exists.
        assertEquals("invalid ValidateRule type.",
                assertThrows(RuntimeException.class, () -> validator.addRule("column", IDENTIFIER_RULE)).getMessage());
    }

    @Test
    void noModifiedErrorLevelReachesTheObject() {
        Table table = table();
        table.getPrimaryKey().setCluster(false);
        PDMValidator validator = new PDMValidator();
        // Without this setting, the missing-cluster finding would be an Error (see TableTest); the
        // level is handed to the table during validation.
        validator.setNoModifiedErrorLevel(MessageType.Warn);
        assertEquals(List.of("Warn 表'T_A'未指定聚集索引。", "Warn configured IDX_A_NAME"),
                messages(validator.validate(List.of(table)).get(0).getValidateResultItems()));
    }
}
