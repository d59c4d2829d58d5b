// Stand-in for the ENOVIA framework's CacheUtil: a cache per context.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class CacheUtil {

	public static Object getCacheObject(Context context, String key) {
		return context.cache.get(key);
	}

	public static void setCacheObject(Context context, String key, Object value) {
		context.cache.put(key, value);
	}
}
