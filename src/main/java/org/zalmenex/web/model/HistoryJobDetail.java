package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Record of one finished run of a job. The stored columns of JobDetail are copied in by name,
 * so they keep the same names and types; starttime, endtime, the status text and the report id
 * are added by the run.
 */
@Entity
@Table(name = "rivu_historyjobdetail")
@Proxy(lazy = false)
public class HistoryJobDetail extends MappedJob {
	/**
	 * These are not columns of JobDetail, so the by-name copy leaves them null until the run sets
	 * them.
	 */
	private Date starttime;
	private Date endtime;
	private String status;
	private String reportid;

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
