package com.vd.communication.exception;

import java.net.URI;

/**
 * Thrown when the server does not hold a target any more and needs its content.
 */
public class TargetNotCachedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception
	 * @param message the description of the failure
	 * @param location the location of the resource concerned or <code>null</code> if none was given
	 */
	public TargetNotCachedException(String message, URI location) {
		super(location != null ? message + " (location: " + location + ")" : message);
	}
}
