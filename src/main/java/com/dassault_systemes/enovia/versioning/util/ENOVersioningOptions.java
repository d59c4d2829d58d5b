/*
 * Holds the set of format flags: setFormatOptionValue turns a flag on with true and off with
 * false, and setting it twice has no further effect.
 */
package com.dassault_systemes.enovia.versioning.util;

import java.util.EnumSet;
import java.util.Set;

public class ENOVersioningOptions {

	public enum ENOVersioningFormatOption { WITH_SYSTEM_ATTRIBUTES, WITH_ISLASTVERSION }

	private final Set<ENOVersioningFormatOption> formatOptions = EnumSet.noneOf(ENOVersioningFormatOption.class);

	public void setFormatOptionValue(ENOVersioningFormatOption option, boolean value) {
		if (value) formatOptions.add(option);
		else formatOptions.remove(option);
	}
}
