/*
 * Maps each physical id to its version object and to its object select contents. Both maps are
 * plain HashMaps with no locking, and this class has no way to remove entries.
 */
package com.dassault_systemes.enovia.versioning.core.services;

import com.dassault_systemes.enovia.versioning.core.kernel.ContentBO;
import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;

import java.util.HashMap;
import java.util.Map;

public class ENOVersioningCache {

	private final Map<String, ENOVersioningVersionImpl> versions = new HashMap<>();
	private final Map<String, ContentBO> contents = new HashMap<>();

	public ENOVersioningVersionImpl getVersionFromCache(String physicalId) {
		return versions.get(physicalId);
	}

	public ENOVersioningVersionImpl addVersion(String physicalId) {
		// Creates the version only on the first request for an id, so every later call returns
		// that same object, loaded or not.
		return versions.computeIfAbsent(physicalId, ENOVersioningVersionImpl::new);
	}

	public ContentBO getContentBO(String physicalId) {
		return contents.get(physicalId);
	}

	public void addContentBO(String physicalId, ContentBO content) {
		// Replaces any content already stored for the id.
		contents.put(physicalId, content);
	}
}
