/*
 * Computes the revision code that an object's major and minor orders map to for its type and
 * policy, and then writes a given code onto the object's revision. The object is loaded through a
 * handler factory into a cache, and a batch read adds the order selects to the same cache. The
 * code services then derive the code from that data. The repair step reads the current name and
 * passes it back into the modify command. mxMain returns the computed code, not the applied one.
 */
import com.dassault_systemes.enovia.versioning.core.batch.ENOVersioningBatchRead;
import com.dassault_systemes.enovia.versioning.core.handler.factory.ENOVersioningItemVersionHandlerFactory;
import com.dassault_systemes.enovia.versioning.core.kernel.ContentBO;
import com.dassault_systemes.enovia.versioning.core.services.ComputeCodeServices;
import com.dassault_systemes.enovia.versioning.core.services.ENOVersioningCache;
import com.dassault_systemes.enovia.versioning.core.util.ENOVersioningMQL;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO {

	protected static final XLogger _log = XLoggerFactory.getXLogger("ENOVersioning_JPO");

	/**
	 * Constructor.
	 * @param _context the eMatrix <code>Context</code> object
	 * @param _args holds no arguments
	 * @throws Exception if the operation fails
	 */
	public ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO(Context _context, String[] _args) throws Exception {
	}
	
	public Object mxMain(Context _context, String[] _args) throws Exception {
		_log.trace("--> ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::mxMain()");
		// The check runs before the repair, so the returned code reflects the orders as read
		// before the revision is modified. The repair's return value is ignored, and args[1] may
		// differ from the returned code.
		String revisionCode = checkRevisionCode(_context, _args);
		repairRevisionCode(_context, _args);
		_log.trace("<-- ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::mxMain({})", revisionCode);
		return revisionCode;
	}

	private String checkRevisionCode(Context context, String[] args) throws Exception {
		_log.trace("--> ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::checkRevisionCode()");
		// With no arguments this returns null, and the repair returns null as well because it
		// needs two arguments.
		if ( args.length <1 ) {
			_log.trace(" missing input args...");
			return null;
		}
		String objectId		= args[0];
		_log.trace("checking id <{}>",objectId);
		
		String revisionCode = null;
		try {
	    	// -------------------------------------------------------------------
	    	// 1. Fetch information on this Object
	    	// -------------------------------------------------------------------
	    	ENOVersioningCache cache = new ENOVersioningCache();
	    	
			ENOVersioningItemVersionHandlerFactory
					.getAppropriateHandlerFactory(context, cache, objectId)
					.createVersion(objectId)
					.load(context);
			// majororder and minororder are selected here so that getSelectValue can read them
			// below.
			StringList selectClause = new StringList();
			selectClause.add("physicalid");
			selectClause.add("type");
			selectClause.add("policy");
			selectClause.add("majororder");
			selectClause.add("minororder");
			
			ENOVersioningBatchRead reader = new ENOVersioningBatchRead(cache);
			reader.loadBOs(context, new StringList(objectId), selectClause);
			ContentBO content = cache.getContentBO(objectId);
			String policy =  content.getPolicy().getSymbolName();
			String type = content.getType().getType();
			// Integer.valueOf throws NumberFormatException on a non-numeric value. Nothing catches
			// it, so the finally block only logs and the exception reaches mxMain.
			int majorOrder = Integer.valueOf(content.getSelectValue("majororder"));
			int minorOrder = Integer.valueOf(content.getSelectValue("minororder"));
			_log.trace(" + Policy <{}> - Type <{}>  - Major Order <{}> - Minor Order <{}>",policy,type,majorOrder,minorOrder);
			
			ComputeCodeServices codeServices = new ComputeCodeServices(cache);
			revisionCode = codeServices.getCodeFromOrders(context, type,policy,majorOrder,minorOrder);
		} finally {
 			_log.trace("<-- ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::checkRevisionCode({})",revisionCode);
		}
		return revisionCode;
	}

    private String repairRevisionCode(Context context, String[] args) throws Exception {
    	String code;
    	
    	_log.trace("--> ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::repairRevisionCode()");
		// Both the object id and the code to apply are required; otherwise nothing is modified.
		if ( args.length <2 ) {
			_log.trace(" missing input args...");
			return null;
		}

		String objectId		= args[0]; 
		code				= args[1];
    	
		_log.trace("physicalid: <{}> , code to be applied: <{}>",objectId,code);
    	
		try {
			// Name should be unchanged
			String name = ENOVersioningMQL.run(context, "print bus $1 select name dump", new String[] {objectId});

			// Modify with reconstructed name/revision
			ENOVersioningMQL.run(context, "mod bus $1 revision $2 name $3", new String[] { objectId, code, name } );
		} finally {
			_log.trace("<-- ENOVersioningRevisionCheckAndRepairRevisionCode_mxJPO::repairRevisionCode({})",code);
		}
		// Returns args[1] exactly as supplied.
		return code;
    }

}
