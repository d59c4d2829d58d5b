/*
 * Computes revision codes at creation and at promotion, and finds the newest revision of an object
 * in a given state. Each instance owns one version cache; loadVersion creates versions in it
 * through the handler factory and reloads them from the database each time.
 * checkNewRevisionNumberAtPromote reads its object's code from that cache, so it first loads all
 * revisions through getLastRevisionPerState.
 */
package com.dassault_systemes.enovia.versioning.core.services;

import com.dassault_systemes.enovia.versioning.core.handler.factory.ENOVersioningItemVersionHandlerFactory;
import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningOptions;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOVersioningItemVersionServices {

	protected static final XLogger _log = XLoggerFactory.getXLogger("ENOVersioning");

	private static final String STATE_RELEASED = "Released";

	private final ENOVersioningCache cache = new ENOVersioningCache();
	private final ComputeCodeServices codeServices = new ComputeCodeServices(cache);

	public ENOVersioningCache getCache() {
		return cache;
	}

	public String computeRevisionNumberAtCreation(Context context, String type, String policy, int majorOrder, int minorOrder) throws MatrixException {
		_log.trace("<--> ENOVersioningItemVersionServices::computeRevisionNumberAtCreation({}, {})", type, policy);
		return codeServices.getCodeFromOrders(context, type, policy, majorOrder, minorOrder);
	}

	// 0: no revision # update, 1: the minor part is removed, 2: the major code alone is already taken by another revision
	public int checkNewRevisionNumberAtPromote(Context context, String type, String policy, String current, String physicalId) throws MatrixException {
		_log.trace("--> ENOVersioningItemVersionServices::checkNewRevisionNumberAtPromote({}, {})", physicalId, current);
		// loads every revision, the object's own version among them
		List<ENOVersioningVersion> revisions = new ArrayList<>();
		// Only the filled list is needed here. If the object were not among its own revisions, the
		// cache lookup below would give null and getCode would throw.
		getLastRevisionPerState(context, physicalId, current, null, revisions);
		String majorCode = codeServices.getMajorCode(context, policy, cache.getVersionFromCache(physicalId).getCode());
		int result = 0;
		// Only a promotion to Released with a code that has a minor part gives a non-zero result,
		// e.g. A.2 gives major code A and 1, or 2 when another revision already has code A.
		if (STATE_RELEASED.equals(current) && null != majorCode) {
			result = 1;
			for (ENOVersioningVersion revision : revisions) {
				// The object's own code contains the delimiter, so it never equals the major code;
				// once set, 2 stays set.
				if (majorCode.equals(((ENOVersioningVersionImpl) revision).getCode())) result = 2;
			}
		}
		_log.trace("<-- ENOVersioningItemVersionServices::checkNewRevisionNumberAtPromote() --> {}", result);
		return result;
	}

	public String computeNewRevisionNumberAtPromote(Context context, String type, String policy, String state, String physicalId) throws MatrixException {
		_log.trace("<--> ENOVersioningItemVersionServices::computeNewRevisionNumberAtPromote({}, {})", physicalId, state);
		// Released with code A.2 gives A; any other state, or a code with no minor part, gives
		// null.
		return STATE_RELEASED.equals(state) ? codeServices.getMajorCode(context, policy, loadVersion(context, physicalId).getCode()) : null;
	}

	// fills history with the object's revisions, oldest first, and returns the newest one in state
	public String getLastRevisionPerState(Context context, String physicalId, String state, ENOVersioningOptions options, List<ENOVersioningVersion> history) throws MatrixException {
		_log.trace("--> ENOVersioningItemVersionServices::getLastRevisionPerState({}, {})", physicalId, state);
		history.clear();
		String lastRevision = null;
		for (String revisionId : new BusinessObject(physicalId).select(context, new StringList("revisions")).getSelectDataList("revisions")) {
			ENOVersioningVersionImpl version = loadVersion(context, revisionId);
			history.add(version);
			// A later match overwrites an earlier one, so the last revision in list order that is
			// in the state wins.
			if (state.equals(version.getMaturity())) lastRevision = revisionId;
		}
		_log.trace("<-- ENOVersioningItemVersionServices::getLastRevisionPerState() --> {}", lastRevision);
		return lastRevision;
	}

	private ENOVersioningVersionImpl loadVersion(Context context, String physicalId) throws MatrixException {
		// load runs again even for a cached version, so its fields reflect the current database
		// values.
		ENOVersioningVersionImpl version = ENOVersioningItemVersionHandlerFactory.getAppropriateHandlerFactory(context, cache, physicalId).createVersion(physicalId);
		version.load(context);
		return version;
	}
}
