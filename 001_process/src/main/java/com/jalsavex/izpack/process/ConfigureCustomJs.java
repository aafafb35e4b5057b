/*
 * Merges a user's existing custom.js under the application data path with the template version
 * shipped by the installer. Entries of the form _name = value;, _name.key = value; or _name['key']
 * = value; are matched by regular expression. Values from the old file replace template values,
 * and entries the template only shows inside comment lines are copied over verbatim from the old
 * file. A normalized copy of the old content serves as a checklist: each entry carried over is
 * deleted from it, and anything left at the end aborts with an exception before the file is
 * written.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigureCustomJs extends ProcessConfigFileHelper {

	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigDir()
	 */
	@Override
	protected String getConfigDir() {
		return idata.getVariable("APPDATA_PATH");
	}
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigFilename()
	 */
	@Override
	protected String getConfigFilename() {
		return "custom.js";
	}
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigSubDir()
	 */
	@Override
	protected String getConfigSubDir() {

		// The file moved from config/html to config/operations_gui. An old copy is migrated when
		// no new one exists, with copy errors ignored, and the new subdirectory is returned in
		// every case.
		String configSubDir = "config" + File.separator + "operations_gui";
		String configOldSubDir = "config" + File.separator + "html";
		File configFile = new File(getConfigDir() + File.separator + configSubDir + File.separator + getConfigFilename());
		File configOldFile = new File(getConfigDir() + File.separator + configOldSubDir + File.separator + getConfigFilename());

		if (configFile.exists()) {
			return configSubDir;
		} else {
			if(configOldFile.canRead()){
				try {
					SOSFile.copyFile(configOldFile, configFile);
				} catch (Exception e) {
				}
			}
			return configSubDir;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#process(java.io.File, java.io.File)
	 */
	@Override
	protected void process(File customJs, File customTmpJs) throws Exception {
		
		ArrayList<String> userVariables = new ArrayList<String>();
		ArrayList<String> skipVariables = new ArrayList<String>();
		skipVariables.add("_description_lang");
		skipVariables.add("_update_incl_hot_folders");
		skipVariables.add("_checkbox_states.show_order_jobs_checkbox");


		// Stays empty here, so a differing old value is always taken over rather than the
		// template's.
		ArrayList<String> setupConstants = new ArrayList<String>();

		BufferedReader in = new BufferedReader(new FileReader(customJs));
		String oldContent = removeComments(in);
		in = new BufferedReader(new FileReader(customTmpJs));

		StringWriter writer = new StringWriter();
		String line = "";
		String key = "";
		String val = "";

		// Rewritten to the single form _name.key=value; so old entries written with brackets can
		// match template keys in dot form.
		String normalizedContent = normalize(oldContent);
		
		Pattern pattern = getEntryPattern("\\b(_[a-z_]+(?:\\.\\S+|\\s*\\[\\s*'.+?'\\s*\\]|\\s*\\[\\s*\".+?\"\\s*\\])?)");
		Matcher matcher = null;
		Matcher secondMatcher = null;

		while ((line = in.readLine()) != null) {
				matcher = pattern.matcher(line);
				if (matcher.find()) {
					// Lines beginning with * sit inside a block comment in the template. Their
					// entries are not merged directly but mark variables whose old definitions are
					// inserted later.
					if (!line.trim().startsWith("*")) {
						secondMatcher = getEntryPattern("\\b" + Pattern.quote(matcher.group(1))).matcher(normalizedContent);
						val = matcher.group(2);
						// With several old definitions, the last one whose value differs from the
						// template wins.
						while (secondMatcher.find()) {
							if (!normalizeValue(val).equals(normalizeValue(secondMatcher.group(1)))){
								val = secondMatcher.group(1);
							}
						}							
						// An old 'en' for _sos_lang against an empty template value counts as
						// unchanged, yet 'en' is still written into the line.
						if (matcher.group(1).equals("_sos_lang") && normalizeValue(val).equals(normalizeValue("'en'")) && normalizeValue(matcher.group(2)).equals(normalizeValue("''"))){
							logOnlyToLogFile("... %1$s=%2$s unchanged", matcher.group(1), val);
						} else {
							if (normalizeValue(val).equals(normalizeValue(matcher.group(2)))){
								logOnlyToLogFile("... %1$s=%2$s unchanged", matcher.group(1), maskPasswordForLog(matcher.group(1), val));
							} else {
								if (setupConstants.contains(matcher.group(1))) {
									val = matcher.group(2);
									log("... %1$s=%2$s updated", matcher.group(1), maskPasswordForLog(matcher.group(1), val));
								} else {
									log("... %1$s=%2$s assumed", matcher.group(1), maskPasswordForLog(matcher.group(1), val));
								}
							}
						}
						line = line.substring(0, matcher.start(2)) + val + line.substring(matcher.end(2));
						// Removes every old occurrence of this key from the checklist, since its
						// value is now placed.
						normalizedContent = secondMatcher.replaceAll("");
					} else {
						// Keeps only the base name, e.g. _a.b gives _a.
						key = matcher.group(1).replaceFirst("^(_[a-z_]+).*$", "$1");
						if (!userVariables.contains(key)) {
							userVariables.add(key);
						}
					}
				}
				// A blank line ends the commented example block. The user's own definitions of the
				// collected variables are copied just before it from the unnormalized old text,
				// and removed from the checklist by base name and any dotted key.
				if (line.trim().length() == 0 && userVariables.size() > 0) {
					for (String userVariable : userVariables) {
						secondMatcher = getEntryPattern("\\b(" + userVariable + "(?:\\.\\S+|\\s*\\[\\s*'.+?'\\s*\\]|\\s*\\[\\s*\".+?\"\\s*\\])?)").matcher(oldContent);
						while (secondMatcher.find()) {
							log("... %1$s=%2$s assumed", secondMatcher.group(1), maskPasswordForLog(secondMatcher.group(1), secondMatcher.group(2)));
							writer.append(secondMatcher.group(0) + newline);
						}
						normalizedContent = getEntryPattern("\\b" + userVariable + "(?:\\.[^=]+)?").matcher(normalizedContent).replaceAll("");
					}
					userVariables.clear();
				}
			writer.append(line + newline);
		}

		in.close();

		// Handles a comment block that runs to the end of the template without a following blank
		// line.
		if (userVariables.size() > 0) {
			for (String userVariable : userVariables) {
				secondMatcher = getEntryPattern("\\b(" + userVariable + "(?:\\.\\S+|\\s*\\[\\s*'.+?'\\s*\\]|\\s*\\[\\s*\".+?\"\\s*\\])?)").matcher(oldContent);
				while (secondMatcher.find()) {
					log("... %1$s=%2$s assumed", secondMatcher.group(1), maskPasswordForLog(secondMatcher.group(1), secondMatcher.group(2)));
					writer.append(secondMatcher.group(0) + newline);
				}
				normalizedContent = getEntryPattern("\\b" + userVariable + "(?:\\.[^=]+)?").matcher(normalizedContent).replaceAll("");
			}
			userVariables.clear();
		}

		// These keys may exist in the old file without a template counterpart and are not reported
		// as lost.
		for (String skipVariable : skipVariables) {
			secondMatcher = getEntryPattern("\\b" + Pattern.quote(skipVariable)).matcher(normalizedContent);
			normalizedContent = secondMatcher.replaceAll("");
		}

		normalizedContent = normalizedContent.replaceAll("(?<=\\r*\\n)\\s*", "").trim();
		// Any non-whitespace residue means an old entry found no place; throwing here leaves
		// custom.js as it was.
		if (normalizedContent.replaceAll("\\s", "").length() > 0) {
			throw new Exception(String.format("Your %1$s could not be completely updated: \n%2$s", getConfigFilename(), normalizedContent));
		}

		BufferedWriter out = new BufferedWriter(new FileWriter(customJs));
		out.write(writer.toString());
		out.close();
	}	
	
	/**
	 * Helper function to rewrite entries like "_this_setting['key'] = value;" or "_this_setting.key = value;"
	 * into the form "_this_setting.key=value;"
	 */
	private String normalize(final String str){
		// Example: _a['b'] = 1; becomes _a.b=1; and the unused alternatives among groups 2 to 4
		// contribute nothing.
		return getEntryPattern("(\\b_[a-z_]+)(?:\\.(\\S+)|\\s*\\[\\s*'(.+?)'\\s*\\]|\\s*\\[\\s*\"(.+?)\"\\s*\\])")
				.matcher(str).replaceAll("$1.$2$3$4=$5;");
	}
	
	private Pattern getEntryPattern(final String regex) {
		// The lazy match with DOTALL lets a value span lines and end at the first semicolon; the
		// value is the last group, after any groups in the caller's regex.
		return Pattern.compile(regex + "\\s*=\\s*(.+?);", Pattern.MULTILINE | Pattern.DOTALL);
	}	

	/**
	 * Manual entry point: the first argument sets APPDATA_PATH, then is replaced by "-t" before
	 * calling run with no UI handler.
	 */
	public static void main(String[] args) throws Exception {
    	new AutomatedInstallData().setVariable("APPDATA_PATH", args[0]);
		args[0] = "-t";
		new ConfigureCustomJs().run(null, args);
    }	
}
