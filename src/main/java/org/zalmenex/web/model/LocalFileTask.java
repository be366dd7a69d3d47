package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task over a local folder. doctype lists the accepted file extensions ("all" takes every
 * file) and subdir "1" makes the crawl descend into sub-folders.
 */
@Entity
@Table(name = "rivu_localfiletask")
@Proxy(lazy = false)
public class LocalFileTask extends MappedTask {
	private String filepath;
	private String doctype;
	private String subdir;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDoctype() {
		return doctype;
	}

	public void setDoctype(String doctype) {
		this.doctype = doctype;
	}

	public String getSubdir() {
		return subdir;
	}

	public void setSubdir(String subdir) {
		this.subdir = subdir;
	}

	@Transient
	public String getType() {
		return "localfile";
	}
}
