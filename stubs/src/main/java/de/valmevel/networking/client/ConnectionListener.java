// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.ConnectionLossReason;

/**
 * Is told when an established connection to the data server ends without the program asking for it.
 */
public interface ConnectionListener {

	public void onConnectionLoss(ConnectionLossReason reason);
}
