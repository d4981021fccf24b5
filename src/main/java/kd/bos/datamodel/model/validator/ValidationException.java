/*
 * Thrown when a model object is built with an invalid definition.
 */
package kd.bos.datamodel.model.validator;

public class ValidationException extends RuntimeException {
    public ValidationException(String message) {
        super(message);
    }
}
