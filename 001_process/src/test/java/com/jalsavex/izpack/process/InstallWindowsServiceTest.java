/*
 * Runs InstallWindowsService with the service commands found through PATH and SystemRoot, which
 * keep each service as a directory under SystemRoot/services with the files binPath, start and
 * state; the tests read those files to see what the step did. setUp clears that directory, copies
 * net.exe from ../stubs/windows into System32 and jobscheduler.cmd into the install's bin, and
 * routes the step's log into a StringWriter. The tests cover the args all, none and install, an
 * existing service, a backup's name and an earlier database connection error.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ProcessPanelWorker;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** On the stand-ins of stubs/windows: the build puts sc.exe on PATH and sets SystemRoot. */
public class InstallWindowsServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read from the environment for each test instance; every path built below depends on it being
	 * set.
	 */
	private final String systemRoot = System.getenv("SystemRoot");
	private AutomatedInstallData idata;
	private String install;
	private StringWriter log;

	private void copy(String stub, String target) throws Exception {
		Files.copy(Paths.get("../stubs/windows", stub), Paths.get(target), StandardCopyOption.COPY_ATTRIBUTES,
				StandardCopyOption.REPLACE_EXISTING);
	}

	@Before
	public void setUp() throws Exception {
		// waitFor makes the deletion finish before the copies and the test run, so no service from
		// an earlier test remains; the exit code is not checked.
		new ProcessBuilder("rm", "-rf", systemRoot + "/services").start().waitFor();
		copy("net.exe", systemRoot + "\\System32\\net.exe");
		install = new File(tmp.getRoot(), "inst").getPath();
		copy("jobscheduler.cmd", install + "\\bin\\jobscheduler.cmd");
		// The ID written here matches the schedulerId variable set below.
		variables("set SCHEDULER_ID=s1");
		idata = new AutomatedInstallData();
		idata.setVariable("INSTALL_PATH", install);
		idata.setVariable("APPDATA_PATH", install);
		idata.setVariable("schedulerId", "s1");
		// The StringWriter is kept in log, so tests can search what the step logged.
		ProcessPanelWorker.logfile = new PrintWriter(log = new StringWriter());
	}

	private void variables(String text) throws Exception {
		Files.writeString(Paths.get(install + "\\bin\\jobscheduler_environment_variables.cmd"), text);
	}

	private String service(String name, String file) throws Exception {
		return Files.readString(Paths.get(systemRoot, "services", name, file)).trim();
	}

	@Test
	public void allInstallsAndStartsAnUnknownService() throws Exception {
		assertTrue(new InstallWindowsService().run(null, new String[] { "all" }));

		// The service name is sos_scheduler_ followed by the ID, and binPath is the quoted
		// scheduler.exe in the install's bin, then -service and -id=s1.
		assertEquals("\"" + install + "\\bin\\scheduler.exe\" -service -id=s1", service("sos_scheduler_s1", "binPath"));
		assertEquals("RUNNING", service("sos_scheduler_s1", "state"));
		assertEquals("auto", service("sos_scheduler_s1", "start"));
	}

	@Test
	public void anExistingServiceIsReconfiguredAndStartedOrRestarted() throws Exception {
		File service = new File(systemRoot, "services/sos_scheduler_s1");
		service.mkdirs();
		// The old service points to another path, carries -exclusive and an extra option -extra=1,
		// starts on demand and is stopped.
		Files.writeString(new File(service, "binPath").toPath(), "\"C:\\old\\scheduler.exe\" -id=s1 -exclusive -extra=1\n");
		Files.writeString(new File(service, "start").toPath(), "demand\n");
		Files.writeString(new File(service, "state").toPath(), "STOPPED\n");

		new InstallWindowsService().run(null, new String[0]);

		// Traced: the path is replaced, -service is added, -id=s1 stays, -exclusive is gone and
		// -extra=1 is kept.
		assertEquals("\"" + install + "\\bin\\scheduler.exe\" -service -id=s1 -extra=1", service("sos_scheduler_s1", "binPath"));
		// Without args the stopped service is started.
		assertEquals("RUNNING", service("sos_scheduler_s1", "state"));

		// A second run with all finds the configuration unchanged and restarts the running
		// service, as both log lines show.
		new InstallWindowsService().run(null, new String[] { "all" });
		assertTrue(log.toString(), log.toString().contains("... the service configuration is correct"));
		assertTrue(log.toString().contains("... the service sos_scheduler_s1 is restarted"));
	}

	@Test
	public void installNeverStartsAndABackupHasItsOwnName() throws Exception {
		// The variables file uses CRLF line ends, and its cluster options include -backup.
		variables("set SCHEDULER_ID=s1\r\nset SCHEDULER_CLUSTER_OPTIONS=-exclusive -backup\r\n");
		idata.setVariable("clusterOptions", "-exclusive -backup");

		new InstallWindowsService().run(null, new String[] { "install" });

		// A backup's service gets the suffix _backup; with install it is set to start
		// automatically but left stopped.
		assertEquals("STOPPED", service("sos_scheduler_s1_backup", "state"));
		assertEquals("auto", service("sos_scheduler_s1_backup", "start"));
	}

	@Test
	public void aPreviousConnectionErrorKeepsTheServiceFromStarting() throws Exception {
		idata.setVariable("dbConnectionError", "SQLException: refused");

		new InstallWindowsService().run(null, new String[] { "all" });

		// Even with all, the service stays stopped.
		assertEquals("STOPPED", service("sos_scheduler_s1", "state"));
		assertTrue(log.toString().contains("won't be (re)started due to a previuos database connection error"));
	}
}
