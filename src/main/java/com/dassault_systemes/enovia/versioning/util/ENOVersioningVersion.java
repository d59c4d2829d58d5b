/*
 * A version seen only through its physical id.
 */
package com.dassault_systemes.enovia.versioning.util;

public interface ENOVersioningVersion {

	String getPhysicalId();
}
