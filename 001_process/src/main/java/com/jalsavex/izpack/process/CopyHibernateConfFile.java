/*
 * Copies the file named by the hibernateConfFile install variable into the config folder under
 * APPDATA_PATH, keeping its file name. An unset or empty variable skips the step, and an existing
 * target file is left untouched. Any failed check throws into the catch, which logs it so that run
 * still returns ok.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;

public class CopyHibernateConfFile extends ProcessHelper {

	@SuppressWarnings("null")
	@Override
	public boolean run(AbstractUIProcessHandler handler, String[] args) throws Exception {
		idata = AutomatedInstallData.getInstance();
		this.handler = handler;
		ok = true;
		String target = "config";
		
		try {
			String hibernateCfg = idata.getVariable("hibernateConfFile");
			if (hibernateCfg != null && hibernateCfg.length()>0) {
				File targetDir = new File (idata.getVariable("APPDATA_PATH") , target);
				File sourceFile = new File(hibernateCfg);
				File targetFile = new File(targetDir, sourceFile.getName());
				
				log("");

				log(60, "+" + repeat('-', 120));
				log("|   Copy database configuration file %1$s to ./%2$s", sourceFile.getAbsolutePath().replace('\\', '/'), target);
				log(60, "+" + repeat('-', 120));
				

				
				if(!targetFile.exists()){
					// These checks run only when a copy is needed, and each names the offending
					// path in its message.
					if(!sourceFile.exists()){
						throw new Exception(String.format("%1$s doesn't exist", sourceFile.getAbsolutePath()));
					}
					if(sourceFile.isDirectory()){
						throw new Exception(String.format("%1$s is not a file", sourceFile.getAbsolutePath()));
					}
					if(!targetDir.canWrite()){
						throw new Exception(String.format("%1$s isn't writable", targetDir.getAbsolutePath()));
					}
					SOSFile.copyFile(sourceFile, targetFile);
					log("...done");
				}else{
					log("... %1$s already exists.", targetFile.getAbsolutePath());
				}			
			}
		} catch (Exception e) {
			log("... error occurred:");
			log(e);
		}

		return ok;
	}

}
