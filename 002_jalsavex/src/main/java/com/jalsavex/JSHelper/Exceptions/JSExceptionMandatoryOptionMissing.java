/*
 * Unchecked, since it extends RuntimeException through JobSchedulerException; it carries only a
 * message.
 */
package com.jalsavex.JSHelper.Exceptions;

public class JSExceptionMandatoryOptionMissing extends JobSchedulerException {

	private static final long serialVersionUID = 1L;

	public JSExceptionMandatoryOptionMissing(final String message) {
		super(message);
	}
}
