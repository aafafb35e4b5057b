package com.jalsavex.JSHelper.Options;

import com.jalsavex.JSHelper.io.Files.JSFile;

import java.io.Serializable;

/**
 * One option of an option class: its value and default. An empty value gives the default; the
 * parent, key and description name the option where it is declared.
 */
public class SOSOption implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String strValue;
	protected final String strDefaultValue;
	protected final boolean flgIsMandatory;

	/**
	 * Only the value, the default and the mandatory flag are kept; the parent, key and description
	 * are not stored.
	 */
	public SOSOption(final SOSOptions pobjParent, final String pstrKey, final String pstrDescription, final String pstrValue,
			final String pstrDefaultValue, final boolean pflgIsMandatory) {
		strValue = pstrValue;
		strDefaultValue = pstrDefaultValue;
		flgIsMandatory = pflgIsMandatory;
	}

	public String Value() {
		// A null or empty value both fall back to the default, and a null default gives "", so
		// this never returns null.
		if (strValue == null || strValue.isEmpty()) {
			return strDefaultValue == null ? "" : strDefaultValue;
		}
		return strValue;
	}

	public void Value(final String pstrValue) {
		strValue = pstrValue;
	}

	/**
	 * The value as a file name.
	 */
	public JSFile JSFile() {
		// Built from Value(), so the default applies when no value is set.
		return new JSFile(Value());
	}
}
