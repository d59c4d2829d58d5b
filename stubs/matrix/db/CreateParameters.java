// Stand-in for the ENOVIA kernel's matrix.db.CreateParameters.
package matrix.db;

import java.util.Map;

public class CreateParameters extends CreateParametersBase {

	public CreateParameters(Map<String, String> values) {
		super(values);
	}
}
