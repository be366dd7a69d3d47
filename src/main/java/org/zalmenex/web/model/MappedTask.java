/*
 * Gives every crawl task kind, LocalFileTask among them, one shared set of stored fields on top of
 * Task. The mapping annotations sit on the getters, so the persistence layer reads and writes each
 * column through these accessor pairs, and renaming one of them renames its column.
 */
package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * The columns that every kind of crawl task keeps; each kind is an entity with a table of its own.
 */
@MappedSuperclass
public abstract class MappedTask extends Task {
	private String id;
	private String taskname;
	/**
	 * A new task starts at "0"; a row loaded from the table replaces it through setTaskstatus, so
	 * a null column yields null rather than "0".
	 */
	private String taskstatus = "0";
	private String taskplan;
	private Date lastupdate;
	/**
	 * Stored as plain text; like the other unannotated getters, it maps to a column of the
	 * provider's default length.
	 */
	private String configure;
	private String secureconf;
	private String secure;
	private String previewtemplet;
	private String listblocktemplet;

	/**
	 * Hibernate's uuid generator fills this with a 32-character hex string when a task is first
	 * saved with a null id, which is why the column is 32 long.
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

	public String getTaskstatus() {
		return taskstatus;
	}

	public void setTaskstatus(String taskstatus) {
		this.taskstatus = taskstatus;
	}

	public String getTaskplan() {
		return taskplan;
	}

	public void setTaskplan(String taskplan) {
		this.taskplan = taskplan;
	}

	public Date getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(Date lastupdate) {
		this.lastupdate = lastupdate;
	}

	public String getConfigure() {
		return configure;
	}

	public void setConfigure(String configure) {
		this.configure = configure;
	}

	public String getSecureconf() {
		return secureconf;
	}

	public void setSecureconf(String secureconf) {
		this.secureconf = secureconf;
	}

	public String getSecure() {
		return secure;
	}

	public void setSecure(String secure) {
		this.secure = secure;
	}

	public String getPreviewtemplet() {
		return previewtemplet;
	}

	public void setPreviewtemplet(String previewtemplet) {
		this.previewtemplet = previewtemplet;
	}

	public String getListblocktemplet() {
		return listblocktemplet;
	}

	public void setListblocktemplet(String listblocktemplet) {
		this.listblocktemplet = listblocktemplet;
	}
}
