// Stand-in for the ENOVIA kernel's matrix.util.UUID.
package matrix.util;

public class UUID {

	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
