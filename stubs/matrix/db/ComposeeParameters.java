// Stand-in for the ENOVIA kernel's matrix.db.ComposeeParameters.
package matrix.db;

import java.util.Map;

public class ComposeeParameters extends CreateParametersBase {

	public ComposeeParameters(Map<String, String> values) {
		super(values);
	}
}
