package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Task plan: a task runs every day at rhours:rmin, as the cron string built from them says.
 * When rpt is "1" it then repeats every repeatterval minutes while fewer than crt minutes have
 * passed since that time.
 */
@Entity
@Table(name = "rivu_taskplanconfigure")
@Proxy(lazy = false)
public class TaskPlanConfigure {
	private String id;
	private String name;
	/**
	 * The cron string is stored, not derived on read. Setting rhours or rmin alone leaves it
	 * unchanged until it is computed again.
	 */
	private String crondstr;
	/**
	 * The values are kept as strings. Example: rhours "3", rmin "0", rpt "1", repeatterval "1" and
	 * crt "60" run the task at 03:00 and then every minute up to 03:59.
	 */
	private String rhours;
	private String rmin;
	private String rpt;
	private String repeatterval;
	private String crt;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The Quartz cron string, computed from the other values when the plan is saved.
	 */
	public String getCrondstr() {
		return crondstr;
	}

	public void setCrondstr(String crondstr) {
		this.crondstr = crondstr;
	}

	public String getRhours() {
		return rhours;
	}

	public void setRhours(String rhours) {
		this.rhours = rhours;
	}

	public String getRmin() {
		return rmin;
	}

	public void setRmin(String rmin) {
		this.rmin = rmin;
	}

	/**
	 * "1" turns the repeat on.
	 */
	public String getRpt() {
		return rpt;
	}

	public void setRpt(String rpt) {
		this.rpt = rpt;
	}

	/**
	 * Minutes between two repeats.
	 */
	public String getRepeatterval() {
		return repeatterval;
	}

	public void setRepeatterval(String repeatterval) {
		this.repeatterval = repeatterval;
	}

	/**
	 * Length in minutes of the repeat window.
	 */
	public String getCrt() {
		return crt;
	}

	public void setCrt(String crt) {
		this.crt = crt;
	}

}
