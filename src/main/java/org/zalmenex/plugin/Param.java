package org.zalmenex.plugin;

/**
 * A per-field plug-in parameter on the field settings page: its name, the prompt shown for it and
 * the value set for the field.
 */
public class Param {
	private String name;
	private String title;
	private String value;

	/**
	 * The name identifies the parameter, the title is only shown, and the value is the one set for
	 * the field.
	 */
	public Param(String name, String title, String value) {
		this.name = name;
		this.title = title;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
