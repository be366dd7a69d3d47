/*
 * Persists one row of rivu_fieldqueryfilter, tying a field type id and a sort index kept as a
 * string to an ExtensionPoints row through the filterid join column. The mapping annotations sit
 * on the getters, so Hibernate reads and writes state through the accessors, and @Proxy(lazy =
 * false) makes loads return real instances rather than proxies. The three-argument constructor
 * resolves the extension id through RivuDataContext before anything is saved.
 */
package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;
import org.zalmenex.core.RivuDataContext;

@Entity
@Table(name = "rivu_fieldqueryfilter")
@Proxy(lazy = false)
public class FieldQueryFilter {
	private String id;
	private String fieldtypeid;
	private String sortindex;
	private ExtensionPoints filterid;
	
	public FieldQueryFilter(){
		
	}
	
	public FieldQueryFilter(String fieldtypeid, String sortindex, String filterid){
		this.fieldtypeid = fieldtypeid;
		this.sortindex = sortindex;
		// The cached extension point, so that the schema built from the cache names its class.
		this.filterid = RivuDataContext.getExtension(filterid);
		// An id missing from the cache still yields an object: a bare ExtensionPoints holding only
		// that id, which is enough for the join column to store it.
		if (this.filterid == null) {
			this.filterid = new ExtensionPoints();
			this.filterid.setId(filterid);
		}
	}
	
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

	public String getFieldtypeid() {
		return fieldtypeid;
	}

	public void setFieldtypeid(String fieldtypeid) {
		this.fieldtypeid = fieldtypeid;
	}

	@OneToOne
	@JoinColumn(name = "filterid", referencedColumnName = "id")	
	public ExtensionPoints getFilterid() {
		return filterid;
	}

	public void setFilterid(ExtensionPoints filterid) {
		this.filterid = filterid;
	}
	public String getSortindex() {
		return sortindex;
	}
	public void setSortindex(String sortindex) {
		this.sortindex = sortindex;
	}
	
}
