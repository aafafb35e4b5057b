/*
 * Parses one lock reference such as "db:50" into name db and capacity 50, or "db" into capacity
 * 100, and asString rebuilds name:capacity, so "db" becomes "db:100".
 */
package com.jalsavex.jobnetmodel.live;

public class LockUsed {
	
	private static final String DELIMITER = ":";
	final private String lockName;
	final private Integer usedCapacity;
 
	public LockUsed(final String lockPattern) {
		final String[] arr = lockPattern.split(DELIMITER);
		lockName = arr[0];
		usedCapacity = arr.length == 1 ? 100 : Integer.parseInt(arr[1]);
	}
	
	public LockUsed(final String lockName, final Integer usedCapacity) {
		this.lockName = lockName;
		this.usedCapacity = usedCapacity;
	}

	public String asString () {
		return lockName+DELIMITER+usedCapacity;
	}

	public String getLockName() {
		return lockName;
	}

	public Integer getUsedCapacity() {
		return usedCapacity;
	}
}
