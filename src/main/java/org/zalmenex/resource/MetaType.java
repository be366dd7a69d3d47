package org.zalmenex.resource;

/**
 * A field of a sampled source: its name, its type as the source names it, and a sample value.
 */
public class MetaType {
	private String name;
	private String type;
	private String value;

	/**
	 * The value stays null until setValue gives it a sample.
	 */
	public MetaType(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
