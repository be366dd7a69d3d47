/*
 * Returns the string from SecJni.loadHashCode as the CPU value.
 */
package org.zalmenex.tools.license;

import org.zalmenex.tools.SecJni;

public class ServerTools {
	public static String getCPU() {
		return SecJni.loadHashCode();
	}
}
