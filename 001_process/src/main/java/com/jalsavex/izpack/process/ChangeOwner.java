/*
 * Hands ownership of the application data and installation directories to the configured user when
 * the installer runs under a different, non-root account. It reads paths and flags from the shared
 * AutomatedInstallData instance and looks up the user's primary group with `id`. It then issues a
 * chain of `chown` calls through exec. Each chown step runs only while the previous command's exit
 * value is zero, so the first failure skips the rest and ends in the error log. Web customization
 * files are made writable for all beforehand, whatever the user.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;

public class ChangeOwner extends ProcessHelper {

	@Override
	public boolean run(AbstractUIProcessHandler handler, String[] args) throws Exception {
		idata = AutomatedInstallData.getInstance();
		this.handler = handler;
		ok = true;

		final String home = idata.getVariable("USER_HOME");
		String user = idata.getVariable("USER_NAME");
		// The JVM account running the installer; it is compared with USER_NAME below to decide
		// whether any chown is needed.
		final String system_user = System.getProperty("user.name");
		final String appDataPath = idata.getVariable("APPDATA_PATH");
		final String installPath = idata.getInstallPath();

		File appDataPathParent = new File(appDataPath).getParentFile();
		File installPathParent = new File(installPath).getParentFile();

		final File webPath = new File(idata.getInstallPath(), "web");
		final File webCustomPath = new File(webPath, "custom");
		final File webCustomFile = new File(webCustomPath, "custom.inc.php");
		final File configDir = new File(appDataPath, "config");
		final File logDir = new File(appDataPath, "logs");
		final File mailDir = new File(appDataPath, "mail");
		final File jobsDir = new File(appDataPath, "jobs");
		final Object noUserPathPanelObj = idata.getAttribute("NoUserPathPanelVariable");
		boolean noUserPathPanelVar = false;
		File[] appDataSubDirs = { configDir, logDir, mailDir, jobsDir };
		String firstExistParentOfInstallPath = (String) idata
				.getAttribute("firstExistParentOfInstallPath");
		String firstExistParentOfAppDataPath = (String) idata
				.getAttribute("firstExistParentOfAppDataPath");
		// A non-Boolean attribute value makes the cast fail; the exception is swallowed and the
		// flag stays false.
		if (noUserPathPanelObj != null) {
			try {
				noUserPathPanelVar = (Boolean) noUserPathPanelObj;
			} catch (Exception e) {
			}
		}

		// make directory web, its custom directory and custom.inc.php writable for all
		if (webPath.exists() && webPath.setWritable(true, false) && webCustomPath.exists() && webCustomPath.setWritable(true, false) && webCustomFile.exists()) {
			webCustomFile.setWritable(true, false);
		}

		// run only if the user who is running the installer is NOT equal the configured user and not root
		if (!user.equals("root") && !system_user.equals(user)) {

			log("");

			log(60, "+" + repeat('-', 120));
			log("|   Change owner in %1$s to %2$s", appDataPath, user);
			log(60, "+" + repeat('-', 120));

			try {
				ProcessResult pr = new ProcessResult();
				try {
					pr = exec(new String[] { "id", user });
					if (pr.exitValue == 0 && pr.stdout.trim().length() > 0) {
						// Extracts the group name from the id output, e.g. "uid=1001(svc)
						// gid=100(users) groups=100(users)" yields "users", so chown later
						// receives "svc:users".
						final String group = pr.stdout.trim().replaceFirst("^.*gid=[0-9]+\\(([^)]+)\\).*$", "$1");
						log("... the user group of \"%1$s\" is \"%2$s\".", user, group);
						user += ":" + group;
					} else {
						throw new Exception(pr.stderr);
					}
				} catch (Exception e) {
					// Without a group the chown calls still run, with the bare user name.
					log("... the user group of \"%1$s\" couldn't find out.", user);
					log(e);
				}

				int exitValue = 0;
				if (noUserPathPanelVar == false){
					for (File subDir : appDataSubDirs) {
						// Once one chown returns a nonzero exit value, the remaining
						// subdirectories are skipped.
						if (subDir.exists() && exitValue == 0) {
							pr = exec(120, new String[] { "chown", "-R", "-f", user, subDir.getAbsolutePath() });
							exitValue = pr.exitValue;
						}
					}
				}
				else { // only make the log directory writable for all
					if(logDir.exists()){
						logDir.setWritable(true, false);
					}
				}
				// This is a string prefix test: only paths below USER_HOME get their own directory
				// and its parents reassigned.
				if (appDataPath.startsWith(home)) {
					if (pr.exitValue == 0) {
						pr = exec(new String[] { "chown", "-f", user, appDataPath });
					}
					if (firstExistParentOfAppDataPath == null) {
						firstExistParentOfAppDataPath = home;
					}
					// Walks upward from the parent and changes the owner of each directory until
					// it reaches the first pre-existing ancestor; e.g. appdata /h/u/a/b/data with
					// ancestor /h/u/a changes /h/u/a/b and stops at /h/u/a.
					while (pr.exitValue == 0 && !appDataPathParent.getAbsolutePath().equals(firstExistParentOfAppDataPath) && appDataPathParent.getAbsolutePath().startsWith(firstExistParentOfAppDataPath)) {
						pr = exec(new String[] { "chown", "-f", user, appDataPathParent.getAbsolutePath() });
						appDataPathParent = appDataPathParent.getParentFile();
					}
				}

				if (installPath.startsWith(home)) {
					if (pr.exitValue == 0) {
						pr = exec(120, new String[] { "chown", "-R", "-f", user, installPath });
					}
					if (firstExistParentOfInstallPath == null) {
						firstExistParentOfInstallPath = home;
					}
					while (pr.exitValue == 0 && !installPathParent.getAbsolutePath().equals(firstExistParentOfInstallPath) && installPathParent.getAbsolutePath().startsWith(firstExistParentOfInstallPath)) {
						pr = exec(new String[] { "chown", "-f", user, installPathParent.getAbsolutePath() });
						installPathParent = installPathParent.getParentFile();
					}
				}

				// pr holds the last command run, so its exit value decides between the success
				// message and the logged error.
				if (pr.exitValue == 0) {
					log("... done");
				} else {
					throw new Exception(pr.stderr);
				}
			} catch (Exception e) {
				log("... error occurred:");
				log(e);
			}
		}

		// Failures inside the chown block are logged, not rethrown, so they do not make run throw.
		return ok;
	}

}
