package com.jalsavex.JSHelper.Options;

import com.jalsavex.JSHelper.Annotations.JSOptionDefinition;
import com.jalsavex.JSHelper.Exceptions.JSExceptionMandatoryOptionMissing;
import com.jalsavex.JSHelper.Listener.JSListener;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Base of the option classes. Their public SOSOption fields, annotated with JSOptionDefinition,
 * are set from the settings under the annotation's key.
 */
public class SOSOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Class<?> objParentClass = null;
	protected boolean flgSetAllOptions = false;
	protected HashMap<String, String> objSettings = null;
	/**
	 * Transient: the listener is not serialized and is null after deserialization.
	 */
	protected transient JSListener objMessageListener = null;

	public void registerMessageListener(final JSListener pobjListener) {
		objMessageListener = pobjListener;
	}

	public void Settings(final HashMap<String, String> pobjSettings) {
		// The given map itself is kept, not a copy, so later changes to it show through getItem.
		objSettings = pobjSettings;
	}

	/**
	 * Sets each option from the entry under its key; an option without entry keeps its value.
	 */
	public void setAllOptions(final HashMap<String, String> pobjSettings) throws Exception {
		Settings(pobjSettings);
		// getFields returns public fields only, inherited ones included, so an option must be a
		// public field to be set.
		for (Field field : this.getClass().getFields()) {
			JSOptionDefinition definition = field.getAnnotation(JSOptionDefinition.class);
			// An option is set only when its key is present. A key mapped to null clears the
			// value, and Value() then returns the default.
			if (definition != null && pobjSettings.containsKey(definition.key())) {
				((SOSOption) field.get(this)).Value(pobjSettings.get(definition.key()));
			}
		}
	}

	/**
	 * Fails on the first mandatory option that is left empty.
	 */
	public void CheckMandatory() throws Exception {
		for (Field field : this.getClass().getFields()) {
			JSOptionDefinition definition = field.getAnnotation(JSOptionDefinition.class);
			// Fields without the annotation are skipped, and so are annotated fields that hold
			// null.
			SOSOption option = definition == null ? null : (SOSOption) field.get(this);
			// An empty Value() means that the default is empty as well.
			if (option != null && option.flgIsMandatory && option.Value().isEmpty()) {
				throw new JSExceptionMandatoryOptionMissing("The mandatory option " + definition.key() + " is missing.");
			}
		}
	}

	/**
	 * Puts the arguments key=value or -key=value into the settings.
	 */
	public void CommandLineArgs(final String[] pstrArgs) throws Exception {
		// The map is created only if missing, so settings given earlier are kept and the arguments
		// are added to them.
		if (objSettings == null) {
			objSettings = new HashMap<String, String>();
		}
		for (String arg : pstrArgs) {
			int pos = arg.indexOf('=');
			// Arguments with no '=' or a leading '=' are skipped. The first '=' splits the
			// argument: "a=b=c" gives key "a" and value "b=c". A repeated key keeps the last
			// value.
			if (pos > 0) {
				// Only one leading dash is removed, so "--x=1" gives the key "-x".
				objSettings.put(arg.substring(0, pos).replaceFirst("^-", ""), arg.substring(pos + 1));
			}
		}
	}

	/**
	 * The setting under the key, "" when there is none.
	 */
	public String getItem(final String pstrKey) {
		// An absent key and a key mapped to null both give "".
		String value = objSettings == null ? null : objSettings.get(pstrKey);
		return value == null ? "" : value;
	}
}
