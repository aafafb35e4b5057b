/*
 * Unchecked exception with a message and, optionally, the cause that led to it.
 */
package com.jalsavex.JSHelper.Exceptions;

public class JobSchedulerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JobSchedulerException(final String message) {
		super(message);
	}

	public JobSchedulerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
