package sos.connection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the SQL file tool of the product that the installer installs, which can't be had
 * here. main(settings file, folder, file name, flag) runs each ;-terminated statement of the file
 * over JDBC, on the database that the keys driver, url, user and password of the settings file's
 * section [configuration] name. It prints "[info] ..." when done, "[info] no sql statements found"
 * for a file without statements, and "[error] message" (on stderr too) with exit code 1 when a
 * statement fails.
 */
public class SOSConnectionFileProcessor {

	public static void main(String[] args) {
		try {
			File file = new File(args[1], args[2]);
			List<String> statements = statements(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			if (statements.isEmpty()) {
				System.out.println("[info] no sql statements found");
				return;
			}
			try (Connection connection = connect(new File(args[0])); Statement statement = connection.createStatement()) {
				for (String sql : statements) statement.execute(sql);
			}
			System.out.println("[info] " + statements.size() + " sql statement(s) executed: " + file);
		} catch (Exception e) {
			fail(e);
		}
	}

	/** Prints the error on stdout and stderr and exits with 1. */
	public static void fail(Exception e) {
		System.out.println("[error] " + e.getMessage());
		System.err.println(e.getMessage());
		System.exit(1);
	}

	/** The connection that the settings file's section [configuration] names. */
	public static Connection connect(File settingsFile) throws Exception {
		Properties configuration = new Properties();
		String section = "";
		for (String line : Files.readAllLines(settingsFile.toPath())) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("[")) {
				section = line;
			} else if (section.equals("[configuration]") && eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
				configuration.setProperty(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		Class.forName(configuration.getProperty("driver"));
		return DriverManager.getConnection(configuration.getProperty("url"), configuration.getProperty("user", ""),
				configuration.getProperty("password", ""));
	}

	/** Splits the script at each ; outside '...' and $$...$$; lines starting with -- are left out. */
	static List<String> statements(String script) {
		List<String> result = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		boolean quoted = false;
		boolean dollarQuoted = false;
		for (String line : script.split("\r?\n")) {
			if (!quoted && !dollarQuoted && line.trim().startsWith("--")) continue;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '\'' && !dollarQuoted) quoted = !quoted;
				if (c == '$' && !quoted && line.startsWith("$$", i)) {
					dollarQuoted = !dollarQuoted;
					sql.append(c);
					i++;
				} else if (c == ';' && !quoted && !dollarQuoted) {
					add(result, sql);
					continue;
				}
				sql.append(c);
			}
			sql.append('\n');
		}
		add(result, sql);
		return result;
	}

	private static void add(List<String> statements, StringBuilder sql) {
		if (sql.toString().trim().length() > 0) statements.add(sql.toString().trim());
		sql.setLength(0);
	}
}
