package com.jalsavex.jobnet.classes;

/**
 * Parameters of a jobnet order that hold for the whole jobnet. A JobNetIdQualifier makes the
 * instance an independent one.
 */
public enum JobNetGlobalParams {
    JobNetIdQualifier
}
