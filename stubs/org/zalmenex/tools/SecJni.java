// Stand-in for the native (JNI) library behind org.zalmenex.tools.SecJni, which computed the
// server code of this machine. The library cannot be had, so the code is computed here in Java
// from the host name and the hardware addresses of the network interfaces.
package org.zalmenex.tools;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The server code of this machine: the MD5 (32 lowercase hex digits) of its host name and its
 * network hardware addresses, sorted so the order of the interfaces does not matter.
 */
public class SecJni {

	public static String loadHashCode() {
		StringBuilder strb = new StringBuilder();
		try {
			strb.append(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			strb.append("localhost");
		}
		List<String> addresses = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] mac = interfaces.nextElement().getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringBuilder hex = new StringBuilder();
					for (byte b : mac) {
						hex.append(String.format("%02x", b & 0xff));
					}
					addresses.add(hex.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(addresses);
		for (String address : addresses) {
			strb.append(",").append(address);
		}
		return RivuTools.md5(strb.toString());
	}
}
