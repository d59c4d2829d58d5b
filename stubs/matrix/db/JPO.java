// Stand-in for the ENOVIA kernel's matrix.db.JPO: packs arguments and invokes a program's method.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;

/**
 * In this stub, invoke loads a local class named program plus _mxJPO by reflection, and packArgs
 * returns one Base64 string of a Java-serialized object.
 */
public class JPO {

	public static String[] packArgs(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
	}

	public static String[] packArgsRemote(Object object) throws IOException {
		return packArgs(object);
	}

	public static Object unpackArgs(String[] args) throws IOException, ClassNotFoundException {
		if (null == args || 0 == args.length) return null;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
			return in.readObject();
		}
	}

	public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args) throws Exception {
		Class<?> jpo = Class.forName(program + "_mxJPO");
		try {
			Object instance = jpo.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
			return jpo.getMethod(method, Context.class, String[].class).invoke(instance, context, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public static <T> T invoke(Context context, String program, String[] initArgs, String method, String[] args, Class<T> returnType) throws Exception {
		return returnType.cast(invoke(context, program, initArgs, method, args));
	}
}
