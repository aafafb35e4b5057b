package com.jalsavex.izpack.process;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

public class SOSFile {

	/**
	 * Copies the file, replacing an existing target.
	 */
	public static void copyFile(File from, File to) throws IOException {
		
		// Files.copy throws when the source is missing; an existing target is overwritten.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		
	}
	
	/**
	 * Returns the files directly in dir whose names contain a match of regex, compiled with
	 * flags (e.g. Pattern.CASE_INSENSITIVE), in name order. A dir that can't be listed gives none.
	 */
	public static Vector<File> getFilelist(String dir, String regex, int flags) {
		
		Vector<File> result = new Vector<File>();
		Pattern pattern = Pattern.compile(regex, flags);
		File[] files = new File(dir).listFiles();
		
		// listFiles returns null when dir is not a directory or cannot be read.
		if (files == null) return result;
		
		for (File file : files) {
			// find() matches anywhere in the name, so "\\.ini" also hits "a.ini.bak";
			// subdirectories are skipped.
			if (file.isFile() && pattern.matcher(file.getName()).find()) result.add(file);
		}
		// File order is that of the path names, whose case handling depends on the platform.
		Collections.sort(result);
		return result;
		
	}
	
}
