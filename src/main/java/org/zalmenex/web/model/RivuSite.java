package org.zalmenex.web.model;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;
import org.zalmenex.core.ClusterContext;

/**
 * Site settings: index folder, unique key field, database page size, mail account and cluster
 * mode. A new instance is stored as-is at the first start, so its defaults are usable values.
 */
@Entity
@Table(name = "rivu_rivusite")
@Proxy(lazy = false)
public class RivuSite {
	private String id;
	/**
	 * The index folder defaults to "index" under the data folder.
	 */
	private String searchindex = new File(ClusterContext.DATA_FILE, "index").getPath();
	private String uniquekey = "id";
	/**
	 * The defaults are a usable first-start setup: documents keyed by the field "id" and database
	 * pages of 100 rows.
	 */
	private int cacherec = 100;
	private String smtpserver;
	private String smtpuser;
	private String smtppassword;
	private String mailfrom;
	/**
	 * This groupid names the cluster mode; it has nothing to do with the groupid of Metadata.
	 */
	private String groupid;
	private String userid;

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

	public String getSearchindex() {
		return searchindex;
	}

	public void setSearchindex(String searchindex) {
		this.searchindex = searchindex;
	}

	public String getUniquekey() {
		return uniquekey;
	}

	public void setUniquekey(String uniquekey) {
		this.uniquekey = uniquekey;
	}

	public int getCacherec() {
		return cacherec;
	}

	public void setCacherec(int cacherec) {
		this.cacherec = cacherec;
	}

	public String getSmtpserver() {
		return smtpserver;
	}

	public void setSmtpserver(String smtpserver) {
		this.smtpserver = smtpserver;
	}

	public String getSmtpuser() {
		return smtpuser;
	}

	public void setSmtpuser(String smtpuser) {
		this.smtpuser = smtpuser;
	}

	public String getSmtppassword() {
		return smtppassword;
	}

	public void setSmtppassword(String smtppassword) {
		this.smtppassword = smtppassword;
	}

	public String getMailfrom() {
		return mailfrom;
	}

	public void setMailfrom(String mailfrom) {
		this.mailfrom = mailfrom;
	}

	/**
	 * Id or name of the "cluster" extension point that sets the running mode.
	 */
	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Node id of this site, set to a timestamp when a cluster mode is first chosen.
	 */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
