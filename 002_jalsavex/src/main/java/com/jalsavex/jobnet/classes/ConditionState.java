/*
 * States of a condition; ConditionsDBLayer sets FULFILLED.
 */
package com.jalsavex.jobnet.classes;

public enum ConditionState {
    MISSING, FULFILLED, IGNORED
}
