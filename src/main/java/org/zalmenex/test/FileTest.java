/*
 * Prints each parent of a backslash-separated relative path, nearest first, until no parent
 * remains.
 */
package org.zalmenex.test;

import java.io.File;
import java.io.IOException;

public class FileTest {

	public static void main(String[] args) throws IOException {
		File file = new File("10.12.14.52\\1231S\\af\\asdf");
		while((file = file.getParentFile())!=null) {
			System.out.println(file.getPath());
		}
	}

}
