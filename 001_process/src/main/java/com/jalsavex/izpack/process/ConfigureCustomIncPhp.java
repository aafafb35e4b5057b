/*
 * Merges an existing PHP settings file with the freshly installed template of it. The three
 * getters give its location: install path, web/custom, custom.inc.php. process walks the
 * template's define(...) lines and keeps the user's earlier values where they differ. It then
 * overwrites the current file with the merged text.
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

public class ConfigureCustomIncPhp extends ProcessConfigFileHelper {
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigDir()
	 */
	@Override
	protected String getConfigDir() {
		return idata.getInstallPath();
	}
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigFilename()
	 */
	@Override
	protected String getConfigFilename() {
		return "custom.inc.php";
	}
	
	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#getConfigSubDir()
	 */
	@Override
	protected String getConfigSubDir() {
		return "web" + File.separator + "custom";
	}

	/* (non-Javadoc)
	 * @see com.jalsavex.izpack.process.ProcessConfigFileHelper#process(java.io.File, java.io.File)
	 */
	@Override
	protected void process(File customIncPhp, File customTmpIncPhp) throws Exception {
		// Outside update mode these keys take the template's value even when the old file differs;
		// in update mode the list is empty, so every differing old value is kept.
		ArrayList<String> setupConstants = new ArrayList<String>();
		if (!installMode.equals("update")){
			setupConstants.add("SOS_LANG");
			setupConstants.add("APP_SCHEDULER_HOST");
			setupConstants.add("APP_SCHEDULER_PORT");
			setupConstants.add("APP_SCHEDULER_ID");
			if (isSelectedPack("package.database")) {
				setupConstants.add("APP_CONNECTION_CLASS");
				setupConstants.add("APP_CONNECTION_AUTH");
			}
		}

		BufferedReader in = new BufferedReader(new FileReader(customIncPhp));
		// The old content is searched as one text, so a define is found anywhere in the file, not
		// only on a matching line.
		String oldContent = removeComments(in, '#');
		in = new BufferedReader(new FileReader(customTmpIncPhp));

		StringWriter writer = new StringWriter();
		String line = "";

		Pattern pattern = getEntryPattern("(.*?)");
		Matcher matcher = null;
		Matcher oldMatcher = null;

		while ((line = in.readLine()) != null) {
			matcher = pattern.matcher(line);
			if (matcher.find() && !line.trim().startsWith("#") && !line.trim().startsWith("//")) {
				
				// For the database type stored as "sysbase", drops a ":port" after -host= from the
				// connection string, then re-matches because the offsets of group 2 changed.
				if (matcher.group(1).equals("APP_CONNECTION_AUTH") && idata.getVariable("databaseDbms").equals("sysbase")) {
					line = line.replaceFirst("(.*-host=[^:]+):\\d+(.*)", "$1$2");
					matcher = pattern.matcher(line);
					matcher.find();
				}

				// These application constants always come from the template and are never merged.
				if (!matcher.group(1).matches("^APP_(PATH_SEPARATOR|NAME|TITLE|HOME|AUTH)$")) {
					oldMatcher = getEntryPattern(matcher.group(1)).matcher(oldContent);
					if (oldMatcher.find()) {
						if (!normalizeValue(matcher.group(2)).equals(normalizeValue(oldMatcher.group(1)))) {
							if (setupConstants.contains(matcher.group(1))) {
								log("... %1$s=%2$s updated", matcher.group(1), maskPasswordForLog(matcher.group(1), matcher.group(2)));
							} else {
								// Splices the old value into the template line in place of the new
								// one; e.g. in update mode, template 'localhost' with old 'host1'
								// writes 'host1'.
								line = line.substring(0, matcher.start(2)) + oldMatcher.group(1) + line.substring(matcher.end(2));
							}
						} else { // skip to display in console if oldContent is equals to new content
							logOnlyToLogFile("... %1$s=%2$s unchanged", matcher.group(1), maskPasswordForLog(matcher.group(1), oldMatcher.group(1)));
						}
					} else {
						log("... %1$s=%2$s added", matcher.group(1), maskPasswordForLog(matcher.group(1), matcher.group(2)));
					}
				}
			}

			writer.append(line + newline);
		}

		in.close();

		// The file is written only after the whole template was read, so an exception earlier
		// leaves it unchanged.
		BufferedWriter out = new BufferedWriter(new FileWriter(customIncPhp));
		out.write(writer.toString());
		out.close();
	}
	
	private Pattern getEntryPattern(final String key) {
		return Pattern.compile("\\bdefine\\s*\\(\\s*['\"]" + key + "['\"]\\s*,\\s*(.*?)\\s*\\)\\s*;", Pattern.MULTILINE | Pattern.DOTALL);
	}
	
    /**
     * Manual entry point: the first argument sets INSTALL_PATH, then is replaced by "-t" before
     * calling run with no UI handler.
     */
    public static void main(String[] args) throws Exception {
    	new AutomatedInstallData().setVariable("INSTALL_PATH", args[0]);
		args[0] = "-t";
		new ConfigureCustomIncPhp().run(null, args);
    }
	
}
