// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.client;

import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A connection to the data server that runs SQL statements on the server's database.
 */
public interface Client {

	/** Connects and logs in; the listener is told when the connection is lost later. */
	public void connectToServer(ConnectionListener listener) throws RemoteException, LoginException;

	public boolean isConnected();

	public void disconnect();

	/** Runs a query; the result is a copy that can be read after the call. */
	public ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException;

	/** Runs an INSERT and returns the generated key. */
	public long executeInsert(SerializableStatement statement) throws RemoteException, SQLException;

	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException;
}
