/*
 * Hibernate entity for one rivu_indexfield row, mapped through its getters because the annotations
 * sit on getId. The flags are primitive booleans, so a stored row never holds null for them, and a
 * new object starts with the defaults set on the fields.
 */
package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Field of the search index. The schema is generated from these rows; datatype is the name of a
 * DataType and userid the id or name of an "analyzer" extension point run on the field's text.
 */
@Entity
@Table(name = "rivu_indexfield")
@Proxy(lazy = false)
public class IndexField {
	private String id;
	/**
	 * RivuTools.isSystemField matches id here after trimming and ignoring case, so " ID " also
	 * counts as the field the schema declares itself.
	 */
	private String name;
	private String datatype;
	/**
	 * indexed and stored default to true. Every other flag defaults to false.
	 */
	private boolean indexed = true;
	private boolean stored = true;
	private boolean multivalued;
	private boolean facet;
	private boolean sortable;
	private boolean uniquekey;
	private boolean defaultsearch;
	private String copyto;
	private String moreparam;
	private String userid;

	/**
	 * Filled on first save by Hibernate's uuid generator with 32 hex characters, the column
	 * length.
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

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * JPA reads primitive boolean properties through is getters, so isIndexed maps the indexed
	 * column; the same goes for each flag below.
	 */
	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	public boolean isMultivalued() {
		return multivalued;
	}

	public void setMultivalued(boolean multivalued) {
		this.multivalued = multivalued;
	}

	public boolean isFacet() {
		return facet;
	}

	public void setFacet(boolean facet) {
		this.facet = facet;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public boolean isUniquekey() {
		return uniquekey;
	}

	public void setUniquekey(boolean uniquekey) {
		this.uniquekey = uniquekey;
	}

	public boolean isDefaultsearch() {
		return defaultsearch;
	}

	public void setDefaultsearch(boolean defaultsearch) {
		this.defaultsearch = defaultsearch;
	}

	public String getCopyto() {
		return copyto;
	}

	public void setCopyto(String copyto) {
		this.copyto = copyto;
	}

	public String getMoreparam() {
		return moreparam;
	}

	public void setMoreparam(String moreparam) {
		this.moreparam = moreparam;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
