/*
 * Drives the application's start-up through the logo class: its command switches, the connection
 * key check, the single-copy lock, the login dialog, the notices shown at start and the main
 * window chosen by the configured type. The class forbids exit once before any test. After each
 * test, all windows are closed and the rows seeded by the notice test are deleted, so tests do not
 * depend on their order. Tests that start the program on a thread of their own keep the test
 * thread free to meet its dialogs by title and press their buttons.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start: switches, key check, one copy only, login, notices, the main window of each type. */
public class StartTest {

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@After
	public void close() throws Exception {
		closeAll();
		// Deleting the notice test's rows here rather than in that test means they go even when
		// its assertions fail, since @After runs either way.
		sql("DELETE FROM uaction.gd_manager_save_m WHERE id_desk=100; DELETE FROM uaction.gd_list_price_new WHERE id_list=900001");
	}

	@Test
	public void switchesPrintUsageVersionAndKeyText() throws Exception {
		// A log directory alone is refused: without -c the parameter error is printed together
		// with a usage text naming the -l switch.
		String usage = runMain(frmLogo.class.getName(), "-l", "/tmp");
		assertTrue(usage, usage.contains("Ошибка входных параметров.") && usage.contains("AdminGoods -l"));
		usage = runMain(frmLogo.class.getName(), "-l", "/tmp", "-c", "conf", "-o");
		assertTrue("-o needs -t: " + usage, usage.contains("Ошибка входных параметров."));
		assertEquals(Config.version, runMain(frmLogo.class.getName(), "-version").trim());
		// CRC-16 (polynomial 0x1021, start 0) of "123456789"
		assertEquals("31c3", runMain(frmLogo.class.getName(), "-getkey", "123456789").trim());
	}

	@Test
	public void aWrongKeyIsRefused() throws Exception {
		File log = Files.createTempDirectory("log").toFile();
		String conf = config().getPath();
		// The fifth argument is the key to check. "0000" is refused as a wrong key, while a null
		// key gets the missing-key message instead. The program runs on its own thread so this
		// thread can answer the error dialog.
		new Thread(() -> new frmLogo(log.getPath(), conf, null, false, "0000", true)).start();
		assertEquals("Ошибка ключа подключения", answer("Ошибка", "Ок"));
	}

	@Test
	public void withoutTheKeyServerTheKeyCheckRefuses() throws Exception {
		File log = Files.createTempDirectory("log").toFile();
		String conf = config().getPath();
		// A null key ends in the missing-protection-key message, not the wrong-key one.
		new Thread(() -> new frmLogo(log.getPath(), conf, null, false, null, true)).start();
		assertEquals("Отсутствует ключ защиты(2)", answer("Ошибка", "Ок"));
	}

	@Test
	public void aSecondCopyIsRefused() throws Exception {
		File tmp = Files.createTempDirectory("lock").toFile();
		// The first copy runs in a separate JVM with -nokey and -noupdate, logging and locking in
		// the same temporary directory. Its lock file there is what the second copy must find.
		Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), frmLogo.class.getName(), "-l", tmp.getPath(), "-c",
				config().getPath(), "-o", "-t", tmp.getPath(), "-nokey", "-noupdate").start();
		try {
			// Without this wait the second copy could start before the lock exists and would not
			// be refused.
			await("the first copy's lock", () -> new File(tmp, "AdminGoods.lock").exists());
			// the lock outlives the first copy's garbage collection
			new ProcessBuilder(System.getProperty("java.home") + "/bin/jcmd", String.valueOf(first.pid()), "GC.run").start().waitFor();
			sleep(1000);
			// The second copy runs inside this JVM through main and names the same -t directory.
			// That shared directory is what makes it see the first copy's lock.
			new Thread(() -> frmLogo.main(new String[] {"-l", tmp.getPath(), "-c", "conf", "-o", "-t", tmp.getPath()})).start();
			assertEquals("Копия приложения уже запущена.", answer("Ошибка", "Ок"));
		} finally {
			// Destroyed in finally so the first JVM does not outlive a failed assertion.
			first.destroy();
		}
	}

	/**
	 * Sets the text of the first password field found in the dialog on the event thread, then
	 * presses the confirm button.
	 */
	private static void enter(JDialog d, String password) {
		onEdt(() -> {
			find(d, JPasswordField.class, x -> true).setText(password);
			return null;
		});
		press(d, "Да");
	}

	@Test
	public void loginChecksTheNameAndPassword() throws Exception {
		// An empty password, a wrong one and then the right one are tried in turn. The login
		// dialog is looked up again after each error, so it reappears until the login succeeds.
		start(config());
		enter(dialog("Вход в систему"), "");
		assertEquals("Необходимо ввести имя пользователя и пароль.", answer("Ошибка", "Ок"));
		enter(dialog("Вход в систему"), "wrong");
		assertEquals("Неверное имя пользователя или пароль.", answer("Ошибка", "Ок"));
		enter(dialog("Вход в систему"), "admin");
		frmMain main = window(frmMain.class);
		assertEquals("Товаровед магазина", main.getTitle());
	}

	@Test
	public void theStartTellsOfSavedDocumentsAndRepricing() throws Exception {
		// Seeds one saved document for desk 100 and one item with a new price. The group and item
		// inserts are skipped when the rows already exist, so reruns work. Cleanup only removes
		// the price and saved-document rows.
		sql("INSERT INTO gd_group_list (id_parent, num, title) SELECT NULL, 900, 'Уведомления' "
				+ "WHERE NOT EXISTS (SELECT 1 FROM gd_group_list WHERE num=900 AND id_parent IS NULL);"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT 900001, 'Товар к переоценке', min(id) FROM gd_group_list "
				+ "WHERE num=900 AND id_parent IS NULL ON CONFLICT DO NOTHING;"
				+ "INSERT INTO uaction.gd_list_price_new (id_list, price) VALUES (900001, 10);"
				+ "INSERT INTO uaction.gd_manager_save_m (id_desk, dt, id_operation) VALUES (100, current_date, 10)");
		// The automatic name and password skip the login dialog, so both notices follow straight
		// after start-up, in this order.
		start(config("server.autoname=admin", "server.autopass=admin"));
		assertEquals("В системе есть сохраненные документы.", answer("Сообщение", "Ок"));
		assertEquals("В системе есть товар для переоценки.", answer("Сообщение", "Ок"));
		window(frmMain.class);
	}

	@Test
	public void eachTypeOpensItsMainWindow() throws Exception {
		// Type 0 opens the shop window. Type 1 opens the same class plus a tray icon. Type 2 opens
		// the chain manager window.
		frmMain main = login(frmMain.class, "server.type=0");
		assertEquals("Товаровед магазина", main.getTitle());
		closeAll();

		// A tray icon needs a tray program running on the display. trayer is started before the
		// type 1 login and destroyed in finally.
		Process tray = new ProcessBuilder("trayer", "--edge", "top", "--widthtype", "pixel", "--width", "100").start();
		try {
			await("a system tray", SystemTray::isSupported);
			login(frmMain.class, "server.type=1");
			TrayIcon icon = await("the tray icon", () -> SystemTray.getSystemTray().getTrayIcons().length > 0
					? SystemTray.getSystemTray().getTrayIcons()[0] : null);
			assertEquals("Новые документы отсутствуют", icon.getToolTip());
			SystemTray.getSystemTray().remove(icon);
		} finally {
			tray.destroy();
		}
		closeAll();

		assertEquals("Менеджер сетевого магазина", login(frmUpLevelMain.class, "server.type=2").getTitle());
	}
}
