package org.zalmenex.web.model;


import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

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
public class JobDetail extends MappedJob {
	private boolean fetcher;
	private boolean pause;
	private boolean plantaskreadtorun;
	private int fetchNum;
	private Task crawltask;
	private Reporter report;
	private ConfigureParam configure;
	private SecureConfigure secure;
	private TaskPlanConfigure taksplan;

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

	/**
	 * Like the other run flags this is not stored, so a job read back from the table starts with
	 * every flag false and fetchNum 0.
	 */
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

	/**
	 * None of the three configurations is stored, so they are null on a job read back from the
	 * table.
	 */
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
