package org.zalmenex.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Progress of one run of a crawl job: the status line, page and byte counts with their speeds,
 * the error count with the messages of failed items, and the number of filtered items.
 * A new report gets an id of its own, which the history entry of the run keeps.
 */
public class Reporter {
	private String id;
	private String status;
	private String errormsg;
	private String type;
	/**
	 * addError does not change this count; callers set it themselves.
	 */
	private int errors;
	private int pages;
	private int filter;
	private int threads;
	private long bytes;
	private long bytespeed;
	private double speed;
	private Date starttime;
	private Date endtime;
	/**
	 * Fetcher threads add to it at the same time, so the list is synchronized.
	 */
	private List<String> errorList = Collections.synchronizedList(new ArrayList<String>());

	public Reporter() {
		// 32 hex characters: the random UUID with its hyphens removed.
		this.id = UUID.randomUUID().toString().replaceAll("-", "");
	}

	public void addError(String message) {
		errorList.add(message);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getErrors() {
		return errors;
	}

	public void setErrors(int errors) {
		this.errors = errors;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getFilter() {
		return filter;
	}

	public void setFilter(int filter) {
		this.filter = filter;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public void setBytespeed(long bytespeed) {
		this.bytespeed = bytespeed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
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
}
