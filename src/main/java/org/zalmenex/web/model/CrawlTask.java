package org.zalmenex.web.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Crawl task served by a "task" plug-in. Its type is stored and names the plug-in's resource;
 * resourceuri is the source address, userid a Mimetype id, nativexml the resume point the
 * resource keeps and moreparames the extra key=value parameters.
 */
@Entity
@Table(name = "rivu_crawltask")
@Proxy(lazy = false)
public class CrawlTask extends Task {
	private String id;
	private String taskname;
	private String taskstatus = "0";
	private String taskplan;
	private Date lastupdate;
	private String configure;
	private String secureconf;
	private String secure;
	private String previewtemplet;
	private String listblocktemplet;
	private String type;
	private String resourceuri;
	private String userid;
	private Date lastcrawl;
	private String nativexml;
	private String moreparames;
	private String account;
	private String password;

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

	@Column(length = 4000)
	public String getMoreparames() {
		return moreparames;
	}

	public void setMoreparames(String moreparames) {
		this.moreparames = moreparames;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
