/*
 * Dispatches the successors of one jobnet node after that node ends normally, using DB layers
 * built from the same hibernate_connection_config_file option. Construction must finish before any
 * other call. It reads and locks the current plan row, takes the start mode from the latest
 * command-history entry, and uses that mode and the JobNetIdQualifier option to decide whether
 * events are used. Most status setters change the shared current record, save it in a transaction
 * of their own and then tell the optional listener the new and old state. getDispatchingNodes
 * marks eligible successors STARTED and collects them, and close ends the sessions of all seven
 * layers.
 */
package com.jalsavex.jobnet.jobs.dispatcher;

import com.jalsavex.JSHelper.io.Files.JSFile;
import com.jalsavex.i18n.I18NBase;
import com.jalsavex.jobnet.classes.JobNetCollection;
import com.jalsavex.jobnet.classes.JobNetDAOConstants;
import com.jalsavex.jobnet.classes.JobNetException;
import com.jalsavex.jobnet.classes.JobNetGlobalParams;
import com.jalsavex.jobnet.db.ConditionsDBLayer;
import com.jalsavex.jobnet.db.EventsDBItem;
import com.jalsavex.jobnet.db.EventsDBLayer;
import com.jalsavex.jobnet.db.JobNetCmdHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetCmdHistoryDBLayer;
import com.jalsavex.jobnet.db.JobNetEdgesDBItem;
import com.jalsavex.jobnet.db.JobNetEdgesDBLayer;
import com.jalsavex.jobnet.db.JobNetHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetHistoryDBLayer;
import com.jalsavex.jobnet.db.JobNetNodeDBLayer;
import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnet.db.JobNetPlanDBLayer;
import com.jalsavex.jobnet.db.JobNetPlanFilter;
import com.jalsavex.jobnet.interfaces.IDispatchHandler;
import com.jalsavex.jobnet.interfaces.IJobNetPlanEventListener;
import com.jalsavex.jobnet.options.JobNetOptions;
import com.jalsavex.jobnet.options.StartModes;
import com.jalsavex.jobnetmodel.objects.NodeStatus;
import com.jalsavex.scheduler.model.objects.Params;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * /file JobNetDBDispatcher.java \class JobNetDBDispatcher
 *
 * \brief Dispatcher- Implementation to link jobnet-DB and jobscheduler Dispatching is the option to call the successors in the network after the
 * current node ends normally
 *
 *
 */
public class JobNetDBDispatcher extends I18NBase implements IDispatchHandler {

    private final String conClassName = JobNetDBDispatcher.class.getSimpleName();
    public final String conSVNVersion = "$Id: JobNetDBDispatcher.java 21059 2013-09-12 09:51:06Z dev $";
    private static final Logger logger = LoggerFactory.getLogger(JobNetDBDispatcher.class);
    /**
     * Filled only by getDispatchingNodes and returned by it, so getNumberOfDispatchingNodes
     * reports zero until that method has run.
     */
    private JobNetCollection dispatchNodes = new JobNetCollection();
    /**
     * Stays null until setNodeStatusListener is called, and every notification checks for null, so
     * listening is optional.
     */
    private IJobNetPlanEventListener eventListener = null;
    private static final String JOBNETDBW_E_0010 = "JOBNETDBW_E_0010";
    // ---initialized parameters---
    private final JobNetOptions options;
    private final File configurationFile;
    // ---DB fields---
    private final JobNetNodeDBLayer jobNetNodeDBLayer;
    private final JobNetPlanDBLayer jobNetPlanDBLayer;
    private final JobNetEdgesDBLayer jobNetEdgesDBLayer;
    private final EventsDBLayer eventsDBLayer;
    private final JobNetHistoryDBLayer historyDBLayer;
    private final ConditionsDBLayer conditionsDBLayer;
    private final JobNetCmdHistoryDBLayer cmdHistoryDBLayer;
    /**
     * Latest command-history entry of this jobnet instance; the start mode is read from it.
     */
    private final JobNetCmdHistoryDBItem commandRecord;

    /**
     * False for an independent instance, true otherwise; fixed at construction.
     */
    private final Boolean workWithEvents;
    // ---(jobnet) Options---
    private final StartModes startMode;
    private final String uuidJobnetIdentifier;
    private final String jobNet;
    private final String schedulerId;
    private final JSFile hibernateConnectionConfigFile;
    // ---Properties---
    private final String currentNode;
    private final String currentNodeTitle;
    // ---Variables---
    private final JobNetPlanDBItem currentRecord;

    public JobNetDBDispatcher(final JobNetOptions opt) {
        super("com_jalsavex_jobnet_messages");
        options = opt;
        configurationFile = new File(options.hibernate_connection_config_file.Value());
        jobNetPlanDBLayer = new JobNetPlanDBLayer(configurationFile, opt.scheduler_id.Value());
        conditionsDBLayer = new ConditionsDBLayer(configurationFile);
        jobNetEdgesDBLayer = new JobNetEdgesDBLayer(configurationFile);
        jobNetNodeDBLayer = new JobNetNodeDBLayer(configurationFile, opt.scheduler_id.Value());
        historyDBLayer = new JobNetHistoryDBLayer(configurationFile, opt.scheduler_id.Value());
        cmdHistoryDBLayer = new JobNetCmdHistoryDBLayer(configurationFile, opt.scheduler_id.Value());
        uuidJobnetIdentifier = options.uuid_jobnet_identifier.Value();
        jobNet = options.jobnet.Value();
        currentNode = options.node.Value();
        schedulerId = opt.scheduler_id.Value();
        hibernateConnectionConfigFile = options.hibernate_connection_config_file.JSFile();
        // Built only after the UUID, scheduler, jobnet and node fields are set, because it joins
        // them, and before the record read, whose not-found message quotes it.
        currentNodeTitle = getNodeTitle();
        logOptions();
        // Throws JobNetException from the constructor when no plan row matches.
        currentRecord = readCurrentRecordFromDBAndLock();
        eventsDBLayer = new EventsDBLayer(hibernateConnectionConfigFile);
        // Needs historyDBLayer and cmdHistoryDBLayer, which are created above.
        commandRecord = readCmdHistory(uuidJobnetIdentifier);
        // Enum.valueOf throws if the stored start option is null or names no StartModes constant,
        // which also aborts construction.
        startMode = StartModes.valueOf(commandRecord.getStartOption());

        final String qualifier = options.getItem(JobNetGlobalParams.JobNetIdQualifier.name()).trim();

        final String conMethodName = getClass().getSimpleName();

        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "StartOption", startMode.name()}));
        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "JobNetIdQualifier", qualifier}));

        // Example: with start_independent and a blank qualifier the instance is independent, with
        // any other mode and qualifier "" it is dependent, and with qualifier "X" it is
        // independent whatever the mode.
        final boolean isIndependent = startMode == StartModes.start_independent || !qualifier.isEmpty();
		// Prefixing "in" turns the word "dependent" into "independent".
		logger.info("The instance " + uuidJobnetIdentifier + " is an " + (isIndependent ? "in" : "") + "dependent one.");
        // Only a dependent instance works with events.
        workWithEvents = !isIndependent;
    }

    /**
     * Resolves the UUID to its jobnet history record, then takes the last command entry stored for
     * that history id. Any exception from either lookup is rethrown as JobNetException naming the
     * UUID.
     */
    private JobNetCmdHistoryDBItem readCmdHistory(final String pUUId) {
        JobNetCmdHistoryDBItem commandRecord = null;
        try {
            JobNetHistoryDBItem historyRecord = historyDBLayer.getJobNetInstance(pUUId);
            commandRecord = cmdHistoryDBLayer.getLastJobNetCmdHistoryEntry(historyRecord.getHistoryId());
        }
        catch (final Exception e) {
            throw new JobNetException("Error retrieving jobnet command entry for UUID " + pUUId, e);
        }
        return commandRecord;
    }

    /**
     * Writes each identifying option to the debug log through message JOBNET_D_0001, with the
     * method name, option name and value.
     */
    private void logOptions() {
        final String conMethodName = conClassName + "::logOptions";

        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "uuid_jobnet_identifier", uuidJobnetIdentifier}));
        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "jobnet", jobNet}));
        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "node", currentNode}));
        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "scheduler_id", schedulerId}));
        logger.debug(Messages.getMsg("JOBNET_D_0001", new Object[]{conMethodName, "hibernate_connection_config_file",
                hibernateConnectionConfigFile.getAbsolutePath()}));
    }

    /**
     * Filters the plan table by scheduler, UUID, jobnet and node and reads the matches with a
     * lock. If several rows match, only the first is used. A null or empty result is logged and
     * thrown as JobNetException with message JOBNETDBW_E_0010.
     */
    private JobNetPlanDBItem readCurrentRecordFromDBAndLock() {
        final String conMethodName = conClassName + "::setCurrentRecord";
        JobNetPlanDBItem result = null;
        final JobNetPlanFilter jobNetPlanFilter = new JobNetPlanFilter();
        jobNetPlanFilter.setSchedulerId(schedulerId);
        jobNetPlanFilter.setUuid(uuidJobnetIdentifier);
        jobNetPlanFilter.setJobnet(jobNet);
        jobNetPlanFilter.setNode(currentNode);
        jobNetPlanDBLayer.setFilter(jobNetPlanFilter);
        final List<JobNetPlanDBItem> jobNetPlanDBItems = jobNetPlanDBLayer.getJobnetPlanListWithLock(0);
        if (jobNetPlanDBItems != null && !jobNetPlanDBItems.isEmpty()) {
            result = jobNetPlanDBItems.get(0);
            logger.debug(Messages.getMsg("JOBNET_D_0010", new Object[]{conMethodName, result.getTitle()}));
        }
        else {
            final String msg = Messages.getMsg(JOBNETDBW_E_0010, new Object[]{conMethodName, currentNodeTitle});
            logger.error(msg);
            throw new JobNetException(msg);
        }
        return result;
    }

    @Override
    public JobNetPlanDBItem getCurrentRecord() {
        return currentRecord;
    }

    @Override
    public List<JobNetPlanDBItem> getChildNodes() {
        // Queried anew on each call, relative to the cached current record.
        return jobNetPlanDBLayer.getChildNodes(getCurrentRecord());
    }

    private String getNodeTitle() {
        // Example: UUID "u1", scheduler "s", jobnet "jn" and node "n" give "u1/s:jn:n".
        return uuidJobnetIdentifier + "/" + schedulerId + ":" + jobNet + ":" + currentNode;
    }

    /**
     * Reads the old index before overwriting it so the listener gets both states, then saves the
     * whole current record through update().
     */
    private void updateDispatcherStatus(final NodeStatus s) {
        final JobNetPlanDBItem rec = getCurrentRecord();
        final int oldState = rec.getStatusDispatcher();
        rec.setStatusDispatcher(s.getIndex());
        update();
        if (eventListener != null) {
            eventListener.dispatcherStatusChanged(s, NodeStatus.valueOf(oldState));
        }
    }

    private void updateRunnerStatus(final NodeStatus s) {
        final JobNetPlanDBItem rec = getCurrentRecord();
        final int oldState = rec.getStatusRunner();
        rec.setStatusRunner(s.getIndex());
        update();
        if (eventListener != null) {
            eventListener.runnerStatusChanged(s, NodeStatus.valueOf(oldState));
        }
    }

    /**
     * Unlike the dispatcher and runner variants, this notifies through nodeStatusChanged and
     * passes the record instead of the new status.
     */
    private void updateNodeStatus(final NodeStatus s) {
        final JobNetPlanDBItem rec = getCurrentRecord();
        final int oldState = rec.getStatusNode();
        rec.setStatusNode(s.getIndex());
        update();
        nodeStatusChanged(rec, NodeStatus.valueOf(oldState));
    }

    private void updateNodeStatusAndLock(final NodeStatus s) {
        jobNetPlanDBLayer.beginTransaction();
        final JobNetPlanDBItem rec = jobNetPlanDBLayer.getNodeByNodeIdAndLock(getCurrentRecord().getNodeId());
        final int oldState = rec.getStatusNode();
        rec.setStatusNode(s.getIndex());
        jobNetPlanDBLayer.saveOrUpdate(getCurrentRecord());
        jobNetPlanDBLayer.commit();
        nodeStatusChanged(rec, NodeStatus.valueOf(oldState));
    }

    /**
     * Works on any given record, not only the current one; the old state is read before the change
     * so it can be passed on.
     */
    private void updateNodeStatus(final JobNetPlanDBItem planDBRecord, final NodeStatus s) {
        final int oldState = planDBRecord.getStatusNode();
        planDBRecord.setStatusNode(s.getIndex());
        jobNetPlanDBLayer.beginTransaction();
        jobNetPlanDBLayer.saveOrUpdate(planDBRecord);
        jobNetPlanDBLayer.commit();
        nodeStatusChanged(planDBRecord, NodeStatus.valueOf(oldState));
    }

    /**
     * Each call runs its own transaction, so every status change on the current record is
     * committed separately.
     */
    private void update() {
        final String conMethodName = conClassName + "::update";
        jobNetPlanDBLayer.beginTransaction();
        jobNetPlanDBLayer.saveOrUpdate(getCurrentRecord());
        jobNetPlanDBLayer.commit();
    }

    @Override
    public void update(final JobNetPlanDBItem item) {
        jobNetPlanDBLayer.beginTransaction();
        jobNetPlanDBLayer.saveOrUpdate(item);
        jobNetPlanDBLayer.commit();
    }

    @Override
    public void updateParams(final JobNetPlanDBItem item, final Params params) {
        item.setParamXml(params.toXMLString());
        item.setModified(new DateTime());
        item.setModifiedBy(JobNetDAOConstants.CURRENT_USER);
        update(item);

    }

    @Override
    public void setDispatcherStatusToRunning() {
        updateDispatcherStatus(NodeStatus.RUNNING);
    }

    @Override
    public boolean isDispatcherSkipped() {
        final String conMethodName = conClassName + "::isDispatcherSkipped";
        // Reads the flag from the record cached at construction, not from a fresh database read.
        return getCurrentRecord().getIsDispatcherSkipped();
    }

    @Override
    public void setRunnerStatusToFinished() {
        updateRunnerStatus(NodeStatus.FINISHED);
    }

    @Override
    public void setDispatcherStatusToFinished() {
        updateDispatcherStatus(NodeStatus.FINISHED);
    }

    @Override
    public void setDispatcherStatusToError() {
        updateDispatcherStatus(NodeStatus.ERROR);
    }

    @Override
    public void setRunnerStatusToError() {
        updateRunnerStatus(NodeStatus.ERROR);
    }

    @Override
    public boolean isRunnerSkipped() {
        final String conMethodName = conClassName + "::isRunnerSkipped";
        return getCurrentRecord().getIsRunnerSkipped();
    }

    @Override
    public boolean isRunnerInError() {
        // Converts the stored runner status index to NodeStatus; true only for ERROR.
        final NodeStatus state = NodeStatus.valueOf(getCurrentRecord().getStatusRunner());
        return state == NodeStatus.ERROR;
    }

    @Override
    public int getNumberOfDispatchingNodes() {
        return dispatchNodes.size();
    }

    /**
     * Finds the successors through the edges of the current node's jobnet node item, and locks
     * each successor's plan row inside a single transaction.
     */
    @Override
    public JobNetCollection getDispatchingNodes() {
        final String conMethodName = conClassName + "::getDispatchforNodes";
        logger.info("Collecting nodes to dispatch");

        final List<JobNetEdgesDBItem> jobnetEdgesList = jobNetEdgesDBLayer.getSuccessors(getCurrentRecord().getJobnetNodeDBItem());
        jobNetPlanDBLayer.beginTransaction();
        for (final JobNetEdgesDBItem jobnetEdgesItem : jobnetEdgesList) {
            final Long successorNodeId = jobnetEdgesItem.getChildNodeId();
            final JobNetPlanDBItem jobnetPlanDBItem = jobNetPlanDBLayer.getNodeByNodeIdAndLock(successorNodeId);
            final NodeStatus status = NodeStatus.valueOf(jobnetPlanDBItem.getStatusNode());
            logger.info(String.format("The node %1s has the status %2s", jobnetPlanDBItem.getJobnetNodeDBItem().getNode(), status.name()));

            // Only a node for which isNotProcessed or isRestartPrepared holds is dispatched; any
            // other status is only logged.
            if (!status.isNotProcessed() && !status.isRestartPrepared()) {
                logger.info("Node " + jobnetPlanDBItem.getJobnetNodeDBItem().getNode() + " will NOT be dispatched - already running.");
            }
            else {
                logger.info("Node " + jobnetPlanDBItem.getJobnetNodeDBItem().getNode() + " will be dispatched.");
                // STARTED is written in the same transaction that locked the row. A later run of
                // this method that reads the row after the commit therefore finds it STARTED and
                // leaves it out.
                jobnetPlanDBItem.setStatusNode(NodeStatus.STARTED.getIndex());
                dispatchNodes.add(jobnetPlanDBItem);
                jobNetPlanDBLayer.update(jobnetPlanDBItem);
            }
        } // for
        jobNetPlanDBLayer.commit();
        // Returns the field itself, which still holds nodes added by earlier calls.
        return dispatchNodes;
    }

    @Override
    public JobNetCollection getConnectorNodes() {
        return null;
    }

    /**
     * Only logs the settings and opens nothing.
     */
    @Override
    public void open() {
        logger.debug(String.format("....Class: %s    conSVN: %s", conClassName, conSVNVersion));
        logger.debug(String.format("....Scheduler / Cluster: %s", schedulerId));
        logger.debug(String.format("....Using hibernate configuration file: %s", hibernateConnectionConfigFile.getAbsoluteFile()));
        logger.debug(String.format("....Dispatching node: %s in jobnet %s", currentNode, jobNet));
    }

    /**
     * Ends the sessions of all seven DB layers.
     */
    @Override
    public void close() {
        logger.debug(String.format("\n..........Dispatching finished"));
        jobNetPlanDBLayer.closeSession();
        jobNetEdgesDBLayer.closeSession();
        jobNetNodeDBLayer.closeSession();
        eventsDBLayer.closeSession();
        historyDBLayer.closeSession();
        conditionsDBLayer.closeSession();
        cmdHistoryDBLayer.closeSession();
    }

    @Override
    public void setNodeStatusToStarted(final JobNetPlanDBItem planItem) {
        // Sets the given plan item to STARTED and saves it in its own transaction.
        updateNodeStatus(planItem, NodeStatus.STARTED);
    }

    @Override
    public void setNodeStatusToFinished() {
        logger.info("The runner of node " + getCurrentRecord().getJobnetNodeDBItem().getNode() + " will be skipped next time, because it is finished.");
        final JobNetPlanDBItem rec = getCurrentRecord();
        // The end time is set on the current record before the status update, so the same save
        // stores both.
        rec.setEndOfNode(new DateTime());
        updateNodeStatus(NodeStatus.FINISHED);
    }

    @Override
    public void setNodeStatusToDispatching() {
        updateNodeStatus(NodeStatus.DISPATCHING);
    }

    @Override
    public void setNodeStatusToError(final long exitCode) {
        final JobNetPlanDBItem rec = getCurrentRecord();
        // The exit code is stored on the current record first, so the following save writes code
        // and ERROR status together.
        rec.setExitCode(exitCode);
        updateNodeStatus(rec, NodeStatus.ERROR);
    }

    /**
     * Forwards to the listener when one is set; with no listener the change is silently dropped.
     */
    public void nodeStatusChanged(final JobNetPlanDBItem node, final NodeStatus oldState) {
        if (eventListener != null) {
            eventListener.nodeStatusChanged(node, oldState);
        }
    }

    @Override
    public void updateHistoryTimeStamp() {
        // Delegates to the history layer, keyed by this instance's UUID.
        historyDBLayer.updateHistory(uuidJobnetIdentifier);
    }

    @Override
    public Boolean updateHistoryNodeEnds() {
        // Passes on whatever the history layer returns for this UUID.
        return historyDBLayer.updateHistoryAndIncreaseFinishedOrders(uuidJobnetIdentifier);
    }

    @Override
    public void setNodeStatusListener(final IJobNetPlanEventListener listener) {
        // Replaces any earlier listener; passing null turns notifications off.
        eventListener = listener;
    }

    @Override
    public void createEvent(final EventsDBItem record) {

        // Both layers open and commit a transaction. The event is stored, and the condition keyed
        // by its event id is marked fulfilled.
        eventsDBLayer.beginTransaction();
        conditionsDBLayer.beginTransaction();

        eventsDBLayer.createEvent(record);
        conditionsDBLayer.setConditionFulfilled(record.getEventId());

        // The two commits are separate transactions run events first, so an exception in the
        // conditions commit leaves the event already committed.
        eventsDBLayer.commit();
        conditionsDBLayer.commit();
    }

    @Override
    public JobNetCmdHistoryDBItem getCmdHistory() {
        return commandRecord;
    }

    @Override
    public Boolean workWithEvents() {
        return workWithEvents;
    }

    @Override
    public StartModes getStartMode() {
        return startMode;
    }

    /**
     * Uses the current record's condition name as the key, whereas createEvent passes an event id
     * to the same layer method. The name is logged before the update is tried.
     */
    @Override
    public void setPredecessorConditionFulfilled() {
        final String conditionName = getCurrentRecord().getConditionName();
        logger.info("Try to set condition " + conditionName + " to fulfilled.");
        conditionsDBLayer.beginTransaction();
        conditionsDBLayer.setConditionFulfilled(getCurrentRecord().getConditionName());
        conditionsDBLayer.commit();
    }

}
