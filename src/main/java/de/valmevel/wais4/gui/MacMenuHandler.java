package de.valmevel.wais4.gui;

import de.valmevel.test.interfaces.MainCallback;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

/**
 * Verbindet die Einträge "Über", "Einstellungen" und "Beenden" des MacOS-Programmmenüs mit dem
 * Callback des Hauptfensters.
 */
public class MacMenuHandler {

	public MacMenuHandler(final MainCallback callback) {
		Desktop desktop = Desktop.getDesktop();
		// Desktop.getDesktop throws UnsupportedOperationException where desktop handlers are not
		// available.
		desktop.setAboutHandler(new AboutHandler() {
			@Override
			public void handleAbout(AboutEvent e) {
				callback.about();
			}
		});
		desktop.setPreferencesHandler(new PreferencesHandler() {
			@Override
			public void handlePreferences(PreferencesEvent e) {
				callback.settings();
			}
		});
		desktop.setQuitHandler(new QuitHandler() {
			@Override
			public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
				// end() beendet das Programm selbst mit System.exit
				callback.end();
			}
		});
	}
}
