package cn.com.sellato;

import cn.com.sellato.stub.CardStandIn;
import cn.com.sellato.utilities.Config;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Gives each test a fresh copy of the shipped settings file (the pom points snmp.config at it), and the card stand-in. */
public class TestSettings {

	public static void reset() throws IOException {
		// Overwrites the file named by snmp.config with config.properties from the working
		// directory, then reloads it.
		Files.copy(Paths.get("config.properties"), Paths.get(System.getProperty("snmp.config")),
				StandardCopyOption.REPLACE_EXISTING);
		Config.refreashProperties();
	}

	/** Starts the card stand-in, waiting while another run's stand-in still holds the card addresses. */
	public static CardStandIn startCards() throws Exception {
		// Retries once a second, 61 tries in all, then rethrows the BindException.
		for (int i = 0;; i++) {
			try {
				return CardStandIn.start();
			} catch (BindException e) {
				if (i >= 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}
}
