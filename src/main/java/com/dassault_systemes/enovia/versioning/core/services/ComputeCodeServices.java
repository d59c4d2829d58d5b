/*
 * Builds and splits revision codes from three values of a policy: majorsequence, minorsequence and
 * delimiter. Each value is read again by an MQL print on every call, with no caching here. Both
 * sequences are comma-separated lists that are indexed by zero-based order.
 */
package com.dassault_systemes.enovia.versioning.core.services;

import com.dassault_systemes.enovia.versioning.core.util.ENOVersioningMQL;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ComputeCodeServices {

	protected static final XLogger _log = XLoggerFactory.getXLogger("ENOVersioning");

	public ComputeCodeServices(ENOVersioningCache cache) {
	}

	// majorsequence[majorOrder] + delimiter + minorsequence[minorOrder], or the major code alone with no minor sequence
	public String getCodeFromOrders(Context context, String type, String policy, int majorOrder, int minorOrder) throws FrameworkException {
		_log.trace("--> ComputeCodeServices::getCodeFromOrders({}, {}, {}, {})", type, policy, majorOrder, minorOrder);
		// Zero-based, so majorsequence A,B,C with majorOrder 1 gives B; an order past the end of
		// the list throws ArrayIndexOutOfBoundsException.
		String code = getPolicyValue(context, policy, "majorsequence").split(",")[majorOrder];
		String minorSequence = getPolicyValue(context, policy, "minorsequence");
		// With minorsequence 1,2,3, delimiter "." and minorOrder 2, the code B becomes B.3.
		if (!minorSequence.isEmpty()) {
			code += getPolicyValue(context, policy, "delimiter") + minorSequence.split(",")[minorOrder];
		}
		_log.trace("<-- ComputeCodeServices::getCodeFromOrders() --> {}", code);
		return code;
	}

	// the major part of a code, or null when the code has no minor part
	public String getMajorCode(Context context, String policy, String code) throws FrameworkException {
		String delimiter = getPolicyValue(context, policy, "delimiter");
		// The first occurrence of the delimiter splits the code, so with "." A.3 gives A. An empty
		// delimiter counts as no minor part, because indexOf("") would return 0 and give an empty
		// major code.
		int index = delimiter.isEmpty() ? -1 : code.indexOf(delimiter);
		return index < 0 ? null : code.substring(0, index);
	}

	private String getPolicyValue(Context context, String policy, String select) throws FrameworkException {
		// The policy name and the select are passed as MQL arguments; the single value comes back
		// trimmed.
		return ENOVersioningMQL.run(context, "print policy $1 select $2 dump", new String[] { policy, select });
	}
}
