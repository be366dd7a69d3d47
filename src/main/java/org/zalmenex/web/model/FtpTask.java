package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task over a folder of an FTP server and its sub-folders, given by its path
 * (ftp://host[:port]/folder), signed in with account and password (anonymous when no account).
 */
@Entity
@Table(name = "rivu_ftptask")
@Proxy(lazy = false)
public class FtpTask extends AccountTask {
	private String filepath;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/**
	 * Not a column: every FtpTask reports "ftp", and with no setter this cannot change.
	 */
	@Transient
	public String getType() {
		return "ftp";
	}
}
