/*
 * Severity of one validation finding.
 */
package kd.bos.datamodel.model.validator;

public enum MessageType {
    Error,

    Warn
}
