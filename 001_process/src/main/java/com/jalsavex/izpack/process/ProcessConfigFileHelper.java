package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the steps that merge a configuration file with its new template. The template lies
 * beside the file with ".tmp" before the first extension (custom.js -> custom.tmp.js).
 */
public abstract class ProcessConfigFileHelper extends ProcessHelper {

	/**
	 * The variable installMode, "" when unset.
	 */
	protected String installMode = "";
	
	protected abstract String getConfigDir();
	
	protected abstract String getConfigFilename();
	
	protected abstract String getConfigSubDir();
	
	/**
	 * Merges the template into the existing configuration file.
	 */
	protected abstract void process(File configFile, File templateFile) throws Exception;
	
	/**
	 * A configuration file that does not exist yet is created from the template, else both are
	 * merged. The template is removed afterwards unless the argument -t (test run) is given.
	 */
	@Override
	public boolean run(AbstractUIProcessHandler handler, String[] args) throws Exception {
		idata = AutomatedInstallData.getInstance();
		this.handler = handler;
		ok = true;
		installMode = idata.getVariable("installMode");
		// getVariable gives null for an unset variable; the empty string lets subclasses compare
		// installMode without a null check.
		if (installMode == null) installMode = "";
		
		File configFile = new File(getConfigDir() + File.separator + getConfigSubDir(), getConfigFilename());
		// Only the first dot gets ".tmp." inserted, so custom.inc.php gives custom.tmp.inc.php,
		// not custom.inc.tmp.php.
		File templateFile = new File(configFile.getParentFile(), getConfigFilename().replaceFirst("\\.", ".tmp."));
		
		log("");
		log(60, "+" + repeat('-', 120));
		log("|   Configure %1$s", configFile.getAbsolutePath().replace('\\', '/'));
		log(60, "+" + repeat('-', 120));
		
		try {
			if (!configFile.exists()) {
				// A missing template makes the copy throw; the catch below logs it and the
				// template check at the end is skipped.
				SOSFile.copyFile(templateFile, configFile);
				log("... %1$s created", configFile.getAbsolutePath());
			} else {
				process(configFile, templateFile);
			}
			// The template is deleted only after a step without exception; after an error it stays
			// for the next run. A failed delete goes unnoticed.
			if (!Arrays.asList(args).contains("-t")) templateFile.delete();
			log("... done");
		} catch (Exception e) {
			log("... error occurred:");
			log(e);
		}
		
		return ok;
	}
	
	/**
	 * Returns the text without the lines that start, after blanks, with the comment char c.
	 */
	protected String removeComments(BufferedReader in, char c) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		String line = "";
		
		while ((line = in.readLine()) != null) {
			// Blank lines stay, and a comment char after a value does not remove the line.
			if (!line.trim().startsWith(String.valueOf(c))) sb.append(line).append(newline);
		}
		// The reader is closed here, so callers must not read from it again.
		in.close();
		return sb.toString();
		
	}
	
	/**
	 * Returns the text without JavaScript comments: comment blocks and lines starting with //. A
	 * // inside a value such as 'http://host' stays.
	 */
	protected String removeComments(BufferedReader in) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		String line = "";
		
		while ((line = in.readLine()) != null) {
			sb.append(line).append(newline);
		}
		in.close();
		// (?s) lets a block span lines; the lazy .*? keeps code between two blocks. Removed blocks
		// leave their line breaks around them.
		String text = sb.toString().replaceAll("(?s)/\\*.*?\\*/", "");
		// (?m) anchors ^ and $ at every line, so only whole-line comments go; the line break stays
		// as an empty line.
		return text.replaceAll("(?m)^\\s*//.*$", "");
		
	}
	
	/**
	 * Returns the value in one form, so that values written with other quotes (' or ") or other
	 * spacing compare equal.
	 */
	protected String normalizeValue(String value) {
		
		// Example: ' a = "x" ' gives "a='x'", and "f( 1 ,2 )" gives "f(1,2)". Quotes inside the
		// value are turned as well.
		return value.trim().replace('"', '\'').replaceAll("\\s*([,;:=()\\[\\]{}])\\s*", "$1").replaceAll("\\s+", " ");
		
	}
	
	/**
	 * Returns the value for a log, with asterisks where it is a password: the whole value of a key
	 * that names a password, else each -password= part of it.
	 */
	protected String maskPasswordForLog(String key, String value) {
		
		if (value == null) return null;
		// The key check ignores case, so "DbPassword" masks the whole value; a null key only masks
		// -password= parts.
		if (key != null && key.toLowerCase().contains("password")) return "********";
		// Example: "-user=a -password=s3 x" gives "-user=a -password=******** x"; the mask ends at
		// a blank or a quote.
		return value.replaceAll("(?i)(-password=)[^\\s'\"]*", "$1********");
		
	}
	
}
