package org.zalmenex.web.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Search settings: the task types offered in the search box, highlighting and facet
 * parameters, the system facet and sort fields, the date format and the upload limits. A new
 * instance is used when none is stored, so it must not read RivuDataContext and its defaults
 * must be usable as they are.
 */
@Entity
@Table(name = "rivu_searchsetting")
@Proxy(lazy = false)
public class SearchSetting {
	/**
	 * A new instance has a null id until it is saved, and the generator then assigns one.
	 */
	private String id;
	/**
	 * Comma list of the task types offered in the search box.
	 */
	private String searchtype = "localfile,table";
	/**
	 * This is a Java date pattern: MM is the month and mm the minutes, and HH is the 24-hour
	 * clock, so the letter case matters.
	 */
	private String dateformat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The search log is committed every startdelay entries, so it must not be 0.
	 */
	private int startdelay = 50;
	/**
	 * With OR a result matches any term of the query; AND would require all of them.
	 */
	private String defaultoperator = "OR";
	private String hightlight = "true";
	private String hlsnippets = "3";
	/**
	 * Used as the highlight fragment size.
	 */
	private String defaultpagesize = "100";
	/**
	 * The start and end markers wrap each highlighted term, so "term" shows as <em>term</em>;
	 * change them as a pair.
	 */
	private String hlhtmlstart = "<em>";
	private String hlhtmlend = "</em>";
	private String facet = "true";
	/**
	 * "1" shows recommendations beside the results.
	 */
	private String suggestareatemplet;
	/**
	 * Class name of the Analyzer used for the search box; empty means the default one.
	 */
	private String searchboxtemplet;
	private String factsystemfield;
	private String sortsystemfield;
	private String factsearchquery;
	private String factdate;
	/**
	 * Largest upload in bytes: 100 KB for images, 10 MB for plug-in jars.
	 */
	private int uploadimagesize = 100 * 1024;
	/**
	 * 10 * 1024 * 1024 is 10485760 bytes. An int stops at 2147483647, about 2 GB, so a larger
	 * limit cannot be set here.
	 */
	private int uploadjarsize = 10 * 1024 * 1024;
	/**
	 * The image folder lies outside WEB-INF, so uploaded images can be reached by URL.
	 */
	private String defaultuploadimagepath = "/upload/images";
	/**
	 * Jars land in WEB-INF/lib, which is on the web application's class path and is not served to
	 * browsers.
	 */
	private String defaultuploadjarpath = "/WEB-INF/lib";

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

	public String getSearchtype() {
		return searchtype;
	}

	public void setSearchtype(String searchtype) {
		this.searchtype = searchtype;
	}

	public String getDateformat() {
		return dateformat;
	}

	public void setDateformat(String dateformat) {
		this.dateformat = dateformat;
	}

	public int getStartdelay() {
		return startdelay;
	}

	public void setStartdelay(int startdelay) {
		this.startdelay = startdelay;
	}

	public String getDefaultoperator() {
		return defaultoperator;
	}

	public void setDefaultoperator(String defaultoperator) {
		this.defaultoperator = defaultoperator;
	}

	public String getHightlight() {
		return hightlight;
	}

	public void setHightlight(String hightlight) {
		this.hightlight = hightlight;
	}

	public String getHlsnippets() {
		return hlsnippets;
	}

	public void setHlsnippets(String hlsnippets) {
		this.hlsnippets = hlsnippets;
	}

	public String getDefaultpagesize() {
		return defaultpagesize;
	}

	public void setDefaultpagesize(String defaultpagesize) {
		this.defaultpagesize = defaultpagesize;
	}

	public String getHlhtmlstart() {
		return hlhtmlstart;
	}

	public void setHlhtmlstart(String hlhtmlstart) {
		this.hlhtmlstart = hlhtmlstart;
	}

	public String getHlhtmlend() {
		return hlhtmlend;
	}

	public void setHlhtmlend(String hlhtmlend) {
		this.hlhtmlend = hlhtmlend;
	}

	public String getFacet() {
		return facet;
	}

	public void setFacet(String facet) {
		this.facet = facet;
	}

	public String getSuggestareatemplet() {
		return suggestareatemplet;
	}

	public void setSuggestareatemplet(String suggestareatemplet) {
		this.suggestareatemplet = suggestareatemplet;
	}

	public String getSearchboxtemplet() {
		return searchboxtemplet;
	}

	public void setSearchboxtemplet(String searchboxtemplet) {
		this.searchboxtemplet = searchboxtemplet;
	}

	public String getFactsystemfield() {
		return factsystemfield;
	}

	public void setFactsystemfield(String factsystemfield) {
		this.factsystemfield = factsystemfield;
	}

	public String getSortsystemfield() {
		return sortsystemfield;
	}

	public void setSortsystemfield(String sortsystemfield) {
		this.sortsystemfield = sortsystemfield;
	}

	public String getFactsearchquery() {
		return factsearchquery;
	}

	public void setFactsearchquery(String factsearchquery) {
		this.factsearchquery = factsearchquery;
	}

	public String getFactdate() {
		return factdate;
	}

	public void setFactdate(String factdate) {
		this.factdate = factdate;
	}

	public int getUploadimagesize() {
		return uploadimagesize;
	}

	public void setUploadimagesize(int uploadimagesize) {
		this.uploadimagesize = uploadimagesize;
	}

	public int getUploadjarsize() {
		return uploadjarsize;
	}

	public void setUploadjarsize(int uploadjarsize) {
		this.uploadjarsize = uploadjarsize;
	}

	public String getDefaultuploadimagepath() {
		return defaultuploadimagepath;
	}

	public void setDefaultuploadimagepath(String defaultuploadimagepath) {
		this.defaultuploadimagepath = defaultuploadimagepath;
	}

	public String getDefaultuploadjarpath() {
		return defaultuploadjarpath;
	}

	public void setDefaultuploadjarpath(String defaultuploadjarpath) {
		this.defaultuploadjarpath = defaultuploadjarpath;
	}

}
