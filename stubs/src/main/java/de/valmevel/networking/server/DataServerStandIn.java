// Stand-in for the maker's data server (not the original): serves ServerStore's statements from its own H2 database.
package de.valmevel.networking.server;

import de.valmevel.networking.comm.Certificate;
import de.valmevel.networking.comm.exceptions.LoginException;
import de.valmevel.networking.comm.exceptions.LoginFailureReason;
import de.valmevel.networking.comm.statement.SerializableStatement;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * The data server for the program's server mode. Registry and server listen on localhost only, on the given
 * port, under the name ServerStore looks up. The data lie in an H2 database in the given folder; it is
 * closed when the process ends.
 * <p>
 * Start: {@code DataServerStandIn <Port> <Passwort> <Datenbankordner>}, stop with Ctrl+C.
 */
public class DataServerStandIn implements DataServer {

	/** The name ServerStore looks up. */
	public static final String BINDING_NAME = "Pearson-Datenserver";

	// keep the registry and the exported server reachable while the process runs
	private static Registry registry;
	private static DataServerStandIn server;

	private final String password;
	private final Connection connection;
	private final HashSet<Long> sessions = new HashSet<>();
	private final SecureRandom random = new SecureRandom();

	public DataServerStandIn(String password, File folder) throws SQLException {
		this.password = password;
		connection = DriverManager.getConnection("jdbc:h2:" + new File(folder, "datenserver").getAbsolutePath(), "sa", "");
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Aufruf: DataServerStandIn <Port> <Passwort> <Datenbankordner>");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// the stubs handed to clients point to localhost
		System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());
		RMIServerSocketFactory localOnly = p -> new ServerSocket(p, 0, loopback);
		server = new DataServerStandIn(args[1], new File(args[2]));
		registry = LocateRegistry.createRegistry(port, null, localOnly);
		registry.rebind(BINDING_NAME, UnicastRemoteObject.exportObject(server, port, null, localOnly));
		System.out.println("Datenserver läuft auf localhost:" + port + " (" + BINDING_NAME + "), Datenbank in "
				+ new File(args[2]).getAbsolutePath());
	}

	@Override
	public synchronized long login(Certificate certificate) throws LoginException {
		if (!password.equals(certificate.getPassword())) throw new LoginException(LoginFailureReason.WRONG_PASSWORD);
		long session = random.nextLong();
		sessions.add(session);
		return session;
	}

	@Override
	public synchronized CachedRowSet executeQuery(long session, SerializableStatement statement) throws RemoteException, SQLException {
		try (PreparedStatement ps = prepare(session, statement, Statement.NO_GENERATED_KEYS); ResultSet rs = ps.executeQuery()) {
			CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
			rowSet.populate(rs);
			return rowSet;
		}
	}

	@Override
	public synchronized long executeInsert(long session, SerializableStatement statement) throws RemoteException, SQLException {
		try (PreparedStatement ps = prepare(session, statement, Statement.RETURN_GENERATED_KEYS)) {
			ps.executeUpdate();
			try (ResultSet keys = ps.getGeneratedKeys()) {
				keys.next();
				return keys.getLong(1);
			}
		}
	}

	@Override
	public synchronized void executeStatement(long session, SerializableStatement statement) throws RemoteException, SQLException {
		try (PreparedStatement ps = prepare(session, statement, Statement.NO_GENERATED_KEYS)) {
			ps.execute();
		}
	}

	@Override
	public synchronized void ping(long session) throws RemoteException {
		check(session);
	}

	@Override
	public synchronized void logout(long session) {
		sessions.remove(session);
	}

	private void check(long session) throws RemoteException {
		if (!sessions.contains(session)) throw new RemoteException("Nicht am Datenserver angemeldet.");
	}

	private PreparedStatement prepare(long session, SerializableStatement statement, int keys) throws RemoteException, SQLException {
		check(session);
		PreparedStatement ps = connection.prepareStatement(statement.getSql(), keys);
		for (Map.Entry<Integer, Object> parameter : statement.getParameters().entrySet()) {
			ps.setObject(parameter.getKey(), parameter.getValue());
		}
		return ps;
	}
}
