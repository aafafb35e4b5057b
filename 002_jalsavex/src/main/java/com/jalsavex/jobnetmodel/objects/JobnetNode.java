package com.jalsavex.jobnetmodel.objects;

/**
 * A node of the converted jobnet; its state is set through the protected fields of
 * ImmutableJobnetNodeImpl.
 */
public class JobnetNode extends ImmutableJobnetNodeImpl {

	/**
	 * An empty id is rejected by the superclass with JobSchedulerException.
	 */
	public JobnetNode(final String id, final JobnetNodeType type) {
		super(id, type);
	}
}
