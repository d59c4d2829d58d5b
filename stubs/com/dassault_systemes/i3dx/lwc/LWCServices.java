// Stand-in for the 3DEXPERIENCE LWCServices: the authoring mode set on the context.
package com.dassault_systemes.i3dx.lwc;

import matrix.db.Context;

public class LWCServices {

	public enum AuthoringMode { AUTHORING, IMPORT }

	public static AuthoringMode getAuthoringMode(Context context) {
		return context.authoringMode;
	}
}
