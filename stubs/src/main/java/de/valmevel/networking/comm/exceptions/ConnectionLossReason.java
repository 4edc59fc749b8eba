// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.comm.exceptions;

/**
 * Why the connection to the data server ended.
 */
public enum ConnectionLossReason {
	KICKED_BY_IDLE_TIMEOUT, KICKED_BY_SERVER, NETWORK_FAILURE, SERVER_SHUTDOWN
}
