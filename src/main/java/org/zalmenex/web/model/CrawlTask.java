package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Crawl task served by a "task" plug-in. Its type is stored and names the plug-in's resource;
 * resourceuri is the source address, userid a Mimetype id, nativexml the resume point the
 * resource keeps and moreparames the extra key=value parameters.
 */
@Entity
@Table(name = "rivu_crawltask")
@Proxy(lazy = false)
public class CrawlTask extends AccountTask {
	/**
	 * A stored column here, unlike FtpTask, whose type is always "ftp" and not stored.
	 */
	private String type;
	private String resourceuri;
	private String userid;
	private Date lastcrawl;
	/**
	 * No length is given, so the column gets the default of 255 characters.
	 */
	private String nativexml;
	private String moreparames;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResourceuri() {
		return resourceuri;
	}

	public void setResourceuri(String resourceuri) {
		this.resourceuri = resourceuri;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Date getLastcrawl() {
		return lastcrawl;
	}

	public void setLastcrawl(Date lastcrawl) {
		this.lastcrawl = lastcrawl;
	}

	public String getNativexml() {
		return nativexml;
	}

	public void setNativexml(String nativexml) {
		this.nativexml = nativexml;
	}

	/**
	 * The whole key=value text must fit in 4000 characters.
	 */
	@Column(length = 4000)
	public String getMoreparames() {
		return moreparames;
	}

	public void setMoreparames(String moreparames) {
		this.moreparames = moreparames;
	}

}
