/*
 * Maps one row of rivu_templetmapping, a generated 32-character id beside a task id; Hibernate
 * reads the mapping from the getter annotations.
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
 * Template mapping of a crawl task, looked up by the task's id.
 */
@Entity
@Table(name = "rivu_templetmapping")
@Proxy(lazy = false)
public class TempletMapping {
	private String id;
	private String taskid;

	/**
	 * The uuid generator fills the id on first save, so a new mapping needs no id set by the
	 * caller.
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

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

}
