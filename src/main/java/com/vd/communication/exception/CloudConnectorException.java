package com.vd.communication.exception;

/**
 * Thrown when the server answers a request with an unexpected response. It carries the
 * message counts and the error ID that the server reported.
 */
public class CloudConnectorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception
	 * @param infos the number of info messages the server reported
	 * @param warnings the number of warning messages the server reported
	 * @param errors the number of error messages the server reported
	 * @param errorId the ID of the error on the server or <code>null</code> if none was given
	 */
	public CloudConnectorException(int infos, int warnings, int errors, Long errorId) {
		super("The server reported " + errors + " error(s), " + warnings + " warning(s) and "
				+ infos + " info(s), error ID " + errorId);
	}
}
