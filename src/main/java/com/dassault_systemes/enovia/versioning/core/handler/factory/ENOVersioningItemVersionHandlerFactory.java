/*
 * Gives version objects that live in one shared cache: getAppropriateHandlerFactory returns a new
 * factory bound to the given cache, and createVersion goes through that cache, so repeated
 * requests for one physical id give the same object.
 */
package com.dassault_systemes.enovia.versioning.core.handler.factory;

import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningCache;
import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;

import matrix.db.Context;

public class ENOVersioningItemVersionHandlerFactory {

	private final ENOVersioningCache cache;

	private ENOVersioningItemVersionHandlerFactory(ENOVersioningCache cache) {
		this.cache = cache;
	}

	public static ENOVersioningItemVersionHandlerFactory getAppropriateHandlerFactory(Context context, ENOVersioningCache cache, String physicalId) {
		return new ENOVersioningItemVersionHandlerFactory(cache);
	}

	/**
	 * A new version holds only its id until its load method is called.
	 */
	public ENOVersioningVersionImpl createVersion(String physicalId) {
		return cache.addVersion(physicalId);
	}
}
