// Stand-in for the ENOVIA framework's MqlUtil.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;

public class MqlUtil {

	public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
		MQLCommand mql = new MQLCommand();
		if (!mql.executeCommand(context, command, args)) throw new FrameworkException(mql.getResult());
		return mql.getResult();
	}
}
