package org.zalmenex.tools.license;

import java.io.Serializable;

/**
 * The terms of a licence. A new License is the free one (type "3"), without dates and without a
 * document limit.
 */
public class License implements Serializable {

	/**
	 * Fixed, so licences serialized before a compatible change of the class can still be read.
	 * Renaming or retyping a field drops its value from those licences.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * "1" official, "2" provisional (between begin and end), "3" free.
	 */
	private String type = "3";
	/**
	 * First and last day, as yyyy-MM-dd.
	 */
	private String begin;
	private String end;
	/**
	 * "1" or "2".
	 */
	private String product;
	/**
	 * "1" or "2".
	 */
	private String version;
	/**
	 * "server", "lb", "distributed", "node", or anything else for all.
	 */
	private String funtion;
	/**
	 * Largest number of indexed documents; 0 means no limit.
	 */
	private int num;

	public String getType() {
		return type;
	}

	/**
	 * Any text is taken; values other than "1" to "3" are not checked here.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFuntion() {
		return funtion;
	}

	public void setFuntion(String funtion) {
		this.funtion = funtion;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
