package org.zalmenex.web.model;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * One column of a table task. pk marks the columns whose values make the document id, modits the
 * modification-time column of incremental crawls. The value goes into indexfield, through the
 * plug-in and its parameters when one is set.
 */
@Entity
@Table(name = "rivu_tableproperties")
@Proxy(lazy = false)
public class TableProperties {
	private String id;
	private String fieldname;
	private String datatypename;
	private int typecode;
	private String indexdatatype;
	private boolean pk;
	private boolean modits;
	private IndexField indexfield;
	private ExtensionPoints plugin;
	/**
	 * The parameters belong to this column through cascade ALL: they are saved and deleted with
	 * it. tpid is a column of the parameter table.
	 */
	private Set<PluginParam> pluginparam;

	/**
	 * Hibernate needs this no-argument constructor to create a column when it loads one.
	 */
	public TableProperties() {

	}

	/**
	 * A column as the database describes it: name, type name and java.sql.Types code.
	 */
	public TableProperties(String fieldname, String datatypename, int typecode) {
		this.fieldname = fieldname;
		this.datatypename = datatypename;
		this.typecode = typecode;
	}

	/**
	 * The 32-character "uuid" id fits the length-32 column.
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

	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	/**
	 * The column name, read as name where the users of an index field are listed.
	 */
	@Transient
	public String getName() {
		return fieldname;
	}

	public String getDatatypename() {
		return datatypename;
	}

	public void setDatatypename(String datatypename) {
		this.datatypename = datatypename;
	}

	public int getTypecode() {
		return typecode;
	}

	public void setTypecode(int typecode) {
		this.typecode = typecode;
	}

	public String getIndexdatatype() {
		return indexdatatype;
	}

	public void setIndexdatatype(String indexdatatype) {
		this.indexdatatype = indexdatatype;
	}

	public boolean getPk() {
		return pk;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public boolean getModits() {
		return modits;
	}

	public void setModits(boolean modits) {
		this.modits = modits;
	}

	/**
	 * There is no cascade here, so saving a column never saves its index field. The IndexField
	 * must already be stored.
	 */
	@ManyToOne
	@JoinColumn(name = "indexfieldid")
	public IndexField getIndexfield() {
		return indexfield;
	}

	public void setIndexfield(IndexField indexfield) {
		this.indexfield = indexfield;
	}

	/**
	 * Null means no plug-in is set.
	 */
	@ManyToOne
	@JoinColumn(name = "pluginid")
	public ExtensionPoints getPlugin() {
		return plugin;
	}

	public void setPlugin(ExtensionPoints plugin) {
		this.plugin = plugin;
	}

	/**
	 * Loaded by a second select, like TableTask.tableproperty.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "tpid")
	@Fetch(FetchMode.SELECT)
	public Set<PluginParam> getPluginparam() {
		return pluginparam;
	}

	public void setPluginparam(Set<PluginParam> pluginparam) {
		this.pluginparam = pluginparam;
	}
}
