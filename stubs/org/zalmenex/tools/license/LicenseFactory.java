// Stand-in for the maker's licence decoder org.zalmenex.tools.license.LicenseFactory, which cannot
// be had. It decodes no licence: every licence text is refused, so the program runs with the
// default licence that it uses when there is no licence file.
package org.zalmenex.tools.license;

/**
 * Turns a licence text into a License; this stand-in refuses every text.
 */
public class LicenseFactory {

	/**
	 * Always null: no licence text is accepted.
	 */
	public static License genLicense(String text) {
		return null;
	}
}
