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
 * Record of one finished run of a job. The stored columns of JobDetail are copied in by name,
 * so they keep the same names and types; starttime, endtime, the status text and the report id
 * are added by the run.
 */
@Entity
@Table(name = "rivu_historyjobdetail")
@Proxy(lazy = false)
public class HistoryJobDetail {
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
	private Date starttime;
	private Date endtime;
	private String status;
	private String reportid;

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

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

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

	public int getDocNum() {
		return docNum;
	}

	public void setDocNum(int docNum) {
		this.docNum = docNum;
	}

	public Date getStarttime() {
		return starttime;
	}

	public void setStarttime(Date starttime) {
		this.starttime = starttime;
	}

	public Date getEndtime() {
		return endtime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	/**
	 * Summary of the run, or the error message when it failed; this can be long.
	 */
	@Lob
	@Column(length = 1048576)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

}
