/*
 * Tests the shared ProcessHelper methods: parsing an option string into a map and writing it back
 * in three quoting styles, and running a command with exec, which returns its output and exit code
 * or fails at a timeout. The last two tests start sh and sleep, so they need a POSIX system.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ProcessHelperTest {

	/**
	 * ChangeOwner serves only as a concrete ProcessHelper; none of its own steps run here.
	 */
	private final ProcessHelper helper = new ChangeOwner();

	@Test
	public void parseOptionsSplitsNamesFromValuesAndKeepsEachEnv() throws Exception {
		// Traced: each name keeps its dash and each value keeps its =, quotes are removed, and
		// each -env gets its variable name appended (-envPATH, -envHOME) so that two -env options
		// don't overwrite each other; -debug maps to "". Writing and parsing again gives the same
		// map.
		Map<String, String> options = helper.parseOptions("-ip=127.0.0.1 -dir=\"C:\\a b\" -env=PATH=/x -env=\"HOME=/h\" -debug");

		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("-ip", "=127.0.0.1");
		expected.put("-dir", "=C:\\a b");
		expected.put("-envPATH", "=PATH=/x");
		expected.put("-envHOME", "=HOME=/h");
		expected.put("-debug", "");
		assertEquals(expected, options);
		assertEquals(expected, helper.parseOptions(helper.writeOptions(options)));
	}

	@Test
	public void writeOptionsQuotesAsAsked() throws Exception {
		Map<String, String> options = helper.parseOptions("-dir=\"a b\" -id=s1 -env=X=1 -debug");

		// By default only a value with blanks is quoted, and each option is followed by a space.
		assertEquals("-dir=\"a b\" -id=s1 -env=X=1 -debug ", helper.writeOptions(options));
		// WINDOWS quotes every value; UNIX wraps each name=value in escaped quotes instead; an
		// option without a value stays bare in both.
		assertEquals("-dir=\"a b\" -id=\"s1\" -env=\"X=1\" -debug ", helper.writeOptions(options, ProcessHelper.enu4Quoting.WINDOWS));
		assertEquals("\\\"-dir=a b\\\" \\\"-id=s1\\\" \\\"-env=X=1\\\" -debug ", helper.writeOptions(options, ProcessHelper.enu4Quoting.UNIX));
	}

	@Test
	public void execCollectsTheOutputAndTheExitCode() throws Exception {
		// stdout and stderr are collected apart, each with its line ends, and exit code 3 is
		// returned, not thrown.
		ProcessHelper.ProcessResult pr = helper.exec("sh", "-c", "echo out; echo err >&2; exit 3");

		assertEquals("out\n", pr.stdout);
		assertEquals("err\n", pr.stderr);
		assertEquals(3, pr.exitValue);
	}

	@Test
	public void execStopsAProcessAtTheTimeout() throws Exception {
		try {
			// The timeout in seconds comes first; the process sleeps for 10 seconds, so exec must
			// end it and throw a RuntimeException.
			helper.exec(1, "sleep", "10");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Timeout reached (1s)"));
		}
	}
}
