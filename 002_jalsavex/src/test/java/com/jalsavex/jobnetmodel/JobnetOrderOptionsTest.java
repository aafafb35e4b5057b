/*
 * Tests JobnetOrderOptions filled from a settings map and from command-line arguments. Options
 * that are not given keep their defaults (nodetype JOB, error_handler true, valid_errors a single
 * space), and unset options without a default read as empty. CheckMandatory passes only once
 * hibernate_connection_config_file is set.
 */
package com.jalsavex.jobnetmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalsavex.JSHelper.Exceptions.JSExceptionMandatoryOptionMissing;
import com.jalsavex.jobnetmodel.live.JobnetOrderOptions;

import java.util.HashMap;

import org.junit.Test;

public class JobnetOrderOptionsTest {

	private void assertDefaultsKept(JobnetOrderOptions options) {
		assertEquals("JOB", options.nodetype.Value());
		assertEquals("true", options.error_handler.Value());
		assertEquals(" ", options.valid_errors.Value());
	}

	@Test
	public void fromASettingsMap() throws Exception {
		HashMap<String, String> settings = new HashMap<String, String>();
		settings.put("successor", "b;c");
		settings.put("bootstrap", "true");
		settings.put("hibernate_connection_config_file", "hibernate.cfg.xml");

		JobnetOrderOptions options = new JobnetOrderOptions(settings);

		assertEquals("b;c", options.successor.Value());
		assertEquals("true", options.bootstrap.Value());
		assertEquals("", options.predecessor.Value());
		assertEquals("hibernate.cfg.xml", options.hibernate_connection_config_file.JSFile().getName());
		assertEquals("b;c", options.getItem("successor"));
		// An unknown key gives an empty string, not null.
		assertEquals("", options.getItem("missing"));
		assertDefaultsKept(options);
		options.CheckMandatory();
	}

	@Test
	public void fromACommandLine() throws Exception {
		JobnetOrderOptions options = new JobnetOrderOptions();

		// A leading dash on a key is accepted, and an argument without = is passed over without
		// error.
		options.CommandLineArgs(new String[] { "-nodetype=SUBNET", "wait_for_events=e1;e2", "-ignored" });

		assertEquals("SUBNET", options.nodetype.Value());
		assertEquals("e1;e2", options.wait_for_events.Value());
		assertEquals("true", options.error_handler.Value());
		try {
			// Fails because the mandatory hibernate_connection_config_file was not among the
			// arguments.
			options.CheckMandatory();
			fail();
		} catch (JSExceptionMandatoryOptionMissing e) {
			assertTrue(e.getMessage(), e.getMessage().contains("hibernate_connection_config_file"));
		}
	}
}
