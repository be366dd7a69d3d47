package org.zalmenex.tools;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader for theme and plug-in jars, which can be added while the server runs.
 */
public class RivuClassLoader extends URLClassLoader {

	public RivuClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Adds a jar to the places classes are loaded from.
	 */
	public void addJar(URL url) {
		// Exposes the protected addURL. The parent is asked first, so its classes win over the
		// jar's.
		addURL(url);
	}
}
