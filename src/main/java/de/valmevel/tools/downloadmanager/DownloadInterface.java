package de.valmevel.tools.downloadmanager;

/**
 * Wird benachrichtigt, sobald ein Download abgeschlossen ist.
 */
public interface DownloadInterface {

	/**
	 * @param filename Pfad der heruntergeladenen Datei
	 */
	public void startDownload(String filename);
}
