/*
 * Base of all PDM objects: the number (the database identifier), a display name, the validation
 * rules attached by PDMValidator and the error level used for findings on objects that were not
 * modified.
 */
package kd.bos.datamodel.pdm.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;

public abstract class PDMObject {
    /** 标识 */
    protected String number;

    /** 名称 */
    private String name;

    /** 校验规则 */
    private List<ValidateRule> validateRules = new ArrayList<>();

    /** 未修改对象的错误级别 */
    private MessageType noModifiedErrorLevel;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addValidateRule(ValidateRule rule) {
        validateRules.add(rule);
    }

    /**
     * Returns a new mutable list with the findings of every attached rule.
     */
    public List<ValidateResultItem> validate() {
        List<ValidateResultItem> resultList = new ArrayList<>();
        for (ValidateRule rule : validateRules) {
            resultList.addAll(rule.validate(this));
        }
        return resultList;
    }

    public void setNoModifiedErrorLevel(MessageType noModifiedErrorLevel) {
        this.noModifiedErrorLevel = noModifiedErrorLevel;
    }

    /**
     * The no-modified level when one is set, otherwise the given level.
     */
    protected MessageType getErrorLevel(MessageType level) {
        return noModifiedErrorLevel == null ? level : noModifiedErrorLevel;
    }

    protected static boolean listEqualsIgnoreCase(List<String> list1, List<String> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); ++i) {
            if (!list1.get(i).equalsIgnoreCase(list2.get(i))) {
                return false;
            }
        }
        return true;
    }
}
