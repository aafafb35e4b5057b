/*
 * Tests ProcessConfigIniFileHelper through a small subclass that merges config/factory.ini with
 * factory.tmp.ini under a temporary APPDATA_PATH. The expected texts show that the listed keys
 * take the template's values, the other keys keep the file's values, missing keys and sections are
 * added, and the class path joins both lists. The second test shows that a listed key the template
 * lacks keeps the file's value.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessConfigIniFileHelperTest {

	/** A step that merges config/factory.ini with its template, as a caller would write it. */
	static class ConfigureFactoryIni extends ProcessConfigIniFileHelper {

		@Override
		protected String getConfigDir() {
			return idata.getVariable("APPDATA_PATH");
		}

		@Override
		protected String getConfigSubDir() {
			return "config";
		}

		@Override
		protected String getConfigFilename() {
			return "factory.ini";
		}

		@Override
		protected void process(File configFile, File templateFile) throws Exception {
			// The template is loaded first; updateIni then merges it into the file, with the keys
			// to take from the template given as section.key.
			ini.load(templateFile);
			updateIni(configFile, Arrays.asList("spooler.port", "java.class_path"));
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mergesTheTemplatesValuesIntoTheFile() throws Exception {
		File config = tmp.newFolder("config");
		File ini = new File(config, "factory.ini");
		Files.writeString(ini.toPath(), "# mine\n[spooler]\nport = 4444\nlog_dir = /my/logs\n\n"
				+ "[java]\nclass_path = /inst/lib/old.jar:/inst/lib/a.jar\n");
		Files.writeString(new File(config, "factory.tmp.ini").toPath(), "[spooler]\nport = 4445\nlog_dir = /logs\n"
				+ "mail_on_error = yes\n[java]\nclass_path = ${SCHEDULER_HOME}/lib/a.jar:${SCHEDULER_HOME}/lib/b.jar\n"
				+ "[smtp]\n;the mail host\nmail.smtp.host = localhost\n");
		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setVariable("APPDATA_PATH", tmp.getRoot().getPath());
		// /inst is the prefix of the old class path entries, which come out with ${SCHEDULER_HOME}
		// in its place.
		idata.setVariable("INSTALL_PATH", "/inst");

		new ConfigureFactoryIni().run(null, new String[0]);

		// Traced: port takes the template's 4445 while log_dir keeps /my/logs; # mine becomes ;
		// mine; the new keys are padded to 24 characters before " = "; the class path has the
		// template's a.jar and b.jar, then old.jar, with a.jar not repeated; [smtp] is added with
		// its comment.
		assertEquals("; mine\n[spooler]\nport = 4445\nlog_dir = /my/logs\nmail_on_error           = yes\n\n"
				+ "[java]\nclass_path = ${SCHEDULER_HOME}/lib/a.jar:${SCHEDULER_HOME}/lib/b.jar:${SCHEDULER_HOME}/lib/old.jar\n"
				+ "\n\n\n[smtp]\n;the mail host\nmail.smtp.host          = localhost\n\n\n\n", Files.readString(ini.toPath()));
	}

	@Test
	public void aClassPathTheTemplateLacksStays() throws Exception {
		File config = tmp.newFolder("config");
		File ini = new File(config, "factory.ini");
		Files.writeString(ini.toPath(), "[java]\nclass_path = /inst/lib/a.jar\noptions = -Xmx64m\n");
		Files.writeString(new File(config, "factory.tmp.ini").toPath(), "[java]\noptions = -Xmx128m\n");
		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setVariable("APPDATA_PATH", tmp.getRoot().getPath());
		idata.setVariable("INSTALL_PATH", "/inst");

		// The template has no class_path, and options is not a listed key.
		new ConfigureFactoryIni().run(null, new String[0]);

		// Both lines stay as they were; only blank lines are added at the end.
		assertEquals("[java]\nclass_path = /inst/lib/a.jar\noptions = -Xmx64m\n\n\n\n", Files.readString(ini.toPath()));
	}
}
