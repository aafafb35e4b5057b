/*
 * Checks that two threads, each logging under its own order id and uuid, have their lines kept
 * apart in per-logger, per-uuid files under a temporary folder. Each thread makes its protocol
 * objects, then logs, and the test reads the resulting files.
 */
package com.jalsavex.jobnet.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalsavex.tools.logback.MultiThreadProtocol;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

public class ProtocolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Makes the protocol objects before logging, then writes 20 lines to each of two loggers. The
	 * status protocol is made only when withStatus is set.
	 */
	private Thread order(final String orderId, final String uuid, final boolean withStatus) {
		return new Thread(() -> {
			new JobNetProtocol(orderId, uuid);
			if (withStatus) new StatusProtocol(orderId, uuid);
			for (int i = 0; i < 20; i++) {
				LoggerFactory.getLogger(JobNetProtocol.JOBNET_PROTOCOL_LOGGER).info("line of " + orderId);
				LoggerFactory.getLogger(StatusProtocol.JOBNET_PROTOCOL_LOGGER).info("status of " + orderId);
			}
		});
	}

	private String protocol(String logger, String uuid) throws Exception {
		return Files.readString(new File(tmp.getRoot(), logger + "_" + uuid + ".log").toPath());
	}

	@Test
	public void eachInstanceLogsIntoItsOwnFile() throws Exception {
		// This must be set before the threads start, so that their files land in the temporary
		// folder.
		System.setProperty(MultiThreadProtocol.PROTOCOL_DIR_PROPERTY, tmp.getRoot().getPath());
		Thread first = order("order1", "uuid1", true);
		Thread second = order("order2", "uuid2", false);
		first.start();
		second.start();
		first.join();
		second.join();
		// The main thread has made no protocol, so no file may contain this line.
		LoggerFactory.getLogger(JobNetProtocol.JOBNET_PROTOCOL_LOGGER).info("line of main");

		String one = protocol("SOSJobnet", "uuid1");
		// Splitting yields one piece more than matches when text follows the last match, so 20
		// lines give 21 pieces.
		assertEquals(20, one.split("\\] line of order1").length - 1);
		assertTrue(one.contains(" INFO  [order1] line of order1"));
		assertFalse(one.contains("status") || one.contains("order2") || one.contains("main"));
		String two = protocol("SOSJobnet", "uuid2");
		assertEquals(20, two.split("\\[order2\\] line of order2").length - 1);
		assertFalse(two.contains("order1") || two.contains("main"));
		String status = protocol("SOSJobnetStatus", "uuid1");
		assertEquals(20, status.split("\\[order1\\] status of order1").length - 1);
		assertFalse(status.contains("line") || status.contains("order2"));
		// The second thread made no status protocol, so it must have no status file.
		assertFalse(new File(tmp.getRoot(), "SOSJobnetStatus_uuid2.log").exists());
	}
}
