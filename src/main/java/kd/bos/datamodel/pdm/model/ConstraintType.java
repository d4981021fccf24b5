/*
 * Kinds of table constraints.
 */
package kd.bos.datamodel.pdm.model;

public enum ConstraintType {
    PRIMARY_KEY
}
