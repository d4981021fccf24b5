/*
 * Collects the findings of one validated object under its id.
 */
package kd.bos.datamodel.model.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Result for one validated object: the id is filled in from the object's name (see
 * PDMValidatorTest), and findings are appended in the order the rules produced them.
 */
public class ValidateResult implements IValidateResult {
    private String objectId;

    /**
     * Starts empty, so an object without findings yields an empty list rather than null.
     */
    private List<ValidateResultItem> validateResultItems = new ArrayList<>();

    @Override
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public List<ValidateResultItem> getValidateResultItems() {
        return validateResultItems;
    }

    /**
     * Appends in order, and passing null throws NullPointerException from addAll.
     */
    public void addValidateResultItem(List<ValidateResultItem> items) {
        validateResultItems.addAll(items);
    }
}
