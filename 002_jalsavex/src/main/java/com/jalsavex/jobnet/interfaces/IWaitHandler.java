/*
 * Declares what a jobnet handler on the waiting side must offer on top of IJobNetHandler. It has
 * status queries and setters for the waiter, the runner and the node, and start-time and history
 * bookkeeping. It also gives access to the command-history record, the start mode and the current
 * plan node, and queries the events and conditions a node still misses or already has.
 * Implementations decide how each call maps to the database.
 */
package com.jalsavex.jobnet.interfaces;

import com.jalsavex.jobnet.classes.EventsCollection;
import com.jalsavex.jobnet.classes.InternalJobNetError;
import com.jalsavex.jobnet.classes.JobNetCollection;
import com.jalsavex.jobnet.db.ConditionsDBItem;
import com.jalsavex.jobnet.db.EventsDBItem;
import com.jalsavex.jobnet.db.JobNetCmdHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnet.options.StartModes;

import java.util.List;

/**
 * \file IWaitHandler.java
 * \class IWaitHandler
 *
 * \brief interface for connected jobnet-nodes via database
 *
 *
 */
public interface IWaitHandler extends IJobNetHandler {

    public boolean isBootstrap();

    void setWaiterStatusToRunning();

    void setNodeStatusToRunning();

    boolean isNodeNotProcessed();

    boolean isNodeStarted();

    boolean isNodePreparedForRestart();

    boolean isNodeFinished();

    boolean isNodeInError();

    boolean isWaiterSkipped();

    boolean isRunnerSkipped();

    boolean isRunnerOnDemand();

    boolean isRunnerRunning();

    void setNodeStatusToWaiting(final Integer pStatus, final String pVErr);

    void setRunnerStatusToRunning();

    void setWaiterStatusToFinish();

    void setWaiterStatusToError();

    void setNodeStatusToError();

    void setStartTime();

    boolean isReadyForProcessing();

    void checkJobnetStart();

    boolean isJobnetStart();

    void startHistory();

    void updateHistory();

    /**
     * pOpt is a varargs array, so callers may pass no extra values at all and implementations then
     * see an empty array.
     */
    void updateHistoryWithError(final InternalJobNetError pError, final String... pOpt);

    JobNetCmdHistoryDBItem getCmdHistory();

    Boolean workWithEvents();

    StartModes getStartMode();

    void readCurrentRecordAgain();

    void activateConditions();

    void skipConditions();

    JobNetCollection getWaitingNodes();

    EventsCollection getMissingEvents();

    List<ConditionsDBItem> getMissingConditions();

    List<EventsDBItem> getFulfilledEvents();

    /**
     * Takes the events found fulfilled, such as the list that getFulfilledEvents returns.
     */
    void setEventsFulfilled(List<EventsDBItem> fulfilledEvents);

    JobNetPlanDBItem getCurrentNode();

}
