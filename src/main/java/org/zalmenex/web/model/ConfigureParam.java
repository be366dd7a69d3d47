package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Crawl parameters of a task. A new instance is the fallback for tasks without one, so
 * cacherec and defaultthreads start above 0.
 */
@Entity
@Table(name = "rivu_configureparam")
@Proxy(lazy = false)
public class ConfigureParam {
	private String id;
	private String name;
	/**
	 * The fetcher forces a commit every cacherec pages.
	 */
	private int cacherec = 100;
	/**
	 * These defaults apply only to new instances, and a loaded row overwrites them. A NULL in
	 * these int columns cannot be loaded into the primitive fields.
	 */
	private int defaultthreads = 1;
	/**
	 * 2 runs defaultthreads fetcher threads; any other value runs one.
	 */
	private int operationmode = 1;

	/**
	 * The same 32-character uuid id as the other models.
	 */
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

	public int getCacherec() {
		return cacherec;
	}

	public void setCacherec(int cacherec) {
		this.cacherec = cacherec;
	}

	public int getDefaultthreads() {
		return defaultthreads;
	}

	public void setDefaultthreads(int defaultthreads) {
		this.defaultthreads = defaultthreads;
	}

	/**
	 * With the default 1, one fetcher thread runs and defaultthreads has no effect.
	 */
	public int getOperationmode() {
		return operationmode;
	}

	public void setOperationmode(int operationmode) {
		this.operationmode = operationmode;
	}

}
