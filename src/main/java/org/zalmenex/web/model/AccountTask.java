package org.zalmenex.web.model;

import javax.persistence.MappedSuperclass;

/**
 * The columns of a crawl task that signs in to a server: its account and password.
 */
@MappedSuperclass
public abstract class AccountTask extends MappedTask {
	/**
	 * As a mapped superclass, these become columns in each subclass's own table; AccountTask has
	 * no table.
	 */
	private String account;
	private String password;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
