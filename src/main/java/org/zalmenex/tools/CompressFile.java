package org.zalmenex.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.zalmenex.core.ClusterContext;
import org.zalmenex.core.RivuDataContext;

/**
 * Keeps the original files of crawled documents: one zip a document, named after the document id,
 * in RivuDataContext.SAVE_FILE_DIR (the folder "data" of the data folder when that is not set).
 * Entry names are stored in UTF-8.
 */
public class CompressFile {

	private static final String ENCODING = "UTF-8";

	/**
	 * The zip of the document id.
	 */
	private static File getZip(String id) {
		// The setting is read on every call, so a change applies to later zips.
		File dir = RivuDataContext.SAVE_FILE_DIR != null ? new File(RivuDataContext.SAVE_FILE_DIR)
				: new File(ClusterContext.DATA_FILE, "data");
		// The id is used as the file name as is, e.g. "abc" gives abc.zip.
		return new File(dir, id + ".zip");
	}

	private static ZipOutputStream openZip(String id) throws IOException {
		File file = getZip(id);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Opening truncates an existing zip, so its earlier entries are lost.
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(file));
		// Set before the first entry, so every entry name is written in UTF-8.
		zipOut.setEncoding(ENCODING);
		return zipOut;
	}

	private static void write(ZipOutputStream zipOut, InputStream input, String fileName)
			throws IOException {
		zipOut.putNextEntry(new ZipEntry(fileName));
		byte[] buffer = new byte[8192];
		int len;
		// Reads to the end of the stream, leaving the input open at its end.
		while ((len = input.read(buffer)) != -1) {
			zipOut.write(buffer, 0, len);
		}
		zipOut.closeEntry();
	}

	/**
	 * Stores the input as the single entry fileName of the document's zip, replacing an earlier
	 * zip. The input is not closed.
	 */
	public static void zip(InputStream input, String id, String fileName) throws IOException {
		ZipOutputStream zipOut = openZip(id);
		try {
			write(zipOut, input, fileName);
		} finally {
			// Closing writes the zip's directory; the zip cannot be read back before that.
			zipOut.close();
		}
	}

	/**
	 * As zip(input, id, fileName). When ret is true, returns the stored entry opened for reading;
	 * the caller closes its input and zip file. Otherwise returns null.
	 */
	public static ZipData zip(InputStream input, String id, String fileName, boolean ret)
			throws IOException {
		zip(input, id, fileName);
		if (!ret) {
			return null;
		}
		ZipData zipData = new ZipData();
		// Reopened only after the write is closed, with the same encoding.
		zipData.setZipFile(new ZipFile(getZip(id), ENCODING));
		zipData.setEn(zipData.getZipFile().getEntry(fileName));
		zipData.setName(fileName);
		// The input is null when no entry has that name.
		zipData.setInput(zipData.getEn() != null ? zipData.getZipFile().getInputStream(
				zipData.getEn()) : null);
		zipData.setFiles(1);
		return zipData;
	}

	/**
	 * Adds the input as the entry fileName of the document's zip. With mode "append" the output
	 * stream kept in zipData is reused, and opened (starting a new zip) on the first call; any
	 * other mode starts a new zip. The caller closes zipData.getZipOut() when all entries are
	 * written.
	 */
	public static ZipData zip(ZipData zipData, InputStream input, String id, String fileName,
			String mode) throws IOException {
		// Any mode but "append" closes the current stream and starts the zip afresh, dropping the
		// entries written so far.
		if (zipData.getZipOut() == null || !"append".equals(mode)) {
			if (zipData.getZipOut() != null) {
				zipData.getZipOut().close();
			}
			zipData.setZipOut(openZip(id));
		}
		write(zipData.getZipOut(), input, fileName);
		return zipData;
	}

	/**
	 * Moves zipData to the next file entry of the document's zip, opening the zip on the first
	 * call, and sets en, name and input. After the last entry, or when there is no zip, en, name
	 * and input are null. The caller closes each input and, at the end, the zip file.
	 */
	public static ZipData unzip(ZipData zipData, String id) throws IOException {
		// The zip is opened once; later calls continue the same enumeration.
		if (zipData.getZipFile() == null) {
			File file = getZip(id);
			if (file.exists()) {
				zipData.setZipFile(new ZipFile(file, ENCODING));
				zipData.setEntries(zipData.getZipFile().getEntries());
			}
		}
		// Cleared first, so running out of entries leaves all three null.
		zipData.setEn(null);
		zipData.setName(null);
		zipData.setInput(null);
		while (zipData.getEntries() != null && zipData.getEntries().hasMoreElements()) {
			ZipEntry entry = (ZipEntry) zipData.getEntries().nextElement();
			if (!entry.isDirectory()) {
				zipData.setEn(entry);
				zipData.setName(entry.getName());
				zipData.setInput(zipData.getZipFile().getInputStream(entry));
				break;
			}
		}
		return zipData;
	}

	/**
	 * The idx-th file entry (from 1) of the document's zip, opened for reading. Null when the
	 * document has no zip; when it has fewer entries, name and input are null. The caller closes
	 * the input and the zip file.
	 */
	public static ZipData unzip(String id, int idx) throws IOException {
		if (!getZip(id).exists()) {
			return null;
		}
		ZipData zipData = new ZipData();
		// idx 1 makes one call and gives the first entry. The loop stops early once en is null:
		// idx 3 with 2 entries ends on a call returning null. idx 0 or less makes no call and
		// opens nothing.
		for (int i = 0; i < idx && (i == 0 || zipData.getEn() != null); i++) {
			if (zipData.getInput() != null) {
				// Closes the input of the entry passed over before moving on.
				zipData.getInput().close();
			}
			unzip(zipData, id);
		}
		return zipData;
	}
}
