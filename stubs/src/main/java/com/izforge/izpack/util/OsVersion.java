package com.izforge.izpack.util;

/**
 * Stand-in for the IzPack installer's OsVersion (the installer host is not rebuilt here): the
 * operating system, read from the system properties os.name and os.version.
 */
public final class OsVersion {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");

	public static final boolean IS_LINUX = OS_NAME.startsWith("linux");

	/** Vista is Windows 6.0. */
	public static final boolean IS_WINDOWS_AT_LEAST_VISTA = IS_WINDOWS
			&& Double.parseDouble(System.getProperty("os.version", "0").replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1")) >= 6.0;

	private OsVersion() {
	}
}
