/*
 * Builds an install tree for InstallDbTables: inst/lib with the jars of SOSConnectionFileProcessor
 * and the H2 driver, SQL files in inst/db/h2, an XML settings file in inst/db, and
 * data/config/sos_settings.ini pointing at an H2 file database. Each test runs the step with
 * different args and reads the database back over JDBC with the same URL. The tests cover a full
 * install, an update, a single named file, a file whose second statement fails, and a run after an
 * earlier connection error.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sos.connection.SOSConnectionFileProcessor;

/** Runs the database tools' stand-ins on an H2 file database, each in its own JVM. */
public class InstallDbTablesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AutomatedInstallData idata;
	private File db;
	private String url;

	@Before
	public void setUp() throws Exception {
		File lib = tmp.newFolder("inst", "lib");
		// Each jar is found from the code source location of one of its classes and copied, so
		// inst/lib holds both the connection classes and the driver.
		for (Class<?> c : new Class<?>[] { SOSConnectionFileProcessor.class, org.h2.Driver.class }) {
			File jar = Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toFile();
			Files.copy(jar.toPath(), new File(lib, jar.getName()).toPath());
		}
		db = tmp.newFolder("inst", "db", "h2");
		// The database lies in the temporary root; the same url goes into sos_settings.ini and is
		// used by query, so the test reads what the step wrote.
		url = "jdbc:h2:" + new File(tmp.getRoot(), "scheduler").getPath();
		Files.writeString(new File(tmp.newFolder("data", "config"), "sos_settings.ini").toPath(),
				"[configuration]\nclass = SOSH2Connection\ndriver = org.h2.Driver\nurl = " + url + "\nuser = sa\npassword =\n");
		idata = new AutomatedInstallData();
		idata.setVariable("INSTALL_PATH", lib.getParent());
		idata.setVariable("APPDATA_PATH", new File(tmp.getRoot(), "data").getPath());
		// JAVA_HOME is the home of the JVM running the test.
		idata.setVariable("JAVA_HOME", System.getProperty("java.home"));
		idata.setVariable("installMode", "install");
		sql("settings.sql", "CREATE TABLE SETTINGS (APPLICATION VARCHAR(50), NAME VARCHAR(50), VAL VARCHAR(50));");
		sql("settings_insert.sql", "INSERT INTO SETTINGS VALUES ('scheduler', 'version', '1');");
		// This XML file lies in inst/db, not in inst/db/h2; the expected SETTINGS rows show its
		// lang row loaded after the version row of settings_insert.sql.
		Files.writeString(new File(db.getParentFile(), "settings_insert_en.xml").toPath(),
				"<settings><SETTINGS APPLICATION=\"scheduler\" NAME=\"lang\" VAL=\"en\"/></settings>");
		sql("sosdailyschedule.sql", "CREATE TABLE SOSDAILYSCHEDULE (ID INT PRIMARY KEY, JOB VARCHAR(50));");
		sql("sosdailyschedule_sequence.sql", "CREATE SEQUENCE SOSDAILYSCHEDULE_SEQ;");
		sql("sosdailyschedule_alter.sql", "ALTER TABLE SOSDAILYSCHEDULE ADD COLUMN NOTE VARCHAR(50);");
		// The insert gives three values, so it succeeds only after the alter file added NOTE. It
		// starts with a -- comment line and holds 'a;b', whose semicolon is inside quotes; the
		// expected row 1|a;b|x shows the statement was not cut there.
		sql("sosdailyschedule_insert.sql", "-- a job\nINSERT INTO SOSDAILYSCHEDULE VALUES (NEXT VALUE FOR SOSDAILYSCHEDULE_SEQ, 'a;b', 'x');");
		// rejects inserts: it must come after them
		sql("sosdailyschedule.trigger.sql", "CREATE TRIGGER SOSDAILYSCHEDULE_RO BEFORE INSERT ON SOSDAILYSCHEDULE FOR EACH ROW AS $$"
				+ "org.h2.api.Trigger create() { return (org.h2.api.Trigger) java.lang.reflect.Proxy.newProxyInstance(\n"
				+ "org.h2.api.Trigger.class.getClassLoader(), new Class<?>[] { org.h2.api.Trigger.class }, (p, m, a) -> {\n"
				+ "if (m.getName().equals(\"fire\")) throw new java.sql.SQLException(\"read only\"); return null; }); } $$;");
	}

	/**
	 * All SQL files go to inst/db/h2.
	 */
	private void sql(String name, String text) throws Exception {
		Files.writeString(new File(db, name).toPath(), text);
	}

	/** The rows of the query, each as "a|b|c;", or the tables when the query is null. */
	private String query(String query) throws Exception {
		if (query == null) query = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY 1";
		StringBuilder sb = new StringBuilder();
		// Opens a new connection for each query and closes it with its result set.
		try (Connection c = DriverManager.getConnection(url, "sa", ""); ResultSet rs = c.createStatement().executeQuery(query)) {
			while (rs.next()) {
				// Columns are joined with |; a NULL column would be appended as the text null.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				sb.append(';');
			}
		}
		return sb.toString();
	}

	@Test
	public void anInstallCreatesTheTablesAndRows() throws Exception {
		assertTrue(new InstallDbTables().run(null, new String[0]));

		assertNull(idata.getVariable("dbConnectionError"));
		assertEquals("1|a;b|x;", query("SELECT * FROM SOSDAILYSCHEDULE"));
		assertEquals("scheduler|version|1;scheduler|lang|en;", query("SELECT * FROM SETTINGS"));
		// The trigger exists, and since the insert still succeeded, the trigger file ran after the
		// insert files.
		assertEquals("SOSDAILYSCHEDULE_RO;", query("SELECT TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS"));
	}

	@Test
	public void anUpdateOrASingleFileRunsOnlyItsFiles() throws Exception {
		// With "update" only the SOSDAILYSCHEDULE table is made, and it stays without rows.
		new InstallDbTables().run(null, new String[] { "update" });
		assertEquals("SOSDAILYSCHEDULE;", query(null));
		assertEquals("", query("SELECT * FROM SOSDAILYSCHEDULE"));

		// A file name as argument runs only that file: SETTINGS is created, but
		// settings_insert.sql does not run, so the table is empty.
		new InstallDbTables().run(null, new String[] { "settings.sql" });
		assertEquals("SETTINGS;SOSDAILYSCHEDULE;", query(null));
		assertEquals("", query("SELECT * FROM SETTINGS"));
		assertNull(idata.getVariable("dbConnectionError"));
	}

	@Test
	public void aFailingStatementAfterAGoodOneIsAConnectionError() throws Exception {
		// The first statement succeeds and the second names a table that does not exist.
		sql("settings.sql", "CREATE TABLE SETTINGS (NAME VARCHAR(50));\nINSERT INTO MISSING VALUES (1);");

		new InstallDbTables().run(null, new String[] { "settings.sql" });

		// The error text is the message, so a failed assertion shows what was reported.
		assertTrue(idata.getVariable("dbConnectionError"), idata.getVariable("dbConnectionError").startsWith("SQLException: "));
		assertTrue(idata.getVariable("dbConnectionError").contains("MISSING"));
	}

	@Test
	public void aPreviousConnectionErrorRunsNothing() throws Exception {
		// The error is set before run, as an earlier step would leave it.
		idata.setVariable("dbConnectionError", "ClassNotFoundException: driver.jar doesn't exist");

		// run still returns true, copies the earlier error into installError and creates no
		// tables.
		assertTrue(new InstallDbTables().run(null, new String[0]));

		assertEquals("ClassNotFoundException: driver.jar doesn't exist", idata.getVariable("installError"));
		assertEquals("", query(null));
	}
}
