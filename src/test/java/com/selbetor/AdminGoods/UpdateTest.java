/*
 * Tests the update check at startup. An updater jar is built once from source with the system
 * compiler, and each test starts its own update-server process on a free port, serving a chosen
 * version. frmLogo is then launched with the update check pointed at that port, and the test
 * answers the "Обновление" dialog or waits for frmMain. After each test the server process is
 * destroyed and the windows are closed; after all tests the jar is deleted. Version ordering is
 * tested separately without any process.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.func.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The update check at the start, against the update server and updater stand-ins of stubs/. */
public class UpdateTest {
	private static final File UPDATER = new File(Config.update_soft);
	/**
	 * Holds the current test's server process, or null when there is none, so stop() skips
	 * destroy.
	 */
	private Process server;

	/** Builds updater.jar beside the program (the working folder) from stubs/Updater.java. */
	@BeforeClass
	public static void updater() throws Exception {
		forbidExit();
		File classes = Files.createTempDirectory("updater").toFile();
		// The compiler returns 0 on success; the classes go to a temporary folder, not the working
		// folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "stubs/Updater.java"));
		Manifest m = new Manifest();
		m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The Main-Class attribute lets the jar run on its own with java -jar; it matches the
		// single class entry, which has no package.
		m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Updater");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(UPDATER), m)) {
			jar.putNextEntry(new JarEntry("Updater.class"));
			jar.write(Files.readAllBytes(new File(classes, "Updater.class").toPath()));
		}
	}

	@AfterClass
	public static void removeUpdater() {
		UPDATER.delete();
	}

	@After
	public void stop() {
		if (server != null)
			server.destroy();
		closeAll();
	}

	/** Starts the update server stand-in with the version and returns its port. */
	private int server(String version) throws Exception {
		int port;
		// Port 0 makes the OS choose a free port; the socket is closed at once so the child
		// process can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Runs the server source file with the JVM that runs the tests, passing the port and the
		// version to offer.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateServer.java",
				String.valueOf(port), version).start();
		final int p = port;
		await("the update server", () -> {
			try (Socket s = new Socket("127.0.0.2", p)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return port;
	}

	/** Starts frmLogo with the update check, as main() does without -noupdate; returns the log folder. */
	private File startWithUpdate(int port) throws Exception {
		File log = Files.createTempDirectory("log").toFile();
		String conf = config("server.autoname=admin", "server.autopass=admin", "update.uport=" + port).getPath();
		// Runs on its own thread, so the test thread stays free to answer the dialog.
		new Thread(() -> new frmLogo(log.getPath(), conf, "/tmp/upd-tmp", true, null, false)).start();
		return log;
	}

	@Test
	public void versionsCompareByTheirNumbers() {
		// Parts compare as numbers: 17 > 9 makes 5.17.10 newer, and the missing third part of 5.17
		// counts as 0, so it equals 5.17.0.
		assertEquals(1, new Version("5.17.10").compareTo(new Version("5.9.1")));
		assertEquals(-1, new Version("5.16.4").compareTo(new Version("5.17")));
		assertEquals(0, new Version("5.17.0").compareTo(new Version("5.17")));
	}

	@Test
	public void aNewerVersionIsOfferedAndTheUpdaterStarted() throws Exception {
		int port = server("5.99.1");
		File log = startWithUpdate(port);
		String text = answer("Обновление", "Да");
		assertEquals("Текущая версия программы " + Config.version + ".\nУстановить версию сервера 5.99.1?", text);
		File args = new File(log, "updater.log");
		await("the updater", args::exists);
		// The file can exist before it is fully written, so the test waits a moment before reading
		// it.
		sleep(500);
		// Expected updater arguments are the host, the port, the log folder and two fixed
		// /tmp/admgoods folders; the "/tmp/upd-tmp" given to frmLogo does not appear.
		assertEquals("127.0.0.2 " + port + " " + log.getPath() + " /tmp/admgoods/tmp /tmp/admgoods/old_jar",
				new String(Files.readAllBytes(args.toPath()), StandardCharsets.UTF_8).trim());
	}

	@Test
	public void anOlderVersionIsOfferedWithAWarningAndRefusedGoesOn() throws Exception {
		startWithUpdate(server("5.1.0"));
		String text = answer("Обновление", "Нет");
		assertTrue(text, text.contains("Внимание. Текущая версия больше версии сервера.\nУстановить версию сервера 5.1.0?"));
		window(frmMain.class);
	}

	@Test
	public void theSameVersionOrNoServerGoesStraightToTheLogin() throws Exception {
		startWithUpdate(server(Config.version));
		window(frmMain.class);
		closeAll();
		// Nulled so stop() does not destroy it again; port 1 then has no server, which covers the
		// no-server path.
		server.destroy();
		server = null;
		startWithUpdate(1);
		window(frmMain.class);
	}
}
