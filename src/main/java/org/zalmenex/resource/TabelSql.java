package org.zalmenex.resource;

import java.util.Date;

import org.zalmenex.web.model.TableProperties;

/**
 * The SELECT generated for a table task. When parame is set the SQL pages in the database and
 * takes the start row (only when the task's startindex is above 0) and the page size as its
 * parameters. When moditp is set the SQL takes one date parameter for its incremental
 * condition on that column; updatetime is the task's update time it starts from.
 */
public class TabelSql {
	private String sql;
	/**
	 * True when the SQL ends in paging placeholders that the caller binds.
	 */
	private boolean parame;
	private Date updatetime;
	/**
	 * The column of the incremental condition; null when the SQL has no date parameter.
	 */
	private TableProperties moditp;

	public TabelSql(String sql, boolean parame, Date updatetime,
			TableProperties moditp) {
		this.sql = sql;
		this.parame = parame;
		this.updatetime = updatetime;
		this.moditp = moditp;
	}

	public String getSql() {
		return sql;
	}

	public boolean isParame() {
		return parame;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public TableProperties getModitp() {
		return moditp;
	}
}
