package com.jalsavex.jobnet.classes;

/**
 * An error of a jobnet instance that its history records.
 */
public class InternalJobNetError {
}
