package de.valmevel.tools.file;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Hilfsmethoden für Dateien: Text lesen und schreiben, kopieren, packen und entpacken.
 */
public class FileUtil {

	/**
	 * Liest eine Textdatei (UTF-8) unverändert ein, Zeilenenden bleiben erhalten.
	 * 
	 * @return der Inhalt oder eine leere Zeichenkette, wenn die Datei nicht gelesen werden kann
	 */
	public static String readText(File file) {
		// Any IOException yields "", so a failed read cannot be told apart from an empty file.
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Schreibt einen Text (UTF-8) in eine Datei.
	 * 
	 * @return <code>true</code>, wenn die Datei geschrieben wurde
	 */
	public static boolean saveText(File file, String text) {
		try {
			// Files.write with no options creates the file or truncates an existing one.
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Kopiert eine Datei; ein Fehler wird nur protokolliert.
	 */
	public static void copyFile(File source, File target) {
		try {
			// An existing target is overwritten; a failure leaves the caller without any signal.
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packt alle Dateien eines Verzeichnisses samt Unterverzeichnissen in eine Zip-Datei.
	 * 
	 * @param excludeName Dateiname, der nicht gepackt wird
	 */
	public static void zipDirectory(String dir, String zipFile, String excludeName) throws IOException {
		// The directory is checked before the zip file is opened, so an invalid dir never creates
		// or truncates zipFile.
		File directory = new File(dir);
		if (!directory.isDirectory()) {
			throw new IllegalArgumentException(dir + " ist kein Verzeichnis.");
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			zip(directory, "", out, excludeName);
		} finally {
			// Closing in finally writes the zip directory even when adding an entry failed.
			out.close();
		}
	}

	/**
	 * Directories get no entry of their own, so empty directories are not stored. Entry names
	 * always use "/" as separator, whatever the platform.
	 */
	private static void zip(File directory, String prefix, ZipOutputStream out, String excludeName)
			throws IOException {
		for (File file : directory.listFiles()) {
			if (file.isDirectory()) {
				zip(file, prefix + file.getName() + "/", out, excludeName);
			} else if (!file.getName().equals(excludeName)) {
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				Files.copy(file.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Entpackt eine Zip-Datei in ein Verzeichnis und überschreibt vorhandene Dateien.
	 * 
	 * @return <code>true</code>, wenn alle Einträge entpackt wurden
	 */
	public static boolean decompressZip(String zipFile, String dir) {
		File target = new File(dir);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// Entry names are resolved relative to dir; nested paths recreate their
				// subdirectories.
				File file = new File(target, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created here because an archive may list a file before, or without,
				// its directory entry.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					in.transferTo(out);
				}
			}
			// Reached only after every entry was written; on an exception, files already extracted
			// stay on disk.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Öffnet ein Verzeichnis im Dateimanager des Systems.
	 */
	public static void openDirectory(String dir) {
		try {
			Desktop.getDesktop().open(new File(dir));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
