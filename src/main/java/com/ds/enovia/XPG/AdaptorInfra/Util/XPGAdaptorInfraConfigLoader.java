package com.ds.enovia.XPG.AdaptorInfra.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the adaptor infrastructure, read once from XPGAdaptorInfra.properties on the class path.
 */
public class XPGAdaptorInfraConfigLoader {

	private static final String CONFIG_FILE = "/XPGAdaptorInfra.properties";

	/**
	 * Set only by a successful load. After a failed read it stays null, and the next call tries
	 * the file again.
	 */
	private static XPGAdaptorInfraConfigLoader sInstance = null;

	private final Properties mProperties = new Properties();

	private XPGAdaptorInfraConfigLoader() throws IOException {
		// The leading slash resolves the name from the class path root, not from this class's
		// package.
		try (InputStream in = XPGAdaptorInfraConfigLoader.class.getResourceAsStream(CONFIG_FILE)) {
			if (in == null) {
				throw new IOException("Settings file [" + CONFIG_FILE + "] not found on the class path.");
			}
			mProperties.load(in);
		}
	}

	/**
	 * @return the one loaded instance
	 * @throws IOException when the settings file can't be read
	 */
	public static synchronized XPGAdaptorInfraConfigLoader getInstance() throws IOException {
		if (sInstance == null) {
			sInstance = new XPGAdaptorInfraConfigLoader();
		}
		return sInstance;
	}

	/**
	 * @param key setting name
	 * @return the setting's value, null when it is not set
	 */
	public String getProperty(String key) {
		return mProperties.getProperty(key);
	}
}
