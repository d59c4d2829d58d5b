/*
 * Holds one object's revision data: type, policy, name as label, revision as code and current
 * state as maturity. All fields except the physical id stay null until load reads them in one
 * select; calling load again refreshes them.
 */
package com.dassault_systemes.enovia.versioning.core.version;

import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import java.util.Arrays;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class ENOVersioningVersionImpl implements ENOVersioningVersion {

	/**
	 * The selects that load reads; a new field needs its select added here.
	 */
	private static final StringList SELECTS = new StringList(Arrays.asList("type", "policy", "name", "revision", "current"));

	private final String physicalId;
	private String type;
	private String policy;
	private String label;
	private String code;
	private String maturity;

	public ENOVersioningVersionImpl(String physicalId) {
		this.physicalId = physicalId;
	}

	public void load(Context context) throws MatrixException {
		BusinessObjectWithSelect bws = new BusinessObject(physicalId).select(context, SELECTS);
		type = bws.getSelectData("type");
		policy = bws.getSelectData("policy");
		// The code is the revision string, which ComputeCodeServices splits at the policy
		// delimiter into its major and minor parts.
		label = bws.getSelectData("name");
		code = bws.getSelectData("revision");
		maturity = bws.getSelectData("current");
	}

	@Override
	public String getPhysicalId() {
		return physicalId;
	}

	public String getType() {
		return type;
	}

	public String getPolicy() {
		return policy;
	}

	public String getLabel() {
		return label;
	}

	public String getCode() {
		return code;
	}

	public String getMaturity() {
		return maturity;
	}
}
