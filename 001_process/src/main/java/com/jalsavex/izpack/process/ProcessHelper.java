package com.jalsavex.izpack.process;

import com.izforge.izpack.Pack;
import com.izforge.izpack.installer.AutomatedInstallData;
import com.izforge.izpack.installer.ProcessPanelWorker;
import com.izforge.izpack.util.AbstractUIProcessHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the installer helpers. idata must be set before isSelectedPack or log(Exception) runs;
 * handler may stay null.
 */
public abstract class ProcessHelper {
	
	protected enum enu4Quoting {
		NOQUOTES, WINDOWS, UNIX
	}

	protected AutomatedInstallData idata = null;
	protected AbstractUIProcessHandler handler = null;
	protected String newline = System.getProperty("line.separator");
	protected boolean verbose = true;
	/**
	 * Zero or less disables the timeout in exec.
	 */
	protected long timeout = 30; // Prozesstimeout in 30 Sekunden
	protected long cntProgress = 0; /* Anzahl der ausgegebenen Fortschrittszeichen */
	protected boolean ok = true;
	
	protected class ProcessResult {
		public String stdout = "";
		public String stderr = "";
		public int exitValue = 0;

		public ProcessResult() {
		}

		public ProcessResult(String stdout, String stderr, int exitValue) {
			if (stdout != null)
				this.stdout = stdout;
			if (stderr != null)
				this.stderr = stderr;
			this.exitValue = exitValue;
		}

		@Override
		public String toString() {
			return String.format("exit:[%d]%nstdout:%s%nstderr:%s", this.exitValue, this.stdout, this.stderr);
		}
	}

	/**
	 * The main method of any helper
	 * 
	 * @param uiHandler ProcessPanel errors and warnings will be logged with this handler
	 * @param args the arguments to be processed
	 * @return success of the run
	 * @throws Exception
	 */
	public abstract boolean run(AbstractUIProcessHandler uiHandler, String[] args) throws Exception;
	
	protected boolean isSelectedPack(String packId) {
		
		for (Pack pack : idata.selectedPacks) {
		
			if (pack.id.equals(packId)) return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Returns the single char repeated by the number times
	 * 
	 * @param c
	 * @param times
	 * @return the concatenated String the repeated chars
	 */
	protected String repeat(char c, int times) {
		
		// A count of zero or less yields an empty string.
		String result = "";
		
		for (int i=0; i<times; i++) {
			result += c;
		}
		return result;
	}
	
	/**
	 * Logs a message to the ProcessPanel, LogFile and RealTime-Output
	 * 
	 * @param msg
	 * @param args
	 */
	protected void log(String msg , Object... args) {
		
		log(-1, msg, args);

	}
	
	/**
	 * Logs a message to the ProcessPanel, LogFile and RealTime-Output
	 * 
	 * @param shorter
	 * @param msg
	 * @param args
	 */
	protected void log(int shorter, String msg , Object... args) {
		
		// shorter only cuts the console copy. -1 keeps it whole, and a value beyond the formatted
		// length makes substring throw.
		String message =  msg;
		
		if (verbose) {
			
			if (msg != null) {
				try {
					msg = String.format(msg, args);
				} catch (UnknownFormatConversionException e) {
					// Only an unknown conversion falls back to the raw text; other format errors
					// propagate. logOnlyToLogFile has no fallback at all.
					msg = message;
				}
				if (ProcessPanelWorker.logfile != null) ProcessPanelWorker.logfile.println(msg);
				if (handler != null) handler.logOutput(msg, false);
				if (shorter > -1) msg = msg.substring(0, shorter);
				System.out.println(msg);
			}
			
		} else { // if not verbose mode -> write only to the log file
			logOnlyToLogFile(msg, args);
		}
		
		
	}
	
	/**
	 * logs a message only to the installation log file
	 * 
	 * @param msg
	 * @param args
	 */
	protected void logOnlyToLogFile(String msg , Object... args) {
		
		if (msg != null) {
			msg = String.format(msg, args);
			if (ProcessPanelWorker.logfile != null) ProcessPanelWorker.logfile.println(msg);	
		}
		
	}
	
	
	/**
	 * Logs an Exception to the ProcessPanel, LogFile and RealTime-Output
	 * @param e the Exception to log
	 */
	protected void log(Exception e) {
		// The message is stored as installError; the full stack trace goes only to the log file.
		idata.setVariable("installError", e.getMessage());
		if (ProcessPanelWorker.logfile != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			ProcessPanelWorker.logfile.println(sw.toString());
		}
		if (handler != null) handler.logOutput(e.getMessage(), true);
		System.out.println(e.getMessage());
	}
	
	
	/**
	 * Prints a short progress info. If the number of progress infos is
	 * divisible by 60 will be printed a linefeed to the RealTime-Output
	 */
	protected void logProgress() {
		
		cntProgress ++;
		
		// Every 60th star ends the console line.
		if (cntProgress % 60 == 0) { // Zeile zu Ende
			if (handler != null) handler.logOutput("*", false);
			System.out.println('*');
		} else {
			if (handler != null) handler.logOutput("*", false, false);
			System.out.print('*');
		}
	}
	
	
	/**
	 * Recursive copy of a directory tree to a new Directory
	 * 
	 * @param srcDir The Directory to be copied
	 * @param targetDir The Directory that will contain the the tree
	 * @param force If true, all files will be overwritten
	 * @param verbose log each copied file into the LogFile and handler
	 * @param progressGap If verbose == false the copy-process will
	 * be marked each progressGap with a '*' sign. If verbose == true, no progress signs will be written
	 * @return number of written files and number of all files
	 * @throws Exception
	 */
	protected int[] copyDir(File srcDir, File targetDir, boolean force, boolean verbose, int progressGap) throws Exception{
		
		// The count starts at 1, so with progressGap 5 the first star comes after four copied
		// files.
		return copyDir(srcDir, targetDir, force, verbose, 1 ,progressGap);
		
	}
	
	
	protected int[] copyDir(File srcDir, File targetDir, boolean force, boolean verbose, int cnt, int progressGap) throws Exception{
		
		// Returns {files copied, files seen}. An existing target is overwritten when force is set
		// or when it is older than the source. srcDir must be a listable directory, and
		// progressGap must be nonzero when verbose is off.
		int[] cntFiles = new int[2]; /* Anzahl der geschriebenen Dateien, Anzahl der Dateien gesamt */
		
		this.mkdir(targetDir);
		
		for (File srcFile : srcDir.listFiles()) {

			// cnt grows only per copied file and is passed down by value. Skipped files therefore
			// repeat the same count, and copies in subdirectories do not advance the parent's
			// count.
			if (!verbose && cnt % progressGap == 0) this.logProgress();
			
			File targetFile = new File(targetDir, srcFile.getName());
			
			if (srcFile.isDirectory()) {

				int[] newCntFiles = copyDir(srcFile, targetFile, force, verbose, cnt, progressGap);
				cntFiles[0] += newCntFiles[0];
				cntFiles[1] += newCntFiles[1];
				
			} else {

				if (force || !targetFile.exists() || (targetFile.exists() && targetFile.lastModified() < srcFile.lastModified())
						) {
					SOSFile.copyFile(srcFile, targetFile);
					cntFiles[0]++;
					cntFiles[1]++;
					cnt++;
					if (verbose) this.log("%1$s copied to %2$s",srcFile.getAbsolutePath(), targetFile.getAbsolutePath());					
				} else {
					cntFiles[1]++;
				}
				
			}
			
		}
		
		return cntFiles;
		
	}
	
	
	/**
	 * Helper method to create a directory
	 * 
	 * @param dir The target-dir to be created
	 * 
	 * @throws IOException
	 * @throws SecurityException
	 */
	protected void mkdir(File dir) throws IOException, SecurityException {
		
		// An existing file at dir gives an IOException. Failing to create the directory or make it
		// writable gives a SecurityException.
		if (dir.exists() && dir.isFile()) {
			throw new IOException(String.format("The target directory %1$s is already a file",dir.getAbsolutePath())); 
		}
		
		if (!dir.exists() && !dir.mkdirs()) {
			throw new SecurityException(String.format("Permission denied to create the directory %1$s",dir.getAbsolutePath()));
		} 
		
		if (!dir.canWrite() && !dir.setWritable(true)) {
			throw new SecurityException(String.format("Permission denied to set the directory %1$s writable",dir.getAbsolutePath()));
		}
		
	}
	
	/**
	 * Executes an external process with a predefined timeout, collecting
	 * the stdout- and stderr-stream
	 * 
	 * @param command the command and args to be executed
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws RuntimeException
	 */
	protected ProcessResult exec(String... command) throws InterruptedException, IOException, RuntimeException {		
		
		return exec(timeout, command);
		
	}
	/**
	 * Executes an external process, collecting
	 * the stdout- and stderr-stream 
	 * @param timeout the timeout in seconds
	 * @param command the command and args to be executed
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws RuntimeException 
	 */
	protected ProcessResult exec(long timeout, String... command) throws InterruptedException, IOException, RuntimeException{
		
		// Polls instead of waiting: buffered output is drained, then exitValue throws
		// IllegalThreadStateException while the process still runs. Each output byte becomes one
		// char. A non-zero exit code is returned, not thrown.
		StringBuilder stdout = new StringBuilder();
		StringBuilder stderr = new StringBuilder();
		
		boolean finished = false;
		int exitValue = 0;
		
		ProcessBuilder pb = new ProcessBuilder();
		Process p = null;
		pb.command(command);
		
		String strCommand = "";
		for (String part:command) { strCommand += part + " "; }
		
		try {
			
			p = pb.start();
			InputStream out = p.getInputStream();
			InputStream err = p.getErrorStream();
			
			Thread.sleep(100); // kurz warten, bis Buffer gefuellt bzw. kleine Operationen ermoeglicht werden
			// The timeout counts from here, after the first pause.
			long tstamp = System.currentTimeMillis();
			
			while (!finished) { 
				
				if (timeout > 0 && timeout*1000 < System.currentTimeMillis() - tstamp) { // Prozess-Timeout (Angabe in Sekunden)
					
					throw new RuntimeException("Timeout reached (" + timeout + "s) for process: " + strCommand);
					
				}
				
				try {
					
					while (out.available() > 0) 
						stdout.append((char) out.read());
					while (err.available() > 0) 
						stderr.append((char) err.read());
					
					exitValue = p.exitValue(); // Wenn Prozess fertig, dann Abbruch des Loops
					finished = true;
					// What was written just before the exit is drained too.
					while (out.available() > 0) 
						stdout.append((char) out.read());
					while (err.available() > 0) 
						stderr.append((char) err.read());
				
				} catch (IllegalThreadStateException se) {
					
					Thread.sleep(300); // Einige zehntel-Sekunden warten bis Buffer nachgefuellt				
					
				}
				
			}

		} catch (IllegalArgumentException ae) {
			throw new IllegalArgumentException( String.format("Illegal command: %1$s", strCommand));
		} catch (RuntimeException re) {
			throw re;
		} catch (InterruptedException ie) {
			throw ie;
		} finally {
			// The process is always destroyed, also when the timeout is thrown.
			if (p != null ) p.destroy(); 
		}
		
		return new ProcessResult(stdout.toString(), stderr.toString(),exitValue);
		
	}
	
	

	/**
	 * Turns a command line into option name -> value, keeping insertion order. Values keep their
	 * leading '='. E.g. -dir="a b" -debug gives "-dir" -> "=a b" and "-debug" -> "".
	 */
	protected LinkedHashMap<String, String> parseOptions(String str) throws IOException {
		
		if (str == null) str = "";
		
		// Inside quotes the tokenizer treats '\' as an escape, so doubling keeps Windows paths
		// intact; words undo it when they are read.
		str = str.trim().replaceAll("\\\\(?![\"])", "\\\\\\\\"); // alle Backslashes, die nicht Escape-Zeichen sind, doppeln um vom Tokenizer als Backslash behandelt zu werden 
		str = str.replaceAll("\\p{Blank}", " ");
		
		StreamTokenizer tokenizer = new StreamTokenizer(new StringReader(str));
		
		tokenizer.resetSyntax();
		// Every non-blank character up to 255 forms words. '"' is then made a quote char, so a
		// word ends where a quote begins: -dir="x" splits into "-dir=" and x.
		tokenizer.wordChars(33, 255); // set printable characters
		tokenizer.whitespaceChars(0, ' '); // set blanks, \t, \r, \n aso
		tokenizer.quoteChar('"'); // set only \" to be an interpreted escape sequence;
		tokenizer.slashStarComments(false);
		tokenizer.slashSlashComments(false);
							
		int tokenType = 0;
		String key = "";
		String val = "";
		LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();
		// The name runs up to the first '='; the rest, '=' included, is the value.
		Pattern pattern = Pattern.compile("^(-[^=]+)(.*)$");
		Matcher matcher = null;
		
		while (tokenType != StreamTokenizer.TT_EOF) {
			
			tokenType = tokenizer.nextToken();

			String sval = "";
			
			switch(tokenType) {
				case StreamTokenizer.TT_WORD:
					sval = tokenizer.sval.replaceAll("\\\\\\\\", "\\\\");
					matcher = pattern.matcher(sval); // extract parameter-name
					if (matcher.find()) {
						key = matcher.group(1);
						val = matcher.group(2);
						// -env keys get the variable name appended so several -env options do not
						// overwrite each other. -env=PATH=/x becomes key "-envPATH", and
						// writeOptions turns it back into -env.
						if (key.equals("-env") && val.matches("^=[^=]+=.*$")) { // Value of -env contains a value in the form key=xxx
							key += val.replaceFirst("^=([^=]+)=.*$", "$1");
						}
						args.put(key, val);
						// The name is kept only for a bare "-name=", whose value then follows as a
						// quoted token.
						if (val.length() != 1) key = "";
					}
					break;
				case StreamTokenizer.TT_NUMBER:
					sval = tokenizer.nval + "";
					matcher = pattern.matcher(sval); // extract parameter-name
					if (matcher.find()) {
						key = matcher.group(1);
						val = matcher.group(2);
						if (key.equals("-env") && val.matches("^=[^=]+=.*$")) { // Value of -env contains a value in the form key=xxx
							key += val.replaceFirst("^=([^=]+)=.*$", "$1");
						}
						args.put(key, val);
						if (val.length() != 1) key = "";
					}
					break;
				case '"':
					// The tokenizer removed the escapes, so inner quotes are escaped again for the
					// output command line.
					sval = tokenizer.sval.replaceAll("\"","\\\\\"");
					if (key.length() > 0) { // quoted value of the preceding parameter name
						// -exe gets its quoted value without '='.
						if (!key.equals("-exe")) sval = "=" + sval; // prepend "=" to quoted value if parametername is not "-exe"
						if (key.equals("-env") && sval.matches("^=[^=]+=.*$")) { // Value of -env contains a value in the form =key=xxx
							// Replaces the "-env" entry stored with only "=" by one under the
							// suffixed name.
							args.remove(key);
							key += sval.replaceFirst("^=([^=]+)=.*$","$1");
						}
						args.put(key, sval);
					} else {
						matcher = pattern.matcher(sval); // extract parameter-name
						if (matcher.find()) {
							key = matcher.group(1);
							val = matcher.group(2);
							if (key.equals("-env") && val.matches("^=[^=]+=.*$")) { // Value of -env contains a value in the form =key=xxx
								key += val.replaceFirst("^=([^=]+)=.*$","$1");
							}
							args.put(key, val);
						}
					}
					// Cleared so a further quoted token is parsed on its own.
					key = "";
					break;
			}
			
		}
		
		return args;
		
	}
	
	/**
	 * creates a String with command-line arguments (e.g. -directory=xyz) i.e. for a $PRODUCT_HOME/bin-script
	 * from a Map
	 * 
	 * @param options
	 * @return
	 */
	protected String writeOptions(Map<String, String> options) {
		
		return writeOptions(options, enu4Quoting.NOQUOTES);
		
	}
	
	/**
	 * creates a String with command-line arguments (e.g. -directory=xyz) i.e. for a $PRODUCT_HOME/bin-script
	 * from a Map
	 * 
	 * @param options Map with key-value
	 * @param quot quoting 
	 * @return
	 */
	protected String writeOptions(Map<String, String> options, enu4Quoting quot) {
		
		// Values starting with '=' are written as key=value; other values follow the key
		// unchanged. UNIX wraps the whole pair in escaped quotes, while WINDOWS or a value with a
		// blank quotes only the value. Every option ends with a space, and null values are not
		// allowed. Example: "-dir" -> "=a b" gives -dir="a b".
		StringBuilder sb = new StringBuilder();
		
		String val = "";
		boolean optionHasValue = true;
		
		for (String key : options.keySet()) {
			
			val = options.get(key);
			optionHasValue = val.length() > 0 && val.startsWith("=");
	
			if (key.startsWith("-env") && val.startsWith("=" + key.substring(4) + "=")) key = "-env";
			
			
			if (optionHasValue && quot == enu4Quoting.UNIX) { // quote value with escaped quotes
				
				sb.append("\\\"").append(key).append("=").append(val.substring(1)).append("\\\" ");
				
			} else if (optionHasValue && (val.indexOf(' ') > -1 || quot == enu4Quoting.WINDOWS )) {
				
				sb.append(key).append("=\"").append(val.substring(1)).append("\" ");
				
			} else {
				
				sb.append(key).append(val).append(" ");
				
			}
			
		}
		
		return sb.toString();
		
	}
	
}
