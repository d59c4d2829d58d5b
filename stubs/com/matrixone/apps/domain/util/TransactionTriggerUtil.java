// Stand-in for the ENOVIA framework's TransactionTriggerUtil: reads a TRANSHISTORIES text.
package com.matrixone.apps.domain.util;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;

public class TransactionTriggerUtil {

	public static Map<String, String> parseHistory(Context context, String histories) {
		Map<String, String> objects = new LinkedHashMap<>();
		String id = null;
		for (String line : histories.split("\n")) {
			line = line.trim();
			if (line.startsWith("id=")) {
				id = line.substring(3);
				objects.put(id, null);
			} else if (line.startsWith("history=")) {
				objects.merge(id, line.substring(8), (entries, entry) -> entries + "|" + entry);
			}
		}
		return objects;
	}
}
