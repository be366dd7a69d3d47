/*
 * Hibernate entity for one rivu_databasetask row, mapped through its getters because the
 * annotations sit on getId, so renaming a getter renames its column. Nothing here opens a
 * connection; the fields only hold the settings.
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
 * Database connection profile that table tasks point to. driverclazz names the "jdbc" plug-in
 * whose class is the JDBC driver; databaseurl, account and password open the connection.
 */
@Entity
@Table(name = "rivu_databasetask")
@Proxy(lazy = false)
public class DatabaseTask {
	private String id;
	private String taskname;
	private String driverclazz;
	private String databaseurl;
	private String account;
	private String password;

	/**
	 * Left null on new objects; the uuid generator assigns 32 hex characters when the row is first
	 * saved.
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

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public String getDriverclazz() {
		return driverclazz;
	}

	public void setDriverclazz(String driverclazz) {
		this.driverclazz = driverclazz;
	}

	public String getDatabaseurl() {
		return databaseurl;
	}

	public void setDatabaseurl(String databaseurl) {
		this.databaseurl = databaseurl;
	}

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
