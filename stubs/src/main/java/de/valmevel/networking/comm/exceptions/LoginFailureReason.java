// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.comm.exceptions;

/**
 * Why the data server refused a log-in.
 */
public enum LoginFailureReason {
	CERTIFICATE_EXPIRED, PROGRAM_NOT_SUPPORTED_BY_SERVER, TOO_MANY_CLIENTS_ALREADY_CONNECTED, WRONG_PASSWORD
}
