/*
 * Trigger programs that set revision codes through ENOVersioningItemVersionServices. On creation,
 * mxMain unpacks the create or composee parameters and fills in a default vault from the
 * emxKweTypesBL program when none is given. Unless the call is part of an import, it then replaces
 * the revision with a computed one. On promotion, forceRevisionNumberAtPromote reads the
 * transaction history and checks every promoted object first. It fails on a blocked maturity
 * change, and otherwise renames eligible objects with a new revision under a pushed context.
 */
import com.dassault_systemes.enovia.versioning.core.exception.ENOVersioningCheckException;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningCache;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningItemVersionServices;
import com.dassault_systemes.enovia.versioning.core.version.ENOVersioningVersionImpl;
import com.dassault_systemes.i3dx.lwc.LWCServices;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.domain.util.TransactionTriggerUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ComposeeParameters;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.CreateParametersBase;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Trigger policy for version compute
 */
public class ENOVersioningComputeRevision_mxJPO 
{
	
	protected final static XLogger _log = XLoggerFactory.getXLogger("ENOVersioning_JPO");

	/** The Constant STATE_RELEASED. */
	public static final String STATE_RELEASED = "Released";

	/**
	 * Prefix that isContentEvent looks for in each history event.
	 */
	public static final String PROMOTE_EVENT = "promote";

	/**
	 * Only text before the first marker is taken as the object id, and only when the marker is not
	 * at position 0.
	 */
	public static final String DECODE_HISTORY_RECORD = "_";
	/**
	 * Escaped pipe because split takes a regular expression.
	 */
	public static final String EVENT_SEPARATOR = "\\|";

	public ENOVersioningComputeRevision_mxJPO(Context context, String[] args) throws Exception {
	}

	public Object mxMain(Context context, String[] args) throws Exception {
		_log.trace("<--> ENOVersioningComputeRevision_mxJPO::mxMain()");
		return this.ForceRevisionNumberAtCreation(context, args);
	}

	/**
	 * Every path returns the unpacked argument object, modified in place when the vault or
	 * revision is set. The caller therefore gets the adjusted parameters, not a status code.
	 */
	private Object ForceRevisionNumberAtCreation(Context context, String[] args) throws Exception {
		final String route	= "--> ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation(Context: {})";
		final String router	= "<-- ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation({})";

		Object iRet = JPO.unpackArgs(args);
        if (iRet == null)
            return iRet;

        // Any non-null NLV_DISABLE_PRECREATE entry in the transaction parameters turns the whole
        // method off, vault defaulting included.
        Map<?,?> map = context.getTransactionParams().getData();

		// Check if NLV check is disabled on precreate
		if(null != map && null != map.get("NLV_DISABLE_PRECREATE")) {
			_log.trace("<--> ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation(DISABLE_PRECREATE)");
			return iRet;
		}

        // Only CreateParameters and ComposeeParameters are handled; any other payload is returned
        // untouched.
        CreateParametersBase params = null;
        if (iRet instanceof CreateParameters)
            params = (CreateParameters)iRet;
        else if (iRet instanceof ComposeeParameters)
            params = (ComposeeParameters)iRet;

        if (params == null) {
        	return iRet;
        }

        String sType = params.getType();
        try {
			// default vault setting when no vault is given
			if (!sType.isEmpty()) {
				String sVault = params.getVault();
				if(null == sVault || sVault.isEmpty()) {

					//is emxKweTypesBL installed?
					String isemxKweTypesBLExist = (String)CacheUtil.getCacheObject(context, "isemxKweTypesBLExist");

					if(UIUtil.isNullOrEmpty(isemxKweTypesBLExist)) {
						String sProgram = MqlUtil.mqlCommand(context,"list program $1", new String[]{"emxKweTypesBL"});

						if(UIUtil.isNotNullAndNotEmpty(sProgram))
						{
							isemxKweTypesBLExist = "true";
						}
						else
						{
							isemxKweTypesBLExist = "false";
						}
						CacheUtil.setCacheObject(context, "isemxKweTypesBLExist", isemxKweTypesBLExist);
					}

					if("true".equals(isemxKweTypesBLExist)) {
						// By default no additional vault
						sVault = "";

						// A result of 0 or empty makes creation fail with a MatrixException. A
						// value starting with 0| becomes a comma list; example: 0|vA|vB becomes
						// vA,vB, while vC is used as is.
						sVault = ((String)JPO.invoke(context, "emxKweTypesBL", new String[0], "getVaultForType", new String[]{sType}, String.class)).trim();

						if(sVault.equals("0")) {
							sVault="";
						}
						if(sVault.isEmpty()) {
							throw new MatrixException();
						} else {
							if(sVault.startsWith("0|")) {
								sVault=sVault.substring(2).replaceAll("\\|",",");
							}
							if(!sVault.isEmpty())params.setVault(sVault);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
            throw e;
		}

        // Encoding bypass mode.
        if(LWCServices.AuthoringMode.IMPORT==LWCServices.getAuthoringMode(context))
        {
        	_log.trace("<--> ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation(mode IMPORT deactivates trigger)");
        	return iRet;
        }

        // trigger deactivation check on IMPORT command
        String val = PropertyUtil.getGlobalRPEValue( context, "IPMLCommandName");
        if (val != null && "IMPORT".equalsIgnoreCase(val)) {
        	_log.trace("<--> ENOVersioningComputeRevision_mxJPO::ForceRevisionNumberAtCreation(Context: {})", val);
            return iRet;
        }

        _log.trace(route, val);
        String stNewRev = null;
        try {
			String policy = params.getPolicy();
			int majorOrder = params.getMajorOrder();
			int minorOrder = params.getMinorOrder();

			if (_log.isTraceEnabled()) {
				_log.trace(" + Policy <{}> Type <{}>  Name <{}> Revision <{}>", policy, sType, params.getName(),
						params.getRevision());
	            _log.trace("majorOrder : {}  minorOrder : {}", majorOrder, minorOrder);
			}

			// An empty policy or type leaves the requested revision as given.
			if(null==policy||policy.isEmpty()) return iRet;
			if(null==sType||sType.isEmpty()) return iRet;
			
			ENOVersioningItemVersionServices services = new ENOVersioningItemVersionServices();

			// The major and minor orders from the parameters feed the computation. A null or empty
			// result keeps the requested revision; otherwise keepRevision is set so the computed
			// code is kept.
			stNewRev = services.computeRevisionNumberAtCreation(context, sType, policy, majorOrder, minorOrder);

			if (null != stNewRev && !stNewRev.isEmpty()) {
				params.setRevision(stNewRev);
				params.setKeepRevision(true);
			}
        } catch (Exception e) {
			e.printStackTrace();
            throw e;
		} finally {   
			_log.trace(router, stNewRev);
        }	
        
		return iRet;

	
	}

	/**
	 * Compute Revision # of the objects promoted in the transaction
	 * @param context the user context
	 * @param args packed transaction history
	 * @return 0 on success, 1 on error
	 * @throws Exception
	 */
	public int forceRevisionNumberAtPromote(Context context, String args[]) throws Exception {
		final String route	= "--> ENOVersioningComputeRevision_mxJPO::forceRevisionNumberAtPromote(sTenant: {})";
		final String router	= "<-- ENOVersioningComputeRevision_mxJPO::forceRevisionNumberAtPromote() ==> {}";

		int iRet = 0;

		// Tenant manipulation

		String sTenant = context.getTenant();
		// The tenant is only traced; ON_PREMISE_TENANT is logged when the context has none.
		if(null==sTenant || sTenant.isEmpty())
			sTenant="ON_PREMISE_TENANT";

		_log.trace(route, sTenant);
		try {
			List<String> eligibleObjPhysicalIdList = new ArrayList<>();
			int iObjectCount = 0;
			ENOVersioningItemVersionServices services = new ENOVersioningItemVersionServices();
            		
			String physicalID = null;

			// Same history decoding as the release trigger: keys carry the object id before the
			// first underscore, and values list pipe-separated events.
			Map<String, String> mapObj = TransactionTriggerUtil.parseHistory(context, args[0]);
			for (String key : mapObj.keySet()) {

				String eventList = mapObj.get(key);
				if (isContentEvent(eventList, PROMOTE_EVENT)) {

					int delim = key.indexOf(DECODE_HISTORY_RECORD);
					String objectId = null;

					if (delim > 0) {
						objectId = key.substring(0, delim);
					} else {
						objectId = key;
					}

					BusinessObject businessObject = new BusinessObject(objectId);
					BusinessObjectWithSelect bws = businessObject.select(context, new StringList(Arrays.asList("physicalid", "current", "type", "policy")));
					physicalID = bws.getSelectData("physicalid");
				 
					String strCurrent = bws.getSelectData("current");
				 
					String strType = bws.getSelectData("type");
					String strPolicy = bws.getSelectData("policy");
					
					_log.trace("+  Object {} promoted ==> Maturity {} / Policy: {} / Type: {}", physicalID, strCurrent, strPolicy, strType);
					// Result 1 means the new maturity needs a revision update, above 1 blocks the
					// promotion, and any other value means no change. Example: results 1, 0 and 2
					// for three objects collect the first, ignore the second and throw on the
					// third.
					int maturity = services.checkNewRevisionNumberAtPromote(context, strType, strPolicy, strCurrent, physicalID);
					
					if (maturity == 1) {
						iObjectCount++;
						_log.trace(" + {}: Object {} is Promote to a maturity state {} that required revision # update", iObjectCount, physicalID, strCurrent);
						eligibleObjPhysicalIdList.add(physicalID);
					} else if (maturity > 1) {
						// Block - promotion to this maturity state is not authorized
						_log.trace("ERROR: Promote Object {} to {} maturity state is not authorized", physicalID, strCurrent);
						// Caught by the outer catch, so the method returns 1. Because every object
						// is checked before any rename, one blocked object prevents all revision
						// updates of the transaction.
						throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.PromoteNotAuthorized", new String[]{STATE_RELEASED,STATE_RELEASED, null,physicalID});
					} else {
						_log.trace("INFO: Promote Object {} to {} maturity state authorized & do not required any revision # update", physicalID, strCurrent);
					}
				}
			}
				
			// Update the revision # of eligible objects as super user
			if (!eligibleObjPhysicalIdList.isEmpty()) {
				try {
					// The context pushed here is popped in the finally block, so the caller's
					// context is restored even when a rename fails.
					ContextUtil.pushContext(context, null, null, null);
				} catch (FrameworkException e) {
					throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.PushContext", e);
				}
				try {
					ENOVersioningCache cache = services.getCache();
					for (String objectId : eligibleObjPhysicalIdList) {							
						_log.trace("+ Candidate to Secondary part removal: {}", objectId);
						// Version data comes from the service cache, and the label is passed back
						// as the name, so only the revision changes.
						ENOVersioningVersionImpl version = cache.getVersionFromCache(objectId);
						String policy  = version.getPolicy();
						String type  = version.getType();
						String name  = version.getLabel();
						String revision  = version.getCode();
						String maturityState  = version.getMaturity();
						_log.trace("+ Object {} - {} - {} (Policy: {}) try to remove secondary group for maturity {}", type, name, revision, policy, maturityState);
						
						String newRevision = services.computeNewRevisionNumberAtPromote(context,type,policy,maturityState,objectId);
						_log.trace("+ Proposed revision #: {}", newRevision);
						
						if(null!=newRevision && !newRevision.isEmpty()) {					
							// Nothing is renamed when the computed revision is null or empty.
							MqlUtil.mqlCommand(context, "modify bus $1 name $2 revision $3", new String[]{objectId, name, newRevision});
						}
					}
				} finally {
					try {
						ContextUtil.popContext(context);
					} catch (MatrixException e) {
						throw new ENOVersioningCheckException(context, "NonLinearVersioning.Error.PopContext",e);
					}
				}
			}
		} catch (Exception e) {
			// Any error, including a blocked promotion or a failed rename, is reported only as 1.
			iRet = 1;
			e.printStackTrace();
		}
		_log.trace(router, iRet);
		return iRet;
	}

	/**
	 * Same prefix matching as in ENOVersioningActionOnRelease_mxJPO: a null or empty list gives
	 * false, otherwise true when any token starts with eventName.
	 */
	public boolean isContentEvent(String eventList, String eventName) {
		final String route	= "--> ENOVersioningConfigurationRevision_mxJPO::isContentEvent({},{})";
		final String router	= "<-- ENOVersioningConfigurationRevision_mxJPO::isContentEvent() --> {}";
		boolean isContentEvent = false;

		_log.trace(route, eventList, eventName);
		if (null != eventList && !eventList.isEmpty()) {
			String[] events = eventList.split(EVENT_SEPARATOR);
			for(String event : events){
				if(event.startsWith(eventName)){
					isContentEvent = true;
					break;
				}
			}
		}
		_log.trace(router, isContentEvent);
		return isContentEvent;
	}

}
