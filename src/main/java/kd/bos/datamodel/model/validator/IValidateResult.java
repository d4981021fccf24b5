/*
 * The validation result of one object: the object's id and its findings.
 */
package kd.bos.datamodel.model.validator;

import java.util.List;

public interface IValidateResult {
    String getObjectId();

    List<ValidateResultItem> getValidateResultItems();
}
