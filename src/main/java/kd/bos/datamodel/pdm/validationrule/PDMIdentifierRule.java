/*
 * Checks a database identifier: not blank, a letter followed by letters, digits or underscores,
 * and at most 30 characters. Used directly by the model classes on their numbers, and as a rule
 * that PDMValidator can attach to any PDM object.
 */
package kd.bos.datamodel.pdm.validationrule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.datamodel.model.validator.MessageType;
import kd.bos.datamodel.model.validator.ValidateResultItem;
import kd.bos.datamodel.model.validator.ValidateRule;
import kd.bos.datamodel.pdm.model.PDMObject;

public class PDMIdentifierRule extends ValidateRule {
    /** 标识最大长度 */
    private static final int MAX_LENGTH = 30;

    private static final Pattern IDENTIFIER = Pattern.compile("^[A-Za-z][A-Za-z0-9_]*$");

    public List<ValidateResultItem> validate(String identifier) {
        List<ValidateResultItem> resultList = new ArrayList<>();
        if (identifier == null || identifier.trim().length() == 0) {
            resultList.add(new ValidateResultItem(MessageType.Error, "标识不能为空。"));
            return resultList;
        }
        if (!IDENTIFIER.matcher(identifier).matches()) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("标识'%s'必须以字母开头，只能包含字母、数字和下划线。", identifier)));
        }
        if (identifier.length() > MAX_LENGTH) {
            resultList.add(new ValidateResultItem(MessageType.Error,
                    String.format("标识'%s'长度不能超过%d个字符。", identifier, MAX_LENGTH)));
        }
        return resultList;
    }

    @Override
    public List<ValidateResultItem> validate(Object target) {
        return validate(((PDMObject) target).getNumber());
    }
}
