/*
 * Read-only view of a jobnet graph node: its identity, names and type, its container, connector
 * and subnet, its child, successor and predecessor nodes keyed by string, plus its event settings
 * and status.
 */
package com.jalsavex.jobnetmodel.objects;

import java.util.List;
import java.util.Map;

public interface ImmutableJobnetNode {
	
	public String getInternalId ();

	public String getName ();
	
	public JobnetNodeType getType ();
	
	public boolean hasSuccessorNodes ();
	
	public boolean hasPredecessorNodes ();
	
	public ExternalJobnetNodeObject getExternalNodeObject();
	
	public String getUniqueName ();
	
	public JobnetContainer getContainer ();
	
	public JobnetNode getConnector ();
	
	public JobnetNode getSubnet ();
	
	public Map<String, ImmutableJobnetNode> getChildNodes ();

    public Map<String, ImmutableJobnetNode> getSuccessorNodes();

	public Map<String, ImmutableJobnetNode> getPredeceessorNodes();

	public boolean isBootstrapNode();

	public boolean isOnDemandNode();

    public List<String>	getWaitForEvents();

	public String getEventOnSuccess();

	public String getEventOnError();

	public String getProcessClass();

	public List<Integer> getValidErrors();

	public NodeStatus getStatus();

	public String getTitle();

	/**
	 * Redeclared from Object, so Object's own toString already satisfies it and the declaration
	 * adds no obligation.
	 */
	public String toString();
}
