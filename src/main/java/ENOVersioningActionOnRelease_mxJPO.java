/*
 * Reroutes relationships from older revisions to the revision returned as latest Released, in two
 * stages. The transaction trigger replaceOnReleaseTransaction reads the transaction history and
 * keeps promoted objects whose current state is Released. It then submits a background Job whose
 * packed arguments carry their physical ids under OBJECT_ID_LIST. The Job calls
 * replaceOnReleaseJob, which, for each object, collects the relationships ending on its other
 * revisions, moves their to-end through MQL and commits per object. The remaining entry points
 * only forward to ENOVersioningComputeRevision_mxJPO or ENOVersioningConfigurationRevision_mxJPO.
 */
import com.dassault_systemes.enovia.versioning.core.exception.ENOVersioningCheckException;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningOptions;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.TransactionTriggerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOVersioningActionOnRelease_mxJPO {

	/**
	 * Logger under the same category name as ENOVersioningComputeRevision_mxJPO, so trace output
	 * from both classes is enabled together.
	 */
	protected final static XLogger	_log = XLoggerFactory.getXLogger("ENOVersioning_JPO");

	/** The Constant STATE_RELEASED. */
	public static final String	STATE_RELEASED				= "Released";
	
	/** The Constant ARG_OBJECT_ID_LIST. */
	public static final String	ARG_OBJECT_ID_LIST			= "OBJECT_ID_LIST";
	
	/** The Constant MQL command String. */
	public static final String	MQL_REPLACE_CMD			= "mod connection $1 to $2 $3 $4";

	/**
	 * Prints one selectable of a business object in dump form; replaceOnReleaseJob passes
	 * type.kindof[...] and compares the trimmed output to TRUE. The replace command above takes
	 * the relationship id, the new to-end object, the literal updatestamp and a stamp value.
	 */
	private static final String MQL_CHECK_TYPE_CMD      = "print bus $1 select $2 dump";
	
	/**
	 * Selectables returning the physical ids of relationships whose to-end is the revision.
	 * Exactly one is read per object, chosen by type: Document uses SPECDOC_REL, PLMTranslation
	 * uses TRANSLATION_REL, and anything else uses this one.
	 */
	private static final String PATH_TO_REF_INSTANCE	= "to[PLMCoreInstance].physicalid";
	private static final String SPECDOC_REL				        = "to[SpecificationDocument].physicalid";
	private static final String TRANSLATION_REL		    = "to[LinkOnTranslation].physicalid";

	/**
	 * Events in a history record are matched by prefix, so any event text beginning with this word
	 * counts as a promote.
	 */
	public static final String PROMOTE_EVENT																	= "promote";

	/**
	 * A history key may be an object id followed by this marker and more text; only the part
	 * before the first marker is used as the id.
	 */
	public static final String DECODE_HISTORY_RECORD = "_";
	/**
	 * Regex for a literal pipe: String.split takes a regular expression, and an unescaped pipe
	 * matches the empty string, splitting between every character.
	 */
	public static final String EVENT_SEPARATOR = "\\|";
	
	/**
	 * Keeps no state, so each entry point works on any instance regardless of the arguments given
	 * here.
	 */
	public ENOVersioningActionOnRelease_mxJPO(Context context, String[] args) throws Exception{}
	
	/** Forwards to ENOVersioningComputeRevision_mxJPO::mxMain **/
	public Object mxMain(Context context, String[] args) throws Exception {
		// Goes through the deprecated ForceRevisionNumberAtCreation, which builds a new
		// ENOVersioningComputeRevision_mxJPO with the same arguments.
		_log.trace("<--> ENOVersioningActionOnRelease_mxJPO::mxMain()");
		return this.ForceRevisionNumberAtCreation(context, args);
	}
	
	
	
	/**
	 * Trigger entry point returning 0 on success and 1 on any exception; errors are logged and
	 * reported only through the return value. Only object ids are resolved here, and the rerouting
	 * is left to the submitted Job.
	 */
	public int replaceOnReleaseTransaction(Context context, String args[]) throws Exception {
		final String route	= " --> ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseTransaction()";
		final String sTitle = "Replace On Release";
		final String sDescription = "Replace the latest revised and released object";
		final String sInfo = "ERROR: Exception occurred while creating the Job: {}";

		int iRet = 0;

		_log.trace(route);
		try {
			String strPhysicalID = null;
			StringList strListObjectToBeOpen = new StringList();

			// args[0] holds the transaction history, parsed into keys per object record with
			// pipe-separated events as values. Example: key id_x with value modify|promote gives
			// object id id and counts as promoted.
			Map<String, String> mapObj = TransactionTriggerUtil.parseHistory(context, args[0]);
			for (String key : mapObj.keySet()) {

				String eventList = mapObj.get(key);
				if (isContentEvent(eventList, PROMOTE_EVENT)) {

					int delim = key.indexOf(DECODE_HISTORY_RECORD);
					String objectId = null;

					// Testing delim > 0 rather than >= 0 keeps a key that starts with the marker
					// whole, so the id is never cut to an empty string.
					if (delim > 0) {
						objectId = key.substring(0, delim);
					} else {
						objectId = key;
					}

					_log.trace("Replace On Release: Transaction Object: {}", objectId);
					BusinessObject businessObject = new BusinessObject(objectId);
					// The Job receives the selected physical id, not the id taken from the key,
					// and the Released comparison below ignores case.
					BusinessObjectWithSelect bws = businessObject.select(context, new StringList(Arrays.asList("physicalid","current","type","policy")));
					strPhysicalID = bws.getSelectData("physicalid");
					String strCurrent = bws.getSelectData("current");
					_log.trace("Replace On Release: Transaction Object State: {} for {}", strCurrent, strPhysicalID);
					
					// add object id to list only if Maturity State is Released
					if (STATE_RELEASED.equalsIgnoreCase(strCurrent)) {
						strListObjectToBeOpen.add(strPhysicalID);
					}
				}
			}
			// Create Job only if eligible objects exist
			if (strListObjectToBeOpen.size() != 0) {
				_log.trace("Replace On Release : List of Objects Eligible to create Job : {}", strListObjectToBeOpen);

				Map<String, StringList> mapMetaData = new HashMap<String, StringList>();
				// The list is packed with JPO.packArgsRemote and read back by replaceOnReleaseJob
				// through JPO.unpackArgs under this same key, so both sides must agree on
				// ARG_OBJECT_ID_LIST.
				mapMetaData.put(ARG_OBJECT_ID_LIST, strListObjectToBeOpen);

				// Pack arguments
				String[] objArgs = JPO.packArgsRemote(mapMetaData);

				// Create Job running replaceOnReleaseJob
				Job job = new Job("ENOVersioningActionOnRelease", "replaceOnReleaseJob", objArgs, true);
				// The Job may be re-executed, as replaceOnReleaseJob's error text asks after a
				// failure; it is archived on completion and notifies no owner.
				job.setTitle(sTitle);
				job.setDescription(sDescription);
				job.setAllowreexecute("Yes");
				job.setActionOnCompletion("Archive");
				job.setNotifyOwner("No");
				job.setProgressPercent(0);
				// The job is created and submitted first, and its start date is set afterwards on
				// the same context.
				job.createAndSubmit(context);
				job.setStartDate(context);
			}
		} catch (Exception e) {
			// Any failure is logged and turned into a return value of 1 instead of being rethrown.
			iRet = 1;
			_log.trace(sInfo, e);
			e.printStackTrace();
		}

		_log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseTransaction() --> {}", iRet);
		return iRet;
	}

	/**
	 * Returns true when any pipe-separated token of eventList starts with eventName; a null or
	 * empty eventList gives false. Example: create|promoteState with promote is true,
	 * demote|modify is false.
	 */
	public boolean isContentEvent(String eventList, String eventName) {
		final String route	= " --> ENOVersioningActionOnRelease_mxJPO::isContentEvent({},{})";

		_log.trace(route, eventList, eventName);
		boolean isContentEvent = false;
		if (null != eventList && !eventList.isEmpty()) {
			String[] events = eventList.split(EVENT_SEPARATOR);
			for(String event : events){
				if(event.startsWith(eventName)){
					isContentEvent = true;
					break;
				}
			}
		}
		_log.trace(" <-- ENOVersioningActionOnRelease_mxJPO::isContentEvent() --> {}", isContentEvent);
		return isContentEvent;
	}

	// Job reconnecting the relationships of older revisions to the latest released revision
	public void replaceOnReleaseJob(Context context, String[] args) throws Exception {
		// Runs inside the Job. Any exception aborts the open transaction and is rethrown, while
		// objects committed in earlier iterations stay rerouted.
		final String route	= " --> ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseJob()";
		final String router	= "<-- ENOVersioningActionOnRelease_mxJPO::replaceOnReleaseJob()";
		final String erreur	= "ERROR: Exception occurred while executing Job of Replace On Release. Fix the issue and re-execute the Job: {}";

		_log.trace(route);

		// Format options given to getLastRevisionPerState so the version data it works with
		// includes system attributes and the is-last-version flag.
		ENOVersioningOptions options = new ENOVersioningOptions();
		options.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_SYSTEM_ATTRIBUTES, true);
		options.setFormatOptionValue(ENOVersioningOptions.ENOVersioningFormatOption.WITH_ISLASTVERSION, true);
		ENOVersioningItemVersionServices services = new ENOVersioningItemVersionServices();
		// Passed to the service call below; the loop then walks the revisions it holds.
		List<ENOVersioningVersion> history = new ArrayList<>();

		try {
			// retrieve the list of eligible object ids from input params
			HashMap<?, ?> argsMap = (HashMap<?, ?>) JPO.unpackArgs(args);
			StringList receivedObjList = (StringList) argsMap.get(ARG_OBJECT_ID_LIST);
			_log.trace(" + Eligible objects : {}", receivedObjList);

			// A missing or empty list ends the job without starting a transaction.
			if (null != receivedObjList && !receivedObjList.isEmpty()) {

				String revisionPhysicalId = null;
				BusinessObject businessObject     = null;

				// start transaction
				context.start(true);
				// One stamp value for the whole run, passed with updatestamp on every reroute so
				// all modifications made by this job share it.
				String traceAction = UUID.getNewUUIDHEXString();
				MQLCommand mql = new MQLCommand();

				// each revision's direct connections are retrieved, then
				// following objects will be connected to last released version:
				//    specifications documents,
				//    instances,
				//    translations

				StringList lastRevisionConnList = new StringList();
				for (Iterator<?> iterator = receivedObjList.iterator(); iterator.hasNext();) {
					// get the revision that is the latest "Released"
					String objectId = (String)iterator.next();
					String lastRevisionPhysicalId = null;
					
					_log.trace(" + Processed Object Physical ID: {}", objectId);					
					boolean isDoc = false;
					boolean isTranslationLink = false;
					// The Document test runs first, and the PLMTranslation test only if it fails.
					// If an MQL command fails, both flags stay false and the instance selectable
					// is used.
					if (mql.executeCommand(context, MQL_CHECK_TYPE_CMD, new String[]{objectId,"type.kindof[Document]"})
							&& "TRUE".equals(mql.getResult().trim())) {						
						isDoc = true;
					} else if (mql.executeCommand(context, MQL_CHECK_TYPE_CMD, new String[]{objectId,"type.kindof[PLMTranslation]"})
							&& "TRUE".equals(mql.getResult().trim())) {						
						isTranslationLink = true;
					}
					// If no Released revision is returned, the processed object itself becomes the
					// target, so relationships of its other revisions are moved to it.
					lastRevisionPhysicalId = services.getLastRevisionPerState(context,objectId,STATE_RELEASED,options,history);
					
					if (null == lastRevisionPhysicalId || lastRevisionPhysicalId.isEmpty()) {
						lastRevisionPhysicalId = objectId;
					}

					// Cleared per object so relationship ids collected for one object are never
					// rerouted to another object's target.
					lastRevisionConnList.clear();
					for (ENOVersioningVersion reVer : history) {

						revisionPhysicalId = reVer.getPhysicalId();
						_log.trace(" + Revision's PhysicalId: {}", revisionPhysicalId);
						
						// The target revision is skipped, since relationships ending on it need no
						// move.
						if(lastRevisionPhysicalId.equals(revisionPhysicalId)){continue;}
						
						businessObject = new BusinessObject(revisionPhysicalId);
						StringList lRevisionConnObjList = null;
						if (isDoc) {
							lRevisionConnObjList = (businessObject.select(context, new StringList(SPECDOC_REL), false))
									.getSelectDataList(SPECDOC_REL);
						} else if (isTranslationLink) {
							lRevisionConnObjList = (businessObject.select(context, new StringList(TRANSLATION_REL), false))
									.getSelectDataList(TRANSLATION_REL);
						} else {
							lRevisionConnObjList= (businessObject.select(context, new StringList(PATH_TO_REF_INSTANCE), false))
									.getSelectDataList(PATH_TO_REF_INSTANCE);
						}
						// A revision with no such relationships adds nothing to the list.
						if (null != lRevisionConnObjList && !lRevisionConnObjList.isEmpty()) {
							// Add all connected objects, relationship physical ids, to a list
							lastRevisionConnList.addAll(lRevisionConnObjList);
							_log.trace(" + Number of instances/rel to reroute: {}", lRevisionConnObjList.size());
						}
					}
					
					// Modification of connection rel ids
					_log.trace(" +  Relationship physical Id list of connected objects: {}", lastRevisionConnList.size());
					// Objects with nothing to reroute skip the commit; their transaction stays
					// open until the next commit.
					if(!lastRevisionConnList.isEmpty()) {
						// Replacement on relationships
						for (Iterator<?> inStanceIterator = lastRevisionConnList.iterator(); inStanceIterator.hasNext();) {
							String connObjectRevision = (String) inStanceIterator.next();

							// Each reroute moves the relationship's to-end to
							// lastRevisionPhysicalId. The first failing command throws with the
							// MQL result, and the catch aborts this object's open transaction.
							_log.trace(" + Relationship id to be modified {} to latest released revision {}", connObjectRevision, objectId);
							// Update for api "replace"
							if (!mql.executeCommand(context, MQL_REPLACE_CMD, new String[]{connObjectRevision, lastRevisionPhysicalId, "updatestamp", traceAction})) {
								throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.ReplaceFailed", new String[]{connObjectRevision, mql.getResult()});
							}
						}
						
						// commit transaction
						// check abortion
						if (!context.commitWithCheck()) {
							throw new ENOVersioningCheckException(context,"NonLinearVersioning.Error.CommitFailed");
						}
						// start a new transaction
						context.start(true);
					}	
				}
				// commit transaction
				// check abortion
				if (!context.commitWithCheck()) {
					// Commits the transaction still open after the loop, either the first one or
					// the one restarted after the last per-object commit.
					throw new ENOVersioningCheckException(context,"NonLinearVersioning.Error.CommitFailed");
				}
			}
		} catch (Exception e) {
			// Aborts only the open transaction, so earlier per-object commits remain; the rethrow
			// lets the Job record the failure.
			context.abort();
			_log.trace(erreur, e);
			e.printStackTrace();
			throw e;
		} 
		_log.trace(router);
	}

	/**
	 * Forwarding the call to ENOVersioningConfigurationRevision_mxJPO
	 */	
	@Deprecated
	public int ConnectConfigurationRevisionOnReleaseTransaction(Context context, String args[]) throws Exception {		
		// Delegates with the same arguments and returns the delegate's status unchanged.
		ENOVersioningConfigurationRevision_mxJPO config = new ENOVersioningConfigurationRevision_mxJPO(context,args);
		return config.ConnectConfigurationRevisionOnReleaseTransaction(context, args);
	}
	
	/**
	 * Forwarding the call to ENOVersioningComputeRevision_mxJPO
	 */
	@Deprecated
	public Object ForceRevisionNumberAtCreation(Context context, String[] args) throws Exception {
		// Returns the delegate's mxMain result, which is the unpacked argument object, adjusted in
		// place.
		ENOVersioningComputeRevision_mxJPO compute = new ENOVersioningComputeRevision_mxJPO(context,args);
		return compute.mxMain(context, args);
	}

	/**
	 * Forwarding the call to ENOVersioningComputeRevision_mxJPO
	 */
	@Deprecated
	public int forceRevisionNumberAtPromote(Context context, String[] args) throws Exception {
		ENOVersioningComputeRevision_mxJPO compute = new ENOVersioningComputeRevision_mxJPO(context,args);
		return compute.forceRevisionNumberAtPromote(context, args);
	}
	
}
