/*
 * Unchecked exception for jobnet errors, with a message and, optionally, the underlying cause.
 */
package com.jalsavex.jobnet.classes;

public class JobNetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JobNetException(final String message) {
        super(message);
    }

    public JobNetException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
