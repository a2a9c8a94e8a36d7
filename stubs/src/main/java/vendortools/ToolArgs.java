// Part of the vendor-tool stand-ins of the build manager (001): their "-name value" command lines.
package vendortools;

import java.util.HashMap;
import java.util.Map;

/**
 * Options of a tool command line: "-name value" pairs, and the flags given.
 */
public class ToolArgs {
	private final Map<String, String> values = new HashMap<>();

	public ToolArgs(String[] args, String... flags) {
		for (int i = 0; i < args.length; i++) {
			String name = args[i].substring(1);
			if (java.util.Arrays.asList(flags).contains(name) || i + 1 == args.length) {
				values.put(name, "");
			} else {
				values.put(name, args[++i]);
			}
		}
	}

	public String get(String name) {
		return values.get(name);
	}

	public boolean has(String name) {
		return values.containsKey(name);
	}

	/** The schema connection of -url, -host, -port, -sid, -user and -psw. */
	public java.sql.Connection connect() throws java.sql.SQLException {
		return SchemaDatabase.connect(get("url"), get("host"), get("port"), get("sid"), get("user"), get("psw"));
	}
}
