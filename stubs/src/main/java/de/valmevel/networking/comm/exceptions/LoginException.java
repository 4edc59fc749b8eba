// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.comm.exceptions;

/**
 * Thrown when the data server refuses a log-in; travels from the server to the client over RMI.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	private final LoginFailureReason reason;

	public LoginException(LoginFailureReason reason) {
		super("Login abgelehnt: " + reason);
		this.reason = reason;
	}

	public LoginFailureReason getReason() {
		return reason;
	}
}
