package com.jalsavex.JSHelper.Annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds an option field to the settings key that sets it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSOptionDefinition {

	String name();

	String description();

	/**
	 * The settings key that setAllOptions looks up and that CheckMandatory names in its error.
	 */
	String key();

	String type();

	/**
	 * CheckMandatory goes by the option's own flag, not by this element.
	 */
	boolean mandatory();
}
