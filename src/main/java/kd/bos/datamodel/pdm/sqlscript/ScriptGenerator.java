/*
 * Writes the create and add statements for model objects, in the dialect of PDMCompare's own
 * statements: names upper-cased and each statement ending with a semicolon. Column, key and index
 * definitions reuse the objects' own text forms.
 */
package kd.bos.datamodel.pdm.sqlscript;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.datamodel.pdm.model.Column;
import kd.bos.datamodel.pdm.model.Index;
import kd.bos.datamodel.pdm.model.Table;

public class ScriptGenerator {

    public static ScriptGenerator createScriptGenerator() {
        return new ScriptGenerator();
    }

    public String createTableSql(Table table) {
        List<String> cols = new ArrayList<>(table.getColumns().size());
        for (Column col : table.getColumns()) {
            cols.add(col.toString().trim());
        }
        return String.format("CREATE TABLE %s (%s);", table.getNumber().toUpperCase(Locale.ENGLISH),
                String.join(", ", cols));
    }

    /**
     * 主键约束，无主键时为空串
     */
    public String createConstraintSql(Table table) {
        if (table.getPrimaryKey() == null) {
            return "";
        }
        return String.format("ALTER TABLE %s ADD %s;", table.getNumber().toUpperCase(Locale.ENGLISH),
                table.getPrimaryKey());
    }

    public String createIndexSql(Index index) {
        // Index.toString starts with the UNIQUE and CLUSTERED words, then the name, so INDEX goes
        // between them.
        String head = (index.isUnique() ? "UNIQUE " : "") + (index.isCluster() ? "CLUSTERED " : "");
        return "CREATE " + head + "INDEX " + index.toString().substring(head.length()) + ";";
    }

    public String createIndexesSql(Table table) {
        List<String> sqls = new ArrayList<>(table.getIndexes().size());
        for (Index index : table.getIndexes()) {
            sqls.add(createIndexSql(index));
        }
        return String.join(System.lineSeparator(), sqls);
    }

    public String addColumnSql(String tableNumber, Column column) {
        return String.format("ALTER TABLE %s ADD %s;", tableNumber.toUpperCase(Locale.ENGLISH),
                column.toString().trim());
    }
}
