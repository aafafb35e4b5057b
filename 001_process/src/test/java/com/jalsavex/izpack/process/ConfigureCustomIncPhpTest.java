/*
 * Runs ConfigureCustomIncPhp three times on one web/custom/custom.inc.php under a temporary
 * INSTALL_PATH: an install merge, an update merge and a run through main. The expected texts show
 * the merge's rules: commented defines are dropped, defines the template lacks are dropped, each
 * define comes out in the template's form, and which side's value wins depends on installMode and
 * on the constant.
 */
package com.jalsavex.izpack.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.izforge.izpack.installer.AutomatedInstallData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigureCustomIncPhpTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keepsTheUsersValuesButTakesTheSetupsOnAnInstall() throws Exception {
		// web/custom under the temporary root is where the step finds custom.inc.php and its
		// template custom.tmp.inc.php.
		File dir = tmp.newFolder("web", "custom");
		File file = new File(dir, "custom.inc.php");
		// The user's file has a define behind #, which the result no longer holds, and APP_TIMEOUT
		// written with double quotes and extra blanks, which comes out in the template's spelling
		// with the user's 60.
		Files.writeString(file.toPath(), "<?php\n# define('OLD', 1);\ndefine('APP_SCHEDULER_PORT', 4444);\n"
				+ "define( \"APP_TIMEOUT\" , 60 );\ndefine('APP_TITLE', 'old');\n");
		Files.writeString(new File(dir, "custom.tmp.inc.php").toPath(), "<?php\ndefine('APP_SCHEDULER_PORT', 4445);\n"
				+ "define('APP_TIMEOUT', 30);\ndefine('APP_TITLE', 'new');\ndefine('APP_LANG', 'en');\n");
		AutomatedInstallData idata = new AutomatedInstallData();
		idata.setVariable("INSTALL_PATH", tmp.getRoot().getPath());
		idata.setVariable("installMode", "install");

		// Traced for install mode: the port goes from the user's 4444 to the template's 4445, the
		// timeout keeps the user's 60 over the template's 30, and APP_LANG is added.
		new ConfigureCustomIncPhp().run(null, new String[0]);

		// the setup's port, the user's timeout, the template's title, an added constant
		assertEquals("<?php\ndefine('APP_SCHEDULER_PORT', 4445);\ndefine('APP_TIMEOUT', 60);\n"
				+ "define('APP_TITLE', 'new');\ndefine('APP_LANG', 'en');\n",
				Files.readString(file.toPath()));

		// in update mode the user's port stays
		File template = new File(dir, "custom.tmp.inc.php");
		// The template now holds only the port, so after this run the file holds only the port as
		// well.
		Files.writeString(template.toPath(), "<?php\ndefine('APP_SCHEDULER_PORT', 4446);\n");
		idata.setVariable("installMode", "update");
		new ConfigureCustomIncPhp().run(null, new String[0]);
		// 4445 is the value the first run wrote; the template's 4446 is not taken in update mode.
		assertEquals("<?php\ndefine('APP_SCHEDULER_PORT', 4445);\n", Files.readString(file.toPath()));

		// the main works on the install path, without installMode, and keeps the template
		Files.writeString(template.toPath(), "<?php\ndefine('APP_SCHEDULER_PORT', 4446);\n");
		ConfigureCustomIncPhp.main(new String[] { tmp.getRoot().getPath() });
		// Here the template's 4446 replaces the stored 4445.
		assertEquals("<?php\ndefine('APP_SCHEDULER_PORT', 4446);\n", Files.readString(file.toPath()));
		assertTrue(template.exists());
	}
}
