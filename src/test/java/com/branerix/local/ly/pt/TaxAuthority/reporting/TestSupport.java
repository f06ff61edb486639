package com.branerix.local.ly.pt.TaxAuthority.reporting;

import com.branerix.local.ly.pt.TaxAuthority.reporting.service.soap.WSAuthenticationCypherUtil;
import com.branerix.local.ly.pt.TaxAuthority.stubs.ATStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Settings, documents and runs of the reporting service for the tests.
 */
public class TestSupport {

	/**
	 * Starts the stand-in for the AT's services on a free port.
	 */
	public static ATStandIn startStandIn() throws Exception {
		Properties settings = load("stubs/stand-in.properties");
		// Port 0 lets the server pick a free port; callers read it back with getPort.
		settings.setProperty("Port", "0");
		return ATStandIn.start(settings);
	}

	/**
	 * Writes the service's settings into dir: cfg/Reporting.properties with
	 * its folders under dir, its endpoints on localhost:port, the given SOAP
	 * password and no retry interval; the web security settings are
	 * cfg/WebSecurity.properties.
	 */
	public static void writeSettings(File dir, int port, String soapPassword) throws Exception {
		Properties settings = load("cfg/Reporting.properties");
		for (String key : settings.stringPropertyNames()) {
			String value = settings.getProperty(key);
			// Folder keys become paths under dir, so each settings file points to its own tree.
			if (key.endsWith("Folder")) {
				settings.setProperty(key, new File(dir, value).getPath());
			} else if (key.startsWith("ServiceEndpoint")) {
				// Only the ":8443/" part of an endpoint is replaced, so every endpoint in cfg must
				// use that port.
				settings.setProperty(key, value.replace(":8443/", ":" + port + "/"));
			}
		}
		// The settings store the SOAP password encrypted, so it is encrypted with the same utility
		// the tests decrypt with.
		settings.setProperty("SoapPassword", WSAuthenticationCypherUtil.desEncrypt(soapPassword));
		// A 1 s empty-inbox sleep and zero retry intervals keep each run in a test short.
		settings.setProperty("EmptyInboxSleepSeconds", "1");
		settings.setProperty("ShortRetryInterval", "0");
		settings.setProperty("LongRetryInterval", "0");
		File file = new File(dir, "Reporting.properties");
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		}
		// These system properties are global, so the last call wins and tests that use them cannot
		// run in parallel.
		System.setProperty("props.file", file.getPath());
		// Like src/test/resources and cfg, this path is relative to the working directory.
		System.setProperty("web.security.props.file", "cfg/WebSecurity.properties");
	}

	/**
	 * Writes a test document (src/test/resources) into the inbox, each pair
	 * of replacements changing its text.
	 */
	public static File drop(File dir, String document, String name, String... replacements) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get("src/test/resources", document)), StandardCharsets.UTF_8);
		// Replacements come in pairs, and an odd count throws ArrayIndexOutOfBoundsException. Each
		// pair is applied in order to every occurrence.
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		File file = new File(dir, "data/inbox/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Runs the service until the document has been taken from the inbox,
	 * then ends the run with a zapit.txt.
	 * 
	 * @return the run's exit status
	 */
	public static int runUntilTaken(File document) throws Exception {
		// A one-element array lets the lambda store the status. It stays -1 if the run has not
		// ended when the join times out.
		final int[] status = { -1 };
		Thread run = new Thread(() -> status[0] = Reporting.run(new String[0]));
		run.start();
		// The loop ends once the service has moved the document out of the inbox, or once the run
		// has ended by itself.
		while (run.isAlive() && document.exists()) {
			Thread.sleep(50);
		}
		// zapit.txt is created only after the document has been taken, so the run cannot end
		// before handling it.
		new File(document.getParentFile(), "zapit.txt").createNewFile();
		// The join is capped at 60 s. When the thread has finished, join makes its write to status
		// visible here.
		run.join(60000);
		return status[0];
	}

	/**
	 * @return the one file of the folder under dir whose name starts with prefix
	 */
	public static File only(File dir, String folder, String prefix) {
		File[] files = new File(dir, folder).listFiles((d, name) -> name.startsWith(prefix));
		// listFiles gives null when the folder is missing, and that is also reported as a failed
		// assertion.
		if (files == null || files.length != 1) {
			throw new AssertionError("Expected one " + prefix + "* in " + folder);
		}
		return files[0];
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The path is relative to the working directory.
	 */
	private static Properties load(String path) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			settings.load(in);
		}
		return settings;
	}
}
