/*
 * Groups jobnet nodes into a named container that knows its parent and the containers following
 * it. Nodes are keyed by internal ID and successors by container ID, so adding a second item with
 * the same key replaces the first.
 */
package com.jalsavex.jobnetmodel.objects;

import java.util.HashMap;
import java.util.Map;

public class JobnetContainer {
	final private String id;
	final private String name;
	/**
	 * Fixed at construction and may be null, since the constructor does not check it.
	 */
	final private JobnetContainer parentContainer;
	final private Map <String, JobnetContainer> successors = new HashMap<String, JobnetContainer>(); 
	final private Map <String, ImmutableJobnetNode> nodes = new HashMap<String, ImmutableJobnetNode>();
	
	public JobnetContainer(final JobnetContainer parentContainer, final String name, final String id) {
		this.parentContainer = parentContainer;
		this.name = name;
		this.id = id;
	}
	
	public Map <String, JobnetContainer> getSuccessors() {
		return successors;
	}
	
	public void addSuccessor(final JobnetContainer container) {
		successors.put(container.getId(), container);
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Map <String, ImmutableJobnetNode> getNodes() {
		return nodes;
	}
	
	public void addNode (ImmutableJobnetNode jobnetNode) {
		nodes.put(jobnetNode.getInternalId(), jobnetNode);
	}
	
	public JobnetContainer getParent() {
		return parentContainer;
	}
}
