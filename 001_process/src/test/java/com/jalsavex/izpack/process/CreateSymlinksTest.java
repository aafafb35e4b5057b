/*
 * Runs CreateSymlinks on a temporary install and data tree with withJetty set and checks the links
 * it makes: the links named in the args inside lib, the two links between install and data, the
 * operations_gui links to doc and jobs, and libsosperlscript.so to the best matching versioned
 * library. A link whose target is missing is not made, and the others still are.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreateSymlinksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Returns the target as stored in the link, so the assertions compare the exact path written
	 * into it.
	 */
	private String link(File f) throws Exception {
		return Files.readSymbolicLink(f.toPath()).toString();
	}

	@Test
	public void createsTheLinksOfTheArgsTheTwoDirectoriesJettyAndPerl() throws Exception {
		File install = tmp.newFolder("inst");
		File data = tmp.newFolder("data");
		File lib = new File(install, "lib");
		lib.mkdir();
		// perl is 5.36.0 here: the highest library not above it wins
		for (String name : new String[] { "foo-1.2.jar", "libsosperlscript.5.8.9.so", "libsosperlscript.5.10.0.so",
				"libsosperlscript.99.0.0.so" })
			new File(lib, name).createNewFile();
		// doc, operations_gui and data/jobs exist as targets of the operations_gui links;
		// data/config is not created.
		new File(install, "doc").mkdir();
		new File(install, "operations_gui").mkdir();
		new File(data, "jobs").mkdir();
		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setVariable("INSTALL_PATH", install.getPath());
		idata.setVariable("APPDATA_PATH", data.getPath());
		idata.setVariable("withJetty", "true");

		// The args come in pairs of link name and target in lib: foo.jar goes to foo-1.2.jar,
		// while bar.jar would point to missing.jar, which does not exist, and is not made.
		new CreateSymlinks().run(null, new String[] { "foo.jar", "foo-1.2.jar", "bar.jar", "missing.jar" });

		assertEquals("foo-1.2.jar", link(new File(lib, "foo.jar")));
		assertFalse(new File(lib, "bar.jar").exists());
		assertEquals(install.getPath(), link(new File(data, "scheduler_home")));
		assertEquals(data.getPath(), link(new File(install, "scheduler_data")));
		assertEquals(new File(install, "doc").getPath(), link(new File(install, "operations_gui/scheduler_home/doc")));
		assertEquals(new File(data, "jobs").getPath(), link(new File(install, "operations_gui/scheduler_data/jobs")));
		// the link target data/config is missing: no link, the others are made
		assertFalse(Files.isSymbolicLink(new File(install, "operations_gui/scheduler_data/config").toPath()));
		// Of 5.8.9, 5.10.0 and 99.0.0, the link goes to 5.10.0, so versions are compared as
		// numbers part by part; as text, 5.8.9 would sort above 5.10.0.
		assertEquals("libsosperlscript.5.10.0.so", link(new File(lib, "libsosperlscript.so")));
	}
}
