/*
 * Stores string properties in one file, creating the file and its parent folders on first use.
 * Every read reloads the whole file. Every write reloads it, changes one key and rewrites it,
 * under a static lock, so concurrent writes in this process don't drop each other's keys. readText
 * bypasses the lock and returns the raw text; IOExceptions surface wrapped in RuntimeException.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import util.TextChecks;

public class FileSettings implements Settings {
	/**
	 * Static, so even two FileSettings on different files serialize against each other.
	 */
	static Object lock = new Object();
	public static Settings instance;
	
	private final File file;

	public FileSettings(File propFile) {
		this.file = propFile;
	}

	private void readInto(Properties prop, File propFile) throws IOException {
		try (FileInputStream input = new FileInputStream(propFile)) {
			prop.load(input);
		}
	}

	@Override
	public String getProperty(String name) {
		return loadProperties().getProperty(name);
	}
	@Override
	public Properties loadProperties() {
		synchronized (lock) {
			try {
				ensureFileExists();
				Properties prop = new Properties();
				readInto(prop, file);
				return prop;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}	
	}
	@Override
	public String readText() {
		try {
			return FileUtils.readFileToString(file);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		// Only the exact text "1" is true; "true", "0" or "yes" all give false, and a missing or
		// empty value gives the default.
		String v = getString(name, null);
		if (TextChecks.isNullOrEmpty(v)) return defaultValue;
		return "1".equals(v);
	}
	
	@Override
	public void setProperty(String name, String value) {

		synchronized (lock) {
			try {
				Properties prop = new Properties();
				ensureFileExists();
				readInto(prop, file);	
				
				// A null value deletes the key, which is how callers clear an entry.
				if (value == null) {
					prop.remove(name);
				} else {
					prop.setProperty(name, value);	
				}
				
				try (FileOutputStream out = new FileOutputStream(file)) {
					// store rewrites the whole file from the merged set, preceded by the empty comment
					// line and a date line that Properties adds.
					prop.store(out, "");
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	private void ensureFileExists() throws IOException {
		if (file.exists()) return;
		File dir = file.getParentFile();
		if (!dir.exists()) {
			boolean directoryCreated = dir.mkdirs();
			if (!directoryCreated) throw new IOException("Could not create parent directory "+dir);
		}
		boolean propFileCreated = file.createNewFile();
		if (!propFileCreated) throw new IOException("Could not create property file "+file);
	}
	
	@Override
	public String getString(String name, String defaultValue) {
		String value = getProperty(name);
		if (value != null) return value;
		return defaultValue;
	}
}
