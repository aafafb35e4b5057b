package com.jalsavex.jobnet.options;

/**
 * How a jobnet instance was started: on its own, or depending on events of other instances.
 */
public enum StartModes {
    /**
     * Stored by name as the start option of the command history. Renaming a constant means stored
     * rows no longer match it.
     */
    start_independent, start_dependent
}
