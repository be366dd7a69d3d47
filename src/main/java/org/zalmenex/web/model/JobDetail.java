package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;
import org.zalmenex.task.Reporter;

/**
 * Scheduled run of a crawl task. The stored part names the task (class, id, type, source) and
 * its next fire time; the task itself, the report and the configurations of the current run and
 * the run flags live only in memory. The task is reloaded from clazz and crawltaskid when
 * missing.
 */
@Entity
@Table(name = "rivu_jobdetail")
@Proxy(lazy = false)
public class JobDetail {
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
	private boolean fetcher;
	private boolean pause;
	private boolean plantaskreadtorun;
	private int fetchNum;
	private Task crawltask;
	private Reporter report;
	private ConfigureParam configure;
	private SecureConfigure secure;
	private TaskPlanConfigure taksplan;

	@Id
	@Column(length = 32)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * A null id marks a job whose task type has no resource; it is not rescheduled.
	 */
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

	/**
	 * True while the fetcher may go on; clearing it stops the run.
	 */
	@Transient
	public boolean isFetcher() {
		return fetcher;
	}

	public void setFetcher(boolean fetcher) {
		this.fetcher = fetcher;
	}

	@Transient
	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	@Transient
	public boolean isPlantaskreadtorun() {
		return plantaskreadtorun;
	}

	public void setPlantaskreadtorun(boolean plantaskreadtorun) {
		this.plantaskreadtorun = plantaskreadtorun;
	}

	/**
	 * Number of the current pass of a table task, starting at 1.
	 */
	@Transient
	public int getFetchNum() {
		return fetchNum;
	}

	public void setFetchNum(int fetchNum) {
		this.fetchNum = fetchNum;
	}

	@Transient
	public Task getCrawltask() {
		return crawltask;
	}

	public void setCrawltask(Task crawltask) {
		this.crawltask = crawltask;
	}

	/**
	 * Report of the current or last run; null before the first run.
	 */
	@Transient
	public Reporter getReport() {
		return report;
	}

	public void setReport(Reporter report) {
		this.report = report;
	}

	@Transient
	public ConfigureParam getConfigure() {
		return configure;
	}

	public void setConfigure(ConfigureParam configure) {
		this.configure = configure;
	}

	@Transient
	public SecureConfigure getSecure() {
		return secure;
	}

	public void setSecure(SecureConfigure secure) {
		this.secure = secure;
	}

	@Transient
	public TaskPlanConfigure getTaksplan() {
		return taksplan;
	}

	public void setTaksplan(TaskPlanConfigure taksplan) {
		this.taksplan = taksplan;
	}

}
