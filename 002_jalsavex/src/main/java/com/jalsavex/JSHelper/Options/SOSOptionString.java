/*
 * A string option; the constructor passes every argument on to SOSOption, which holds the value
 * and returns the default when the value is empty.
 */
package com.jalsavex.JSHelper.Options;

public class SOSOptionString extends SOSOption {

	private static final long serialVersionUID = 1L;

	public SOSOptionString(final SOSOptions pobjParent, final String pstrKey, final String pstrDescription, final String pstrValue,
			final String pstrDefaultValue, final boolean pflgIsMandatory) {
		super(pobjParent, pstrKey, pstrDescription, pstrValue, pstrDefaultValue, pflgIsMandatory);
	}
}
