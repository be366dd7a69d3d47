/*
 * Maps one theme to a row of rivu_searchproject through its getters, with a generated UUID key and
 * text columns. Instances travel with the signed-in user's state, so every field must stay
 * serializable, as all these Strings are.
 */
package org.zalmenex.web.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Search theme. code is its folder under the themes directory, clazz the "name:class" list of
 * the handlers it brings, and status "1" marks it active. It is held by the signed-in user, so
 * it is serializable.
 */
@Entity
@Table(name = "rivu_searchproject")
@Proxy(lazy = false)
public class SearchProject implements Serializable {
	/**
	 * Fixed at 1L, so instances serialized before a compatible field change still read back
	 * instead of failing on a mismatched class version.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String code;
	private String version;
	private String author;
	private String themeurl;
	private String description;
	private String clazz;
	private String status;

	/**
	 * Hibernate's uuid generator assigns a 32-character hex id on first save when none is set.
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getThemeurl() {
		return themeurl;
	}

	public void setThemeurl(String themeurl) {
		this.themeurl = themeurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Widened to 4000 because the handler list grows with each entry; every other string column
	 * keeps the default length.
	 */
	@Column(length = 4000)
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
