package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task over a shared network folder. The handler keeps the path ending in a separator.
 */
@Entity
@Table(name = "rivu_netfiletask")
@Proxy(lazy = false)
public class NetFileTask extends MappedTask {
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
