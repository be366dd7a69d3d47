package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * The stored columns of a job, kept alike by the job and by the record of each of its runs, into
 * which they are copied by name.
 */
@MappedSuperclass
public abstract class MappedJob {
	/**
	 * The run record takes these values by property name, so a renamed property here is no longer
	 * copied into it.
	 */
	private String id;
	private String name;
	private String clazz;
	private String source;
	private String tasktype;
	private String taskid;
	private String crawltaskid;
	private Date taskfiretime;
	private boolean plantask;
	private int docNum;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Class name of the task, used to reload it.
	 */
	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	/**
	 * Path or address the task reads from.
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTasktype() {
		return tasktype;
	}

	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public String getCrawltaskid() {
		return crawltaskid;
	}

	public void setCrawltaskid(String crawltaskid) {
		this.crawltaskid = crawltaskid;
	}

	public Date getTaskfiretime() {
		return taskfiretime;
	}

	public void setTaskfiretime(Date taskfiretime) {
		this.taskfiretime = taskfiretime;
	}

	public boolean isPlantask() {
		return plantask;
	}

	public void setPlantask(boolean plantask) {
		this.plantask = plantask;
	}

	/**
	 * Documents fetched by all runs of this job.
	 */
	public int getDocNum() {
		return docNum;
	}

	public void setDocNum(int docNum) {
		this.docNum = docNum;
	}
}
