/*
 * Checked exception whose message is the key; with args it becomes the key, a space and the
 * bracketed list, e.g. key "k" with {"a","b"} gives "k [a, b]".
 */
package com.dassault_systemes.enovia.versioning.core.exception;

import java.util.Arrays;

import matrix.db.Context;

public class ENOVersioningCheckException extends Exception {

	public ENOVersioningCheckException(Context context, String key) {
		super(key);
	}

	public ENOVersioningCheckException(Context context, String key, String[] args) {
		super(key + " " + Arrays.toString(args));
	}

	public ENOVersioningCheckException(Context context, String key, Exception cause) {
		super(key, cause);
	}
}
