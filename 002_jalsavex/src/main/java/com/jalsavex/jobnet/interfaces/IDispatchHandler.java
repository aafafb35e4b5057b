/*
 * Declares what a dispatcher needs for one node of a jobnet instance: the node's plan record and
 * its successors, setters for the node, dispatcher and runner statuses, and access to history,
 * events and the start mode. open and close come from IJobNetHandler. In JobNetDBDispatcherTest
 * each status setter saves the record and reports the change to the listener given to
 * setNodeStatusListener.
 */
package com.jalsavex.jobnet.interfaces;

import com.jalsavex.jobnet.classes.JobNetCollection;
import com.jalsavex.jobnet.db.EventsDBItem;
import com.jalsavex.jobnet.db.JobNetCmdHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnet.options.StartModes;
import com.jalsavex.scheduler.model.objects.Params;

import java.util.List;

/**
 * Dispatches the successors of a node that has ended, and keeps the node's states.
 */
public interface IDispatchHandler extends IJobNetHandler {

    JobNetPlanDBItem getCurrentRecord();

    List<JobNetPlanDBItem> getChildNodes();

    void update(JobNetPlanDBItem item);

    void updateParams(JobNetPlanDBItem item, Params params);

    void setDispatcherStatusToRunning();

    void setDispatcherStatusToFinished();

    void setDispatcherStatusToError();

    boolean isDispatcherSkipped();

    void setRunnerStatusToFinished();

    void setRunnerStatusToError();

    boolean isRunnerSkipped();

    boolean isRunnerInError();

    int getNumberOfDispatchingNodes();

    JobNetCollection getDispatchingNodes();

    JobNetCollection getConnectorNodes();

    void setNodeStatusToStarted(JobNetPlanDBItem planItem);

    void setNodeStatusToFinished();

    void setNodeStatusToDispatching();

    /**
     * The exit code is stored on the node's record; in the test, passing 7 leaves 7 in the saved
     * row.
     */
    void setNodeStatusToError(long exitCode);

    void updateHistoryTimeStamp();

    /**
     * In the test, with four plan records, the first call returns false and raises the history's
     * finished orders to 1, and the fourth call returns true.
     */
    Boolean updateHistoryNodeEnds();

    void setNodeStatusListener(IJobNetPlanEventListener listener);

    void createEvent(EventsDBItem record);

    JobNetCmdHistoryDBItem getCmdHistory();

    Boolean workWithEvents();

    StartModes getStartMode();

    void setPredecessorConditionFulfilled();
}
