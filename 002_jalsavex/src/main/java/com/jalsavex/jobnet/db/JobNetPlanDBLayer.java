package com.jalsavex.jobnet.db;

import java.io.File;
import java.util.List;

import org.hibernate.LockMode;
import org.hibernate.Query;

/**
 * The plan records of the jobnet instance that the filter names.
 */
public class JobNetPlanDBLayer extends JobNetDBLayer {

    /**
     * Starts empty, so all four fields are null until a filter is set. Each query reads the filter
     * as it is at the moment the query runs.
     */
    private JobNetPlanFilter filter = new JobNetPlanFilter();

    public JobNetPlanDBLayer(final File configurationFile, final String schedulerId) {
        super(configurationFile, schedulerId);
    }

    public void setFilter(final JobNetPlanFilter filter) {
        this.filter = filter;
    }

    /**
     * The plan records of the filter's node, locked for update; a limit of 0 reads them all.
     */
    @SuppressWarnings("unchecked")
    public List<JobNetPlanDBItem> getJobnetPlanListWithLock(final int limit) {
        final Query query = session.createQuery("from JobNetPlanDBItem p where p.schedulerId = :schedulerId and p.uuid = :uuid"
                + " and p.nodeId in (select n.nodeId from JobNetNodeDBItem n where n.jobnet = :jobnet and n.node = :node)");
        query.setParameter("schedulerId", filter.getSchedulerId());
        query.setParameter("uuid", filter.getUuid());
        query.setParameter("jobnet", filter.getJobnet());
        query.setParameter("node", filter.getNode());
        // UPGRADE locks the selected rows for update until the session's transaction ends. Another
        // transaction that asks for the same rows with a lock waits.
        query.setLockMode("p", LockMode.UPGRADE);
        // A limit of zero or below sets no maximum.
        if (limit > 0) {
            query.setMaxResults(limit);
        }
        return query.list();
    }

    /**
     * The plan record of the node in the filter's instance, locked for update.
     */
    public JobNetPlanDBItem getNodeByNodeIdAndLock(final Long nodeId) {
        // Matches on the instance UUID and node id only. uniqueResult gives null when no row
        // matches and throws when more than one does.
        final Query query = session.createQuery("from JobNetPlanDBItem p where p.uuid = :uuid and p.nodeId = :nodeId");
        query.setParameter("uuid", filter.getUuid());
        query.setParameter("nodeId", nodeId);
        query.setLockMode("p", LockMode.UPGRADE);
        return (JobNetPlanDBItem) query.uniqueResult();
    }

    /**
     * The plan records of the item's instance that its node's edges lead to.
     */
    @SuppressWarnings("unchecked")
    public List<JobNetPlanDBItem> getChildNodes(final JobNetPlanDBItem item) {
        // Uses the item's UUID, not the filter's, and takes no lock.
        final Query query = session.createQuery("from JobNetPlanDBItem p where p.uuid = :uuid"
                + " and p.nodeId in (select e.childNodeId from JobNetEdgesDBItem e where e.parentNodeId = :nodeId)");
        query.setParameter("uuid", item.getUuid());
        query.setParameter("nodeId", item.getNodeId());
        return query.list();
    }
}
