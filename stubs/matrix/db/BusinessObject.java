// Stand-in for the ENOVIA kernel's matrix.db.BusinessObject: selects on a bus record of the Context.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {

	private final String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
		return select(context, selects, true);
	}

	public BusinessObjectWithSelect select(Context context, StringList selects, boolean preserve) throws MatrixException {
		Map<String, StringList> values = new HashMap<>();
		for (String select : selects) values.put(select, context.select("bus", id, select));
		return new BusinessObjectWithSelect(values);
	}
}
