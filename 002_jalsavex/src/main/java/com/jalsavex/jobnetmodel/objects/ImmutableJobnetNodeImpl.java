package com.jalsavex.jobnetmodel.objects;

import com.jalsavex.JSHelper.Exceptions.JobSchedulerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only id and type are final. All other state is protected and is set outside this class. The
 * getters return the live collections, so changes made through them alter this node.
 */
public class ImmutableJobnetNodeImpl implements ImmutableJobnetNode {

	public static final String EMPTY = "";
	/**
	 * Unveraenderliche (innere) ID.
	 */
	private final String id;

	/**
	 * Type des Knotens.
	 */
	private final JobnetNodeType type;

	/**
	 * Anzuzeigender und veraenderlicher Name. 
	 */
	protected String uniqueName;
	protected String name;

	/**
	 * Das zugehoerige externe Objekt.
	 */
	protected ExternalJobnetNodeObject externalNodeObject = null;

	/**
	 * Liste aller Unterknoten.
	 */
	protected Map<String, ImmutableJobnetNode> childNodes = new HashMap<String, ImmutableJobnetNode>();

	/**
	 * Liste aller nachfolgenden Knoten.
	 */
	protected Map<String, ImmutableJobnetNode> successorNodes = new HashMap<String, ImmutableJobnetNode>();

	/**
	 * Liste aller Vorgaengerknoten.
	 */
	protected Map<String, ImmutableJobnetNode> predecessorNodes = new HashMap<String, ImmutableJobnetNode>();

	/**
	 * Kennzeichnet den Knoten als OnDemand.
	 */
	protected boolean isOnDemandNode = false;

	/**
	 * Liste aller JobScheduler-Warte-Events fuer den Auftrag.
	 */
	protected List<String> waitForEvents = new ArrayList<String>();

	/**
	 * Name eines JobScheduler-Events, das nach erfolgreicher Ausfuehrung
	 * eines Knotens erzeugt wird.
	 */
	protected String eventOnSuccess = "";
	/**
	 * Counterpart of eventOnSuccess for failed execution, and empty by default.
	 */
	protected String eventOnError = "";

	/**
	 * Name es Prozeduraufrufs (process-class) fuer den Knoten. Optional.
	 */
	protected String processClass = "";
	
	/**
	 * Enthaelt die Liste der zugelassenen Exit Codes.
	 */
	protected List<Integer> validErrors = new ArrayList<Integer>();
	
	/**
	 * Der Subjobnet-Container, zu dem dieser Knoten gehoert.
	 */
	protected JobnetContainer container = null;
	
	/**
	 * Der Connector, zu dem dieser Knoten gehoert.
	 */
	protected JobnetNode connector = null;

	/**
	 * Das Subnet, zu dem dieser Knoten gehoert.
	 */
	protected JobnetNode subnet = null;

	/**
	 * Every node starts as NOT_PROCESSED.
	 */
	protected NodeStatus status = NodeStatus.NOT_PROCESSED;

	/**
	 * Titel des Knotens.
	 */
	protected String title = "";


	/**
	 * A null or empty id throws, but type is not checked. The unique name and the display name
	 * both start as the id.
	 */
	public ImmutableJobnetNodeImpl(final String id, final JobnetNodeType type) {
		super();
		if (id == null || id.isEmpty()) {
			throw new JobSchedulerException("An empty id ist not valid.");
		}
		this.id = id;
		this.uniqueName = id;
		this.name = id;
		this.type = type;
	}// public ImmutableJobnetNodeImpl

	@Override
	public String getInternalId () {
		return id;
	}

	@Override
	public String getUniqueName () {
		return uniqueName;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JobnetNodeType getType() {
		return type;
	}

	@Override
	public boolean hasSuccessorNodes() {
		return !successorNodes.isEmpty();
	}

	@Override
	public boolean hasPredecessorNodes() {
		return !predecessorNodes.isEmpty();
	}

	@Override
	public ExternalJobnetNodeObject getExternalNodeObject() {
		return externalNodeObject;
	}

	@Override
	public JobnetContainer getContainer() {
		return container;
	}

	@Override
	public JobnetNode getConnector() {
		return connector;
	}

	@Override
	public JobnetNode getSubnet() {
		return subnet;
	}

	@Override
	public Map<String, ImmutableJobnetNode> getChildNodes() {
		return childNodes;
	}
        
    @Override
    public Map<String, ImmutableJobnetNode> getSuccessorNodes() {
        return successorNodes;
    }

	@Override
	public Map<String, ImmutableJobnetNode> getPredeceessorNodes() {
		return predecessorNodes;
	}

	@Override
	public boolean isBootstrapNode() {
		// This value is derived, not stored. Any node with an empty predecessor map counts as
		// bootstrap, so several nodes can qualify at once.
		return this.getPredeceessorNodes().size() == 0;
	}

	@Override
	public boolean isOnDemandNode() {
		return isOnDemandNode;
	}
        
    @Override
    public List<String> getWaitForEvents() {
        return waitForEvents;
    }

	@Override
	public String getEventOnSuccess() {
		return eventOnSuccess;
	}

	@Override
	public String getEventOnError() {
		return eventOnError;
	}

	@Override
	public String getProcessClass() {
		return processClass;
	}
        
   @Override
   public List<Integer> getValidErrors() {
     return validErrors;
   }
   
   @Override
   public NodeStatus getStatus() {
   	return status;
   }

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// Returns the unique name, which starts as the id but can be reassigned because the field
		// is not final.
		return this.getUniqueName();
	}
}
