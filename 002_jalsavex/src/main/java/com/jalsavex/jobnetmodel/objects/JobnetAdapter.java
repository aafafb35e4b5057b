package com.jalsavex.jobnetmodel.objects;

import com.jalsavex.JSHelper.Exceptions.JobSchedulerException;

import java.util.HashMap;

public class JobnetAdapter {
	
	private final HashMap<String, ExternalJobnetNodeObject> records = new HashMap<String, ExternalJobnetNodeObject>();
	private ExternalJobnetNodeObject bootstrapNode;
	private boolean allowInvalidNodes = false;

	/**
	 * The ID check runs before the bootstrap check, so a node without ID is never recorded as
	 * bootstrap. A second bootstrap node throws. A repeated ID replaces the earlier entry.
	 */
	public void addNode(final ExternalJobnetNodeObject node) {
		if (node.getInternalId() == null) {
			throw new JobSchedulerException("node "+node.getName()+" has no ID.");
		}
		if (node.isBootstrap()) {
			if (bootstrapNode != null) {
				throw new JobSchedulerException("Bootstrap node is already set to " + bootstrapNode.getInternalId());
			}
			bootstrapNode = node;
		}
		records.put(node.getInternalId(), node);
	}
	
	public ExternalJobnetNodeObject getBootstrapNode() {
		return bootstrapNode;
	}
	
	public void setAllowInvalidNodes (Boolean allowInvalidNodes) {
		this.allowInvalidNodes = allowInvalidNodes;
	}
	
	/**
	 * When invalid nodes are allowed, an unknown id returns null instead of throwing.
	 */
	public ExternalJobnetNodeObject getNode(final String id) {
		if (!records.containsKey(id) && !allowInvalidNodes) {
			throw new JobSchedulerException("A node with id " + id + " is not present in the jobnet - use setAllowInvalidNodes(true) to avoid this exception.");
		}
		return records.get(id);
	}
	
	public int numberOfNodes() {
		return records.size();
	}
}
