// Stand-in for the maker's data server interface (not the original), written from ServerStore's calls.
package de.valmevel.networking.server;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * The remote interface the data server binds in its RMI registry. {@code login} returns the session number
 * that every other call needs.
 */
public interface DataServer extends Remote {

	public long login(Certificate certificate) throws RemoteException, LoginException;

	public CachedRowSet executeQuery(long session, SerializableStatement statement) throws RemoteException, SQLException;

	public long executeInsert(long session, SerializableStatement statement) throws RemoteException, SQLException;

	public void executeStatement(long session, SerializableStatement statement) throws RemoteException, SQLException;

	/** Throws when the server is gone or the session is unknown. */
	public void ping(long session) throws RemoteException;

	public void logout(long session) throws RemoteException;
}
