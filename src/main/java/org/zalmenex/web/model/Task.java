/*
 * Declares the accessors a task type must supply (id, status, name, plan, configuration, security
 * settings and templates) and derives isRun from the status string.
 */
package org.zalmenex.web.model;

import java.util.Date;

public abstract class Task {
	abstract public String getId() ;
	abstract public String getTaskstatus();
	abstract public void setTaskstatus(String status);
	abstract public String getTaskname() ;
	abstract public String getTaskplan();
	abstract public void setLastupdate(Date lastupdate);
	abstract public String getConfigure() ;
	abstract public String getSecureconf();
	abstract public String getSecure();
	abstract public String getType();
	abstract public String getPreviewtemplet();
	abstract public String getListblocktemplet();
	/**
	 * True only for status "1" or "2"; null or any other value gives false.
	 */
	public boolean isRun(){
		return ("1".equals(getTaskstatus())
				|| "2".equals(getTaskstatus()));
	}
}
