/*
 * Runs an MQL command with $-numbered arguments and returns its output with the surrounding
 * whitespace trimmed, so dump values can be compared directly.
 */
package com.dassault_systemes.enovia.versioning.core.util;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

public class ENOVersioningMQL {

	public static String run(Context context, String command, String[] args) throws FrameworkException {
		return MqlUtil.mqlCommand(context, command, args).trim();
	}
}
