package com.jalsavex.jobnetmodel.objects;

import java.util.List;
import java.util.Map;

/**
 * The public interface of the converter for a
 * {@link ExternalJobnetNodeObject network of jobnet nodes}.
 * 
 */
public interface JobnetConverter {
    
    /**
     *  traverse function.
     *  Containers will be recognized from the overall hierarchy.
     */
    public void traverseJobNet(final JobnetNode node, final JobnetContainer jobnetParent);
    
    public Map<String, JobnetContainer> getContainerList();
    
    public Map<String, JobnetNode> getNodeList();
    
    public Map<String, JobnetEdge> getEdgeList();
    
    public JobnetContainer getBootstrapContainer();
    
   	/**
	 * Ermittelt den eindeutigen Namen fuer einen Jobnet-Knoten.
	 */
    public String getUniqueName(final ExternalJobnetNodeObject externalNodeObject);
    
    public String getName(final ExternalJobnetNodeObject externalNodeObject);
    
    /**
     * These three methods give the bootstrap node's name, its converted node and its source
     * object.
     */
    public String getBootstrapNodeName();
    
    public JobnetNode getBootstrapNode();
    
    public ExternalJobnetNodeObject getBootstrapNodeObject();
    
    
   /**
	 * Checks whether the given uniqueName is unique for the node.
	 * @param node
	 * @param uniqueName
	 * @param index
	 * @return
	 */
	public boolean isUniqueName(final ExternalJobnetNodeObject node, final String uniqueName, final int index);
	
	/**
	 * Adds an Index at the end of a name
	 * @param name
	 * @param index
	 * @return
	 */
	public String getIndexedName(final String name, final int index);
	
    public void run ();
    
    public boolean isExecuted();

	/**
	 * The method names getPathes and numberOfConnectores are spelled this way in the interface,
	 * and implementations must match them exactly.
	 */
	public List <String> getEdges();

	public List <String> getPathes();

	public int numberOfContainer();

	public int numberOfHeads();

	public int numberOfConnectores();

	public int numberOfNormalNodes();

}
