/*
 * Finds the objects promoted in a transaction and passes them, with the "Released" state, to the
 * configuration-version handler. The history string in the first argument is parsed into a map
 * from keys to event text. Each key whose events include one starting with "promote" is cut at its
 * first underscore to give an id. Non-empty ids are then passed in one batch. mxMain delegates to
 * this work and returns 0 unless an exception propagates.
 */
import com.dassault_systemes.enovia.versioning.core.handler.authoring.ENOVersioningItemVersionHandlerAuthoringConfigurationVersion;
import com.matrixone.apps.domain.util.TransactionTriggerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOVersioningConfigurationRevision_mxJPO {

	protected static final XLogger _log = XLoggerFactory.getXLogger("ENOVersioning_JPO");
	
	public final static String STATE_RELEASED = "Released";
	public final static String PROMOTE_EVENT = "promote";
	public static final String DECODE_HISTORY_RECORD	= "_";
	public static final String EVENT_SEPARATOR			= "\\|";
	
	private static StringList basicSelectClause			= null;

	static {
		basicSelectClause = new StringList();
		basicSelectClause.add("physicalid");
		basicSelectClause.add("current");
		basicSelectClause.add("type");
		basicSelectClause.add("policy");
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context the eMatrix <code>Context</code> object
	 * @param args holds no arguments
	 * @throws Exception if the operation fails
	 */
	public ENOVersioningConfigurationRevision_mxJPO(Context context, String[] args) throws Exception {
		// NOOP 
	}

	/**
	 * The int result is boxed into the returned Object; result is never reassigned, so the value
	 * is 0.
	 */
	public Object mxMain(Context _context, String[] _args) throws Exception {
		_log.trace("<--> ENOVersioningConfigurationRevision_mxJPO::mxMain()");
		return ConnectConfigurationRevisionOnReleaseTransaction(_context, _args);
	}
	
	public int ConnectConfigurationRevisionOnReleaseTransaction (Context _context, String[] _args) throws Exception {
		_log.trace(" --> ENOVersioningConfigurationRevision_mxJPO::ConnectConfigurationRevisionOnReleaseTransaction()");
		int result = 0;
		// _args must hold at least one element; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		Map<String, String> mTransactionObjects = TransactionTriggerUtil.parseHistory(_context, _args[0]);
		List<String> transactionObjectList = new ArrayList<>();
		String id;
		int index;
		for (String key : mTransactionObjects.keySet()) {
			if (isContentEvent(mTransactionObjects.get(key), PROMOTE_EVENT)) {
				// The suffix is stripped only when the underscore is not the first character. For
				// example, "abc_1" becomes "abc", while "_abc" and "abc" are kept whole.
				index = key.indexOf(DECODE_HISTORY_RECORD);
				if (index > 0) {
					id = key.substring(0, index);
				} else {
					id = key;
				}
				_log.trace ("* Transaction Object on promote event: {}",id);
				// An empty id can only come from an empty key, and it is skipped.
				if ( ! id.isEmpty() ) {
					transactionObjectList.add(id);
				}
			}
		}
		
		// The handler is called only when at least one promoted id was found, and it receives them
		// all in one call.
		if ( ! transactionObjectList.isEmpty() ) {
			ENOVersioningItemVersionHandlerAuthoringConfigurationVersion.ComputedDirectReleasedChilConfiguredRevision(_context, STATE_RELEASED, transactionObjectList);
			}
		_log.trace(" <-- ENOVersioningConfigurationRevision_mxJPO::ConnectConfigurationRevisionOnReleaseTransaction() --> {}", result);
		return result;
	}
	
	/**
	 * Returns false for null or empty history.
	 */
	public boolean isContentEvent(String history, String event) {
		_log.trace(" --> ENOVersioningConfigurationRevision_mxJPO::isContentEvent({},{})", history, event);
        boolean found = false;
        if (history != null && !history.isEmpty()) {
            // The separator is the regex-escaped pipe because split takes a regular expression; an
            // unescaped "|" would split between every character.
            String[] events = history.split(EVENT_SEPARATOR);
            for (String item : events) {
                // This is a prefix match, so "promote" matches any event beginning with that word,
                // such as "promote state".
                if (item.startsWith(event)) {
                    found = true;
                    break;
                }
            }
        }
		_log.trace(" <-- ENOVersioningConfigurationRevision_mxJPO::isContentEvent() --> {}", found);
		return found;
    }

}
