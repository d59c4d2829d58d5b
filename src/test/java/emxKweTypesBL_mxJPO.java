import matrix.db.Context;

// Test double for the KWE program that gives the vaults of a type.
public class emxKweTypesBL_mxJPO {

	public emxKweTypesBL_mxJPO(Context context, String[] args) {
	}

	public String getVaultForType(Context context, String[] args) {
		// This is a fixed reply built from the type in args[0]; the context is not read.
		return "0|vplm|" + args[0];
	}
}
