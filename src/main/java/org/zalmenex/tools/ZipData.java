package org.zalmenex.tools;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * The state of writing or reading the zip of one document: the open zip file and output stream,
 * the current entry with its name and input stream, and the attachments written so far.
 */
public class ZipData {
	/**
	 * ZipData never closes the zip file or the streams; whoever opens one closes it.
	 */
	private ZipFile zipFile;
	private ZipOutputStream zipOut;
	/**
	 * Raw Enumeration; callers cast each element.
	 */
	private Enumeration entries;
	private ZipEntry en;
	private String name;
	private InputStream input;
	/**
	 * Attachment name to the name of the field it came from.
	 */
	private Map<String, String> fileMap = new HashMap<String, String>();
	/**
	 * Set only by callers; nothing here ties it to the size of fileMap.
	 */
	private int files;

	public ZipFile getZipFile() {
		return zipFile;
	}

	public void setZipFile(ZipFile zipFile) {
		this.zipFile = zipFile;
	}

	public ZipOutputStream getZipOut() {
		return zipOut;
	}

	public void setZipOut(ZipOutputStream zipOut) {
		this.zipOut = zipOut;
	}

	/**
	 * The entries of zipFile not read yet.
	 */
	public Enumeration getEntries() {
		return entries;
	}

	public void setEntries(Enumeration entries) {
		this.entries = entries;
	}

	public ZipEntry getEn() {
		return en;
	}

	public void setEn(ZipEntry en) {
		this.en = en;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	/**
	 * No setter: the map lives as long as this object, and callers fill it in place.
	 */
	public Map<String, String> getFileMap() {
		return fileMap;
	}

	public int getFiles() {
		return files;
	}

	public void setFiles(int files) {
		this.files = files;
	}
}
