package org.zalmenex.tools;

import java.util.Properties;

/**
 * Reads the key=value parameter text of plug-ins, data types and tasks. Each entry is split at its
 * first '=', so values keep any further '=', ':' and '\' (e.g. base=DC=domain,DC=com). Entries
 * without '=' are skipped, and null text gives empty properties.
 */
public class ParamTools {

	/**
	 * Entries separated by commas (ASCII or full-width) or line breaks, e.g. "type=server,url=x".
	 */
	public static Properties parseParam(String text) {
		return parse(text, "[,，\r\n]");
	}

	/**
	 * Entries separated by line breaks only, so values keep their commas and spaces, e.g.
	 * "filter=(|(objectClass=User)(objectClass=Group))".
	 */
	public static Properties parseParamWidthOutWhiteSpace(String text) {
		return parse(text, "[\r\n]");
	}

	/**
	 * The same as parseParamWidthOutWhiteSpace: one entry a line.
	 */
	public static Properties getProperties(String text) {
		return parse(text, "[\r\n]");
	}

	private static Properties parse(String text, String separator) {
		Properties properties = new Properties();
		if (text != null) {
			// A "\r\n" break yields an empty entry between the two characters, and blank lines
			// give empty entries too. Having no '=', they are skipped.
			for (String entry : text.split(separator)) {
				int index = entry.indexOf('=');
				// index > 0 also skips entries that start with '=', since they would have no key.
				if (index > 0) {
					String key = entry.substring(0, index).trim();
					if (key.length() > 0) {
						// A key given twice keeps its last value.
						properties.setProperty(key, entry.substring(index + 1).trim());
					}
				}
			}
		}
		return properties;
	}
}
