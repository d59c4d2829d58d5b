// Stand-in for the ENOVIA framework's ContextUtil: counts the pushed contexts.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {

	public static void pushContext(Context context, String user, String password, String vault) throws FrameworkException {
		context.pushed++;
	}

	public static void popContext(Context context) throws FrameworkException {
		if (0 == context.pushed) throw new FrameworkException("Error: no context to pop");
		context.pushed--;
	}
}
