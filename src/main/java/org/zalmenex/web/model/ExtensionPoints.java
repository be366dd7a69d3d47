package org.zalmenex.web.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;
import org.zalmenex.plugin.Extension;

/**
 * Registered plug-in: its type (task, jdbc, auth, cluster, permissions, analyzer, filter and
 * so on), its class and its "key=value" parameter lines. The extension list caches what a
 * permissions plug-in returned and is not persisted.
 */
@Entity
@Table(name = "rivu_extensionpoints")
@Proxy(lazy = false)
public class ExtensionPoints {
	private String id;
	private String name;
	private String clazz;
	private String extensiontype;
	private String parameters;
	private List<Extension> extensionList;

	/**
	 * The uuid generator makes 32 hex characters, matching the column length.
	 */
	@Id
	@Column(length = 32)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getExtensiontype() {
		return extensiontype;
	}

	public void setExtensiontype(String extensiontype) {
		this.extensiontype = extensiontype;
	}

	/**
	 * Values may hold commas only when read with getProperties or parseParamWidthOutWhiteSpace;
	 * parseParam also splits at commas. The text is limited to 4000 characters.
	 */
	@Column(length = 4000)
	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	/**
	 * Not stored: a loaded row has a null list until it is set again.
	 */
	@Transient
	public List<Extension> getExtensionList() {
		return extensionList;
	}

	public void setExtensionList(List<Extension> extensionList) {
		this.extensionList = extensionList;
	}

}
