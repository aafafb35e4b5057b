package com.jalsavex.jobnetmodel.objects;

/**
 * The states of a jobnet node, each with the index under which it is stored.
 */
public enum NodeStatus {
	/**
	 * The index is what the status columns store, 0 to 6, one per state. Changing an index
	 * misreads existing rows.
	 */
	NOT_PROCESSED(0), STARTED(1), RUNNING(2), DISPATCHING(3), FINISHED(4), ERROR(5), PREPARED_FOR_RESTART(6);

	private final int index;

	private NodeStatus(final int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * The state stored under the index; an unknown index throws IllegalArgumentException.
	 */
	public static NodeStatus valueOf(final int index) {
		// Overloads Enum's valueOf(String). It scans the seven states, e.g. 4 gives FINISHED.
		for (NodeStatus status : values()) {
			if (status.index == index) return status;
		}
		throw new IllegalArgumentException("No node status with index " + index);
	}

	public boolean isNotProcessed() {
		return this == NOT_PROCESSED;
	}

	public boolean isRestartPrepared() {
		return this == PREPARED_FOR_RESTART;
	}
}
