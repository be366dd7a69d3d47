/*
 * Checked exception that carries only a message string and no cause.
 */
package org.zalmenex.resource;

/**
 * Resource validate exception
 */
public class ResourceException extends Exception {
	
	public ResourceException(String msg) {
		super(msg);
	}

	private static final long serialVersionUID = 1L;
	
	

}
