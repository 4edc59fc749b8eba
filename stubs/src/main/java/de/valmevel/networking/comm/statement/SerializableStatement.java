// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.comm.statement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An SQL text with its parameters that can be sent to the data server. Parameter numbers start at 1, as in
 * {@code PreparedStatement}; setting a number again overwrites the old value, so the statement can be reused.
 */
public class SerializableStatement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sql;
	private final HashMap<Integer, Object> parameters = new HashMap<>();

	public SerializableStatement(String sql) {
		this.sql = sql;
	}

	public void setInt(int index, int value) {
		parameters.put(index, value);
	}

	public void setLong(int index, long value) {
		parameters.put(index, value);
	}

	public void setString(int index, String value) {
		parameters.put(index, value);
	}

	public void setBoolean(int index, boolean value) {
		parameters.put(index, value);
	}

	public String getSql() {
		return sql;
	}

	/** The parameters by number, for the server to set on its {@code PreparedStatement}. */
	public Map<Integer, Object> getParameters() {
		return parameters;
	}
}
