package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task over the mailbox of a POP3 server (host[:port]), signed in with account and password.
 */
@Entity
@Table(name = "rivu_pop3task")
@Proxy(lazy = false)
public class Pop3Task extends AccountTask {
	private String popserver;

	public String getPopserver() {
		return popserver;
	}

	public void setPopserver(String popserver) {
		this.popserver = popserver;
	}

	@Transient
	public String getType() {
		return "pop3";
	}
}
