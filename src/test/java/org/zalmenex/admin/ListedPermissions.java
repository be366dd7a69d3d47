/*
 * Test permissions plugin that builds its entries from a parameter string of the form "names=A B".
 * Each space-separated name becomes one Permissions entry, whose code is the lower-cased name. It
 * declares no editable parameters.
 */
package org.zalmenex.admin;

import java.util.ArrayList;
import java.util.List;

import org.zalmenex.plugin.BasePermissions;
import org.zalmenex.plugin.Extension;
import org.zalmenex.plugin.Parameter;
import org.zalmenex.plugin.Permissions;
import org.zalmenex.tools.ParamTools;

/** A permissions plugin for the tests: one entry for each name in its "names" parameter. */
public class ListedPermissions implements BasePermissions {
	/**
	 * Raw parameter text as stored with the extension; it is parsed again on each getPermissions
	 * call.
	 */
	private String params;

	public List<Parameter> getParams() {
		return new ArrayList<Parameter>();
	}

	public String getType() {
		return "listed";
	}

	public void setParams(String params) {
		this.params = params;
	}

	public List<Extension> getPermissions() {
		List<Extension> list = new ArrayList<Extension>();
		// The value is split on single spaces, so "names=Sales Bob" gives two entries: Sales/sales
		// and Bob/bob.
		for (String name : ParamTools.parseParam(params).getProperty("names").split(" ")) {
			Permissions entry = new Permissions();
			entry.setName(name);
			entry.setCode(name.toLowerCase());
			list.add(entry);
		}
		return list;
	}
}
