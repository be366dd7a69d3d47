/*
 * JPA entity for the rivu_category table describing a search category: templates, data source,
 * more-like-this settings and three facet definitions. Each facet definition is stored as one
 * comma-separated string. Its setter parses that string into an array of names plus a map from
 * name to display label, and the @Transient getters expose those derived values without mapping
 * them. value() pulls one name::label token out of such a string.
 */
package org.zalmenex.web.model;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Lazy proxies are disabled, so Hibernate hands out real Category instances instead of proxies.
 */
@Entity
@Table(name = "rivu_category")
@Proxy(lazy = false)
public class Category {
	private String id;
	private String name;
	private String code;
	private String blocklisttemplet;
	private String previewtemplet;
	private String datasource;
	private String fullcontentview;
	private String description;
	private String userid;
	private String groupid;
	private String createtime;
	private boolean defaultcate;
	private Boolean mlt;
	private String mltfield;
	private String seclev;
	private Integer mltcount;
	private Integer mltntp;
	private String rulename;
	private String facetfield;
	private String facetquery;
	private String facetdate;
	/**
	 * Parsed from facetfield by its setter; null until that setter runs.
	 */
	private String[] facetField;
	/**
	 * Name-to-label pairs taken from facetfield; never cleared, so entries from an earlier value
	 * stay after a new one is set.
	 */
	private Map<String, String> facetFieldMap = new HashMap<String, String>();
	private String[] facetQuery;
	private Map<String, String> facetQueryMap = new HashMap<String, String>();
	private String[] facetDate;
	private Map<String, String> facetDateMap = new HashMap<String, String>();

	/**
	 * Annotations on the getter give property access, so Hibernate fills the entity through the
	 * setters and the facet parsing runs whenever a row is loaded.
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBlocklisttemplet() {
		return blocklisttemplet;
	}

	public void setBlocklisttemplet(String blocklisttemplet) {
		this.blocklisttemplet = blocklisttemplet;
	}

	public String getPreviewtemplet() {
		return previewtemplet;
	}

	public void setPreviewtemplet(String previewtemplet) {
		this.previewtemplet = previewtemplet;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getFullcontentview() {
		return fullcontentview;
	}

	public void setFullcontentview(String fullcontentview) {
		this.fullcontentview = fullcontentview;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Primitive, so a new category defaults to false; mlt, mltcount and mltntp are wrappers and
	 * may be null.
	 */
	public boolean isDefaultcate() {
		return defaultcate;
	}

	public void setDefaultcate(boolean defaultcate) {
		this.defaultcate = defaultcate;
	}

	public Boolean getMlt() {
		return mlt;
	}

	public void setMlt(Boolean mlt) {
		this.mlt = mlt;
	}

	public String getMltfield() {
		return mltfield;
	}

	public void setMltfield(String mltfield) {
		this.mltfield = mltfield;
	}

	public Integer getMltcount() {
		return mltcount;
	}

	public void setMltcount(Integer mltcount) {
		this.mltcount = mltcount;
	}

	public Integer getMltntp() {
		return mltntp;
	}

	public void setMltntp(Integer mltntp) {
		this.mltntp = mltntp;
	}

	public String getRulename() {
		return rulename;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}

	public String getFacetfield() {
		return facetfield;
	}

	/**
	 * Excluded from the mapping because it is derived from facetfield.
	 */
	@Transient
	public String[] getFacetFieldList() {
		return facetField;
	}

	@Transient
	public String[] getFacetQueryList() {
		return facetQuery;
	}

	@Transient
	public String[] getFacetDateList() {
		return facetDate;
	}

	/**
	 * Example: "title::Title, author" splits on commas into "title::Title" and " author". One
	 * leading space is dropped, giving names [title, author] and the map title→Title,
	 * author→author. A token without exactly one "::", such as "a::b::c", maps its first part to
	 * itself. An empty string yields one empty name, and null yields an empty array and leaves the
	 * map as it was.
	 */
	public void setFacetfield(String facetfield) {
		this.facetfield = facetfield;
		if (facetfield != null) {
			String[] list = facetfield.split(",");
			facetField = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				if (list[i].startsWith(" ")) {
					list[i] = list[i].substring(1);
				}
				String[] mapping = list[i].split("::");
				facetField[i] = mapping[0];
				if (mapping.length == 2)
					facetFieldMap.put(mapping[0], mapping[1]);
				else
					facetFieldMap.put(mapping[0], mapping[0]);
			}
		} else {
			facetField = new String[0];
		}
	}

	public String getFacetquery() {
		return facetquery;
	}

	/**
	 * Same parsing as setFacetfield, feeding facetQuery and facetQueryMap.
	 */
	public void setFacetquery(String facetquery) {
		this.facetquery = facetquery;
		if (facetquery != null) {
			String[] list = this.facetquery.split(",");
			facetQuery = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				if (list[i].startsWith(" ")) {
					list[i] = list[i].substring(1);
				}
				String[] mapping = list[i].split("::");
				facetQuery[i] = mapping[0];
				if (mapping.length == 2)
					facetQueryMap.put(mapping[0], mapping[1]);
				else
					facetQueryMap.put(mapping[0], mapping[0]);
			}
		} else {
			facetQuery = new String[0];
		}
	}

	public String getFacetdate() {
		return facetdate;
	}

	/**
	 * Same parsing again, for facetDate and facetDateMap.
	 */
	public void setFacetdate(String facetdate) {
		this.facetdate = facetdate;
		if (facetdate != null) {
			String[] list = this.facetdate.split(",");
			facetDate = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				if (list[i].startsWith(" ")) {
					list[i] = list[i].substring(1);
				}
				String[] mapping = list[i].split("::");
				facetDate[i] = mapping[0];
				if (mapping.length == 2)
					facetDateMap.put(mapping[0], mapping[1]);
				else
					facetDateMap.put(mapping[0], mapping[0]);
			}
		} else {
			facetDate = new String[0];
		}
	}

	/**
	 * Returns the text from the first occurrence of field up to the next comma: field "title" in
	 * "author::A,title::T,x" gives "title::T". When text lacks field, or either argument is null,
	 * field itself is returned.
	 */
	@Transient
	public String value(String field, String text) {
		String ret = "";
		if (text != null && field != null) {
			// A plain substring search, so a field that is part of a longer name matches inside
			// it.
			if (text.indexOf(field) < 0) {
				ret = field;
			} else {
				ret = text.substring(text.indexOf(field));
				ret = ret
						.substring(0, ret.indexOf(",") > 0 ? ret.indexOf(",")
								: ret.length());
			}
		} else {
			ret = field;
		}
		return ret;
	}

	@Transient
	public Map<String, String> getFacetFieldMap() {
		return facetFieldMap;
	}

	@Transient
	public Map<String, String> getFacetQueryMap() {
		return facetQueryMap;
	}

	@Transient
	public Map<String, String> getFacetDateMap() {
		return facetDateMap;
	}

	public String getSeclev() {
		return seclev;
	}

	public void setSeclev(String seclev) {
		this.seclev = seclev;
	}

}
