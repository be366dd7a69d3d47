package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Mapping of one metadata key of a MIME type to an index field, optionally through a plug-in
 * that converts the value. groupid names the check applied to the value: "1" not blank, "2"
 * digits only, "3" word characters only.
 */
@Entity
@Table(name = "rivu_metadata")
@Proxy(lazy = false)
public class Metadata {
	private String id;
	private String mimeid;
	private String name;
	private String groupid;
	private ExtensionPoints plugin;
	private IndexField indexfield;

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

	/**
	 * Id of the owning Mimetype; the same column joins Mimetype.metadata.
	 */
	@Column(length = 32)
	public String getMimeid() {
		return mimeid;
	}

	/**
	 * Keep this equal to the owning type's id; the join reads this column, so another value moves
	 * the mapping to another type.
	 */
	public void setMimeid(String mimeid) {
		this.mimeid = mimeid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	@ManyToOne
	@JoinColumn(name = "pluginid")
	public ExtensionPoints getPlugin() {
		return plugin;
	}

	public void setPlugin(ExtensionPoints plugin) {
		this.plugin = plugin;
	}

	@ManyToOne
	@JoinColumn(name = "indexfieldid")
	public IndexField getIndexfield() {
		return indexfield;
	}

	public void setIndexfield(IndexField indexfield) {
		this.indexfield = indexfield;
	}

}
