/*
 * Rewrites the scheduler's environment-variable script (a .cmd file on Windows, a .sh file
 * elsewhere) from a new template while carrying over settings from the existing script. A
 * generated helper script sources a given script and prints the environment before and after as
 * INI text, which ini4j parses. process runs the helper once on the existing script and once on
 * the template and compares the sections. It then copies the template line by line, replacing or
 * extending the lines for JAVA_HOME, library paths, scheduler ID, cluster options and parameters.
 * getSchedulerIdAndClusterOptions uses the same helper to read only the ID and cluster options.
 */
package com.jalsavex.izpack.process;

import com.izforge.izpack.util.OsVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * Inherits idata, installMode, newline, exec and log from ProcessConfigFileHelper.
 */
public class ConfigureEnvVars extends ProcessConfigFileHelper {

    /**
     * Names dropped from the printenv difference in extractOtherEnvironmentVariables, so the Unix
     * export block at the end of process never re-assigns them.
     */
    private final String[] exportVars = new String[] { "SCHEDULER_USER", "SCHEDULER_HOME", "SCHEDULER_DATA",
            "SOS_INI", "LD_LIBRARY_PATH", "LIBPATH", "JAVA_HOME" };
    /**
     * Names whose assignments the Unix export block skips; unlike exportVars they stay in
     * otherEnvs, so the export loop still emits an export line for them.
     */
    private final String[] notExportVars = new String[] { "SCHEDULER_ID", "SCHEDULER_CLUSTER_OPTIONS",
            "SCHEDULER_PID", "SCHEDULER_INI", "SCHEDULER_PARAMS", "SCHEDULER_START_PARAMS",
            "SCHEDULER_BIN", "SCHEDULER_SAFE" };

    @Override
    protected String getConfigDir() {
        return idata.getInstallPath();
    }

    /**
     * Picks the cmd script on Windows and the sh script elsewhere; the line patterns in process
     * cover both syntaxes.
     */
    @Override
    protected String getConfigFilename() {
        if (OsVersion.IS_WINDOWS) {
            return "jobscheduler_environment_variables.cmd";
        }
        return "jobscheduler_environment_variables.sh";
    }

    @Override
    protected String getConfigSubDir() {
        return "bin";
    }

    @Override
    protected void process(File configFile, File configTmpFile) throws Exception {
        // Holds a complete assignment such as JAVA_HOME="/opt/jdk" (unquoted on Windows), or stays
        // empty to leave the template's JAVA_HOME test untouched.
        String javaHome = "";

        // settings to be used from original configuration
        String schedulerId = "";
        String schedulerClusterOptions = "";
        String schedulerStartParams = "";
        String schedulerParams = "";

        // settings to be used from template configuration
        String schedulerTmpId = "";
        String schedulerTmpCluster = "";
        String schedulerTmpStartParams = "";

        // These stay null when the helper cannot execute; getEntry and getPath treat null sections
        // as empty.
        Profile.Section otherEnvs = null;
        Profile.Section sectionAfter = null;
        Profile.Section sectionBefore = null;
        Profile.Section sectionTmpAfter = null;
        // Chosen by platform and passed to writeOptions when the option strings are rebuilt.
        ProcessHelper.enu4Quoting optionQuoting = OsVersion.IS_WINDOWS ? ProcessHelper.enu4Quoting.WINDOWS
                : ProcessHelper.enu4Quoting.UNIX;

        // Index 0 is SCHEDULER_ID and index 1 SCHEDULER_CLUSTER_OPTIONS; a name still listed after
        // the comparisons below makes the copy loop write the old value over the template's line.
        ArrayList<String> updateVars = new ArrayList<String>();
        if (installMode.equals("update")) {
            updateVars.add("SCHEDULER_ID");
            updateVars.add("SCHEDULER_CLUSTER_OPTIONS");
        }

        File schedulerEnvHelper = createHelper();
        // In update mode the old ID and cluster options must be read, so a helper that cannot run
        // aborts; in other modes the merge is simply skipped.
        if (installMode.equals("update") && !schedulerEnvHelper.canExecute()) {
            throw new Exception(String.format("The temporary file %1$s couldn't be executed.",
                    schedulerEnvHelper.getAbsolutePath()));
        }

        if (schedulerEnvHelper.canExecute()) {
            // retrieve environment settings from original configuration
            ProcessHelper.ProcessResult pr = exec(new String[] {
                    schedulerEnvHelper.getAbsolutePath(),
                    configFile.getAbsolutePath() });
            // Fails only when the exit code is non-zero and stderr has text; a failing run with
            // empty stderr continues with whatever stdout held.
            if (pr.exitValue != 0 && pr.stderr.trim().length() > 0) {
                throw new RuntimeException(pr.stderr);
            }
            Wini ini = new Wini();
            // stdout is INI text with the sections before, printenv_before, after and
            // printenv_after, one NAME=value per line.
            ini.load(new StringReader(pr.stdout));

            // retrieve environment settings from template configuration
            pr = exec(new String[] {
                    schedulerEnvHelper.getAbsolutePath(),
                    configTmpFile.getAbsolutePath() });
            if (pr.exitValue != 0 && pr.stderr.trim().length() > 0) {
                throw new RuntimeException(pr.stderr);
            }
            Wini iniTmp = new Wini();
            iniTmp.load(new StringReader(pr.stdout));

            // retrieve sections with environment settings from original configuration
            otherEnvs = extractOtherEnvironmentVariables(ini);
            sectionBefore = ini.get("before");
            sectionAfter = ini.get("after");

            // retrieve sections with environment settings from template configuration
            sectionTmpAfter = iniTmp.get("after");

            // read start parameters from original and template configuration
            schedulerStartParams = getEntry(sectionAfter, "SCHEDULER_START_PARAMS");
            schedulerParams = getEntry(sectionAfter, "SCHEDULER_PARAMS");
            schedulerTmpStartParams = getEntry(sectionTmpAfter, "SCHEDULER_START_PARAMS");
            if (installMode.equals("update")) {
                schedulerId = getEntry(sectionAfter, "SCHEDULER_ID");
                schedulerClusterOptions = getEntry(sectionAfter, "SCHEDULER_CLUSTER_OPTIONS");
                // retrieve previous entries of cluster and id from template configuration
                schedulerTmpId = getEntry(sectionTmpAfter, "SCHEDULER_ID");
                schedulerTmpCluster = getEntry(sectionTmpAfter, "SCHEDULER_CLUSTER_OPTIONS");
                // Index 1 is removed before index 0 so the second removal still addresses
                // SCHEDULER_ID; in the reverse order the list would shift and remove(1) could
                // throw IndexOutOfBoundsException.
                if (schedulerClusterOptions.equals(schedulerTmpCluster)) {
                    updateVars.remove(1);
                }
                if (schedulerId.equals(schedulerTmpId)) {
                    updateVars.remove(0);
                }
            }
            Map<String, String> schedulerOptions = parseOptions(schedulerParams);
            Map<String, String> schedulerStartOptions = parseOptions(schedulerStartParams);
            Map<String, String> schedulerTmpStartOptions = parseOptions(schedulerTmpStartParams);

            // -log is never carried over from the existing script.
            if (schedulerStartOptions.containsKey("-log")) {
                schedulerStartOptions.remove("-log");
            }
            if (schedulerOptions.containsKey("-log")) {
                schedulerOptions.remove("-log");
            }
            // Options the template's start parameters set win and are dropped from both old maps;
            // then start options also in the old SCHEDULER_PARAMS are dropped, so each option is
            // appended to one variable only. Keys: old start {-a,-b}, old params {-b,-c}, template
            // start {-a} leave start {} and params {-b,-c}.
            for (String key : schedulerTmpStartOptions.keySet()) {
                if (schedulerStartOptions.containsKey(key)) {
                    schedulerStartOptions.remove(key);
                }
                if (schedulerOptions.containsKey(key)) {
                    schedulerOptions.remove(key);
                }
            }
            for (String key : schedulerOptions.keySet()) {
                if (schedulerStartOptions.containsKey(key)) {
                    schedulerStartOptions.remove(key);
                }
            }
            // Empty results leave the template's parameter lines unchanged, since the copy loop
            // only appends non-empty strings.
            schedulerStartParams = writeOptions(schedulerStartOptions, optionQuoting);
            schedulerParams = writeOptions(schedulerOptions, optionQuoting);

            String javaHomeBefore = getEntry(sectionBefore, "JAVA_HOME");
            String javaHomeAfter = getEntry(sectionAfter, "JAVA_HOME");

            // JAVA_HOME is carried over only if it was set before the existing script ran and the
            // script changed it; javaHomeAfter is never null because getEntry returns an empty
            // string.
            if (javaHomeBefore != null && javaHomeBefore.length() > 0 && javaHomeAfter != null
                    && !javaHomeBefore.equals(javaHomeAfter)) {
                javaHome = "JAVA_HOME=";
                // Unix gets a quoted shell assignment; on Windows the copy loop prefixes set.
                javaHome += OsVersion.IS_WINDOWS ? javaHomeAfter : "\"" + javaHomeAfter + "\"";
            }
        }
        // The result is built in memory and configFile is opened only after the whole template has
        // been read, so an exception in the loop leaves it unchanged.
        BufferedReader in = new BufferedReader(new FileReader(configTmpFile));
        StringWriter writer = new StringWriter();
        String line = "";

        // Each template line is tested against the branches in order; the first match decides, and
        // unmatched lines are copied as they are.
        while ((line = in.readLine()) != null) {
            if (line.matches("(LIBPATH|LD_LIBRARY_PATH)=.*")) {
                writer.append(getPath(line.trim(), sectionBefore, sectionAfter, idata.getInstallPath()) + newline);
            } else if (line.matches("if\\p{Blank}+not\\p{Blank}+defined\\p{Blank}+JAVA_HOME\\p{Blank}+.*")
                    && javaHome.length() > 0) {
                // Comments out the cmd test on JAVA_HOME and sets the carried value in its place.
                writer.append("rem " + line + newline);
                writer.append("set " + javaHome + newline);
                log("... %1$s assumed", javaHome);
            } else if (line.matches("test\\p{Blank}+-z\\p{Blank}+\"\\$JAVA_HOME\"\\p{Blank}+.*")
                    && javaHome.length() > 0) {
                // Shell counterpart: the test line is commented out with # and the assignment
                // follows it.
                writer.append("# " + line + newline);
                writer.append(javaHome + newline);
                log("... %1$s assumed", javaHome);
            } else if (line.matches("set\\p{Blank}+SCHEDULER_ID=.*")
                    && updateVars.contains("SCHEDULER_ID")) {
                // Windows form of the ID line; the sh form below quotes the value.
                writer.append("set SCHEDULER_ID=" + schedulerId + newline);
                log("... SCHEDULER_ID=%1$s assumed", schedulerId);
            } else if (line.matches("SCHEDULER_ID=.*")
                    && updateVars.contains("SCHEDULER_ID")) {
                writer.append("SCHEDULER_ID=\"" + schedulerId + "\"" + newline);
                log("... SCHEDULER_ID=\"%1$s\" assumed", schedulerId);
            } else if (line.matches("set\\p{Blank}+SCHEDULER_CLUSTER_OPTIONS=.*")
                    && updateVars.contains("SCHEDULER_CLUSTER_OPTIONS")) {
                writer.append("set SCHEDULER_CLUSTER_OPTIONS=" + schedulerClusterOptions
                        + newline);
                log("... SCHEDULER_CLUSTER_OPTIONS=%1$s assumed", schedulerClusterOptions);
            } else if (line.matches("SCHEDULER_CLUSTER_OPTIONS=.*")
                    && updateVars.contains("SCHEDULER_CLUSTER_OPTIONS")) {
                writer.append("SCHEDULER_CLUSTER_OPTIONS=\"" + schedulerClusterOptions + "\""
                        + newline);
                log("... SCHEDULER_CLUSTER_OPTIONS=\"%1$s\" assumed", schedulerClusterOptions);
            } else if (line.matches("(set\\p{Blank}+)?SCHEDULER_PARAMS=.*")
                    && schedulerParams.length() > 0) {
                // appendEnvVar keeps the template's value and adds the merged options after it.
                writer.append(appendEnvVar(line, schedulerParams));
                log("... SCHEDULER_PARAMS=...%1$s assumed", schedulerParams);
            } else if (line.matches("(set\\p{Blank}+)?SCHEDULER_START_PARAMS=.*")
                    && schedulerStartParams.length() > 0) {
                writer.append(appendEnvVar(line, schedulerStartParams));
                log("... SCHEDULER_START_PARAMS=...%1$s assumed", schedulerStartParams);
            } else {
                writer.append(line + newline);
            }
        }
        // export other existing environment variables
        if (!OsVersion.IS_WINDOWS && otherEnvs != null) {
            List<String> notExportVarsList = Arrays.asList(notExportVars);
            writer.append(newline);
            for (String key : otherEnvs.keySet()) {
                // Example of the escaping: a value a"b$c for X is written as X="a\"b\$c".
                if (!notExportVarsList.contains(key)) {
                    // The value is kept as it is: \ " $ and ` are escaped inside the quotes.
                    writer.append(key + "=\"" + otherEnvs.get(key).replaceAll("([\\\\\"$`])", "\\\\$1") + "\""
                            + newline);
                }
            }
            writer.append(newline);
            // Exports every key of otherEnvs, including names from notExportVars whose assignment
            // was skipped above.
            for (String key : otherEnvs.keySet()) {
                writer.append("export " + key + newline);
            }
        }
        in.close();

        // Overwrites the existing script with the merged content.
        BufferedWriter out = new BufferedWriter(new FileWriter(configFile));
        out.write(writer.toString());
        out.close();
    }

    /**
     * Trims trailing whitespace, then on Unix removes a closing quote and always appends one after
     * the value, so SCHEDULER_PARAMS="-a" with -b becomes SCHEDULER_PARAMS="-a -b"; on Windows the
     * value is appended bare, as in set SCHEDULER_PARAMS=-a -b.
     */
    private String appendEnvVar(String line, String envVar) {
        line = line.replaceFirst("\\s*$", "");
        if (!OsVersion.IS_WINDOWS) {
            line = line.replaceFirst("\"$", "") + " " + envVar + "\"";
        } else
            line += " " + envVar;
        return line + newline;
    }

    /**
     * Never returns null: a missing section or key yields an empty string, so callers compare and
     * test length without null checks.
     */
    private String getEntry(Profile.Section section, String key) {
        if (section == null)
            return "";
        String entry = section.get(key);
        if (entry == null)
            entry = "";
        return entry;
    }

    /**
     * Rebuilds a template LIBPATH or LD_LIBRARY_PATH line, appending entries that sourcing the
     * existing script added. With install path /opt/js and JAVA_HOME /opt/jdk, template
     * LD_LIBRARY_PATH="$SCHEDULER_HOME/lib:$LD_LIBRARY_PATH", before /usr/lib and after
     * /opt/js/lib:/opt/jdk/lib:/usr/lib, the result is
     * LD_LIBRARY_PATH="$SCHEDULER_HOME/lib:$JAVA_HOME/lib:$LD_LIBRARY_PATH".
     */
    private String getPath(String line, Profile.Section sectionBefore, Profile.Section sectionAfter,
            String installPath) {
        // Strips the opening and closing quotes and any trailing colons or whitespace so that
        // splitting on colons sees only the entries.
        line = line.replaceFirst("=\"", "=");
        line = line.replaceFirst("\"$", "");
        line = line.replaceFirst("[:\\s]*$", "");
        String newStr = "";
        String javaHomeAfter = getEntry(sectionAfter, "JAVA_HOME");

        String pathName = line.replaceFirst("(LIBPATH|LD_LIBRARY_PATH)=(.*)", "$1");
        String pathVal = line.replaceFirst("(LIBPATH|LD_LIBRARY_PATH)=(.*)", "$2");
        String[] pathVals = pathVal.split(":");
        List<String> pathValList = Arrays.asList(pathVals);

        // Merging needs the value before and after; the cmd helper prints only variables starting
        // with JAVA_HOME or SCHEDULER_, so on Windows the line is only re-quoted.
        if (sectionBefore != null && sectionBefore.containsKey(pathName) && sectionAfter != null
                && sectionAfter.containsKey(pathName)) {

            String[] ldLibraryPathBefore = getEntry(sectionBefore, pathName).split(":");
            String[] ldLibraryPathAfter = getEntry(sectionAfter, pathName).split(":");
            // Keyed by the entry itself, so duplicates collapse while first-seen order is kept.
            LinkedHashMap<String, String> ldLibraryPath = new LinkedHashMap<String, String>();
            for (String ldLibraryPathAfterPart : ldLibraryPathAfter) {
                // Replaces the literal install path and JAVA_HOME with variable references so
                // entries compare equal to the template's forms.
                ldLibraryPathAfterPart = ldLibraryPathAfterPart.replace(installPath,
                        "$SCHEDULER_HOME");
                // an empty JAVA_HOME must not be substituted
                if (javaHomeAfter.length() > 0) {
                    ldLibraryPathAfterPart = ldLibraryPathAfterPart.replace(javaHomeAfter, "$JAVA_HOME");
                }
                ldLibraryPath.put(ldLibraryPathAfterPart, ldLibraryPathAfterPart);
            }
            // Entries present before the script ran are dropped; they are compared as printed,
            // without the substitutions above.
            for (String ldLibraryPathBeforePart : ldLibraryPathBefore) {
                if (ldLibraryPath.containsKey(ldLibraryPathBeforePart)) {
                    ldLibraryPath.remove(ldLibraryPathBeforePart);
                }
            }
            // Each remaining entry is appended to newStr in the order of the original script.
            // Entries the template already lists are skipped.
            for (String val : ldLibraryPath.values()) {
                if (!pathValList.contains(val))
                    newStr = newStr + ":" + val;
            }
            if (newStr.length() > 0) {
                log("... %1$s=...%2$s assumed", pathName, newStr);
                // When the template ends with a self-reference such as $LD_LIBRARY_PATH, new
                // entries go before it so the inherited value stays last; otherwise they are
                // appended.
                if (pathVals.length > 0
                        && pathVals[pathVals.length - 1].equals("$" + pathName)) {
                    pathVal = pathVal.replaceFirst(":\\$" + pathName + "$", "")
                            + newStr + ":" + pathVals[pathVals.length - 1];
                } else {
                    pathVal += newStr;
                }
            }
        }
        line = pathName + "=\"" + pathVal + "\"";
        return line;
    }

    /**
     * Sources configFile through the helper and returns SCHEDULER_ID and SCHEDULER_CLUSTER_OPTIONS
     * under the keys schedulerId and clusterOptions. Unlike process, any non-zero exit is fatal,
     * as are an empty ID and a helper that cannot execute; an empty cluster-options value is
     * returned as is.
     */
    public Map<String, String> getSchedulerIdAndClusterOptions(File configFile) throws IOException,
        InterruptedException, RuntimeException {
        Map<String, String> schedulerEnv = new HashMap<String, String>();
        schedulerEnv.put("schedulerId", "");
        schedulerEnv.put("clusterOptions", "");

        File schedulerEnvHelper = createHelper();
        if (schedulerEnvHelper.canExecute()) {
            // retrieve environment settings from configuration
            ProcessHelper.ProcessResult pr = exec(new String[] {
                    schedulerEnvHelper.getAbsolutePath(),
                    configFile.getAbsolutePath() });
            if (pr.exitValue != 0) {
                throw new RuntimeException(pr.stderr);
            }
            Wini ini = new Wini();
            ini.load(new StringReader(pr.stdout));

            // retrieve sections with Job Scheduler environment settings from configuration
            Profile.Section sectionAfter = ini.get("after");

            // retrieve relevant key/values (Job Scheduler ID and cluster options)
            String schedulerId = getEntry(sectionAfter, "SCHEDULER_ID");
            String schedulerClusterOptions = getEntry(sectionAfter, "SCHEDULER_CLUSTER_OPTIONS");
            if (schedulerId == null || schedulerId.length() == 0) {
                throw new RuntimeException(String.format(
                        "Job Scheduler ID could not be read in %1$s.", configFile
                                .getAbsolutePath()));
            }
            if (schedulerClusterOptions == null) {
                throw new RuntimeException(String.format(
                        "Job Scheduler cluster options could not be read in %1$s.",
                        configFile.getAbsolutePath()));
            }
            schedulerEnv.put("schedulerId", schedulerId);
            schedulerEnv.put("clusterOptions", schedulerClusterOptions);
            return schedulerEnv;
        } else {
            throw new RuntimeException(String.format("Job Scheduler ID and the cluster options "
                    + "could not be read in %1$s.", configFile.getAbsolutePath()));
        }
    }

    /**
     * Returns the variables the script set or changed: printenv_after minus every entry identical
     * in printenv_before, which also drops the DUMMY= line both helpers print, minus the names in
     * exportVars. If either section is missing it returns printenv_after unchanged, possibly null.
     */
    private Profile.Section extractOtherEnvironmentVariables(Wini ini) {
        Profile.Section sectionPrintenvBefore = ini.get("printenv_before");
        Profile.Section sectionPrintenvAfter = ini.get("printenv_after");

        if (sectionPrintenvBefore != null && sectionPrintenvAfter != null) {
            for (String key : sectionPrintenvBefore.keySet()) {
                if (sectionPrintenvAfter.containsKey(key)
                        && sectionPrintenvAfter.get(key).equals(sectionPrintenvBefore.get(key))) {
                    sectionPrintenvAfter.remove(key);
                }
            }

            for (String key : exportVars) {
                if (sectionPrintenvAfter.containsKey(key)) {
                    sectionPrintenvAfter.remove(key);
                }
            }

            return sectionPrintenvAfter;
        } else
            return sectionPrintenvAfter;

    }

    /**
     * Writes the platform's helper to a new temp file in java.io.tmpdir and marks it executable;
     * callers check canExecute because the result of setExecutable is not checked here. Each call
     * leaves a file that is deleted only when the JVM exits.
     */
    private File createHelper() throws IOException {
        StringWriter helperContent = null;
        File helperFile = null;

        if (OsVersion.IS_WINDOWS) {
            helperContent = createCmdHelper();
            helperFile = File.createTempFile("scheduler_env_helper", ".cmd", new File(System
                    .getProperty("java.io.tmpdir")));
        } else {
            helperContent = createShHelper();
            helperFile = File.createTempFile("scheduler_env_helper", ".sh", new File(System
                    .getProperty("java.io.tmpdir")));
        }

        BufferedWriter out = new BufferedWriter(new FileWriter(helperFile));
        out.write(helperContent.toString());
        out.close();
        helperFile.setExecutable(true);

        helperFile.deleteOnExit();
        return helperFile;
    }

    /**
     * Runs the script with call inside SETLOCAL and prints JAVA_HOME before, then JAVA_HOME and
     * the scheduler variables after; set NAME prints every variable whose name starts with NAME,
     * and echo. adds an empty line. Its printenv sections hold only DUMMY=, so no other variables
     * are collected on Windows.
     */
    private StringWriter createCmdHelper() {
        StringWriter writer = new StringWriter();

        writer.append("@echo off" + newline);
        writer.append("SETLOCAL" + newline);
        writer.append("echo [before]" + newline);
        writer.append("set JAVA_HOME 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("echo [printenv_before]" + newline);
        writer.append("echo DUMMY=" + newline);
        // %~1 is the script path without surrounding quotes; the script's output is discarded so
        // only the helper's own lines reach stdout.
        writer.append("call \"%~1\" >nul 2>&1" + newline);
        writer.append("echo [after]" + newline);
        writer.append("set JAVA_HOME 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("set SCHEDULER_ID 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("set SCHEDULER_CLUSTER_OPTIONS 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("set SCHEDULER_PARAMS 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("set SCHEDULER_START_PARAMS 2>nul" + newline);
        writer.append("echo." + newline);
        writer.append("echo [printenv_after]" + newline);
        writer.append("echo DUMMY=" + newline);
        writer.append("ENDLOCAL" + newline);

        return writer;
    }

    /**
     * Sources the script with . so its assignments are visible afterwards in the same shell;
     * prints JAVA_HOME and both library paths before and after, the scheduler variables after,
     * and, when printenv exists, the whole sorted environment before and after.
     */
    private StringWriter createShHelper() {
        StringWriter writer = new StringWriter();

        writer.append("#! /bin/sh" + newline);
        // Records whether printenv is on the PATH; without it the printenv sections contain only
        // DUMMY=.
        writer.append("which printenv 2>/dev/null 1>/dev/null" + newline);
        writer.append("printenvrc=$?" + newline);
        writer.append("echo \"[before]\"" + newline);
        writer.append("echo \"JAVA_HOME=$JAVA_HOME\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"LIBPATH=$LIBPATH\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"LD_LIBRARY_PATH=$LD_LIBRARY_PATH\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"[printenv_before]\"" + newline);
        writer.append("echo \"DUMMY=\"" + newline);
        writer.append("echo" + newline);
        writer.append("test $printenvrc -eq 0 && printenv | sort 2>/dev/null" + newline);
        // The script's output is discarded so it cannot mix with the INI text.
        writer.append(". \"$1\" >/dev/null 2>&1" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"[after]\"" + newline);
        writer.append("echo \"JAVA_HOME=$JAVA_HOME\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"LIBPATH=$LIBPATH\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"LD_LIBRARY_PATH=$LD_LIBRARY_PATH\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"SCHEDULER_ID=$SCHEDULER_ID\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"SCHEDULER_CLUSTER_OPTIONS=$SCHEDULER_CLUSTER_OPTIONS\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"SCHEDULER_PARAMS=$SCHEDULER_PARAMS\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"SCHEDULER_START_PARAMS=$SCHEDULER_START_PARAMS\"" + newline);
        writer.append("echo" + newline);
        writer.append("echo \"[printenv_after]\"" + newline);
        writer.append("echo \"DUMMY=\"" + newline);
        writer.append("echo" + newline);
        writer.append("test $printenvrc -eq 0 && printenv | sort 2>/dev/null" + newline);

        return writer;
    }
}
