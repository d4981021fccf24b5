package kd.bos.datamodel.pdm.model;

import java.util.List;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;

/** The rule that the tests' validaterule.json configures: a warning with its "message" parameter. */
public class ConfiguredRule extends ValidateRule {
    @Override
    public List<ValidateResultItem> validate(Object target) {
        return List.of(new ValidateResultItem(MessageType.Warn,
                ruleParameter.get("message") + " " + ((PDMObject) target).getNumber()));
    }
}
