/*
 * Tests JobNetDBDispatcher against an in-memory H2 database whose tables Hibernate creates from a
 * configuration written into a temporary folder. setUp saves four nodes of jobnet net with their
 * plan records for instance u1 on scheduler s1, edges from A to each of B, C and D, one history
 * record and one command history entry. Each test builds a dispatcher from the same command-line
 * options a job would receive and attaches a listener that records every status change in told. It
 * then reads back what was stored through fresh sessions.
 */
package com.jalsavex.jobnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsavex.hibernate.classes.DbItem;
import com.jalsavex.jobnet.classes.ConditionState;
import com.jalsavex.jobnet.classes.ConditionType;
import com.jalsavex.jobnet.classes.JobNetException;
import com.jalsavex.jobnet.db.ConditionsDBItem;
import com.jalsavex.jobnet.db.EventsDBItem;
import com.jalsavex.jobnet.db.JobNetCmdHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetDBLayer;
import com.jalsavex.jobnet.db.JobNetEdgesDBItem;
import com.jalsavex.jobnet.db.JobNetHistoryDBItem;
import com.jalsavex.jobnet.db.JobNetNodeDBItem;
import com.jalsavex.jobnet.db.JobNetPlanDBItem;
import com.jalsavex.jobnet.interfaces.IJobNetPlanEventListener;
import com.jalsavex.jobnet.jobs.dispatcher.JobNetDBDispatcher;
import com.jalsavex.jobnet.options.JobNetOptions;
import com.jalsavex.jobnet.options.StartModes;
import com.jalsavex.jobnetmodel.objects.NodeStatus;
import com.jalsavex.scheduler.model.objects.Params;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** On an H2 database in memory: jobnet net, A leads to B, C and D, which is STARTED already. */
public class JobNetDBDispatcherTest {

	/**
	 * A new folder is created for each test, and its name also names the H2 database, so each test
	 * gets its own database.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File config;
	/**
	 * Plan records by node name, as saved, so the tests know their generated IDs.
	 */
	private final Map<String, JobNetPlanDBItem> plan = new HashMap<String, JobNetPlanDBItem>();
	/**
	 * One entry per listener call, such as "A RUNNING->ERROR", in the order of the calls.
	 */
	private final List<String> told = new ArrayList<String>();

	/** Saves records and reads them back, each time in a new session. */
	private class Db extends JobNetDBLayer {
		Db() {
			super(config);
		}

		/**
		 * Each call commits and closes its session, so later reads see the row in the database
		 * rather than in a session cache. It returns the first item, whose generated ID is set by
		 * then, as setUp relies on.
		 */
		DbItem save(DbItem... items) {
			beginTransaction();
			for (DbItem item : items) saveOrUpdate(item);
			commit();
			closeSession();
			return items[0];
		}

		<T> T get(Class<T> type, Long id) {
			// The session is closed right after the read, so the returned item is detached.
			T item = type.cast(session.get(type, id));
			closeSession();
			return item;
		}
	}

	@Before
	public void setUp() throws Exception {
		config = tmp.newFile("hibernate.cfg.xml");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each session closes, and
		// hbm2ddl create builds the tables when the session factory starts.
		Files.writeString(config.toPath(), "<!DOCTYPE hibernate-configuration PUBLIC \"-//Hibernate/Hibernate Configuration DTD 3.0//EN\""
				+ " \"http://www.hibernate.org/dtd/hibernate-configuration-3.0.dtd\"><hibernate-configuration><session-factory>"
				+ "<property name=\"connection.driver_class\">org.h2.Driver</property>"
				+ "<property name=\"connection.url\">jdbc:h2:mem:" + tmp.getRoot().getName() + ";DB_CLOSE_DELAY=-1</property>"
				+ "<property name=\"dialect\">org.hibernate.dialect.H2Dialect</property>"
				+ "<property name=\"hbm2ddl.auto\">create</property></session-factory></hibernate-configuration>");
		for (String name : new String[] { "A", "B", "C", "D" }) {
			JobNetNodeDBItem node = new JobNetNodeDBItem();
			node.setJobnet("net");
			node.setNode(name);
			new Db().save(node);
			JobNetPlanDBItem item = new JobNetPlanDBItem();
			item.setSchedulerId("s1");
			item.setUuid("u1");
			item.setNodeId(node.getNodeId());
			item.setTitle(name);
			item.setConditionName(name + "_done");
			// A is RUNNING, D is already STARTED, and B and C are NOT_PROCESSED (0), so
			// dispatching A should start only B and C.
			item.setStatusNode(name.equals("A") ? NodeStatus.RUNNING.getIndex() : name.equals("D") ? NodeStatus.STARTED.getIndex() : 0);
			plan.put(name, (JobNetPlanDBItem) new Db().save(item));
			// A comes first in the loop, so its plan record exists before the edges to B, C and D
			// are saved.
			if (!name.equals("A")) {
				JobNetEdgesDBItem edge = new JobNetEdgesDBItem();
				edge.setParentNodeId(plan.get("A").getNodeId());
				edge.setChildNodeId(node.getNodeId());
				new Db().save(edge);
			}
		}
		JobNetHistoryDBItem history = new JobNetHistoryDBItem();
		history.setSchedulerId("s1");
		history.setUuid("u1");
		new Db().save(history);
		// The start mode is dependent by default; historyAndStartModes later adds an independent
		// entry.
		startedAs(StartModes.start_dependent);
	}

	private void startedAs(StartModes mode) {
		JobNetCmdHistoryDBItem command = new JobNetCmdHistoryDBItem();
		// The history saved just before is the first row, so ID 1 is assumed here.
		command.setHistoryId(1L);
		command.setStartOption(mode.name());
		new Db().save(command);
	}

	private JobNetDBDispatcher dispatcher(String node, String... more) throws Exception {
		JobNetOptions options = new JobNetOptions();
		// These are the same key=value arguments a job gets; the Hibernate config points at the
		// file written in setUp.
		options.CommandLineArgs(new String[] { "hibernate_connection_config_file=" + config, "scheduler_id=s1",
				"uuid_jobnet_identifier=u1", "jobnet=net", "node=" + node });
		// Extra options, such as a qualifier, are applied on top of the first ones.
		options.CommandLineArgs(more);
		JobNetDBDispatcher dispatcher = new JobNetDBDispatcher(options);
		dispatcher.setNodeStatusListener(new IJobNetPlanEventListener() {
			public void dispatcherStatusChanged(NodeStatus newStatus, NodeStatus oldStatus) {
				told.add("dispatcher " + oldStatus + "->" + newStatus);
			}

			public void runnerStatusChanged(NodeStatus newStatus, NodeStatus oldStatus) {
				told.add("runner " + oldStatus + "->" + newStatus);
			}

			public void nodeStatusChanged(JobNetPlanDBItem node, NodeStatus oldStatus) {
				// The new status is read from the record passed in, so the entry shows the status
				// as saved.
				told.add(node.getTitle() + " " + oldStatus + "->" + NodeStatus.valueOf(node.getStatusNode()));
			}
		});
		return dispatcher;
	}

	private JobNetPlanDBItem stored(String node) {
		return new Db().get(JobNetPlanDBItem.class, plan.get(node).getPlanId());
	}

	@Test
	public void aNodeWithoutPlanRecordIsAnError() throws Exception {
		try {
			// No plan record exists for node X, so the constructor itself fails, and the message
			// names the key as uuid/scheduler:jobnet:node.
			dispatcher("X");
			fail();
		} catch (JobNetException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("u1/s1:net:X"));
		}
	}

	@Test
	public void dispatchesTheSuccessorsNotProcessedYet() throws Exception {
		JobNetDBDispatcher dispatcher = dispatcher("A");
		dispatcher.open();
		assertEquals("A", dispatcher.getCurrentRecord().getTitle());
		// These are the three plan records that A's edges lead to.
		assertEquals(3, dispatcher.getChildNodes().size());

		List<String> dispatched = new ArrayList<String>();
		for (JobNetPlanDBItem item : dispatcher.getDispatchingNodes()) dispatched.add(item.getTitle());
		dispatcher.close();

		// D was already STARTED, so only B and C are dispatched, yet afterwards all three
		// successors are STARTED.
		assertEquals("[B, C]", dispatched.toString());
		for (String node : new String[] { "B", "C", "D" }) assertEquals(NodeStatus.STARTED.getIndex(), stored(node).getStatusNode());
	}

	@Test
	public void theStatusSettersSaveAndTellTheListener() throws Exception {
		JobNetDBDispatcher dispatcher = dispatcher("A");
		// Each setter saves A and reports to the listener, and the expected told list below
		// follows this order.
		dispatcher.setDispatcherStatusToRunning();
		dispatcher.setRunnerStatusToError();
		assertTrue(dispatcher.isRunnerInError());
		// Moves A from RUNNING to ERROR and stores exit code 7.
		dispatcher.setNodeStatusToError(7);
		assertEquals(Long.valueOf(7), stored("A").getExitCode());
		dispatcher.setNodeStatusToFinished();
		Params params = new Params();
		params.put("a", "1 < 2");
		dispatcher.updateParams(dispatcher.getCurrentRecord(), params);

		JobNetPlanDBItem a = stored("A");
		assertEquals(NodeStatus.RUNNING.getIndex(), a.getStatusDispatcher());
		assertEquals(NodeStatus.ERROR.getIndex(), a.getStatusRunner());
		assertEquals(NodeStatus.FINISHED.getIndex(), a.getStatusNode());
		assertNotNull(a.getEndOfNode());
		// The < in the param value is escaped by Params.toXMLString.
		assertEquals("<params><param name=\"a\" value=\"1 &lt; 2\"/></params>", a.getParamXml());
		// Each save records the user name of the process and a modification time.
		assertEquals(System.getProperty("user.name"), a.getModifiedBy());
		assertNotNull(a.getModified());
		// Dispatcher and runner start at NOT_PROCESSED because setUp sets only the node status.
		assertEquals("[dispatcher NOT_PROCESSED->RUNNING, runner NOT_PROCESSED->ERROR, A RUNNING->ERROR, A ERROR->FINISHED]", told.toString());
	}

	@Test
	public void eventsAndPredecessorsFulfilConditions() throws Exception {
		ConditionsDBItem[] conditions = new ConditionsDBItem[2];
		for (int i = 0; i < 2; i++) {
			conditions[i] = new ConditionsDBItem();
			conditions[i].setPlanId(plan.get("B").getPlanId());
			// Condition 0 waits for event ev1 and condition 1 for A_done, the condition name of A;
			// both belong to B.
			conditions[i].setConditionType(i == 0 ? ConditionType.EVENT : ConditionType.PREDECESSOR);
			conditions[i].setConditionName(i == 0 ? "ev1" : "A_done");
			conditions[i].setConditionState(ConditionState.MISSING);
			conditions[i].setMissedFrom(new DateTime(2026, 1, 2, 3, 4));
			new Db().save(conditions[i]);
		}
		// Reads back the first condition to check that its type, state and missed-from time
		// survive the round trip.
		ConditionsDBItem read = new Db().get(ConditionsDBItem.class, conditions[0].getId());
		assertTrue(read.isEventCondition() && read.isConditionMissing());
		assertEquals(new DateTime(2026, 1, 2, 3, 4), read.getMissedFrom());

		JobNetDBDispatcher dispatcher = dispatcher("A");
		EventsDBItem event = new EventsDBItem();
		event.setEventId("ev1");
		// Creating event ev1 saves the event and fulfils only the condition that names ev1, while
		// the predecessor condition stays missing.
		dispatcher.createEvent(event);
		assertNotNull(new Db().get(EventsDBItem.class, event.getId()));
		assertTrue(new Db().get(ConditionsDBItem.class, conditions[0].getId()).isConditionFulfilled());
		assertTrue(new Db().get(ConditionsDBItem.class, conditions[1].getId()).isConditionMissing());

		// Fulfils the condition named A_done, which is the condition name set on A's plan record.
		dispatcher.setPredecessorConditionFulfilled();
		assertTrue(new Db().get(ConditionsDBItem.class, conditions[1].getId()).isConditionFulfilled());
	}

	@Test
	public void historyAndStartModes() throws Exception {
		JobNetDBDispatcher dispatcher = dispatcher("A");
		assertEquals(StartModes.start_dependent, dispatcher.getStartMode());
		assertTrue(dispatcher.workWithEvents());
		// For the first ended node of four the call returns false and the history's finished
		// orders become 1; the fourth call returns true.
		assertFalse(dispatcher.updateHistoryNodeEnds());
		assertEquals(1, new Db().get(JobNetHistoryDBItem.class, 1L).getFinishedOrders());
		dispatcher.updateHistoryNodeEnds();
		dispatcher.updateHistoryNodeEnds();
		assertTrue(dispatcher.updateHistoryNodeEnds());

		// With a JobNetIdQualifier option the dispatcher does not work with events, even though
		// the start mode is dependent.
		assertFalse(dispatcher("A", "JobNetIdQualifier=q1").workWithEvents());
		// Adds a second command entry for history 1, this one independent, after which the
		// dispatcher reports that it does not work with events.
		startedAs(StartModes.start_independent);
		assertFalse(dispatcher("A").workWithEvents());
	}
}
