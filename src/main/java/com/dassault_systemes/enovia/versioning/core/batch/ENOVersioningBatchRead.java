/*
 * Reads the given selects for each physical id, one object select per id, and stores each result
 * as a ContentBO in the shared cache, where later calls find it by physical id.
 */
package com.dassault_systemes.enovia.versioning.core.batch;

import com.dassault_systemes.enovia.versioning.core.kernel.ContentBO;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningCache;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOVersioningBatchRead {

	private final ENOVersioningCache cache;

	public ENOVersioningBatchRead(ENOVersioningCache cache) {
		this.cache = cache;
	}

	public void loadBOs(Context context, StringList physicalIds, StringList selects) throws MatrixException {
		for (String physicalId : physicalIds) {
			// A physical id that appears twice is read twice, and the later result replaces the
			// earlier cache entry.
			cache.addContentBO(physicalId, new ContentBO(new BusinessObject(physicalId).select(context, selects)));
		}
	}
}
