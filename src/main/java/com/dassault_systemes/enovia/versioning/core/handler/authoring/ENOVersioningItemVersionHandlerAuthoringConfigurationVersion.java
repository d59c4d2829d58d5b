/*
 * Re-points the PLMCoreInstance connections of parent objects to the newest revision of their
 * child that is in a given state. Parents not in that state are skipped. For each connection of a
 * kept parent, MQL reads the child's physical id, ENOVersioningItemVersionServices scans the
 * child's revisions, and the connection is modified only when a different revision is the newest
 * one in the state.
 */
package com.dassault_systemes.enovia.versioning.core.handler.authoring;

import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.dassault_systemes.enovia.versioning.core.util.ENOVersioningMQL;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOVersioningItemVersionHandlerAuthoringConfigurationVersion {

	protected static final XLogger _log = XLoggerFactory.getXLogger("ENOVersioning");

	private static final String PATH_TO_CHILD_INSTANCE = "from[PLMCoreInstance].physicalid";

	// re-routes the instances of each parent in state to the newest revision in state of their child
	public static void ComputedDirectReleasedChilConfiguredRevision(Context context, String state, List<String> physicalIds) throws MatrixException {
		_log.trace("--> ENOVersioningItemVersionHandlerAuthoringConfigurationVersion::ComputedDirectReleasedChilConfiguredRevision({})", physicalIds);
		ENOVersioningItemVersionServices services = new ENOVersioningItemVersionServices();
		// Reused for every child as a buffer: getLastRevisionPerState clears and refills it on
		// each call.
		List<ENOVersioningVersion> history = new ArrayList<>();
		for (String physicalId : physicalIds) {
			BusinessObjectWithSelect bws = new BusinessObject(physicalId).select(context, new StringList(Arrays.asList("current", PATH_TO_CHILD_INSTANCE)));
			// Exact string compare, so a parent in any other state keeps all its instances as they
			// are.
			if (!state.equals(bws.getSelectData("current"))) continue;
			for (String instance : bws.getSelectDataList(PATH_TO_CHILD_INSTANCE)) {
				String child = ENOVersioningMQL.run(context, "print connection $1 select to.physicalid dump", new String[] { instance });
				String lastRevision = services.getLastRevisionPerState(context, child, state, null, history);
				// Null means no revision of the child is in the state; equality means the child
				// already is the newest one. E.g. revisions A and B in the state and C in another:
				// child A gives B and is re-routed, child B gives B and stays.
				if (null != lastRevision && !lastRevision.equals(child)) {
					_log.trace(" + Instance {} re-routed from {} to {}", instance, child, lastRevision);
					ENOVersioningMQL.run(context, "mod connection $1 to $2", new String[] { instance, lastRevision });
				}
			}
		}
		_log.trace("<-- ENOVersioningItemVersionHandlerAuthoringConfigurationVersion::ComputedDirectReleasedChilConfiguredRevision()");
	}
}
