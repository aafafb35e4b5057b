package com.izforge.izpack.installer;

import com.izforge.izpack.Pack;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the IzPack installer's process panel worker (the installer host is not rebuilt
 * here). Its main plays the panel's part for one step:
 * main(variables.properties, step class, step args...) loads the file's keys as installer
 * variables (the key selectedPacks is a comma list of pack ids), logs to the file
 * variables.properties.log beside it, calls the step's run(null, args) and exits 0 when it
 * returns true.
 */
public class ProcessPanelWorker {

	public static PrintWriter logfile = null;

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ProcessPanelWorker <variables.properties> <step class> [step args...]");
			System.exit(2);
		}
		File variablesFile = new File(args[0]);
		Properties variables = new Properties();
		try (Reader in = new FileReader(variablesFile)) {
			variables.load(in);
		}
		AutomatedInstallData idata = new AutomatedInstallData();
		for (String name : variables.stringPropertyNames()) {
			if (name.equals("selectedPacks")) {
				for (String id : variables.getProperty(name).split(",")) {
					if (id.trim().length() > 0) idata.selectedPacks.add(new Pack(id.trim()));
				}
			} else {
				idata.setVariable(name, variables.getProperty(name));
			}
		}
		logfile = new PrintWriter(new FileWriter(variablesFile.getPath() + ".log", true), true);
		Object step = Class.forName(args[1]).getDeclaredConstructor().newInstance();
		Object ok = step.getClass().getMethod("run", AbstractUIProcessHandler.class, String[].class)
				.invoke(step, null, Arrays.copyOfRange(args, 2, args.length));
		logfile.close();
		System.exit(Boolean.TRUE.equals(ok) ? 0 : 1);
	}
}
