/*
 * Holds a list of exit codes as a plain string option. The constructor passes every argument
 * unchanged to SOSOptionString, and this class does no parsing of the codes.
 */
package com.jalsavex.jobnetmodel.live;

import com.jalsavex.JSHelper.Options.SOSOptionString;
import com.jalsavex.JSHelper.Options.SOSOptions;

/**
 * A list of exit codes as an option.
 */
public class SOSOptionExitCodeList extends SOSOptionString {

	private static final long serialVersionUID = 1L;

	public SOSOptionExitCodeList(final SOSOptions pobjParent, final String pstrKey, final String pstrDescription, final String pstrValue,
			final String pstrDefaultValue, final boolean pflgIsMandatory) {
		super(pobjParent, pstrKey, pstrDescription, pstrValue, pstrDefaultValue, pflgIsMandatory);
	}
}
