/*
 * Runs a small jobnet instance end to end against the database named by the options. main parses
 * and checks the options. setUp then uses its own session and one transaction to write three nodes
 * A, B and C with their plan rows, edges from A to B and C, a history row and a start command.
 * Only after that commit does main open the dispatcher, print the nodes it dispatches, finish the
 * running node and print whether every order of the instance counts as finished.
 */
package com.jalsavex.jobnet.example;

import com.jalsavex.jobnet.db.JobNetCmdHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetEdgesDBItem;
import com.jalsavex.jobnet.db.JobNetHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetNodeDBItem;
import com.jalsavex.jobnet.db.JobNetNodeDBLayer;
import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnet.jobs.dispatcher.JobNetDBDispatcher;
import com.jalsavex.jobnet.options.JobNetOptions;
import com.jalsavex.jobnet.options.StartModes;
import com.jalsavex.jobnetmodel.objects.NodeStatus;

/**
 * Does the scheduler's part for the node A of a jobnet instance: the options come from the command
 * line (hibernate_connection_config_file, scheduler_id, uuid_jobnet_identifier, jobnet, node as
 * key=value). The database is filled with the instance first: A leads to B and C, A runs. Then the
 * dispatcher hands A's successors on, finishes A and counts it in the instance's history.
 */
public class DispatcherExample {

    public static void main(final String[] args) throws Exception {
        final JobNetOptions options = new JobNetOptions();
        options.CommandLineArgs(args);
        // Throws before setUp when a mandatory option is empty, so nothing is written for an
        // incomplete set of options.
        options.CheckMandatory();
        setUp(options);

        final JobNetDBDispatcher dispatcher = new JobNetDBDispatcher(options);
        dispatcher.open();
        for (final JobNetPlanDBItem item : dispatcher.getDispatchingNodes()) {
            System.out.println("dispatched: " + item.getJobnetNodeDBItem().getNode());
        }
        dispatcher.setNodeStatusToFinished();
        System.out.println("every order of the instance finished: " + dispatcher.updateHistoryNodeEnds());
        dispatcher.close();
    }

    private static void setUp(final JobNetOptions options) {
        // Opens a session from the configuration file; the layer keeps one session factory per
        // absolute file path and reuses it.
        final JobNetNodeDBLayer db = new JobNetNodeDBLayer(options.hibernate_connection_config_file.JSFile(), options.scheduler_id.Value());
        db.beginTransaction();
        // Node id of A; null marks the first pass, which makes A the running node and the parent
        // of every later node.
        Long a = null;
        for (final String name : new String[] { "A", "B", "C" }) {
            final JobNetNodeDBItem node = new JobNetNodeDBItem();
            node.setSchedulerId(options.scheduler_id.Value());
            node.setJobnet(options.jobnet.Value());
            node.setNode(name);
            db.saveOrUpdate(node);
            final JobNetPlanDBItem plan = new JobNetPlanDBItem();
            plan.setSchedulerId(options.scheduler_id.Value());
            plan.setUuid(options.uuid_jobnet_identifier.Value());
            // saveOrUpdate of the new node has assigned its generated id, which the plan row and
            // the edge both need.
            plan.setNodeId(node.getNodeId());
            plan.setTitle(name);
            plan.setStatusNode((a == null ? NodeStatus.RUNNING : NodeStatus.NOT_PROCESSED).getIndex());
            db.saveOrUpdate(plan);
            if (a == null) {
                a = node.getNodeId();
            }
            else {
                final JobNetEdgesDBItem edge = new JobNetEdgesDBItem();
                edge.setParentNodeId(a);
                edge.setChildNodeId(node.getNodeId());
                db.saveOrUpdate(edge);
            }
        }
        final JobNetHistoryDBItem history = new JobNetHistoryDBItem();
        history.setSchedulerId(options.scheduler_id.Value());
        history.setUuid(options.uuid_jobnet_identifier.Value());
        db.saveOrUpdate(history);
        final JobNetCmdHistoryDBItem command = new JobNetCmdHistoryDBItem();
        command.setHistoryId(history.getHistoryId());
        command.setStartOption(StartModes.start_dependent.name());
        db.saveOrUpdate(command);
        // The commit comes before the dispatcher opens its session, so these rows are already in
        // the database when it starts.
        db.commit();
        db.closeSession();
    }
}
