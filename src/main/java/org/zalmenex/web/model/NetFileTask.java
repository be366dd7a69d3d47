package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task over a shared network folder (smb://host/share/folder/ or //host/share/folder/) and
 * its sub-folders, signed in with account (user or domain;user) and password. The handler keeps the
 * path ending in a separator.
 */
@Entity
@Table(name = "rivu_netfiletask")
@Proxy(lazy = false)
public class NetFileTask extends AccountTask {
	private String filepath;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	@Transient
	public String getType() {
		return "netfile";
	}
}
