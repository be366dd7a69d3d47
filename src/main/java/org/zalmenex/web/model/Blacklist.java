/*
 * Hibernate entity for one rivu_blacklist row, mapped through its getters because the annotations
 * sit on getId.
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
 * Blacklisted range of IP addresses, from ipstart to ipend.
 */
@Entity
@Table(name = "rivu_blacklist")
@Proxy(lazy = false)
public class Blacklist {
	private String id;
	private String ipstart;
	private String ipend;

	/**
	 * Hibernate's uuid generator fills id on save with 32 hex characters, matching the column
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

	public String getIpstart() {
		return ipstart;
	}

	public void setIpstart(String ipstart) {
		this.ipstart = ipstart;
	}

	public String getIpend() {
		return ipend;
	}

	public void setIpend(String ipend) {
		this.ipend = ipend;
	}

}
