/*
 * Installs, reconfigures and starts the JobScheduler Windows service with sc.exe, net.exe and the
 * installation's start script. run resolves sc.exe, derives the service name and start script from
 * installer variables, and picks an action from args[0]. getServiceConfig queries the service with
 * sc qc. A missing service is installed; an existing one has its binary path compared with the one
 * the start script reports and is reconfigured if they differ. startService then starts it, or
 * restartService restarts it if it is already running.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.IoHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallWindowsService extends ProcessHelper {
    
    /**
     * ALL and INSTALL take the same install and reconfigure path and differ only in startService,
     * which returns early for INSTALL.
     */
    private enum InstallAction {
        ALL,
        START,
        INSTALL
    }
    
    private String scExe = null;
    private String serviceName = null;
    private String startScript = null;
    private InstallAction action = InstallAction.ALL;
    
    @Override
    public boolean run( AbstractUIProcessHandler pHandler, String[] args ) throws Exception {
        this.idata = AutomatedInstallData.getInstance();
        this.handler = pHandler;
        this.ok = true;
        // sc.exe is taken from SystemRoot\System32, else from install\sc.exe, else by bare name;
        // the install copy is deleted in the finally block whenever it is writable.
        final File scExeTmp = new File( this.idata.getInstallPath() + "\\install\\sc.exe");
        File scExeFile = new File( IoHelper.getenv( "SystemRoot" ) + "\\System32\\sc.exe" );
        this.scExe = scExeFile.getAbsolutePath();
        
        if ( !scExeFile.exists() ) {
            this.scExe = scExeTmp.getAbsolutePath();
            if ( !scExeTmp.exists() )
                this.scExe = "sc.exe";
        }
        // Only "start" or "install", in any case, change the default ALL; any other argument keeps
        // ALL.
        if ( args.length > 0 ) {
            if ( args[0].equalsIgnoreCase( "start" ) )
                this.action = InstallAction.START;
            if ( args[0].equalsIgnoreCase( "install" ) )
                this.action = InstallAction.INSTALL;
        }
        String startScriptBaseName = "jobscheduler";
        // Agent mode uses jobscheduler_agent.cmd instead of jobscheduler.cmd.
        if ( this.idata.getVariable( "installMode" ) != null && this.idata.getVariable( "installMode" ).equals( "agent" ) )
            startScriptBaseName += "_agent";
        this.startScript = this.idata.getInstallPath() + "\\bin\\" + startScriptBaseName + ".cmd";
        // For schedulerId "abc" the name is "sos_scheduler_abc", or "sos_scheduler_abc_backup"
        // when clusterOptions contain "-backup".
        this.serviceName = "sos_scheduler_" + this.idata.getVariable( "schedulerId" );
        String clusterOptions = this.idata.getVariable( "clusterOptions" );
        if ( clusterOptions != null && clusterOptions.indexOf( "-backup" ) > -1 )
            this.serviceName += "_backup";
        
        this.log( "" );
        this.log(60, "+" + repeat( '-', 120 ) );
        switch( this.action ) {
            case ALL:
                this.log( "|   Install and start the Job Scheduler Windows service \"%1$s\"", this.serviceName );
                break;
            case START:
                this.log( "|   Start the Job Scheduler Windows service \"%1$s\"", this.serviceName );
                break;
            case INSTALL:
                this.log( "|   Install the Job Scheduler Windows service \"%1$s\"", this.serviceName );
                break;
        }
        this.log(60, "+" + repeat( '-', 120 ) );
        try {
            switch( this.action ) {
                case ALL:
                    if ( this.getServiceConfig( 0 ) )
                        this.log( "... done" );
                    break;
                case START:
                    if ( this.startService() )
                        this.log( "... done" );
                    break;
                case INSTALL:
                    if ( this.getServiceConfig( 0 ) )
                        this.log( "... done" );
                    break;
            }
        } catch ( Exception e ) {
            this.log( "... the windows service installation is incomplete." );
            this.log( e );
        } finally {
            try {
                if ( scExeTmp.canWrite() ) scExeTmp.delete();
            } catch ( Exception e ) { }
        }
        return this.ok;
    }
    
    /**
     * Queries the service with "sc qc"; a bufferSize of 0 passes an empty argument. A number after
     * "[SC]" in the output replaces a zero exit value, so a line such as "[SC] ... 1060:" is
     * handled as 1060.
     */
    private boolean getServiceConfig( int bufferSize ) throws InterruptedException, IOException, RuntimeException {
        String sBufferSize = bufferSize == 0 ? "" : bufferSize + "";
        ProcessResult pr = this.exec( new String[] { this.scExe, "qc", this.serviceName, sBufferSize } );
        // Strips leading whitespace after each line break, so the indented key/value lines start
        // at column zero.
        pr.stdout = pr.stdout.replaceAll( "(?<=\\r*\\n)\\s*", "" ).trim();
        Matcher m = Pattern.compile( "\\[SC\\][^\\r\\n\\d]+(\\d+)[^\\r\\n\\d]?", Pattern.CASE_INSENSITIVE ).matcher( pr.stdout );
        if ( pr.exitValue == 0 && m.find() ) pr.exitValue = Integer.parseInt( m.group( 1 ) );
        switch( pr.exitValue ) {
            case 0:
                // Takes the rest of the BINARY_PATH_NAME line as the current command line.
                String binPath = Pattern.compile( ".*\\s+BINARY_PATH_NAME\\s*:\\s*([^\\r\\n]+).*", Pattern.DOTALL + Pattern.CASE_INSENSITIVE ).matcher( pr.stdout ).replaceFirst( "$1" );
                this.log( "... service %1$s already exists which invokes %n%2$s", this.serviceName, binPath );
                LinkedHashMap<String,String> curBinPathOptions = this.parseBinPath( binPath );
                // writeBinPath removes "-exe" from curBinPathOptions, so the merged map below
                // takes the executable from the start script's output.
                binPath = this.writeBinPath( curBinPathOptions );
                pr = this.exec( new String[] { this.startScript, "get_service_bin_path" } );
                // The new bin path keeps the current options, less the cluster switches.
                LinkedHashMap<String,String> newBinPathOptions = this.updateBinPath( curBinPathOptions, this.parseBinPath( pr.stdout ) );
                String newBinPath = this.writeBinPath( newBinPathOptions );
                // Both strings were rebuilt by writeBinPath, so they are compared in the same
                // form.
                if ( !binPath.equals( newBinPath ) ) {
                    this.log( "... trying to change the service configuration to invoke %n%1$s", newBinPath );
                    // The whole command is quoted for sc with inner quotes escaped: "C:\x.exe" -a
                    // becomes "\"C:\x.exe\" -a".
                    newBinPath = "\"" + newBinPath.trim().replaceAll( "\"", "\\\\\"" ) + "\"";
                    if ( this.changeServiceConfig( "binPath=", newBinPath ) ) {
                        return this.startService();
                    } else {
                        return false;
                    }
                } else {
                    this.log( "... the service configuration is correct" );
                    return this.startService();
                }
            case 122:
                // the buffer was too small; retry with the size reported by sc
                if ( bufferSize == 8192 )
                    throw new RuntimeException( String.format( "Configuration of the windows service %1$s couldn't be determined: %n%2$s", this.serviceName, pr.stdout ) );
                // m.find(1) restarts the search at index 1 of the output. Starting from 0, a
                // reported size of 1200 retries with 1200. A reported size not above the current
                // one jumps to 8192, and another 122 at 8192 throws, which ends the recursion.
                int newBuffer = bufferSize;
                if ( m.find( 1 ) )
                    newBuffer = Integer.parseInt( m.group( 1 ) );
                if ( newBuffer <= bufferSize )
                    newBuffer = 8192;
                return this.getServiceConfig( newBuffer );
            case 1060:
                // the service doesn't exist yet
                return this.installService();
            default:
                throw new RuntimeException( String.format( "Configuration of the windows service %1$s couldn't be determined: %n%2$s", this.serviceName, pr.stdout ) );
        }
    }
    
    /**
     * Runs "sc config <service> <options...>", so ("start=", "auto") becomes sc config <service>
     * start= auto. A nonzero exit or a positive code after "[SC]" throws with sc's output;
     * otherwise it returns true.
     */
    private boolean changeServiceConfig( String... options ) throws InterruptedException, IOException, RuntimeException {
        String[] params = new String[ options.length + 3 ];
        params[0] = this.scExe;
        params[1] = "config";
        params[2] = this.serviceName;
        for ( int i = 0; i < options.length; i++ ) {
            params[i + 3] = options[i];
        }
        ProcessResult pr = this.exec( params );
        pr.stdout = pr.stdout.replaceAll( "(?<=\\r*\\n)\\s*", "" ).trim();
        Matcher m = Pattern.compile( "\\[SC\\][^\\r\\n\\d]+(\\d+)[^\\r\\n\\d]?", Pattern.CASE_INSENSITIVE ).matcher( pr.stdout );
        if ( pr.exitValue == 0 && m.find() ) pr.exitValue = Integer.parseInt( m.group( 1 ) );
        if ( pr.exitValue > 0 ) throw new RuntimeException( pr.stdout );
        return true;
    }

    private boolean startService() throws InterruptedException, IOException, RuntimeException {
        if ( this.action == InstallAction.INSTALL )
            return true;
        // dbConnectionError is set by InstallDbTables when its SQL work failed, and a non-empty
        // value stops the start.
        String prevError = this.idata.getVariable( "dbConnectionError" );
        if ( prevError != null && prevError.length() > 0 ) {
            this.log( "... the service %1$s won't be (re)started due to a previuos database connection error.", this.serviceName );
            return false;
        }
        ProcessResult pr = this.exec( new String[] { IoHelper.getenv( "SystemRoot" ) + "\\System32\\net.exe", "start", this.serviceName } );
        if ( pr.exitValue == 0 ) {
            this.log( pr.stdout.replaceAll( "(?<=\\r*\\n)\\s*", "" ).trim() );
            return true;
        } else if ( pr.stderr.toUpperCase().indexOf( "HELPMSG" ) > -1 && pr.stderr.indexOf( "2182" ) > -1 ) {
            // the service is already running
            return this.restartService();
        } else {
            this.log( "... the service %1$s couldn't be started", this.serviceName );
            this.log( "... for more information look at %1$s", this.idata.getVariable( "APPDATA_PATH" ) + "\\logs\\scheduler.log" );
            return false;
        }
    }

    /**
     * Sends a modify_spooler XML command through the start script's command mode; success is
     * judged only by "<ok/>" in its stdout.
     */
    private boolean restartService() throws InterruptedException, IOException, RuntimeException {
        ProcessResult pr = this.exec( new String[] { this.startScript, "command", "\"<modify_spooler cmd='terminate_and_restart'/>\"" } );
        if ( pr.stdout.indexOf( "<ok/>" ) > -1 ) {
            this.log( "... the service %1$s is restarted", this.serviceName );
            return true;
        } else {
            this.log( "... restarting service %1$s failed: %n%2$s", this.serviceName, pr.stdout );
            return false;
        }
    }
    
    /**
     * Installs through the start script. Stderr containing MSWIN-00000431 is accepted, and any
     * other stderr throws. The method returns the outcome of setting the start type to auto, not
     * the start result.
     */
    private boolean installService() throws InterruptedException, IOException, RuntimeException {
        ProcessResult pr = this.exec( new String[] { this.startScript, "install" } );
        if ( pr.stdout.trim().length() > 0 ) this.log( pr.stdout );
        if ( pr.stderr.length() > 0 && pr.stderr.indexOf( "MSWIN-00000431" ) == -1 )
            throw new RuntimeException( pr.stderr );
        this.startService();
        return this.changeServiceConfig( "start=", "auto" );
    }
    
    /**
     * Prefixing "-exe=" makes the leading executable an option named -exe, which writeBinPath
     * later puts back quoted at the front.
     */
    private LinkedHashMap<String,String> parseBinPath( String binPathText ) throws IOException {
        return this.parseOptions( "-exe=" + binPathText.trim() );
    }
    
    /**
     * Options given by the start script win, cluster switches from the current service are
     * dropped, and -backup-precedence survives only if the new options have -backup. Both maps are
     * changed. The returned map is newBinPath, with its own keys first, followed by the remaining
     * current options in their order.
     */
    private LinkedHashMap<String, String> updateBinPath( LinkedHashMap<String,String> curBinPath, LinkedHashMap<String,String> newBinPath ) {
    	for (String key : newBinPath.keySet()) {
			if ( curBinPath.containsKey( key ) )
				curBinPath.remove( key );
		}
    	for ( String key : Arrays.asList( "-exclusive", "-backup", "-distributed-orders" ) ) {
    		if ( curBinPath.containsKey( key ) )
    			curBinPath.remove( key );
    	}
    	if ( curBinPath.containsKey( "-backup-precedence" ) && !newBinPath.containsKey( "-backup" ) )
    		curBinPath.remove( "-backup-precedence" );
    	newBinPath.putAll( curBinPath );
    	return newBinPath;
    }
    
    /**
     * Removes -exe from the map it is given, so callers cannot rely on that key afterwards.
     */
    private String writeBinPath( LinkedHashMap<String,String> binPath ) {
        String exePrefix = "\"" + binPath.get( "-exe" ) +"\" ";
        binPath.remove( "-exe" );
        return exePrefix + this.writeOptions( binPath );
    }

}
