package org.zalmenex.web.model;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;
import org.hibernate.annotations.Proxy;

/**
 * Crawl task over a database table (tabletype "1") or an SQL query (tabletype "2", tablename
 * "sql"). startindex is the row to resume from and updatetime the start of the next
 * incremental crawl.
 */
@Entity
@Table(name = "rivu_tabletask")
@Proxy(lazy = false)
public class TableTask extends MappedTask {
	private String tablename;
	private String tabletype;
	private String datasql;
	private DatabaseTask database;
	/**
	 * With cascade ALL, the columns are saved and deleted with the task. tableid is the column in
	 * rivu_tableproperties that points back to this task.
	 */
	private Set<TableProperties> tableproperty;
	private int startindex;
	private Date updatetime;
	private long updatetimenumber;

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public String getTabletype() {
		return tabletype;
	}

	public void setTabletype(String tabletype) {
		this.tabletype = tabletype;
	}

	/**
	 * Schema generation makes a 4000-character column, so a query must fit in 4000 characters to
	 * be stored.
	 */
	@Column(length = 4000)
	public String getDatasql() {
		return datasql;
	}

	public void setDatasql(String datasql) {
		this.datasql = datasql;
	}

	/**
	 * The connection profile. Removing a profile deletes the profile before its table tasks, so
	 * the column has no foreign key and a missing profile loads as null.
	 */
	@ManyToOne
	@JoinColumn(name = "databaseid")
	@ForeignKey(name = "none")
	@NotFound(action = NotFoundAction.IGNORE)
	public DatabaseTask getDatabase() {
		return database;
	}

	public void setDatabase(DatabaseTask database) {
		this.database = database;
	}

	/**
	 * The columns, loaded by a second select so that criteria queries return each task once.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "tableid")
	@Fetch(FetchMode.SELECT)
	public Set<TableProperties> getTableproperty() {
		return tableproperty;
	}

	public void setTableproperty(Set<TableProperties> tableproperty) {
		this.tableproperty = tableproperty;
	}

	public int getStartindex() {
		return startindex;
	}

	public void setStartindex(int startindex) {
		this.startindex = startindex;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public long getUpdatetimenumber() {
		return updatetimenumber;
	}

	public void setUpdatetimenumber(long updatetimenumber) {
		this.updatetimenumber = updatetimenumber;
	}

	/**
	 * The task name, read as name where the users of an index field are listed.
	 */
	@Transient
	public String getName() {
		return getTaskname();
	}

	@Transient
	public String getType() {
		return "table";
	}
}
