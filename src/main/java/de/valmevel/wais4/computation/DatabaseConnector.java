/*
 * Selects which DataStore callers work with: a location of 1 or 2 picks one of two server store
 * types, and any other value picks the local store. All state is static, so getInstance() and
 * every instance share the same stores and location. Backup and restore close the local store, zip
 * or unzip the user directory, show a result dialog and then open a fresh LocalStore.
 */
package de.valmevel.wais4.computation;

import de.valmevel.tools.file.FileUtil;
import de.valmevel.wais4.data.TestLabel;

import java.io.IOException;

import javax.swing.JOptionPane;

public class DatabaseConnector {
	
	private static DatabaseConnector connector = null;
	private static DataStore localStore = new LocalStore(); 
	private static DataStore serverStore = null;
	/**
	 * 0 means local; 1 and 2 choose the server store type.
	 */
	private static int location = 0;
	
	private DatabaseConnector() { 
	}

	public void backup(String filename) {
		
		// Close open database connections
		try {
			// If localStore is already null, the exception is caught and ignored, and the store is
			// rebuilt at the end either way.
			localStore.disconnect();
			localStore = null;
		} catch (Exception ex) {}
		
		try {
			FileUtil.zipDirectory(TestLabel.getUserDir(), filename, "error.log");
			JOptionPane.showMessageDialog(null, "Die lokale Datenbank wurde gesichert.",
			"Backup", JOptionPane.INFORMATION_MESSAGE);
		} 
		
		catch (IllegalArgumentException iaex) {
			JOptionPane.showMessageDialog(null,
				"Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+iaex.getLocalizedMessage(),
				"Backup-Fehler", JOptionPane.ERROR_MESSAGE);
			iaex.printStackTrace();
		}
		
		catch (IOException ioex) {
			JOptionPane.showMessageDialog(null,
				"Beim Sichern der lokalen Daten ist ein Fehler aufgetreten:\n"+ioex.getLocalizedMessage(),
				"Backup-Fehler", JOptionPane.ERROR_MESSAGE);
			ioex.printStackTrace();
		}
		
		// Reopen connection
		localStore = new LocalStore();
	}
	
	public void restore(String backup)
	{
		// Close open database connections
		try {
			localStore.disconnect();
			localStore = null;
		} catch (Exception ex) { }
		
		// decompress zip file
		boolean r = FileUtil.decompressZip(backup, TestLabel.getUserDir());
		
		// Erfolgsmeldung angeben
		if (!r)
			JOptionPane.showMessageDialog(null, "Beim Einspielen der lokalen Daten ist ein Fehler aufgetreten.", 
			"Backup-Fehler", JOptionPane.ERROR_MESSAGE);
		else
			JOptionPane.showMessageDialog(null, "Das Backup wurde lokal eingespielt.",
			"Backup", JOptionPane.INFORMATION_MESSAGE);
		
		// Reopen connection
		localStore = new LocalStore();
	}
	
	public static DataStore getInstance()
	{
		if (connector==null) connector = new DatabaseConnector();
		
		// Creating the store lazily here means a call made after disconnect() cleared serverStore
		// reconnects with the type that matches location.
		if (location==1) {
			if (serverStore==null) serverStore = new ServerStore();
			return serverStore;
		}
		else if (location==2) {
			if (serverStore==null) serverStore = new ServerStore2();
			return serverStore;
		}
		
		return localStore;
	}
	
	public static DatabaseConnector getConnector() {
		if (connector==null) connector = new DatabaseConnector();
		return connector;
	}
	
	public DataStore getServerStore() {
		return serverStore;
	}
	
	public DataStore getLocalStore() {
		return localStore;
	}
	
	public void setLocalDatastore() {
		location = 0;
		
		try {
			// close old connection
			serverStore.disconnect();
			serverStore = null;
		} catch (Exception ex) { }
		
	}
	
	public void setServerDatastore(int location) {
		try {
			// close old connection
			serverStore.disconnect();
			serverStore = null;
		} catch (Exception ex) { }
		
		DatabaseConnector.location = location;
		
		// For a location other than 1 or 2 no server store is created, and getInstance() then
		// returns the local store.
		if (location==2)
			serverStore = new ServerStore2();
		else if (location==1)
			serverStore = new ServerStore();
	}
	
	public void setLocation(int location) {
		if (location==0)
			setLocalDatastore();
		else
			setServerDatastore(location);
	}
	
	public int getLocation() {
		return location;
	}
	
	/**
	 * Only the server store is closed; the local store stays open.
	 */
	public void disconnect() {
		if (serverStore!=null) 
		{
			serverStore.disconnect();
			serverStore = null;
		}
	}
}
