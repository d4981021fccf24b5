/*
 * Base of the configurable validation rules. PDMValidator creates each rule through its
 * no-argument constructor, hands it the parameters configured for it and attaches it to an
 * object, whose validate then calls validate(this).
 */
package kd.bos.datamodel.model.validator;

import java.util.List;
import java.util.Map;

public abstract class ValidateRule {
    /** 规则参数 */
    protected Map<String, String> ruleParameter;

    public void setRuleParameter(Map<String, String> ruleParameter) {
        this.ruleParameter = ruleParameter;
    }

    public abstract List<ValidateResultItem> validate(Object target);
}
