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
 * User role. Users name it by rulename; searchprojectid is the theme its users get when they
 * have none of their own. It is held by the signed-in user, so it is serializable.
 */
@Entity
@Table(name = "rivu_rule")
@Proxy(lazy = false)
public class Rule implements Serializable {
	/**
	 * Keep this at 1L; with another value, a session serialized with the old class fails to read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * searchprojectid is the id of a SearchProject held as text, so no join loads the theme with
	 * the role.
	 */
	private String searchprojectid;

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

	public String getSearchprojectid() {
		return searchprojectid;
	}

	public void setSearchprojectid(String searchprojectid) {
		this.searchprojectid = searchprojectid;
	}

}
