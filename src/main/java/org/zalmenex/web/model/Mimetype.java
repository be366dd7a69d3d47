package org.zalmenex.web.model;

import java.util.HashSet;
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
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Proxy;

/**
 * MIME type: mime is a pattern matched against a document's name or type, contentname the
 * content type sent with the original file, and metadata the mappings from the document's
 * metadata keys to index fields. The mappings load together with the type, so a loaded
 * instance needs no open session.
 */
@Entity
@Table(name = "rivu_mimetype")
@Proxy(lazy = false)
public class Mimetype {
	private String id;
	private String name;
	private String mime;
	private String contentname;
	private int index;
	/**
	 * Metadata defines no equals or hashCode, so the set holds its members by identity, and two
	 * loads of the same row count as two members.
	 */
	private Set<Metadata> metadata = new HashSet<Metadata>();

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

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getContentname() {
		return contentname;
	}

	public void setContentname(String contentname) {
		this.contentname = contentname;
	}

	/**
	 * A display number given when the type is added; it is not persisted.
	 */
	@Transient
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The mappings join on their mimeid column. Saving or deleting a type does the same to its
	 * mappings. They load by a select of their own, so a paged list holds each type once; a new
	 * instance starts with an empty set.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinColumn(name = "mimeid")
	public Set<Metadata> getMetadata() {
		return metadata;
	}

	/**
	 * Mappings left out of a replacement set are not deleted. Cascade ALL carries saves and
	 * deletes of this type, but no orphan removal is set.
	 */
	public void setMetadata(Set<Metadata> metadata) {
		this.metadata = metadata;
	}

}
