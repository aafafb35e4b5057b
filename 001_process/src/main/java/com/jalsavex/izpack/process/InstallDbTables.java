/*
 * Creates or updates the database tables of the installation by running SQL scripts in a separate
 * Java process. run picks the mode from the installMode variable or the first argument and, unless
 * an earlier database connection error is recorded, hands it to execSqls. execSqls reads the DBMS
 * from the settings ini, builds the classpath and fills the shared sqlCommand array. execSql
 * reuses that array for each script, setting only the file-name slot. parseStdout checks each
 * script's output, and in install mode importSettings runs an XML import with a clone of the same
 * command.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.util.AbstractUIProcessHandler;
import com.izforge.izpack.util.OsVersion;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ini4j.Wini;

public class InstallDbTables extends ProcessHelper {
    
    /**
     * Command line shared by execSqls, execSql and importSettings: java executable, -classpath,
     * the classpath, the main class, settings file, script directory, script file name and a
     * trailing flag. execSqls must fill it before any execSql call, and slot 6 is overwritten for
     * each script.
     */
    private final String[] sqlCommand = new String[8];
  
    @Override
    public boolean run( AbstractUIProcessHandler pHandler, String[] args ) throws Exception {
        this.idata = AutomatedInstallData.getInstance();
        this.handler = pHandler;
        this.ok = true;
        String param = null;
        String installMode = this.idata.getVariable( "installMode" );
        String dbError = this.idata.getVariable( "dbConnectionError" );
        
        // An args[0] takes precedence over installMode; with neither set, param stays null,
        // nothing is done and run returns true.
        if ( installMode != null ) param = "install";
        if ( args.length > 0 ) param = args[0];
        if ( param != null ) {
            this.log( "" );
            this.log(60, "+" + repeat( '-', 120 ) );
            // Any param other than "install", such as "update" or a script name, gets the update
            // heading.
            if ( param.equals( "install" ) ) {
                this.log( "|   Initial database" );
            } else {
                this.log( "|   Update database" );
            }
            this.log(60, "+" + repeat( '-', 120 ) );
            // An error recorded by an earlier step blocks all SQL work; it is copied to
            // installError and the user is pointed to the script under the install path for
            // running it later.
            if ( dbError != null && dbError.length() > 0 ) {
                String installDbScript = OsVersion.IS_WINDOWS ? "\\install\\scheduler_install_tables.cmd" : "/install/scheduler_install_tables.sh";
                this.log( "... no database transaction proceeds because of the previous database connection error:" );
                this.log( dbError );
                this.log( "... you can call the script %1$s for later database processing." , this.idata.getInstallPath() + installDbScript );
                this.idata.setVariable( "installError", dbError );
            } else {
                // execSqls records its own failures in dbConnectionError, which
                // InstallWindowsService.startService reads before starting the service.
                this.execSqls( param );
            }
        }
        return this.ok;
    }
    
    private boolean execSqls( String param ) {
        // The settings ini is expected at APPDATA_PATH/config/sos_settings.ini and the scripts
        // under <install path>/db/<dbms>.
        File configDir = new File( this.idata.getVariable( "APPDATA_PATH" ), "config" );
        File settingsFile = new File( configDir, "sos_settings.ini" );
        File dbDir = new File( this.idata.getInstallPath() + File.separator + "db" );
        String cmd;

        try {
            if ( !settingsFile.canRead() ) throw new IOException( String.format( "... the database connection settings file '%1$s' doesn't exist", settingsFile.getAbsolutePath() ) );
            Wini ini = new Wini();
            ini.load( settingsFile );
            String dbClass = ini.get( "configuration", "class" );
            String dbms = null;
            // The DBMS name is the middle of the connection class name: "SOSMySQLConnection" gives
            // "MySQL", which is logged as is and then lowercased to select db/mysql. A missing or
            // differently shaped class leaves dbms null and fails.
            if ( dbClass != null && dbClass.matches( "SOS.+Connection" ) ) {
                dbms = dbClass.replaceFirst( "^SOS(.+)Connection$", "$1" );
            }
            if ( dbms == null ) throw new IOException( "... the database management system couldn't be found" );
            this.log( "... the database management system is %1$s", dbms );
            dbms = dbms.toLowerCase();
            File dbSubDir = new File( dbDir, dbms );
            if ( !dbSubDir.canRead() ) throw new IOException( String.format( "... the directory %1$s doesn't exist", dbSubDir.getAbsolutePath() ) );
            String cp = this.setClassPath( dbms );
            // setClassPath returns an empty string when no jar was found in lib and the DBMS is
            // not pgsql.
            if ( cp.length() == 0 )
                throw new IOException( "... the java classpath is incomplete." );
            cmd = this.idata.getVariable( "JAVA_HOME" ) + File.separator + "bin" + File.separator + "java";
            if ( OsVersion.IS_WINDOWS ) cmd += ".exe";
            this.sqlCommand[0] = cmd;
            this.sqlCommand[1] = "-classpath";
            this.sqlCommand[2] = cp;
            this.sqlCommand[3] = "sos.connection.SOSConnectionFileProcessor";
            this.sqlCommand[4] = settingsFile.getAbsolutePath();
            this.sqlCommand[5] = dbSubDir.getAbsolutePath();
            this.sqlCommand[6] = "";
            // Slot 6 is left empty here; execSql puts each script's file name into it before
            // running.
            this.sqlCommand[7] = "0";
            this.execSql( param, dbSubDir );
            this.log( "... done" );
            return true;
        } catch ( Exception e ) {
            // Any failure, not only an SQL one, is stored with the "SQLException: " prefix, and
            // this variable also keeps the Windows service from being started later.
            this.idata.setVariable( "dbConnectionError", "SQLException: " + e.getMessage() );
            this.log( "... error occurred:" );
            this.log( e );
            return false;
        }

    }
        /**
         * Builds the classpath from the jars under <install path>/lib, joined with the platform
         * path separator. Each jar is appended with a leading separator, which is stripped at the
         * end or, for pgsql, kept to join the PostgreSQL JDBC jar from the install directory
         * placed in front.
         */
        private String setClassPath( String dbms ) throws Exception {
            String cpSeparator = System.getProperty( "path.separator" );
            String cp = "";
            Vector<File> jarFiles;
            String libDir = this.idata.getInstallPath() + File.separator + "lib";
            jarFiles = SOSFile.getFilelist( libDir, "\\.jar$", Pattern.CASE_INSENSITIVE );
            Vector<File> sosJars = SOSFile.getFilelist( libDir, "^com\\.sos\\.(?:connection|util|marshalling|JSHelper)-(?:[^-]+-){2}[^\\.]+\\.jar$", Pattern.CASE_INSENSITIVE );
            // Matches versioned com.sos jars, names with three hyphen-terminated parts before the
            // last segment; only these are filtered against sosJars.
            Pattern jarNamePattern = Pattern.compile( "^com\\.sos\\.(?:[^-]+-){3}[^\\.]+\\.jar$", Pattern.CASE_INSENSITIVE );
            boolean isSOSJar = false;
            // of the versioned com.jalsavex jars only the required ones are added
            for ( File jar : jarFiles ) {
                isSOSJar = jarNamePattern.matcher( jar.getName() ).matches();
                // Non-versioned jars are always added; versioned com.jalsavex jars are added only if
                // they also matched the narrower sosJars list.
                if ( !isSOSJar || isSOSJar && sosJars.contains( jar ) )
                    cp += cpSeparator + jar.getAbsolutePath();
            }
            if ( dbms.equalsIgnoreCase( "pgsql" ) ) {
                cp = this.idata.getInstallPath() + File.separator + "install" + File.separator + "pg74.216.jdbc3.jar" + cp; 
            } else if ( cp.length() > 0 ) {
                // Drops the leading separator, so ";a.jar;b.jar" becomes "a.jar;b.jar" on Windows.
                cp = cp.substring( 1 );
            }
            return cp;
        }
        
        /**
         * Defaults suppressError to false and the timeout to the inherited value.
         */
        private void execSql( String param, File dbDir ) throws Exception {
            this.execSql( param, dbDir, false, this.timeout );
        }

        private void execSql( String param, File dbDir, boolean suppressError ) throws Exception {
            this.execSql( param, dbDir, suppressError, this.timeout );
        }

    /**
     * For a mode (null, empty, "install", "update", "update_managed") it lists scripts in dbDir by
     * pattern and calls itself with each file name in a fixed order. For a name ending in .sql it
     * runs that one script with the shared command, and any other value does nothing. An exception
     * from one script stops the rest of the sequence.
     */
    private void execSql( String param, File dbDir, boolean suppressError, long timeOut ) throws Exception {
        ProcessHelper.ProcessResult pr;
        String regexDataFiles;
        Vector<File> sqls = null;
        String dbDirName = dbDir.getAbsolutePath();
        // Install order: table scripts, sequences, alters for two tables, inserts other than
        // settings, settings inserts, the XML settings import, and triggers last.
        if ( param == null || param.equals( "install" ) || param.equals( "" ) ) {
            this.log( "... create database tables which not already exist" );
            // The lookbehind excludes scripts ending in _insert, _alter, _sequence or .trigger
            // before .sql, so "x.sql" runs here but "x_insert.sql" does not.
            regexDataFiles = "(?<!_insert|_alter|_sequence|\\.trigger)\\.sql$";
            sqls = SOSFile.getFilelist( dbDirName, regexDataFiles, Pattern.CASE_INSENSITIVE );
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir );
            sqls = SOSFile.getFilelist( dbDirName, "_sequence\\.sql$", Pattern.CASE_INSENSITIVE );
            // Sequence and alter scripts run with suppressError, so a nonzero exit or error output
            // from them does not stop the installation. Alters also get a fixed timeout of 120
            // instead of the default.
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir, true );
            sqls = SOSFile.getFilelist( dbDirName, "(sosdailyschedule|sosftphistory)_alter\\.sql$", Pattern.CASE_INSENSITIVE );
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir, true, 120 );
            this.log( "... insert initial rows into database tables" );
            // Settings inserts are kept out of this pass and run just after the other inserts.
            regexDataFiles = "(?<!settings)_insert\\.sql$";
            sqls = SOSFile.getFilelist( dbDirName, regexDataFiles, Pattern.CASE_INSENSITIVE );
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir );
            sqls = SOSFile.getFilelist( dbDirName, "settings_insert\\.sql$", Pattern.CASE_INSENSITIVE );
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir );
            // Passes the parent of the DBMS directory, <install path>/db, where the settings XML
            // files are looked up.
            this.importSettings( dbDir.getParent() );
            sqls = SOSFile.getFilelist( dbDirName, "\\.trigger\\.sql$", Pattern.CASE_INSENSITIVE );
            for ( File sql : sqls )
                this.execSql( sql.getName(), dbDir );
            return;
        } else {
            // Update reruns only the table scripts named in the pattern, then sequences, alters
            // and triggers, with no insert step.
            if ( param.equals( "update" ) ) {
                this.log( "... update database tables" );
                regexDataFiles = "(scheduler_(events|timetable|loganalyser)|sosftphistory|sosdailyschedule)\\.sql";
                sqls = SOSFile.getFilelist( dbDirName, regexDataFiles, Pattern.CASE_INSENSITIVE );
                for ( File sql : sqls )
                    this.execSql( sql.getName(), dbDir );
                sqls = SOSFile.getFilelist( dbDirName, "_sequence\\.sql$", Pattern.CASE_INSENSITIVE );
                for ( File sql : sqls )
                    this.execSql( sql.getName(), dbDir, true );
                sqls = SOSFile.getFilelist( dbDirName, "(sosdailyschedule|sosftphistory)_alter\\.sql$", Pattern.CASE_INSENSITIVE );
                for ( File sql : sqls )
                    this.execSql( sql.getName(), dbDir, true, 120 );
                sqls = SOSFile.getFilelist( dbDirName, "\\.trigger\\.sql$", Pattern.CASE_INSENSITIVE );
                for ( File sql : sqls )
                    this.execSql( sql.getName(), dbDir );
                return;
            } else {
                // Like update, but it also includes the managed tables and reruns the managed and
                // settings inserts with errors suppressed.
                if ( param.equals( "update_managed" ) ) {
                    this.log( "... update database tables" );
                    regexDataFiles = "(scheduler_(events|managed|timetable|loganalyser)|sosftphistory|sosdailyschedule)\\.sql";
                    sqls = SOSFile.getFilelist( dbDirName, regexDataFiles, Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls ) {
                        this.execSql( sql.getName(), dbDir );
                    }
                    sqls = SOSFile.getFilelist( dbDirName, "_sequence\\.sql$", Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls )
                        this.execSql( sql.getName(), dbDir, true );
                    sqls = SOSFile.getFilelist( dbDirName, "(sosdailyschedule|sosftphistory)_alter\\.sql$", Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls )
                        this.execSql( sql.getName(), dbDir, true, 120 );
                    sqls = SOSFile.getFilelist( dbDirName, "scheduler_managed_insert\\.sql$", Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls )
                        this.execSql( sql.getName(), dbDir, true );
                    sqls = SOSFile.getFilelist( dbDirName, "settings_insert\\.sql$", Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls )
                        this.execSql( sql.getName(), dbDir, true );
                    sqls = SOSFile.getFilelist( dbDirName, "\\.trigger\\.sql$", Pattern.CASE_INSENSITIVE );
                    for ( File sql : sqls )
                        this.execSql( sql.getName(), dbDir );
                    return;
                } else {
                    // Slot 6 is set before exec, so the script is passed by its plain name next to
                    // the directory held in slot 5.
                    if ( param.toLowerCase().endsWith( ".sql" ) ) {
                        this.sqlCommand[6] = param;
                        pr = this.exec( timeOut, this.sqlCommand );
                        if ( pr.exitValue == 0 ) {
                            // With suppressError the script's output is neither parsed nor turned
                            // into an exception.
                            if ( !suppressError ) this.parseStdout( pr.stdout );
                        } else {
                            // The SQLException carries the child process's stderr as its message.
                            if ( !suppressError ) throw new SQLException( pr.stderr );
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Runs the settings XML import with a clone of the command, so sqlCommand keeps its values;
     * slots 3, 5 and 7 get the import class, the db directory and "1". Only the file for sosLang
     * "de" is imported, or for any other value the one for "en". Unlike execSql, a failing import
     * always throws.
     */
    private void importSettings( String dbDir ) throws Exception {
        ProcessHelper.ProcessResult pr;
        String language = this.idata.getVariable( "sosLang" );
        if ( language == null || !language.equals( "de" ) ) language = "en";
        String[] command = this.sqlCommand.clone();
        command[3] = "sos.marshalling.SOSImportProcessor";
        command[5] = dbDir;
        command[7] = "1";
        Vector<File> xmls = SOSFile.getFilelist( dbDir, "settings_insert_" + language + "\\.xml$", Pattern.CASE_INSENSITIVE );
        for ( File xml : xmls ) {
            command[6] = xml.getName();
            pr = this.exec( command );
            if ( pr.exitValue == 0 ) {
                // Empty output is replaced by a success message, which parseStdout then logs as
                // untagged text.
                if ( pr.stdout.length() == 0 ) pr.stdout = String.format( "... file successfully imported:  %1$s", dbDir + File.separator + command[6] );
                this.parseStdout( pr.stdout );
            } else {
                throw new SQLException( pr.stderr );
            }
        }
    }
    
    private void parseStdout( String stdout ) throws SQLException {
        // Every tagged line counts: info lines are logged, the first error or warn line fails the
        // script.
        Pattern p = Pattern.compile( "\\[(error|warn|info)\\]\\s*(.*)", Pattern.MULTILINE );
        Matcher m = p.matcher( stdout );
        boolean tagged = false;
        while ( m.find() ) {
            tagged = true;
            if ( !m.group( 1 ).equals( "info" ) )
                throw new SQLException( m.group( 2 ).trim() );
            // Info lines containing "no sql statements found" are tagged but not logged.
            if ( m.group( 2 ).indexOf( "no sql statements found" ) <= -1 )
                this.log( "... " + m.group( 2 ).trim() );
        }
        // Output without any tag is logged whole.
        if ( !tagged ) {
            this.log( stdout );
        }
    }

}
