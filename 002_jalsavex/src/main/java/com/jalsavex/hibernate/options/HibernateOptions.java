/*
 * Option class holding the name of the Hibernate configuration file, which the JobNetDBLayer
 * sessions are opened from.
 */
package com.jalsavex.hibernate.options;

import com.jalsavex.JSHelper.Annotations.JSOptionDefinition;
import com.jalsavex.JSHelper.Options.SOSOptionString;
import com.jalsavex.JSHelper.Options.SOSOptions;

/**
 * The options that name a Hibernate configuration.
 */
public class HibernateOptions extends SOSOptions {

	private static final long serialVersionUID = 1L;
	/**
	 * Prefix for the option's key string, giving
	 * HibernateOptions.hibernate_connection_config_file.
	 */
	private final static String conClassName = HibernateOptions.class.getSimpleName();

	/**
	 * Public, annotated and mandatory, with an empty value and an empty default, so CheckMandatory
	 * fails until a setting supplies the file.
	 */
	@JSOptionDefinition(name = "hibernate_connection_config_file", description = "The Hibernate configuration file.", key = "hibernate_connection_config_file", type = "SOSOptionString", mandatory = true)
	public SOSOptionString hibernate_connection_config_file = new SOSOptionString(this, conClassName + ".hibernate_connection_config_file",
			"The Hibernate configuration file.", "", "", true);
}
