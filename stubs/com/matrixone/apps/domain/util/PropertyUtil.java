// Stand-in for the ENOVIA framework's PropertyUtil: RPE values per context.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

	public static String getGlobalRPEValue(Context context, String name) {
		return context.rpe.get(name);
	}

	public static void setGlobalRPEValue(Context context, String name, String value) {
		context.rpe.put(name, value);
	}
}
