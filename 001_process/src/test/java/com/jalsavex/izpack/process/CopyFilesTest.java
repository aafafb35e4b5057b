/*
 * Tests two copy steps on a temporary data/config and inst/lib. CopyHibernateConfFile copies the
 * file named by hibernateConfFile into config once and keeps an existing copy, and reports a
 * missing source in installError. CopyJDBCConnector copies the file named by connector into lib
 * and reports a missing source in dbConnectionError.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CopyHibernateConfFile and CopyJDBCConnector. */
public class CopyFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AutomatedInstallData idata;
	private File config;
	private File lib;

	@Before
	public void setUp() throws Exception {
		// APPDATA_PATH and INSTALL_PATH are set to the parents of these folders, so the steps'
		// targets are config and lib below those paths.
		config = tmp.newFolder("data", "config");
		lib = tmp.newFolder("inst", "lib");
		idata = new AutomatedInstallData();
		idata.setVariable("APPDATA_PATH", config.getParent());
		idata.setVariable("INSTALL_PATH", lib.getParent());
	}

	/**
	 * Each call makes a new folder, so two sources with the same name can exist in one test.
	 */
	private File source(String name, String text) throws Exception {
		File f = new File(tmp.newFolder(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void copiesTheHibernateConfigurationButKeepsAnExistingCopy() throws Exception {
		idata.setVariable("hibernateConfFile", source("hibernate.cfg.xml", "new").getPath());
		assertTrue(new CopyHibernateConfFile().run(null, new String[0]));
		assertEquals("new", Files.readString(new File(config, "hibernate.cfg.xml").toPath()));

		// The second run with "newer" leaves "new" in place and sets no installError: an existing
		// copy is kept and that is not an error.
		idata.setVariable("hibernateConfFile", source("hibernate.cfg.xml", "newer").getPath());
		new CopyHibernateConfFile().run(null, new String[0]);
		assertEquals("new", Files.readString(new File(config, "hibernate.cfg.xml").toPath()));
		assertNull(idata.getVariable("installError"));

		// A source that does not exist sets installError to a message ending in the file name and
		// "doesn't exist".
		idata.setVariable("hibernateConfFile", new File(tmp.getRoot(), "missing.xml").getPath());
		new CopyHibernateConfFile().run(null, new String[0]);
		assertTrue(idata.getVariable("installError").endsWith("missing.xml doesn't exist"));
	}

	@Test
	public void copiesTheDriverOrSetsAConnectionError() throws Exception {
		idata.setVariable("connector", source("driver.jar", "jar").getPath());
		new CopyJDBCConnector().run(null, new String[0]);
		assertEquals("jar", Files.readString(new File(lib, "driver.jar").toPath()));
		assertNull(idata.getVariable("dbConnectionError"));

		// A missing driver is reported in dbConnectionError with the prefix
		// "ClassNotFoundException: ", not in installError.
		idata.setVariable("connector", new File(tmp.getRoot(), "missing.jar").getPath());
		new CopyJDBCConnector().run(null, new String[0]);
		assertTrue(idata.getVariable("dbConnectionError").startsWith("ClassNotFoundException: "));
	}
}
