/*
 * Stand-in for the platform's error codes: only the codes this library raises.
 */
package kd.bos.exception;

public enum BosErrorCode {
    bOS,

    variableNotValid,

    canNotCast
}
