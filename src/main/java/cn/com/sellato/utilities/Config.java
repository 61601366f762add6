/*
 * Keeps settings in a properties file read as UTF-8 and loaded once when the class loads. Readers
 * get "" for missing keys, and every set rewrites the whole file.
 */
package cn.com.sellato.utilities;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 配置文件（工作目录下的 config.properties），缺少的键读为 ""，修改立即保存。
 */
public class Config {

	private static Logger logger = Logger.getLogger(Config.class);
	/**
	 * The path comes from the snmp.config system property when set; otherwise it is
	 * config.properties relative to the working directory.
	 */
	private static final String FILE = System.getProperty("snmp.config", "config.properties");
	private static Properties props = new Properties();

	static {
		refreashProperties();
	}

	/**
	 * Loads into a fresh Properties and swaps it in whole, so a failed read leaves an empty set
	 * and every key then reads "".
	 */
	public static synchronized void refreashProperties() {
		Properties p = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
			p.load(reader);
		} catch (IOException e) {
			logger.warn("cannot read " + FILE + ": " + e.getMessage());
		}
		props = p;
	}

	public static synchronized String getString(String key) {
		return props.getProperty(key, "");
	}

	public static boolean getBoolean(String key) {
		// Only "true", ignoring case and surrounding spaces, gives true; a missing key reads ""
		// and gives false.
		return Boolean.parseBoolean(getString(key).trim());
	}

	/**
	 * The value is kept in memory before the write, so if store fails it still reads back until
	 * the next refresh.
	 */
	public static synchronized void setString(String key, String value) throws IOException {
		props.setProperty(key, value);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
			props.store(writer, "SNMP Web Manager");
		}
	}
}
