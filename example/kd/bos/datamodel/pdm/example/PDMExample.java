/*
 * The README's example: builds two small models in code, validates one with PDMValidator,
 * compares them with PDMCompare and prints the scripts, logs and diff bits.
 */
package kd.bos.datamodel.pdm.example;

import java.util.List;

import kd.bos.datamodel.model.validator.IValidateResult;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.DataType;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.PDMObject;
import kd.bos.datamodel.pdm.model.PDModel;
import kd.bos.datamodel.pdm.model.PDMValidator;
import kd.bos.datamodel.pdm.model.PrimaryKey;
import kd.bos.datamodel.pdm.model.Table;
import kd.bos.datamodel.pdm.utils.PDMCompare;

/**
 * Runnable walkthrough that builds an old and a new model in code, validates one table, then
 * compares the models and prints the scripts, log and per-table diff bits.
 */
public class PDMExample {

    /**
     * Version v1 has T_USER with FNAME of length 50. Version v2 has T_USER with FNAME of length
     * 100 and an extra FQTY column, plus a new T_ORDER table, so the compare has a changed column,
     * an added column and an added table to report.
     */
    public static void main(String[] args) throws Exception {
        PDModel oldModel = new PDModel("v1");
        oldModel.getTables().add(table("T_USER", 50));
        PDModel newModel = new PDModel("v2");
        Table user = table("T_USER", 100);
        // FQTY is left nullable with no default, and ColumnTest expects the column rules to report
        // an INT column like that as an error.
        Column qty = new Column("FQTY");
        qty.setDataType(DataType.INT);
        user.addColumn(qty);
        newModel.getTables().add(user);
        newModel.getTables().add(table("T_ORDER", 20));

        PDMValidator validator = new PDMValidator();
        // The type key is case-sensitive: PDMValidatorTest expects "column" to be refused, and an
        // unknown class name to raise a KDException.
        validator.addRule("Column", "kd.bos.datamodel.pdm.validationrule.PDMIdentifierRule");
        // PDMValidatorTest shows that the object id in each result is the object's name, so this
        // line sets the id printed below.
        user.setName("user");
        for (IValidateResult result : validator.validate(List.<PDMObject>of(user))) {
            System.out.println("validate " + result.getObjectId() + ":");
            for (ValidateResultItem item : result.getValidateResultItems()) {
                System.out.println("  " + item.getType() + " " + item.getMessage());
            }
        }

        PDMCompare compare = new PDMCompare();
        // The script, log and diff getters below are read only after this call, on the same
        // PDMCompare instance.
        System.out.println("different: " + compare.compare(newModel, oldModel));
        // The scripts are a map keyed by section, and this code reads the "table" and "constraint"
        // entries.
        System.out.println("table script:\n" + compare.getSqlScript().get("table"));
        System.out.println("constraint script:\n" + compare.getSqlScript().get("constraint"));
        System.out.println("log: " + compare.getLog());
        for (PDMCompare.CompareData data : compare.getCompareDataList()) {
            // getDiff is an int printed in binary, so each set flag shows as its own digit.
            System.out.println("diff " + data.getTableName() + ": " + Integer.toBinaryString(data.getDiff()));
        }
    }

    /**
     * substring(2) drops the first two characters, so "T_USER" gives PK_USER and IDX_USER_NAME; a
     * number shorter than two characters would throw StringIndexOutOfBoundsException.
     */
    private static Table table(String number, int nameLength) {
        Table table = new Table(number);
        Column id = new Column("FID");
        id.setDataType(DataType.BIGINT);
        // ColumnTest expects a non-null column without a default to be reported, so FID gets both
        // settings together.
        id.setAllowNull(false);
        id.setDefaultValue("0");
        table.addColumn(id);
        Column name = new Column("FNAME");
        name.setDataType(DataType.NVARCHAR);
        name.setLength(nameLength);
        table.addColumn(name);
        PrimaryKey pk = new PrimaryKey("PK_" + number.substring(2));
        pk.addCol("FID");
        // The key is clustered, and TableTest shows addIndex then refuses a clustered index on
        // this table.
        pk.setCluster(true);
        table.setPrimaryKey(pk);
        Index index = new Index("IDX_" + number.substring(2) + "_NAME");
        // true keeps FNAME ascending; IndexTest shows false renders the column with DESC.
        index.addColumn("FNAME", true);
        // TableTest shows addIndex sets the index's back-reference to this table, which its text
        // form and diff SQL use.
        table.addIndex(index);
        return table;
    }
}
