/*
 * Checks how documents queued in gj_send for a shop are listed, carried out and deleted through
 * the upper-level windows, and how the tray icon's tooltip follows the rows of gj_messages. SETUP
 * runs before and after each test: it removes the sends of shop 1801 and every message, and makes
 * sure the identity row 1801 named by id_this_shop exists. forbidExit runs once, before any test.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** frmUpLevelMain and frmDownLevelMain: documents sent to the shop (frmInputMsg) and the tray's notice of them. */
public class MessagesTest {
	/**
	 * ON CONFLICT DO NOTHING lets this insert repeat before and after every test without failing
	 * once the row exists.
	 */
	private static final String SETUP = "DELETE FROM gj_send WHERE id_this_shop=1801; DELETE FROM gj_messages;"
			+ "INSERT INTO sd_ident (id, title, doc_num) VALUES (1801, 'Сеть', 18) ON CONFLICT DO NOTHING;";

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void clean() throws Exception {
		sql(SETUP);
	}

	@After
	public void close() throws Exception {
		closeAll();
		sql(SETUP);
	}

	/**
	 * Yields the showing table only when it has exactly the given number of rows; the lambda
	 * returns null until then, and await waits on it. This is used both to get the table and to
	 * wait for the list to shrink after a row is handled.
	 */
	private static JTable table(JFrame f, int rows) {
		return await(rows + " rows", () -> {
			JTable t = find(f, JTable.class, x -> x.isShowing());
			return t != null && t.getRowCount() == rows ? t : null;
		});
	}

	@Test
	public void documentsSentToTheShopAreCarriedOutOrRefused() throws Exception {
		// the window lists the newest first: message 2, then message 1
		sql("INSERT INTO gj_send (id, id_this_shop, id_shop, title, query, op_time) VALUES "
				+ "(1, 1801, 1, 'Перемещение 18/1', 'sf_get_cur_id_shop()', now() - interval '1 hour'),"
				+ "(2, 1801, 1, 'Перемещение 18/2', 'sf_get_cur_id_shop()', now())");
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", "server.desk=118");
		click(up, "Документы");
		JFrame docs = frame("Документы");
		// Two rows and nothing selected yet, so Выполнить must refuse.
		JTable t = table(docs, 2);
		press(docs, "Выполнить");
		assertEquals("Не выбрано сообщение из списка.", answer("Ошибка", "Ок"));

		// With the newest first, row 1 is send 1; the selection is made on the event thread.
		onEdt(() -> {
			t.setRowSelectionInterval(1, 1);
			return null;
		});
		press(docs, "Выполнить");
		answer("Подтверждение", "Да");
		assertEquals("Сообщение успешно выполнено.", answer("", "Ок"));
		// Carrying out a send sets both mark and done.
		assertEquals("true true", value("SELECT mark::text||' '||done::text FROM gj_send WHERE id=1 AND id_this_shop=1801"));

		// Waits for the handled send to leave the list, after which row 0 is send 2.
		table(docs, 1);
		onEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			return null;
		});
		press(docs, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Сообщение успешно удалено.", answer("", "Ок"));
		// Deleting marks the send without setting done: "true false".
		assertEquals("true false", value("SELECT mark::text||' '||done::text FROM gj_send WHERE id=2 AND id_this_shop=1801"));
		// With both sends handled, the list empties.
		table(docs, 0);
	}

	@Test
	public void theDocumentsWindowOfType2OpensTheMessagesToo() throws Exception {
		sql("INSERT INTO gj_send (id, id_this_shop, id_shop, title, query) VALUES (3, 1801, 1, 'Возврат 18/3', 'sf_get_cur_id_shop()')");
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", "server.desk=118");
		click(up, "Накладные");
		// With type 2, Накладные opens the desk's main window, and its Документы button must list
		// the same single send, this time in a dialog.
		frmMain main = window(frmMain.class);
		assertEquals("Накладные", main.getTitle());
		press(main, "Документы");
		assertEquals(1, onEdt(() -> find(dialog("Документы"), JTable.class, JTable::isShowing).getRowCount()).intValue());
	}

	@Test
	public void theTrayTellsOfNewNotices() throws Exception {
		// An external tray program is started so that SystemTray becomes supported; the finally
		// block destroys it even when a wait fails.
		Process tray = new ProcessBuilder("trayer", "--edge", "top", "--widthtype", "pixel", "--width", "100").start();
		try {
			await("a system tray", SystemTray::isSupported);
			// One message exists before login, so the icon's tooltip should announce unposted
			// documents.
			sql("INSERT INTO gj_messages (title) VALUES ('Изменение цены продажи для товара 1')");
			login(frmMain.class, "server.type=1", "server.desk=118");
			TrayIcon icon = await("the tray icon", () -> SystemTray.getSystemTray().getTrayIcons().length > 0
					? SystemTray.getSystemTray().getTrayIcons()[0] : null);
			await("the notice", () -> "Существуют непроведенные документы".equals(icon.getToolTip()));
			sql("DELETE FROM gj_messages");
			// Emptying gj_messages must switch the tooltip back while the window stays open.
			await("no notice", () -> "Новые документы отсутствуют".equals(icon.getToolTip()));
			SystemTray.getSystemTray().remove(icon);
		} finally {
			tray.destroy();
		}
	}
}
