// Stand-in for the ENOVIA framework's UIUtil.
package com.matrixone.apps.framework.ui;

public class UIUtil {

	public static boolean isNullOrEmpty(String value) {
		return null == value || value.isEmpty();
	}

	public static boolean isNotNullAndNotEmpty(String value) {
		return !isNullOrEmpty(value);
	}
}
