/*
 * Hibernate entity for one rivu_expimplog row, mapped through its getters because the annotations
 * sit on getId.
 */
package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Log entry of a schema export or import: when, which ("export" or "import"), by whom, and the
 * error of a failed import.
 */
@Entity
@Table(name = "rivu_expimplog")
@Proxy(lazy = false)
public class ExpImpLog {
	private String id;
	private Date optime;
	/**
	 * Free text, so any string is stored, not just export or import.
	 */
	private String optype;
	private String username;
	/**
	 * A primitive: never null, false until set.
	 */
	private boolean error;
	private String errormsg;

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

	public Date getOptime() {
		return optime;
	}

	public void setOptime(Date optime) {
		this.optime = optime;
	}

	public String getOptype() {
		return optype;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	@Lob
	@Column(length = 1048576)
	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

}
