/*
 * Tests the updater end to end against an in-process HTTP server that plays the downloads API. The
 * listing path returns the JSON held in downloads, /missing returns 404, and any other path
 * returns a freshly built jar whose version is that path without its leading slash. The server
 * starts once per class, and its address goes into the github.api property before App.main runs.
 * Each test writes an installed jar, runs App.main and checks the jar's version or timestamp.
 */
package com.github.solvevo.TIIUpdater;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

// Runs in target/tii (Surefire's workingDirectory), where the installed plugin jar is the only file.
public class AppTest {
	private static HttpServer server;
	private static File installed = new File("threeironingots.jar");
	private static String base;
	private static String downloads;

	/**
	 * Builds one listing element; for example, entry("1.10", "/1.10") points html_url at base +
	 * "/1.10", which the server answers with a 1.10 jar.
	 */
	private static String entry(String version, String path) {
		return "{\"description\":\"threeironingots " + version + "\",\"html_url\":\"" + base + path + "\"}";
	}

	/**
	 * The jar holds just pom.properties, so its version line is all it carries.
	 */
	private static byte[] pluginJar(String version) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream jar = new JarOutputStream(bytes);
		jar.putNextEntry(new ZipEntry("META-INF/maven/sampleuser/threeironingots/pom.properties"));
		jar.write(("version=" + version + "\n").getBytes("UTF-8"));
		jar.close();
		return bytes.toByteArray();
	}

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so base must be read from the bound address
		// afterwards.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/repos/sampleuser/threeironingots/downloads") ? downloads.getBytes("UTF-8")
					: path.equals("/missing") ? "Not Found".getBytes("UTF-8") : pluginJar(path.substring(1));
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		System.setProperty("github.api", base);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void publish() {
		// Reset before each test because the third test replaces the listing.
		downloads = "[" + entry("1.2", "/1.2") + "," + entry("1.10", "/1.10") + "]";
	}

	@Test
	public void downloadsNewerVersionOverInstalledJar() throws IOException {
		Files.write(installed.toPath(), pluginJar("1.9"));
		App.main(new String[0]);
		assertEquals(new VersionNumber(1, 10), App.get(installed));
	}

	@Test
	public void leavesNewestInstalledJarUntouched() throws IOException {
		Files.write(installed.toPath(), pluginJar("1.10"));
		// A timestamp of 0 acts as a marker that any rewrite of the file would change.
		installed.setLastModified(0);
		App.main(new String[0]);
		assertEquals(0, installed.lastModified());
	}

	@Test
	public void skipsDownloadWithoutDescriptionAndKeepsJarWhenDownloadFails() throws IOException {
		Files.write(installed.toPath(), pluginJar("1.9"));
		// The first element has no description and the second points at the 404 path, so the 1.9
		// jar is expected to stay.
		downloads = "[{\"html_url\":\"" + base + "/1.11\"}," + entry("1.10", "/missing") + "]";
		App.main(new String[0]);
		assertEquals(new VersionNumber(1, 9), App.get(installed));
		downloads = "[{\"html_url\":\"" + base + "/1.11\"}," + entry("1.10", "/1.10") + "]";
		App.main(new String[0]);
		assertEquals(new VersionNumber(1, 10), App.get(installed));
	}
}
