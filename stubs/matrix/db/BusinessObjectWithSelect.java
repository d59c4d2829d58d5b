// Stand-in for the ENOVIA kernel's matrix.db.BusinessObjectWithSelect: the values a select read.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

	private final Map<String, StringList> values;

	BusinessObjectWithSelect(Map<String, StringList> values) {
		this.values = values;
	}

	public String getSelectData(String select) {
		return String.join(",", values.get(select));
	}

	public StringList getSelectDataList(String select) {
		return values.get(select);
	}
}
