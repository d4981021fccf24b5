/*
 * One validation finding: its severity and its message.
 */
package kd.bos.datamodel.model.validator;

/**
 * Immutable finding, since there are no setters. The tests render it as the type name, a space and
 * the message, for example "Warn configured IDX_B".
 */
public class ValidateResultItem {
    private MessageType type;

    private String message;

    public ValidateResultItem(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }

    public MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
