/*
 * Copies an input stream into a single-entry zip archive at a fixed path using Ant's zip classes,
 * and main zips a JPEG this way.
 */
package org.zalmenex.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipTest {

	public static void zip(InputStream input, ZipFile zipFile, String id, String fileName, boolean ret) throws IOException {
		// The archive path is fixed, so every call overwrites the same test.zip.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File("d:\\index\\test.zip")));
		try {
			zip.putNextEntry(new ZipEntry(fileName));
			// 读入文件的内容，打包到zip文件
			int len = 0;
			byte[] b = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = input.read(b)) != -1) {
				zip.write(b, 0, len);
			}
		} catch (IOException ex) {
			ex.printStackTrace();

		} finally {			
			// Closing in finally writes the zip's central directory even after a failed copy.
			zip.close();
		}

	}

	public static void main(String[] args) throws Exception {
		InputStream input = new FileInputStream("d:\\image.jpg");
		
		zip(input, null, "1", "image.jpg", true);
	}
}
