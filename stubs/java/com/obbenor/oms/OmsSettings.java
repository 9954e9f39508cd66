// Stand-in for the order-management server: its settings (oms/server.properties) and the model repository folder.
package com.obbenor.oms;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

final class OmsSettings {

	static final String SETTINGS = "oms/server.properties";
	static final String MODEL_REPOSITORY = "MODEL_REPOSITORY";
	static final String DEFAULT_REPOSITORY = "oms/models";

	private OmsSettings() {
	}

	/** The settings file, read on each call. */
	static Properties settings() {
		Properties p = new Properties();
		InputStream in = OmsSettings.class.getClassLoader().getResourceAsStream(SETTINGS);
		if (in == null)
			throw new IllegalStateException("Server settings not found on the classpath: " + SETTINGS);
		try {
			p.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + SETTINGS, e);
		} finally {
			try {
				in.close();
			} catch (Exception ignore) {
			}
		}
		return p;
	}

	/** A setting: MODEL_REPOSITORY is resolved by {@link #modelRepository()}, the others come from the settings file. */
	static String get(String name) {
		if (MODEL_REPOSITORY.equals(name))
			return modelRepository().getAbsolutePath();
		String v = settings().getProperty(name);
		return v == null ? null : v.trim();
	}

	/**
	 * The model repository directory: the system property MODEL_REPOSITORY, else the setting of that name, else the
	 * classpath folder oms/models (which must be a directory, not inside a jar).
	 */
	static File modelRepository() {
		String dir = System.getProperty(MODEL_REPOSITORY);
		if (dir == null || dir.trim().length() == 0)
			dir = settings().getProperty(MODEL_REPOSITORY);
		if (dir != null && dir.trim().length() > 0)
			return new File(dir.trim()).getAbsoluteFile();
		URL url = OmsSettings.class.getClassLoader().getResource(DEFAULT_REPOSITORY);
		if (url == null)
			throw new IllegalStateException("Model repository not found on the classpath: " + DEFAULT_REPOSITORY);
		if (!"file".equals(url.getProtocol()))
			throw new IllegalStateException("Model repository is not a directory: " + url);
		try {
			return new File(url.toURI()).getAbsoluteFile();
		} catch (Exception e) {
			throw new IllegalStateException("Bad model repository location: " + url, e);
		}
	}
}
