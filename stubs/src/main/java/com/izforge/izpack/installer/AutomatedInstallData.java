package com.izforge.izpack.installer;

import com.izforge.izpack.Pack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the IzPack installer's install data (the installer host is not rebuilt here): the
 * installer variables, attributes and selected packs. The object last created is the instance.
 */
public class AutomatedInstallData {

	private static AutomatedInstallData instance = null;

	private final Properties variables = new Properties();
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public List<Pack> selectedPacks = new ArrayList<Pack>();

	public AutomatedInstallData() {
		instance = this;
	}

	public static AutomatedInstallData getInstance() {
		return instance;
	}

	public String getVariable(String name) {
		return variables.getProperty(name);
	}

	public void setVariable(String name, String value) {
		variables.setProperty(name, value);
	}

	public String getInstallPath() {
		return getVariable("INSTALL_PATH");
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
