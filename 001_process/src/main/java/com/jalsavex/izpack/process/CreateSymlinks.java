/*
 * Creates symbolic links during installation. It links the path pairs given as arguments, links
 * the install and data directories to each other when they differ, and adds links under
 * operations_gui when Jetty is selected. On Linux outside update mode it also adds a
 * libsosperlscript.so link matched to the installed Perl version. Every link goes through
 * createSymlink, and a failed link is logged while the rest are still attempted.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.IoHelper;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class CreateSymlinks extends ProcessHelper{
	
	/**
	 * Sorts library files by the padded version from getComparableVersion, so the lowest x.y.z
	 * comes first; names without such a version sort as 0.0.0.
	 */
	Comparator<File> VersionComparator = new Comparator<File>(){
		@Override
		public int compare(File f1, File f2) {
			String v1 = getComparableVersion(f1);
			String v2 = getComparableVersion(f2);
			return v1.compareTo(v2);
		}
	};
	
	@Override
	public boolean run( AbstractUIProcessHandler handler, String[] args ) throws Exception {
		idata = AutomatedInstallData.getInstance();
		this.handler = handler;
		ok = true;
		
		File symlink = null;
		File target = null;
		File installDir = new File(idata.getInstallPath());
		File appDataDir = new File(idata.getVariable("APPDATA_PATH"));
		File libPath = new File(installDir, "lib");
        File jocPath = new File(installDir, "operations_gui");
        String withJetty = idata.getVariable("withJetty"); 
		boolean flgWithJetty = false;
        if (withJetty != null && withJetty.equals("true")) {
            flgWithJetty = true;
        }	
 
		HashMap<File, File> paths = new HashMap<File, File>();

		// Arguments are read as link, target pairs, and a path not starting with a slash is
		// resolved against lib. A trailing unpaired argument is ignored, and a pair is kept only
		// if its target exists. A repeated link keeps its last pair, and links are created in map
		// order, not argument order.
		int argsLength = args.length;
		for(int i=0;i<argsLength;i+=2){
			if(i+1<argsLength){
				if(args[i].startsWith("/")){
					symlink = new File(args[i]);
				}else{
					symlink = new File(libPath,args[i]);
				}
				
				if(args[i+1].startsWith("/")){
					target = new File(args[i+1]);
				}else{
					target = new File(libPath,args[i+1]);
				}
				
				if(target.exists()) paths.put(symlink, target);
			}
		}
		
		boolean flgSetupHasTwoPaths = setupHasTwoPaths(installDir, appDataDir); 
		
		boolean updateMode = false;
		if (idata.getVariable("installMode") != null)
		{
			updateMode = idata.getVariable("installMode").equals("update");
		}
	
		if(paths.size()>0 || flgSetupHasTwoPaths || flgWithJetty){
			
			log("");

			log(60,"+"+repeat('-',120));
			log("|   Create some symlinks");
			log(60,"+"+repeat('-',120));
			
			if(flgSetupHasTwoPaths){
				// ./scheduler_home should be linked to the installation directory
				try {
					createSymlink(new File(appDataDir,"scheduler_home"),installDir);
					log("... done");
				} catch (Exception e) {
					log(e.getMessage());
				}
				
				// ./scheduler_data should be linked to the data directory
				try {
					createSymlink(new File(installDir,"scheduler_data"),appDataDir);
					log("... done");
				} catch (Exception e) {
					log(e.getMessage());
				}
			}
			
			if(flgWithJetty){
				log("... create symlinks for jetty");
				File subFolderJOC = new File(jocPath,"scheduler_home");
				// mkdir creates only the last level, so if operations_gui is missing the folder
				// stays absent and the check below logs that instead.
				if(!subFolderJOC.exists()){
					subFolderJOC.mkdir();
				}
				
				if(subFolderJOC.exists()){
					// jetty: ./scheduler_home/doc should be linked to install-path/doc
					try {
						createSymlink(new File(subFolderJOC,"doc"),new File(installDir,"doc"));
						log("... done");
					} catch (Exception e) {
						log(e.getMessage());
					}					
				}
				else{
					log(subFolderJOC.getAbsolutePath() + " does not exist");
				}
	
				subFolderJOC = new File(jocPath,"scheduler_data");
				if(!subFolderJOC.exists()){
					subFolderJOC.mkdir();
				}
				
				if(subFolderJOC.exists()){
					// jetty: ./scheduler_data/jobs should be linked to appdata-path/jobs
					try {
						createSymlink(new File(subFolderJOC,"jobs"),new File(appDataDir,"jobs"));
						log("... done");
					} catch (Exception e) {
						log(e.getMessage());
					}
					// jetty: ./scheduler_data/config should be linked to appdata-path/config
					try {
						createSymlink(new File(subFolderJOC,"config"),new File(appDataDir,"config"));
						log("... done");
					} catch (Exception e) {
						log(e.getMessage());
					}
				}
				else{
					log(subFolderJOC.getAbsolutePath() + " does not exist");
				}			
			}
			
			for(File key : paths.keySet()){
				try {
					createSymlink(key,paths.get(key));
					log("... done");
				} catch (Exception e) {
					log("... error occurred:");
					log("... please create the symlink manually.");
					log(e);
				}
			}
			
			if(OsVersion.IS_LINUX && !updateMode){
				String perlVersion = "";
				try {
					// The Perl one-liner prints its version as dotted numbers such as 5.18.2. A
					// nonzero exit leaves perlVersion empty, and exceptions other than
					// RuntimeException are dropped silently.
					ProcessResult pr = exec(new String[] {"sh","-c","perl -e '{printf \"%vd\",$^V}'"});
					if(pr.exitValue==0) perlVersion = pr.stdout.trim();
				} catch(RuntimeException re){
					log(re);
				} catch(Exception e){}
				
				if(perlVersion.length()==0){
					log("... the version of a perl installation couldn't find out.");
				} else{
					log(String.format("... the perl version is %1$s",perlVersion));
				}
				
				// find the link to the libsosperlscript library for that special version
				if(perlVersion.length()>0){
					perlVersion = getComparableVersion(perlVersion);
					Vector<File> libsosperlscripts = SOSFile.getFilelist(libPath.getAbsolutePath(), "^libsosperlscript(\\.\\d+){3}\\.so$", Pattern.CASE_INSENSITIVE);
					if(libsosperlscripts.size()>0){
						// After the ascending sort, the loop keeps the last library not newer than
						// Perl, or the lowest library if all are newer. Example: libraries 5.10.0,
						// 5.18.0 and 5.22.0 with Perl 5.20.1 give 5.18.0; with Perl 5.8.0 the
						// first, 5.10.0, stays selected.
						Collections.sort(libsosperlscripts, VersionComparator);
						File curScript = libsosperlscripts.firstElement();
						int compare = 0;
						for(File libsosperlscript : libsosperlscripts){
							compare = getComparableVersion(libsosperlscript).compareTo(perlVersion);
							if(compare>0) break;
							else curScript = libsosperlscript;
						}
						
						try {
							createSymlink(new File(libPath,"libsosperlscript.so"),curScript);
							log("... done");
						} catch (Exception e) {
							log("... error occurred:");
							log("... please create the symlink manually.");
							log(e);
						}
					}
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * Throws when the target is missing, and returns true at once if the link path already
	 * resolves to the target. On Unix, ln -f replaces any existing entry, and the link is relative
	 * (just the target's name) when link and target share a parent. On Windows Vista or later,
	 * mklink /D gets canonical paths and runs only if the link path is free.
	 */
	private boolean createSymlink(File symlink, File target) throws IOException, InterruptedException, RuntimeException{
		log("... trying to create symlink %n%1$s -> %2$s",symlink.getAbsolutePath(),target.getAbsolutePath());
		if(!target.exists()) throw new IOException(String.format("The symlink target %1$s doesn't exist.",target.getAbsolutePath()));
		if(symlink.getCanonicalPath().equals(target.getCanonicalPath())) return true;
		ProcessResult pr = null;
		
		String targetPath = target.getName();
		if(!symlink.getParent().equals(target.getParent())) targetPath = target.getAbsolutePath();
		
		if(OsVersion.IS_WINDOWS){
			if(OsVersion.IS_WINDOWS_AT_LEAST_VISTA){
				if(!symlink.exists()){
					pr = exec(new String[] {IoHelper.getenv("ComSpec"),"/C","mklink","/D", symlink.getCanonicalPath(), target.getCanonicalPath()});
				} else {
					log("%1$s already exists",symlink.getAbsolutePath());
				}
			}
			else{
				log("Your Windows version doesn't support symlinks via 'mklink'");
			}
		}
		
		if(!OsVersion.IS_WINDOWS){
			pr = exec(new String[] {"ln","-f","-s",targetPath,symlink.getAbsolutePath()});
		}
		
		// A nonzero exit or any stderr output counts as failure and is thrown with the stderr
		// text. When no command ran, the method returns true.
		if(pr != null && (pr.exitValue!=0 || pr.stderr.length()>0)) throw new IOException(pr.stderr); else return true;
	}
	
	/**
	 * True only when both are existing directories whose canonical paths differ; any exception
	 * gives false.
	 */
	private boolean setupHasTwoPaths(File installDir, File appDataDir){
		try{
			if(!installDir.isDirectory() || !appDataDir.isDirectory()) return false;
			String schedulerHome = installDir.getCanonicalPath();
			String schedulerData = appDataDir.getCanonicalPath();
			if(schedulerHome.equals(schedulerData)) return false; else return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Takes the x.y.z just before .so, so libsosperlscript.5.18.2.so gives 100510181002.
	 */
	private String getComparableVersion(File f) {
		// Each version part is offset by 1000 so that a string comparison orders versions numerically
		if(f.getName().matches(".*\\.\\d+\\.\\d+\\.\\d+\\.so")){
			return  getComparableVersion(f.getName().replaceFirst(".*\\.(\\d+\\.\\d+\\.\\d+)\\.so$", "$1"));
		}
		else{
			return "100010001000";
		}
	}
	
	/**
	 * Input not of the form x.y.z counts as 0.0.0. Example: 5.18.2 becomes 1005, 1018 and 1002,
	 * joined to 100510181002. The width stays fixed while each part is below 9000.
	 */
	private String getComparableVersion(String version){
		String versions[];
		int v1 = 0;
		int v2 = 0;
		int v3 = 0;
		if(version.matches("\\d+\\.\\d+\\.\\d+")){
			versions = version.split("\\.");
			v1 = Integer.parseInt(versions[0]);
			v2 = Integer.parseInt(versions[1]);
			v3 = Integer.parseInt(versions[2]);
		}
		return  ""
				+ (1000+v1)
				+ (1000+v2)
				+ (1000+v3);
	}
}
