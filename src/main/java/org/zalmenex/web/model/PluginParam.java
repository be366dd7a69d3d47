package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * One parameter value of the plug-in that processes a table column. tpid is the id of the
 * owning TableProperties and also the join column of its pluginparam set.
 */
@Entity
@Table(name = "rivu_pluginparam")
@Proxy(lazy = false)
public class PluginParam {
	private String id;
	private String name;
	private String value;
	private String tpid;
	private String pluginid;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * tpid holds a 32-character id and is the join column of the owning TableProperties' set.
	 */
	@Column(length = 32)
	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	/**
	 * pluginid is a plain text column, not a join, so no foreign key to the plug-in comes from
	 * this mapping.
	 */
	public String getPluginid() {
		return pluginid;
	}

	public void setPluginid(String pluginid) {
		this.pluginid = pluginid;
	}
}
