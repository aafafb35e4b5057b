/*
 * Declares what a jobnet node read from an outside source must supply: identity and names, type,
 * successors, bootstrap flag, connector and subnet, allowed error codes, used locks and its
 * JobnetNode.
 */
package com.jalsavex.jobnetmodel.objects;

import com.jalsavex.jobnetmodel.live.LockUsed;

import java.util.List;

public interface ExternalJobnetNodeObject {
	
	public String getInternalId();
	
	public String getName();
	
	public String getUniqueName();

	public String getConnector();
	
	public String getSubnet();
	
	public List<String> getSuccessors();
	
	public JobnetNodeType getType();
	
	public boolean hasSuccessors();
	
	public boolean isBootstrap();
	
	public JobnetNode getJobnetNodeObject();
	
	public String getTitle();
	
	public List<Integer> getValidErrors();
	
	public List<LockUsed> getUsedLocks();
}
