/*
 * JPA entity for the rivu_datatype table. It holds per-type indexing settings (tokenizing,
 * storing, indexing, norms, compression, analyzers and filter names) plus two eagerly loaded,
 * fully cascaded sets of filter entities. All state sits in plain fields reached through getters
 * and setters, and the mapping annotations are on the getters.
 */
package org.zalmenex.web.model;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * Lazy proxies are disabled, so references resolve to real DataType instances.
 */
@Entity
@Table(name = "rivu_datatype")
@Proxy(lazy = false)
public class DataType {
	private String id;
	private String name;
	/**
	 * A new instance starts tokenized, stored and indexed; on load Hibernate overwrites these from
	 * the row.
	 */
	private boolean tokenized = true;
	private boolean stored = true;
	private boolean indexed = true ;
	/**
	 * The remaining flags start false and the int settings start at 0 until set.
	 */
	private boolean multvalue ;
	private boolean omitnorms ;
	private boolean sortmissinglast ;
	private boolean sortmissingfast;
	private boolean omittermfreqandpositions;
	private int compressthreshold ;
	private boolean compress;
	private String encryption;
	private String clazz;
	private String indexanalyzer;
	private String queryanalyzer;
	private String indexfilter;
	private String queryfilter;
	private String userid;
	private String groupid;
	private int positionincrementgap;
	private int dimension;
	private String subfieldtypes;
	private int precisionstep ;
	private String databasedatatype;
	private String moreparam;
	
	/**
	 * No initializer: both sets are null on a new instance until a setter assigns one.
	 */
	private Set<FieldQueryFilter> anyfilter;
	private Set<FieldTypeFilter> idxfilter;

	/**
	 * Annotating the getter selects property access, so loading and saving go through these
	 * accessors.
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

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getIndexanalyzer() {
		return indexanalyzer;
	}

	public void setIndexanalyzer(String indexanalyzer) {
		this.indexanalyzer = indexanalyzer;
	}

	public String getQueryanalyzer() {
		return queryanalyzer;
	}

	public void setQueryanalyzer(String queryanalyzer) {
		this.queryanalyzer = queryanalyzer;
	}

	public String getIndexfilter() {
		return indexfilter;
	}

	public void setIndexfilter(String indexfilter) {
		this.indexfilter = indexfilter;
	}
	
	public String getQueryfilter() {
		return queryfilter;
	}
	
	public void setQueryfilter(String queryfilter) {
		this.queryfilter = queryfilter;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTokenized() {
		return tokenized;
	}

	public void setTokenized(boolean tokenized) {
		this.tokenized = tokenized;
	}

	public boolean isStored() {
		return stored;
	}

	public void setStored(boolean stored) {
		this.stored = stored;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public void setIndexed(boolean indexed) {
		this.indexed = indexed;
	}

	public boolean isMultvalue() {
		return multvalue;
	}

	public void setMultvalue(boolean multvalue) {
		this.multvalue = multvalue;
	}

	public boolean isOmitnorms() {
		return omitnorms;
	}

	public void setOmitnorms(boolean omitnorms) {
		this.omitnorms = omitnorms;
	}

	public int getPositionincrementgap() {
		return positionincrementgap;
	}

	public void setPositionincrementgap(int positionincrementgap) {
		this.positionincrementgap = positionincrementgap;
	}

	public boolean isSortmissinglast() {
		return sortmissinglast;
	}

	public void setSortmissinglast(boolean sortmissinglast) {
		this.sortmissinglast = sortmissinglast;
	}

	public boolean isSortmissingfast() {
		return sortmissingfast;
	}

	public void setSortmissingfast(boolean sortmissingfast) {
		this.sortmissingfast = sortmissingfast;
	}

	public boolean isOmittermfreqandpositions() {
		return omittermfreqandpositions;
	}

	public void setOmittermfreqandpositions(boolean omittermfreqandpositions) {
		this.omittermfreqandpositions = omittermfreqandpositions;
	}

	public int getCompressthreshold() {
		return compressthreshold;
	}

	public void setCompressthreshold(int compressthreshold) {
		this.compressthreshold = compressthreshold;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public String getSubfieldtypes() {
		return subfieldtypes;
	}

	public void setSubfieldtypes(String subfieldtypes) {
		this.subfieldtypes = subfieldtypes;
	}

	public int getPrecisionstep() {
		return precisionstep;
	}

	public void setPrecisionstep(int precisionstep) {
		this.precisionstep = precisionstep;
	}

	public String getDatabasedatatype() {
		return databasedatatype;
	}

	public void setDatabasedatatype(String databasedatatype) {
		this.databasedatatype = databasedatatype;
	}

	public String getMoreparam() {
		return moreparam;
	}

	public void setMoreparam(String moreparam) {
		this.moreparam = moreparam;
	}

	/**
	 * Cascade ALL makes persisting, merging or deleting a DataType do the same to each
	 * FieldQueryFilter in the set. EAGER loads the set together with the DataType. The join column
	 * puts the fieldtypeid foreign key in the filter table rather than in a join table.
	 */
	@OneToMany(cascade={CascadeType.ALL},fetch=FetchType.EAGER)
	@JoinColumn(name="fieldtypeid")	
	public Set<FieldQueryFilter> getAnyfilter() {
		return anyfilter;
	}

	/**
	 * On load Hibernate passes the eagerly fetched set in here.
	 */
	public void setAnyfilter(Set<FieldQueryFilter> anyfilter) {
		this.anyfilter = anyfilter;
	}

	/**
	 * Mapped like anyfilter: FieldTypeFilter rows are linked through a fieldtypeid column in their
	 * own table and share the same cascade and eager fetch.
	 */
	@OneToMany(cascade={CascadeType.ALL},fetch=FetchType.EAGER)
	@JoinColumn(name="fieldtypeid")	
	public Set<FieldTypeFilter> getIdxfilter() {
		return idxfilter;
	}

	/**
	 * On load Hibernate passes the eagerly fetched set in here, as it does for anyfilter.
	 */
	public void setIdxfilter(Set<FieldTypeFilter> idxfilter) {
		this.idxfilter = idxfilter;
	}

}
