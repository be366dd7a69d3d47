package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Security configuration of a task: groupid names the "permissions" extension point that
 * supplies the permission tree.
 */
@Entity
@Table(name = "rivu_secureconfigure")
@Proxy(lazy = false)
public class SecureConfigure {
	private String id;
	private String name;
	private String groupid;

	/**
	 * Hibernate's "uuid" strategy generates the id as 32 hex characters, which is why the column
	 * length is 32.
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

	/**
	 * Id or name of the "permissions" extension point.
	 */
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

}
