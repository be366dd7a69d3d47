package org.zalmenex.plugin;

/**
 * A parameter that a plug-in requires in its parameter text, with a description for the
 * administrator.
 */
public class Parameter {
	private String name;
	private String desc;

	/**
	 * Read-only: the name and description are fixed at construction.
	 */
	public Parameter(String name, String desc) {
		this.name = name;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
