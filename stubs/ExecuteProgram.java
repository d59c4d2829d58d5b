// Stand-in for the ENOVIA server's "execute program": runs a JPO method on the records of a data file, then prints them.
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.JPO;

public class ExecuteProgram {

	public static void main(String[] args) throws Exception {
		Context context = new Context(Files.readString(Path.of(args[0])));
		String[] programArgs = Arrays.copyOfRange(args, 3, args.length);
		if (programArgs.length > 0 && "-create".equals(programArgs[0])) {
			Map<String, String> values = new HashMap<>();
			for (int i = 1; i < programArgs.length; i++) {
				String[] pair = programArgs[i].split("=", 2);
				values.put(pair[0], pair[1]);
			}
			programArgs = JPO.packArgs(new CreateParameters(values));
		}
		System.out.println(JPO.invoke(context, args[1], new String[0], args[2], programArgs));
		System.out.print(context);
	}
}
