/*
 * Tests ConfigureCustomJs on files under a temporary APPDATA_PATH. The first test puts the old
 * custom.js in config/html and the template in config/operations_gui and expects the merged file
 * in operations_gui with the old values and entries put in and the template deleted. The second
 * calls main on a file with an entry the template lacks and expects the file unchanged, an
 * installError and the template kept.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigureCustomJsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the parent directories first, so any path under the temporary root can be written in
	 * one call.
	 */
	private File write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * The _my_links line sits inside a comment block; the merged result keeps the block as it is
	 * and appends the real entry after the template's text.
	 */
	private static final String TEMPLATE = "/*\n * _my_links['name'] = 'url';\n */\n_sos_lang = '';\n"
			+ "_scheduler_host = 'localhost';\n_scheduler_port = 4444;\n";

	@Test
	public void mergesOldValuesAndUserVariablesIntoTheTemplate() throws Exception {
		// the old file still lies in config/html and is taken over first
		write("config/html/custom.js", "// mine\n_sos_lang = 'de';\n_scheduler_host = \"myhost\";\n"
				+ "_my_links['home'] = 'http://example.org/home';\n");
		File template = write("config/operations_gui/custom.tmp.js", TEMPLATE);
		new AutomatedInstallData().setVariable("APPDATA_PATH", tmp.getRoot().getPath());

		// Traced: the template's '' and 'localhost' become 'de' and "myhost" as the old file wrote
		// them, double quotes included; the old "// mine" line is not carried over, while the //
		// inside the link's URL stays.
		assertTrue(new ConfigureCustomJs().run(null, new String[0]));

		assertEquals(TEMPLATE.replace("''", "'de'").replace("'localhost'", "\"myhost\"")
				+ "_my_links['home'] = 'http://example.org/home';\n",
				Files.readString(new File(tmp.getRoot(), "config/operations_gui/custom.js").toPath()));
		// No -t argument was given, so run deletes the template.
		assertFalse(template.exists());
	}

	@Test
	public void anEntryTheTemplateNoLongerKnowsLeavesTheFile() throws Exception {
		// _gone is a key the template does not have.
		String old = "_scheduler_host = 'h';\n_gone = 1;\n";
		File customJs = write("config/operations_gui/custom.js", old);
		write("config/operations_gui/custom.tmp.js", TEMPLATE);

		ConfigureCustomJs.main(new String[] { tmp.getRoot().getPath() });

		// The old file is left byte for byte as it was.
		assertEquals(old, Files.readString(customJs.toPath()));
		// The failed merge is reported through the installError variable, not through an exception
		// from main.
		assertTrue(AutomatedInstallData.getInstance().getVariable("installError").contains("could not be completely updated"));
		// the main is a test run: the template stays
		assertTrue(new File(tmp.getRoot(), "config/operations_gui/custom.tmp.js").exists());
	}
}
