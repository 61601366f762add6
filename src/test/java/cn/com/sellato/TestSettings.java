package cn.com.sellato;

import cn.com.sellato.utilities.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Gives each test a fresh copy of the shipped settings file (the pom points snmp.config at it). */
public class TestSettings {

	public static void reset() throws IOException {
		Files.copy(Paths.get("config.properties"), Paths.get(System.getProperty("snmp.config")),
				StandardCopyOption.REPLACE_EXISTING);
		Config.refreashProperties();
	}
}
