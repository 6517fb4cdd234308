package com.vd.communication.exception;

import java.net.URI;

/**
 * Thrown when the server could not provide the requested data any more.
 */
public class DataNotAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception
	 * @param message the description of the failure
	 * @param location the location of the resource concerned or <code>null</code> if none was given
	 */
	public DataNotAvailableException(String message, URI location) {
		super(location != null ? message + " (location: " + location + ")" : message);
	}
}
