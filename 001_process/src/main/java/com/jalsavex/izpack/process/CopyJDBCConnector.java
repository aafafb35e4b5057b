/*
 * Copies the JDBC driver file named by the connector install variable into the lib folder of the
 * install path, keeping its file name. An unset or empty variable skips the step, and an existing
 * driver of that name is not replaced. Failures are logged rather than rethrown, so run still
 * returns ok.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;

public class CopyJDBCConnector extends ProcessHelper {

	@SuppressWarnings("null")
	@Override
	public boolean run(AbstractUIProcessHandler handler, String[] args) throws Exception {
		idata = AutomatedInstallData.getInstance();
		this.handler = handler;
		ok = true;
		String libDirName = "lib";
		
		try {
			String jdbcDriver = idata.getVariable("connector");
			if(jdbcDriver != null && jdbcDriver.length()>0) {
				File libDir = new File (idata.getInstallPath(),libDirName);
				File driverFile = new File(jdbcDriver);
				File targetFile = new File(libDir, driverFile.getName());
				
				log("");

				log(60, "+" + repeat('-', 120));
				log("|   Copy JDBC driver %1$s to ./lib", driverFile.getAbsolutePath().replace('\\', '/'));
				log(60, "+" + repeat('-', 120));
				
				if(!targetFile.exists()){
					if(!driverFile.exists()){
						throw new Exception(String.format("%1$s doesn't exist", driverFile.getAbsolutePath()));
					}
					if(driverFile.isDirectory()){
						throw new Exception(String.format("%1$s is not a file", driverFile.getAbsolutePath()));
					}
					if(!libDir.canWrite()){
						throw new Exception(String.format("%1$s isn't writable", libDir.getAbsolutePath()));
					}
					SOSFile.copyFile(driverFile, targetFile);
					log("...done");
				}else{
					log("... %1$s already exists.", targetFile.getAbsolutePath());
				}			
			}
		} catch (Exception e) {
			// Every failure here is recorded under dbConnectionError with the
			// ClassNotFoundException prefix, whatever the actual exception type.
			idata.setVariable("dbConnectionError", "ClassNotFoundException: " + e.getMessage());
			log("... error occurred:");
			log(e);
		}

		return ok;
	}

}
