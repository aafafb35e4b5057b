/*
 * Runs ConfigureEnvVars in update mode on bin/jobscheduler_environment_variables.sh and its
 * template, then checks the merged script's start, that a variable of the user survives with its
 * own export line, and that getSchedulerIdAndClusterOptions reads the kept ID and cluster options
 * back from the file.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigureEnvVarsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anUpdateKeepsTheOldIdTheUsersVariablesAndAddedLibraryPaths() throws Exception {
		File bin = tmp.newFolder("bin");
		File script = new File(bin, "jobscheduler_environment_variables.sh");
		// The old script differs from the template in its ID, its cluster options, extra library
		// paths and a variable MY_VAR that the template lacks.
		Files.writeString(script.toPath(), "SCHEDULER_ID=\"old_id\"\nSCHEDULER_CLUSTER_OPTIONS=\"-exclusive\"\n"
				+ "LD_LIBRARY_PATH=\"/opt/z:/opt/a:/opt/m:/usr/x1:/lib/q:$LD_LIBRARY_PATH\"\nMY_VAR=\"keep me\"\n"
				+ "export SCHEDULER_ID LD_LIBRARY_PATH MY_VAR\n");
		Files.writeString(new File(bin, "jobscheduler_environment_variables.tmp.sh").toPath(),
				"SCHEDULER_ID=\"scheduler\"\nSCHEDULER_CLUSTER_OPTIONS=\"\"\n"
				+ "LD_LIBRARY_PATH=\"$SCHEDULER_HOME/lib:/opt/a:$LD_LIBRARY_PATH\"\nexport SCHEDULER_ID LD_LIBRARY_PATH\n");
		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setVariable("INSTALL_PATH", tmp.getRoot().getPath());
		idata.setVariable("installMode", "update");

		assertTrue(new ConfigureEnvVars().run(null, new String[0]));

		String merged = Files.readString(script.toPath());
		// Traced: the template path is $SCHEDULER_HOME/lib:/opt/a:$LD_LIBRARY_PATH and the old one
		// /opt/z:/opt/a:/opt/m:/usr/x1:/lib/q; the template's entries come first, the old ones not
		// yet present follow in their old order, and $LD_LIBRARY_PATH stays last. The old ID and
		// options replace the template's.
		assertTrue(merged, merged.startsWith("SCHEDULER_ID=\"old_id\"\nSCHEDULER_CLUSTER_OPTIONS=\"-exclusive\"\n"
				+ "LD_LIBRARY_PATH=\"$SCHEDULER_HOME/lib:/opt/a:/opt/z:/opt/m:/usr/x1:/lib/q:$LD_LIBRARY_PATH\"\n"));
		assertTrue(merged, merged.contains("\nMY_VAR=\"keep me\"\n"));
		// MY_VAR is exported on a line of its own, apart from the template's export line.
		assertTrue(merged, merged.contains("\nexport MY_VAR\n"));

		// The map holds schedulerId and clusterOptions, with the values unquoted.
		Map<String, String> env = new ConfigureEnvVars().getSchedulerIdAndClusterOptions(script);
		assertEquals("old_id", env.get("schedulerId"));
		assertEquals("-exclusive", env.get("clusterOptions"));
	}
}
