/*
 * Reads a named properties resource through this class's class loader.
 */
package com.meltavan.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FileUtil {
	/**
	 * Loads a properties file from the classpath; a missing file throws.
	 */
	public static Properties getConfig(String name) throws IOException {
		// getResourceAsStream gives null rather than throwing for a missing resource, so the check
		// below turns that into an IOException.
		try (InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException(name + " not found on the classpath");
			}
			Properties prop = new Properties();
			prop.load(in);
			return prop;
		}
	}
}
