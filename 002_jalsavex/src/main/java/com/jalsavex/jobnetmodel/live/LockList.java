package com.jalsavex.jobnetmodel.live;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class LockList {

	private static final Pattern patternSingle = Pattern.compile("([0-9]*)");
	private static final Pattern patternRange = Pattern.compile("([0-9]*)\\s*-\\s*([0-9]*)");
	
	private LockList() {
		
	}
	
	/**
	 * Null or blank input gives an empty list. Other input is split on commas, and each trimmed
	 * part becomes one LockUsed.
	 */
	public static List<LockUsed> getLocks(final String locksPattern) {
		List <LockUsed> result = new ArrayList <LockUsed>();
		if (locksPattern == null || locksPattern.trim().isEmpty()) return result;
		String[] arr = locksPattern.split(",");
		for (String element : arr) {
			result.add(new LockUsed(element.trim()));
		}
		return result;
	}
}
