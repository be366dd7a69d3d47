package org.zalmenex.resource;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.tika.metadata.Metadata;
import org.zalmenex.web.model.JobDetail;

/**
 * One crawled item on its way to the index: its id, title, text, where it came from, and the
 * metadata read from it. Items of files hold the File as their data; items built from a job (table
 * rows, documents) have only their metadata.
 */
public class OutputTextFormat {
	private String id;
	private String title;
	private String text;
	private String type;
	private String parent;
	private String contentType;
	private boolean split;
	private JobDetail job;
	private Metadata metadata = new Metadata();
	private Object data;

	/**
	 * An item of the job, filled from its metadata.
	 */
	public OutputTextFormat(JobDetail job) {
		this.job = job;
	}

	/**
	 * An item with its id and data, e.g. a File.
	 */
	public OutputTextFormat(String id, Object data) {
		this.id = id;
		this.data = data;
	}

	/**
	 * The first value of the metadata name.
	 */
	public String get(String name) {
		return metadata.get(name);
	}

	/**
	 * The size of the item in bytes: the length of its file or byte data, else the UTF-8 size of
	 * its text and metadata values.
	 */
	public long getBytes() {
		// File and byte data report their own length, and text and metadata are not counted then.
		if (data instanceof File) {
			return ((File) data).length();
		}
		if (data instanceof byte[]) {
			return ((byte[]) data).length;
		}
		long bytes = size(text);
		if (metadata != null) {
			for (String name : metadata.names()) {
				for (String value : metadata.getValues(name)) {
					// Every value of each name counts; two 3-letter ASCII values add 6.
					bytes += size(value);
				}
			}
		}
		return bytes;
	}

	private static long size(String value) {
		try {
			return value != null ? value.getBytes("UTF-8").length : 0;
		} catch (UnsupportedEncodingException e) {
			// Not reached in practice, as every JVM supports UTF-8; value is non-null here.
			return value.length();
		}
	}

	/**
	 * Drops the text, data and metadata once the item is indexed.
	 */
	public void finalize() {
		// Overrides Object.finalize, so the garbage collector may call it too. Afterwards getData
		// returns null and metadata is null, so get must not be called.
		text = null;
		data = null;
		metadata = null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public boolean isSplit() {
		return split;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public JobDetail getJob() {
		return job;
	}

	public void setJob(JobDetail job) {
		this.job = job;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	/**
	 * The data given to the constructor, e.g. a File; when none was given, the metadata.
	 */
	public Object getData() {
		// Items made from a job have no data, so their metadata stands in.
		return data != null ? data : metadata;
	}
}
