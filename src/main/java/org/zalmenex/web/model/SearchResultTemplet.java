package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Result template: templettext is the template that renders a result block, code the extra
 * code kept with it. Both can be long and are stored as large text.
 */
@Entity
@Table(name = "rivu_searchresulttemplet")
@Proxy(lazy = false)
public class SearchResultTemplet {
	private String id;
	private String name;
	private String code;
	private String templettext;
	private String createtime;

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

	@Lob
	@Column(length = 1048576)
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Lob
	@Column(length = 1048576)
	public String getTemplettext() {
		return templettext;
	}

	public void setTemplettext(String templettext) {
		this.templettext = templettext;
	}

	/**
	 * createtime is text, not a Date, so it keeps whatever format the writer used and sorts as a
	 * string.
	 */
	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
