// Stand-in for the ENOVIA kernel's matrix.db.CreateParametersBase: what the create trigger hands to the JPO.
package matrix.db;

import java.io.Serializable;
import java.util.Map;

public class CreateParametersBase implements Serializable {

	private final String type;
	private final String name;
	private final String policy;
	private final int majorOrder;
	private final int minorOrder;
	private String revision;
	private String vault;
	private boolean keepRevision;

	public CreateParametersBase(Map<String, String> values) {
		type = values.getOrDefault("type", "");
		name = values.get("name");
		policy = values.get("policy");
		vault = values.get("vault");
		majorOrder = Integer.parseInt(values.getOrDefault("majororder", "0"));
		minorOrder = Integer.parseInt(values.getOrDefault("minororder", "0"));
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPolicy() {
		return policy;
	}

	public int getMajorOrder() {
		return majorOrder;
	}

	public int getMinorOrder() {
		return minorOrder;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getVault() {
		return vault;
	}

	public void setVault(String vault) {
		this.vault = vault;
	}

	public void setKeepRevision(boolean keepRevision) {
		this.keepRevision = keepRevision;
	}

	@Override
	public String toString() {
		return "revision=" + revision + " keeprevision=" + keepRevision + " vault=" + vault;
	}
}
