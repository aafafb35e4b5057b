/*
 * The two kinds a condition can be: EVENT or PREDECESSOR.
 */
package com.jalsavex.jobnet.classes;

public enum ConditionType {
    EVENT, PREDECESSOR
}
