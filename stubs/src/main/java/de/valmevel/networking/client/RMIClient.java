// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.client;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.ConnectionLossReason;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.statement.SerializableStatement;
import de.valmevel.networking.server.DataServer;

import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A {@link Client} that reaches the data server over RMI. After the log-in a daemon thread pings the server
 * every two seconds and tells the listener once when the server is no longer there.
 */
public class RMIClient implements Client {

	private final String host;
	private final int port;
	private final String bindingName;
	private final Certificate certificate;

	private DataServer server;
	private long session;
	private volatile boolean connected = false;

	public RMIClient(String host, int port, String bindingName, Certificate certificate) {
		this.host = host;
		this.port = port;
		this.bindingName = bindingName;
		this.certificate = certificate;
	}

	@Override
	public void connectToServer(ConnectionListener listener) throws RemoteException, LoginException {
		try {
			server = (DataServer) LocateRegistry.getRegistry(host, port).lookup(bindingName);
		} catch (NotBoundException e) {
			throw new RemoteException("Am Server ist kein Dienst \"" + bindingName + "\" angemeldet.", e);
		}
		session = server.login(certificate);
		connected = true;
		Thread watcher = new Thread(() -> watch(listener), "Datenserver-Verbindung");
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Pings the server until the connection ends. A refused connection or a vanished server object means the
	 * server was stopped; any other failure is reported as a network failure.
	 */
	private void watch(ConnectionListener listener) {
		while (connected) {
			try {
				Thread.sleep(2000);
				if (connected) server.ping(session);
			} catch (InterruptedException e) {
				return;
			} catch (RemoteException e) {
				if (!connected) return; // disconnected in the meantime
				connected = false;
				boolean stopped = e instanceof ConnectException || e instanceof NoSuchObjectException;
				listener.onConnectionLoss(stopped ? ConnectionLossReason.SERVER_SHUTDOWN : ConnectionLossReason.NETWORK_FAILURE);
			}
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void disconnect() {
		if (!connected) return;
		connected = false;
		try {
			server.logout(session);
		} catch (RemoteException e) {
			// the server is gone already
		}
	}

	@Override
	public ResultSet executeQuery(SerializableStatement statement) throws RemoteException, SQLException {
		return server.executeQuery(session, statement);
	}

	@Override
	public long executeInsert(SerializableStatement statement) throws RemoteException, SQLException {
		return server.executeInsert(session, statement);
	}

	@Override
	public void executeStatement(SerializableStatement statement) throws RemoteException, SQLException {
		server.executeStatement(session, statement);
	}
}
