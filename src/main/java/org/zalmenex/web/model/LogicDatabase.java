package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Logic database: a named search query (express) within a category. memo holds the id of the
 * parent logic database, or "default" at the top. With mappingtype "2" the query takes the
 * values of the listed user properties ("{name}" in express). rulename lists the roles allowed
 * to see it; empty means everyone.
 */
@Entity
@Table(name = "rivu_logicdatabase")
@Proxy(lazy = false)
public class LogicDatabase {
	private String id;
	private String name;
	private String code;
	private String categoryid;
	private String memo;
	private String express;
	private String mappingtype;
	private String propertyname;
	private String rulename;

	/**
	 * Hibernate's "uuid" generator makes a 32-character hex string, which is why the column length
	 * is 32.
	 */
	@Id
	@Column(length = 32)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * Leave id null on a new entity so that the generator fills it in when it is saved.
	 */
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

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * express gets 4000 characters because a query with its {name} placeholders may outrun the
	 * 255-character default length.
	 */
	@Column(length = 4000)
	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getMappingtype() {
		return mappingtype;
	}

	public void setMappingtype(String mappingtype) {
		this.mappingtype = mappingtype;
	}

	public String getPropertyname() {
		return propertyname;
	}

	public void setPropertyname(String propertyname) {
		this.propertyname = propertyname;
	}

	public String getRulename() {
		return rulename;
	}

	public void setRulename(String rulename) {
		this.rulename = rulename;
	}

}
