package com.jalsavex.izpack.process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ini4j.Profile.Section;
import org.ini4j.Wini;

/**
 * Merges the values held in ini into an existing ini file, keeping the file's order, comments and
 * blank lines. Keys and sections that get written are removed from ini, so whatever is left over
 * is treated as new.
 */
public abstract class ProcessConfigIniFileHelper extends ProcessConfigFileHelper {
	
	protected enum LineType {
		SECTION, ENTRY, COMMENT, BEGIN, EMPTY, UNKNOWN
	}
	
	protected Wini ini = new Wini();
	
	@Override
	protected abstract String getConfigDir();
	
	@Override
	protected abstract String getConfigSubDir();
	
	@Override
	protected abstract void process(File inputFile, File outputFile) throws Exception;
	
	protected void updateIni(File tmpIni) throws IOException {
		this.updateIni(tmpIni, null);
	}
	
	/**
	 * Rewrites iniFile in place. Unknown lines are dropped and '#' comments become ';' comments.
	 * Blank lines are held back until the next kept line, so blank lines at the end of the file
	 * vanish. A null setupVars lets every existing key be updated.
	 */
	protected void updateIni(File iniFile, List<String> setupVars) throws IOException {
		
		BufferedReader in = new BufferedReader(new FileReader(iniFile));
		
		StringWriter writer = new StringWriter();
		
		String text = "";
		Section curSection = null;
		String curSectionName = null;
		LineType curLineType = LineType.UNKNOWN, lastLineType = LineType.BEGIN;
		String emptyLines = "";
		
		try {
			while ((text = in.readLine()) != null) { // for all lines
			
				text = text.trim();
				curLineType = getType(text); // get Type of this line

				if (curLineType == LineType.UNKNOWN) { // (an unknown line will be omitted)
				
					continue;
				
				} else if (curLineType == LineType.EMPTY) { // if line is empty, store it at the next line
				
					emptyLines += newline;
					continue;
				
				} else if (curLineType == LineType.COMMENT) { // if line is comment, write the pending empty lines and use ';' as comment sign
			
					writer.append(emptyLines);
					emptyLines = "";
				
					text = text.replaceFirst("^#", ";");
				
				}
			
				if (curLineType == LineType.SECTION) { // if line is a section
				
					// Keys of the previous section that the file lacked are written before the
					// held-back blank lines. This puts them right below that section's last line and
					// also removes the section from ini.
					if (lastLineType != LineType.BEGIN && curSection != null) { // at the first section, 
					// do not append the previous section because there is no previous section
					writer.append(appendIniSection(curSection));
					}
					writer.append(emptyLines); 
					emptyLines = "";
				
					// getType only reports SECTION for "[name]" with at least one character inside, so
					// this substring cannot fail.
					curSectionName = text.substring(1,text.length()-1); // extract section name
				
					if (hasSection(curSectionName)) {// if section already exists in our ini
						curSection = ini.get(curSectionName); // get this section
					} else {
						curSection = null; // else: do nothing
					}
				}
			
				if (curLineType == LineType.ENTRY) { // if line is an entry
				
					writer.append(emptyLines);
					emptyLines = ""; // append emptylines
				
					if (curSection != null) { // only update existing entries
					text = updateIniEntry(text, curSection, setupVars); // update this Entry
					}
				}
			
				writer.append(text + newline); // append line
			
				lastLineType = curLineType; // next iteration; loop ends at EOF
			
			}
		} finally {
			in.close();
		}
		
		// The last section has no following header, so its remaining keys are flushed here.
		if (lastLineType != LineType.BEGIN && curSection != null) { // at the first section, 
		// do not append the previous section because there is no previous section
		writer.append(appendIniSection(curSection)); // after the last iteration write the last section
		}
		
		writer.append(newline + newline + newline);  // append some new lines
		
		// Only sections absent from the file are still in ini here. Adding them does not remove
		// them from ini, so iterating keySet is not disturbed.
		for (String sectionName : ini.keySet()) { // for every section left in our ini, 	
			writer.append(addIniSection(ini.get(sectionName))); // = all new sections
		}
		
		// write the stream back to the file
		
		BufferedWriter out = new BufferedWriter(new FileWriter(iniFile));		
		out.write(writer.toString());		
		out.close();
		
	}
	
	protected boolean hasSection(String sectionName) {
		
		if (sectionName == null) return false;
		
		return ini.keySet().contains(sectionName);
		
	}
	
	/**
	 * Returns the line with its value replaced and removes the key from section so it is not
	 * appended again. The key must start the line and contain no blank or '='; other lines come
	 * back unchanged.
	 */
	protected String updateIniEntry(String line, Section section, List<String> setupVars) {
		
		Matcher m = Pattern.compile("^([^=\\p{Blank}]+)([\\p{Blank}]*=[\\p{Blank}]*)(.*)").matcher(line);
		
		if (m.find()) {
			
			String val = m.group(3);
			
			if (section.getName().equals("java") && 
					m.group(1).equals("class_path") && section.get("class_path") != null &&
					(setupVars == null || setupVars.contains(section.getName() + "." +  m.group(1)))) { // only append and update class_path for java if given and set in setup
				
				/*
				 * merge the new class path with the entries of the existing one
				 */
				
				String newVal = section.get(m.group(1));
				String cpSeparator = System.getProperty("path.separator");
				
				// replace the install path and its variants by ${SCHEDULER_HOME}
				String normalizedVal = val.replace( idata.getInstallPath(), "${SCHEDULER_HOME}");
				// The native-separator form of the install path was replaced first. Backslashes
				// turn into '/' only after both forms, so the comparison below sees one spelling.
				normalizedVal = normalizedVal.replace( idata.getInstallPath().replace('\\','/'), "${SCHEDULER_HOME}");
				normalizedVal = normalizedVal.replace("$SCHEDULER_HOME", "${SCHEDULER_HOME}");
				normalizedVal = normalizedVal.replace("%SCHEDULER_HOME%", "${SCHEDULER_HOME}");
				normalizedVal = normalizedVal.replace('\\','/');
				
				// Framing both sides with the separator makes indexOf match whole entries only,
				// ignoring case. Example with ':': ":a:b:c:" contains ":b:", but ":ab:c:" does
				// not.
				String framedVal = cpSeparator + normalizedVal.toLowerCase() + cpSeparator; 
				
				if (framedVal.indexOf(cpSeparator + newVal.replace('\\','/').toLowerCase() + cpSeparator) > -1) {
					
					val = normalizedVal;
					
					logOnlyToLogFile("... %1$s=%2$s [section: %3$s] unchanged", m.group(1), normalizedVal, section.getName());
					
				} else {
				
					val = normalizedVal.replaceFirst("^[\\p{Blank}]+", "").replaceFirst("[\\p{Blank}]+$", "");
					// Leading and trailing separators are stripped so split yields no empty first
					// entry. The separator is used as a regex here.
					val = val.replaceFirst("^" + cpSeparator + "+", "").replaceFirst(cpSeparator + "+$", "");
					if (val.length() != 0) {
						String[] vals = val.split(cpSeparator);
						String[] newVals = newVal.split(cpSeparator);
	
						List<String> valList = Arrays.asList(vals);
						List<String> newValList = Arrays.asList(newVals);
	
						// New entries come first, then old ones not among them, in their old
						// order; this check is case-sensitive. Example with ';': new "x.jar;y.jar"
						// and old "y.jar;z.jar" give "x.jar;y.jar;z.jar".
						val = newVal;
	
						for (String v : valList) {
							if (!newValList.contains(v)) val += cpSeparator + v;
						}
					} else {
						val = newVal;
					}
					
					log("... %1$s=%2$s [section: %3$s] updated", m.group(1), val, section.getName());
					
				}
				
				section.remove("class_path");
				
			} else {
				
				if (section.containsKey(m.group(1))) { // if this entry already exists
					
					String newVal = section.get(m.group(1));
					
					if (newVal == null) newVal ="";
					
					if (!newVal.equals(val)) { // and the value has changed
						
						// Keys not named as "section.key" in setupVars keep the file's value but
						// are still removed from section below.
						if (setupVars == null || setupVars.contains(section.getName()+"."+m.group(1))) { // and the variable is touched by the setup
						
							val = newVal; // replace old value with the new one
							newVal = this.maskPasswordForLog(m.group(1), newVal);
							log("... %1$s=%2$s [section: %3$s] updated", m.group(1), newVal, section.getName());
							
						} else { // the variable is not relevant for the setup -> keep the current existing definition 
							newVal = this.maskPasswordForLog(m.group(1), val);
							logOnlyToLogFile("... %1$s=%2$s [section: %3$s] assumed", m.group(1), newVal, section.getName());
						}
					} else { // value unchanged
						newVal = this.maskPasswordForLog(m.group(1), newVal);
						logOnlyToLogFile("... %1$s=%2$s [section: %3$s] unchanged", m.group(1), newVal, section.getName());
					}
					
					section.remove(m.group(1)); //  done
					
					
				}
				
			}
			
			// The original spacing around '=' is kept.
			return m.group(1) +  m.group(2) + val; // concatenate new value	
			
		} else { // if no match, nothing in this line changes
			return line;
		}
		
	}
	
	protected String addIniSection(Section section) {
		
		return appendIniSection(section, true);
		
	}
	
	protected String appendIniSection(Section section) {
		
		return appendIniSection(section, false);
	}
	
	
	/**
	 * With adding, the header and three trailing newlines are written; this is used for sections
	 * absent from the file. Without it, only the remaining keys are written and the section is
	 * removed from ini.
	 */
	protected String appendIniSection(Section section, boolean adding) {
		
		String result = "";
		String comment = null;
		String val = null;
		
		boolean firstLoop = true;

		if (adding)  {
			result += "[" + section.getName() + "]" + newline;
			
			log("... new section [%1$s] added",section.getName());
		}
		
		for (String key : section.keySet() ) {
			
			val = section.get(key);
			
			if (val == null) val = "";
			
			comment = section.getComment(key);
			if (comment != null) {
				// A blank line separates commented keys, except directly under a new header.
				if (!adding || !firstLoop) result += newline;
				// One trailing line break is dropped and ';' put after every other one, e.g.
				// "a\nb" becomes ";a\n;b".
				result += ";" + comment.replaceFirst("[\\r\\n]$","").replaceAll("(\\r*\\n)", "$1;") + newline; // prepend semicolon to every comment-line
				
			}
			
			// Keys are padded to column 24, e.g. "port" gets 20 spaces. Keys of 24 or more
			// characters get none, because repeat returns "" for counts of zero or less.
			result += key + repeat(' ',24-key.length()) + "= " + val + newline;
			
			val = maskPasswordForLog(key, val);
			log("... %1$s=%2$s [section: %3$s] added",key, val, section.getName());
			firstLoop = false;
		}
		
		if (!adding) {
			ini.remove(section);
		} else {
			result += newline + newline + newline; // append some new lines 
		}
		
		return result;
		
	}
	
	/**
	 * Order matters: comments are tested before entries, so "# a=b" stays a comment. "[a]b"
	 * matches nothing and is dropped by updateIni.
	 */
	protected LineType getType(String line) {
		
		if (line.matches("^\\[[^\\]]+\\]$")) { // pure section line
			return LineType.SECTION;
		} else if (line.startsWith("#") || line.startsWith(";")) { // comments
			return LineType.COMMENT;
		} else if (line.matches("^[^=]+\\p{Blank}*=.*$")) { // entry line
			return LineType.ENTRY;
		} else if (line.length() == 0) { // empty line
			return LineType.EMPTY;
		}
		return LineType.UNKNOWN;
		
	}
	
}
