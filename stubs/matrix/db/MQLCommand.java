// Stand-in for the ENOVIA kernel's matrix.db.MQLCommand: runs the MQL that the JPOs send on the Context's records.
package matrix.db;

import java.util.Map;

import matrix.util.MatrixException;

/**
 * In this stub, only print select dump, mod or modify of bus or connection, and list program are
 * understood; any other command fails with an error result.
 */
public class MQLCommand {

	private String result = "";

	public boolean executeCommand(Context context, String command, String... args) {
		try {
			result = run(context, command, args);
			return true;
		} catch (MatrixException e) {
			result = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	private static String run(Context context, String command, String[] args) throws MatrixException {
		String[] words = command.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
		}
		String verb = words[0] + " " + (words.length > 1 ? words[1] : "");
		if (words.length == 6 && verb.matches("print (bus|connection|policy)") && "select".equals(words[3]) && "dump".equals(words[5])) {
			return String.join(",", context.select(words[1], words[2], words[4]));
		}
		if (words.length % 2 == 1 && verb.matches("(mod|modify) (bus|connection)")) {
			Map<String, String> record = context.find(words[1], words[2]);
			for (int i = 3; i < words.length; i += 2) record.put(words[i], words[i + 1]);
			return "";
		}
		if (words.length == 3 && "list program".equals(verb)) {
			try {
				Class.forName(words[2] + "_mxJPO");
				return words[2];
			} catch (ClassNotFoundException e) {
				return "";
			}
		}
		throw new MatrixException("Error: unknown command: " + command);
	}
}
