// Stand-in for the maker's networking library (not the original), written from ServerStore's calls.
package de.valmevel.networking.comm;

import java.io.Serializable;

/**
 * What a program shows the data server when it logs in. The stand-in server checks only the password.
 */
public class Certificate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String vendor;
	private final String program;
	private final String password;
	private final String programName;

	public Certificate(String vendor, String program, String password, String programName) {
		this.vendor = vendor;
		this.program = program;
		this.password = password;
		this.programName = programName;
	}

	public String getPassword() {
		return password;
	}
}
