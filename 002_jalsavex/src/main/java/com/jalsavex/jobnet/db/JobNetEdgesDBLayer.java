package com.jalsavex.jobnet.db;

import java.io.File;
import java.util.List;

/**
 * The edges of the jobnets.
 */
public class JobNetEdgesDBLayer extends JobNetDBLayer {

    public JobNetEdgesDBLayer(final File configurationFile) {
        super(configurationFile);
    }

    /**
     * The edges from the node to its successors.
     */
    @SuppressWarnings("unchecked")
    public List<JobNetEdgesDBItem> getSuccessors(final JobNetNodeDBItem node) {
        // The match is on the node's ID alone, so the node must already be saved. Edges are not
        // tied to an instance, and a node without successors gives an empty list.
        return session.createQuery("from JobNetEdgesDBItem e where e.parentNodeId = :nodeId").setParameter("nodeId", node.getNodeId()).list();
    }
}
