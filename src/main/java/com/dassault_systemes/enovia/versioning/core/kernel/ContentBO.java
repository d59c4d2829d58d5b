/*
 * Wraps the results of one object select so the policy and type can be read as small value
 * holders; each getter reads the stored results again and builds a new holder.
 */
package com.dassault_systemes.enovia.versioning.core.kernel;

import matrix.db.BusinessObjectWithSelect;

public class ContentBO {

	public static class Policy {
		private final String symbolName;

		Policy(String symbolName) {
			this.symbolName = symbolName;
		}

		public String getSymbolName() {
			return symbolName;
		}
	}

	public static class Type {
		private final String type;

		Type(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	private final BusinessObjectWithSelect values;

	public ContentBO(BusinessObjectWithSelect values) {
		this.values = values;
	}

	public Policy getPolicy() {
		return new Policy(getSelectValue("policy"));
	}

	public Type getType() {
		return new Type(getSelectValue("type"));
	}

	/**
	 * Only selects asked for when the object was read, such as policy and type for the getters
	 * above, carry a value here.
	 */
	public String getSelectValue(String select) {
		return values.getSelectData(select);
	}
}
