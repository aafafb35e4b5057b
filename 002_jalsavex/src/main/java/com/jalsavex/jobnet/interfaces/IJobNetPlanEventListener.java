package com.jalsavex.jobnet.interfaces;

import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnetmodel.objects.NodeStatus;

/**
 * Told about each status change of a node after it is saved.
 */
public interface IJobNetPlanEventListener {

    /**
     * New status first, then old. nodeStatusChanged instead gets the saved node, whose status is
     * already the new one.
     */
    void dispatcherStatusChanged(NodeStatus newStatus, NodeStatus oldStatus);

    void runnerStatusChanged(NodeStatus newStatus, NodeStatus oldStatus);

    void nodeStatusChanged(JobNetPlanDBItem node, NodeStatus oldStatus);
}
