package com.izforge.izpack.util;

/**
 * Stand-in for the IzPack installer's IoHelper (the installer host is not rebuilt here).
 */
public final class IoHelper {

	private IoHelper() {
	}

	/** The value of the environment variable, or null when it is not set. */
	public static String getenv(String name) {
		return System.getenv(name);
	}
}
