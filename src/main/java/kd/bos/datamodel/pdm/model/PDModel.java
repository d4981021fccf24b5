/*
 * A physical data model: a named list of tables that callers fill and PDMCompare compares.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;

public class PDModel extends PDMObject {
    /** 模型中的表 */
    private List<Table> tables = new ArrayList<>();

    public PDModel(String number) {
        this.number = number;
    }

    public List<Table> getTables() {
        return tables;
    }
}
