package com.izforge.izpack.util;

/**
 * Stand-in for the IzPack installer's handler of a process panel (the installer host is not
 * rebuilt here): where a step's output is shown.
 */
public interface AbstractUIProcessHandler {

	void logOutput(String message, boolean stderr);

	void logOutput(String message, boolean stderr, boolean newline);
}
