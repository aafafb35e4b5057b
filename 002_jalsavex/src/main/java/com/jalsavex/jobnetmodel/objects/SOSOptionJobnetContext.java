package com.jalsavex.jobnetmodel.objects;

import com.jalsavex.JSHelper.Options.SOSOptionString;
import com.jalsavex.JSHelper.Options.SOSOptions;

/**
 * The type of a jobnet node as an option: one of the JobnetNodeType names.
 */
public class SOSOptionJobnetContext extends SOSOptionString {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to SOSOptionString. The value is not compared to the JobnetNodeType names here.
	 */
	public SOSOptionJobnetContext(final SOSOptions pobjParent, final String pstrKey, final String pstrDescription, final String pstrValue,
			final String pstrDefaultValue, final boolean pflgIsMandatory) {
		super(pobjParent, pstrKey, pstrDescription, pstrValue, pstrDefaultValue, pflgIsMandatory);
	}
}
