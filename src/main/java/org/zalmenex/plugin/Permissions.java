package org.zalmenex.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user or group entry read from a directory server: its name and code, object class, account
 * name, the groups it is a member of and its other attributes by name.
 */
public class Permissions implements Extension {
	private String name;
	private String code;
	private String objectclass;
	private String samaccount;
	/**
	 * memberOf and property start empty, not null. The setters replace them outright, so callers
	 * may share or null them.
	 */
	private List<String> memberOf = new ArrayList<String>();
	private Map<String, String> property = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getObjectclass() {
		return objectclass;
	}

	public void setObjectclass(String objectclass) {
		this.objectclass = objectclass;
	}

	public String getSamaccount() {
		return samaccount;
	}

	public void setSamaccount(String samaccount) {
		this.samaccount = samaccount;
	}

	public List<String> getMemberOf() {
		return memberOf;
	}

	public void setMemberOf(List<String> memberOf) {
		this.memberOf = memberOf;
	}

	public Map<String, String> getProperty() {
		return property;
	}

	public void setProperty(Map<String, String> property) {
		this.property = property;
	}
}
