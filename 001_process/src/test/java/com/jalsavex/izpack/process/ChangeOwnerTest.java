/*
 * Checks ChangeOwner on a temporary tree of home/data and home/inst whose paths and user name are
 * given as install variables. The first test expects the data and install directories and their
 * listed subdirectories to belong to nobody, the data directory to be in group nogroup, their
 * parent home to stay root's, and custom.inc.php to be writable by others. The second sets
 * NoUserPathPanelVariable and expects config to keep its owner while logs becomes writable by all.
 * Owners and rights are read back through java.nio POSIX attributes, so the tests need a POSIX
 * file system.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs as root, as the installer does, and gives the directories to the user nobody. */
public class ChangeOwnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AutomatedInstallData idata;
	private File data;
	private File install;

	/**
	 * Runs before each test, so each test starts from a new tree and a new AutomatedInstallData
	 * holding the four variables ChangeOwner is run with.
	 */
	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder("home", "data");
		install = tmp.newFolder("home", "inst");
		// The four data subdirectories exist so that the owner change can be checked on them; logs
		// is the one the second test checks for write access.
		for (String dir : new String[] { "config", "logs", "mail", "jobs" }) new File(data, dir).mkdir();
		new File(install, "web/custom").mkdirs();
		new File(install, "web/custom/custom.inc.php").createNewFile();
		idata = new AutomatedInstallData();
		idata.setVariable("USER_NAME", "nobody");
		// USER_HOME is the common parent of both trees, and the first test expects this parent to
		// stay root's: only the data and install directories change hands.
		idata.setVariable("USER_HOME", new File(tmp.getRoot(), "home").getPath());
		idata.setVariable("APPDATA_PATH", data.getPath());
		idata.setVariable("INSTALL_PATH", install.getPath());
	}

	private String owner(File f) throws Exception {
		return Files.getOwner(f.toPath()).getName();
	}

	/**
	 * True only when others may write; write access for the group alone does not count.
	 */
	private boolean writableForAll(File f) throws Exception {
		return Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_WRITE);
	}

	@Test
	public void givesTheDataAndInstallDirectoriesToTheUser() throws Exception {
		assertTrue(new ChangeOwner().run(null, new String[0]));

		// The path is the assertion message, so a failure names the directory whose owner is
		// wrong.
		for (File f : new File[] { data, new File(data, "config"), new File(data, "mail"), install, new File(install, "web/custom") })
			assertEquals(f.getPath(), "nobody", owner(f));
		// The group is checked on the data directory only.
		assertEquals("nogroup", Files.readAttributes(data.toPath(), java.nio.file.attribute.PosixFileAttributes.class).group().getName());
		assertEquals("root", owner(data.getParentFile()));
		assertTrue(writableForAll(new File(install, "web/custom/custom.inc.php")));
	}

	@Test
	public void withoutAUserPathOnlyTheLogsBecomeWritable() throws Exception {
		// It is set with setAttribute, not setVariable.
		idata.setAttribute("NoUserPathPanelVariable", Boolean.TRUE);

		// The return value is not checked; only the owner and rights that follow are.
		new ChangeOwner().run(null, new String[0]);

		assertEquals("root", owner(new File(data, "config")));
		assertTrue(writableForAll(new File(data, "logs")));
	}
}
