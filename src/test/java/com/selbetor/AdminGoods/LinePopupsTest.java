/*
 * Drives the main window at desk 110 through the popup menu of document lines and checks what each
 * item stores in the uaction tables: an expiry date on a production product, a VAT recount, the
 * ГТД number and country fields, the stock report handed to a browser script, and DataMatrix codes
 * and packages checked by a separately started server. data() seeds a tax, a group, two goods with
 * barcodes, a supplier and stock. The tests open a document with document() and work its dialogs
 * through the shared driver helpers. Results are read back with pos(), param() and codes(). The
 * server class is compiled once for the class, started only by the tests that scan, and destroyed
 * in close().
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The popup of a document line at desk 110: expiry and production dates, VAT recount, ГТД number, country name and
 * code, the stock report of the goods, and the DataMatrix codes checked by the DataMatrix server stand-in.
 */
public class LinePopupsTest {
	/**
	 * The gd_list ids seeded in data(). They serve both as the articles added to the document and
	 * as ids in the SQL checks.
	 */
	static final String ALPHA = "1100001", BETA = "1100002";
	/**
	 * Character 29 separates the fields inside A1. codes() turns chr(29) into '~' in SQL, so a
	 * stored code can be compared with A1.replace(GS, '~').
	 */
	static final char GS = 29;
	static File server;
	/**
	 * Set only by startServer, so it stays null in the tests that never scan; close() checks for
	 * that.
	 */
	private Process running;

	@BeforeClass
	public static void compileServer() throws Exception {
		forbidExit();
		server = Files.createTempDirectory("dmserver").toFile();
		// A relative source path is resolved against the working directory, so the tests must run
		// from the project root. run returns 0 only when compilation succeeds, and
		// getSystemJavaCompiler gives null on a runtime without a compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", server.getPath(), "stubs/DataMatrixServer.java"));
	}

	@Before
	public void data() throws Exception {
		// The same cleanup runs again in close(), so every test starts and ends with desk 110
		// empty.
		InventoryTest.clean();
		placeDesk(110, "Рабочее место 110 (инвентаризация)", 0, 0);
		// Fixed ids use ON CONFLICT DO NOTHING so reruns keep them. Бета's id_addinfo 25 row is
		// deleted before it is inserted, which leaves exactly one value. Stock: Альфа 10 at sell
		// 20 and purchase 12; Бета 5 at sell 30 and purchase 18.
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (1100, 10, 'НДС 10% (строки 110)') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title) VALUES (1100, NULL, 110, 'Инвентаризация 110') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1100001, 'Инв. товар Альфа', 1100), (1100002, 'Инв. товар Бета', 1100)"
				+ " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_identification (id, id_list, param) VALUES ('4601100000011', 1100001, 3), ('4601100000028', 1100002, 3)"
				+ " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_supplier (id, title) VALUES (1100, 'Поставщик строк 110') ON CONFLICT DO NOTHING;"
				+ "DELETE FROM gd_list_addinfo WHERE id_list = 1100002 AND id_addinfo = 25;"
				+ "INSERT INTO gd_list_addinfo (id_list, id_addinfo, value) VALUES (1100002, 25, '30');"
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1100001, 0, 10, 20, 12), (1100002, 0, 5, 30, 18)");
	}

	@After
	public void close() throws Exception {
		// Stops the server process before the windows close, so the port from setting 172 is free
		// when the next test calls startServer.
		if (running != null)
			running.destroy();
		closeAll();
		InventoryTest.clean();
	}

	// ---------------- working the window ----------------

	/** Opens the main window at desk 110 with a document of the operation and the supplier, and the goods as its lines. */
	static frmMain document(int type, int subtype, String... arts) throws Exception {
		return document(new String[0], type, subtype, arts);
	}

	/**
	 * "server.desk=110" always comes first and the extra settings follow it. For example,
	 * {"server.browser=x"} becomes {"server.desk=110", "server.browser=x"} before it reaches
	 * login.
	 */
	static frmMain document(String[] settings, int type, int subtype, String... arts) throws Exception {
		String[] all = new String[settings.length + 1];
		all[0] = "server.desk=110";
		System.arraycopy(settings, 0, all, 1, settings.length);
		frmMain main = login(frmMain.class, all);
		operation(main, type, subtype);
		// Searches for the title prefix that both seeded goods share, so that add() can pick each
		// article.
		search(main.IFind, "Инв. товар");
		for (String art : arts)
			add(main, art);
		return main;
	}

	/** Chooses the operation and, where it has one, the supplier of the desk in its box. */
	static void operation(frmMain main, int type, int subtype) {
		// The class name is needed here: an unqualified call would resolve to this method and
		// recurse, because a method in the class shadows the statically imported one.
		DocumentDialogs.operation(main, type, subtype);
		// Only operations that show the supplier box get a supplier; other operations pass through
		// unchanged.
		if (showing(main.IFrom))
			choose(main.IFrom, "Поставщик строк 110");
	}

	/** The line of the document (its position) that holds the goods. */
	static String pos(String art) throws SQLException {
		// Each article is added once per desk in these tests, so a single pos identifies its line.
		// The parameter tables are keyed by that pos.
		return value("SELECT pos FROM uaction.gd_manager_list WHERE id_desk = 110 AND id_list = " + art);
	}

	/**
	 * The tests use these typ:subtyp pairs: 1:0 for the expiry date, 0:0 for the ГТД number, 0:1
	 * for the country name and 0:2 for the country code. assertNull checks rely on a missing row
	 * giving null.
	 */
	static String param(String art, int typ, int subtyp) throws SQLException {
		return value("SELECT tvalue FROM uaction.gd_manager_list_addinfo WHERE id_desk = 110 AND pos = " + pos(art) + " AND typ = " + typ
				+ " AND subtyp = " + subtyp);
	}

	/** Sets the date of the date dialog's calendar and presses the button. */
	static void date(String value, String button) {
		JDialog d = dialog("Доп. информация");
		// Index 0 selects the first date field of the dialog.
		DocumentDialogs.date(d, 0, value);
		press(d, button);
	}

	/** Enters the text into the line parameter dialog with the title and presses the button. */
	static void text(String title, String value, String button) {
		JDialog d = dialog(title);
		type(d, value);
		press(d, button);
	}

	/**
	 * Reads the field and then presses "Отмена", so checking what a reopened dialog shows saves
	 * nothing.
	 */
	static String shownText(String title) {
		JDialog d = dialog(title);
		String v = onEdt(() -> find(d, JTextField.class, x -> true).getText());
		press(d, "Отмена");
		return v;
	}

	static void posted(frmMain main, String number) {
		number(main, number);
		post(main);
		// The success text is the check that posting went through before the database is queried.
		assertEquals("Накладная проведена успешно.", through("Ок"));
	}

	// ---------------- the DataMatrix server ----------------

	/** Starts the DataMatrix server stand-in at the address of setting 172. */
	void startServer() throws Exception {
		// The setting holds "host:port" and is split at the first colon. A value without a colon
		// makes indexOf return -1, and the substring then throws.
		String address = value("SELECT value FROM sd_local_conf WHERE id = 172");
		String host = address.substring(0, address.indexOf(':'));
		int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
		// Starts the same java binary that runs the tests. The compiled server comes first on the
		// classpath, and the port and "conf" are its arguments. Standard error is merged into
		// standard output.
		running = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				server.getPath() + File.pathSeparator + System.getProperty("java.class.path"), "DataMatrixServer", String.valueOf(port), "conf")
				.redirectErrorStream(true).start();
		// A connection that succeeds means the server is listening. try-with-resources closes the
		// probe socket at once, so no session is left open.
		await("the DataMatrix server", () -> {
			try (Socket s = new Socket(host, port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	static JDialog scanner() {
		return dialog("Ввод DataMatrix штрихкодов");
	}

	/** Scans the code into the DataMatrix dialog ("Добавить"). */
	static void scan(JDialog d, String code) {
		type(d, code);
		press(d, "Добавить");
	}

	/**
	 * The list model is read on the event thread. String.valueOf keeps each entry as it is
	 * displayed, which is how a package shows as BOX + " (Количество: 2)".
	 */
	static List<String> scanned(JDialog d) {
		return onEdt(() -> {
			JList<?> l = find(d, JList.class, x -> true);
			List<String> r = new ArrayList<>();
			for (int i = 0; i < l.getModel().getSize(); i++)
				r.add(String.valueOf(l.getModel().getElementAt(i)));
			return r;
		});
	}

	static String codes(String art) throws SQLException {
		// Gives, for example, "2:1:A1,2:2:A2", ordered by typ and then subtyp. typ 2 rows hold
		// codes and typ 3 rows hold the package of the code with the same subtyp. string_agg over
		// no rows is NULL, which is what the assertNull checks expect.
		return value("SELECT string_agg(typ || ':' || subtyp || ':' || replace(tvalue, chr(29), '~'), ',' ORDER BY typ, subtyp)"
				+ " FROM uaction.gd_manager_list_addinfo WHERE id_desk = 110 AND pos = " + pos(art) + " AND typ IN (2, 3)");
	}

	/**
	 * A1 carries GS separators and A2 and B1 carry none. The return test shows that a code without
	 * separators is still accepted.
	 */
	static final String A1 = "0104601100000011215Aa4dZx1e3fGh" + GS + "91EE06" + GS + "92" + "dGhpcyBpcyBhIGNyeXB0byB0YWlsIG9mIDQ0IGNoYXJz";
	static final String A2 = "0104601100000011215Aa4dZx1e3fGi";
	static final String B1 = "0104601100000028217Qw8Rt2Yu4Io6";

	// ---------------- the jobs ----------------

	@Test
	public void theExpiryDateOfAProductIsSavedOnItsLine() throws Exception {
		// a recipe: Бета made of two Альфа
		sql("INSERT INTO gd_make (id, title) VALUES (1100, 'Рецепт строк 110') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_make_list (id_make, num, id_list, count) VALUES (1100, 1, 1100002, 1), (1100, 2, 1100001, -2)");
		// No articles are passed, because the production lines come from the recipe chosen next.
		frmMain main = document(2, 3);
		// Choosing the recipe on the event thread is what opens the production count dialog that
		// follows.
		later(() -> {
			for (int i = 0; i < main.IMake.getItemCount(); i++)
				if (String.valueOf(main.IMake.getItemAt(i)).contains("Рецепт строк 110"))
					main.IMake.setSelectedIndex(i);
		});
		JDialog count = dialog("Кол-во производства");
		type(count, "3");
		press(count, "Ок");
		// The product table is told apart from the other tables by its 5 columns, being shown, and
		// holding exactly one row whose first cell is Бета.
		JTable products = await("the product", () -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 5 && t.isShowing()
				&& t.getRowCount() == 1 && BETA.equals(String.valueOf(t.getValueAt(0, 0)))));
		popup(products, 0, "Установить дату годности");
		date("2027-05-20", "Применить");
		// Nothing on screen signals that the save finished, so the test pauses before querying.
		sleep(300);
		assertEquals("2027-05-20", param(BETA, 1, 0));
		// A count of 1 shows that the expiry date is the only parameter on the desk; the
		// ingredient Альфа gets none.
		assertEquals("1", value("SELECT count(*) FROM uaction.gd_manager_list_addinfo WHERE id_desk = 110"));
	}

	@Test
	public void theVatOfALineIsRecounted() throws Exception {
		frmMain main = document(0, 0, ALPHA, BETA);
		// The menu text is built from the seeded gd_tax row: 10.00% and its title.
		popup(main, BETA, "Пересчитать НДС:10.00% (НДС 10% (строки 110))");
		await("the VAT of the line", () -> "10.00".equals(cell(main, BETA, 9)));
		// Бета's line holds 1 unit at purchase price 18, so purc_summ is 18.00 and 10% of it gives
		// the tax of 1.80.
		assertEquals("10.00|1.80|18.00", value("SELECT tax_percent || '|' || tax || '|' || purc_summ FROM uaction.gd_manager_list"
				+ " WHERE id_desk = 110 AND id_list = " + BETA));
		// Only the line whose popup was used is recounted; Альфа keeps 0.00.
		assertEquals("0.00", value("SELECT tax_percent FROM uaction.gd_manager_list WHERE id_desk = 110 AND id_list = " + ALPHA));
	}

	@Test
	public void theGtdNumberAndTheCountryAreSavedAndShownAgain() throws Exception {
		frmMain main = document(0, 0, ALPHA, BETA);
		popup(main, ALPHA, "Установить номер ГТД");
		text("Номер ГТД", "10702070/150127/0012345", "Применить");
		popup(main, ALPHA, "Установить наименование страны происхождения");
		text("Наименование страны происхождения", "Казахстан", "Применить");
		popup(main, BETA, "Установить код страны происхождения");
		text("Код страны происхождения", "398", "Применить");
		sleep(300);
		// param gives null for a missing row, and string concatenation turns it into "null". Each
		// line therefore holds only the fields set for it.
		assertEquals("10702070/150127/0012345|Казахстан|null", param(ALPHA, 0, 0) + "|" + param(ALPHA, 0, 1) + "|" + param(ALPHA, 0, 2));
		assertEquals("null|null|398", param(BETA, 0, 0) + "|" + param(BETA, 0, 1) + "|" + param(BETA, 0, 2));

		popup(main, ALPHA, "Установить номер ГТД");
		assertEquals("10702070/150127/0012345", shownText("Номер ГТД"));
		popup(main, ALPHA, "Установить наименование страны происхождения");
		assertEquals("Казахстан", shownText("Наименование страны происхождения"));
		popup(main, BETA, "Установить код страны происхождения");
		assertEquals("398", shownText("Код страны происхождения"));
		// "Сбросить" removes the number
		popup(main, ALPHA, "Установить номер ГТД");
		// "Сбросить" removes only subtyp 0, so the country name of Альфа stays.
		press(dialog("Номер ГТД"), "Сбросить");
		sleep(300);
		assertNull(param(ALPHA, 0, 0));
		assertEquals("Казахстан", param(ALPHA, 0, 1));
	}

	@Test
	public void theStockOfTheGoodsIsShownInTheReport() throws Exception {
		File browser = File.createTempFile("browser", ".sh");
		File opened = new File(browser.getPath() + ".url");
		// The script writes its first argument into the .url file. Setting server.browser to it
		// turns "open in browser" into a file the test can read.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		browser.setExecutable(true);
		frmMain main = document(new String[] {"server.browser=" + browser.getPath()}, 0, 0, ALPHA, BETA);
		popup(main, BETA, "Проверить остаток товара");
		await("the report opened", opened::exists);
		// trim drops the newline that echo appends.
		String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
		// Only the scheme and the path are checked, because the host part comes from
		// configuration.
		assertTrue(url, url.startsWith("http://") && url.endsWith("/pgdb/local/ldoc/rem/report.cgi?list=" + BETA));
	}

	@Test
	public void dataMatrixCodesAreScannedForTheIncomeAndTheReturn() throws Exception {
		startServer();
		frmMain main = document(0, 0, ALPHA, BETA);
		popup(main, ALPHA, "Сканировать DataMatrix код");
		JDialog d = scanner();
		scan(d, A1);
		scan(d, A2);
		// The list keeps scan order: A1 and then A2.
		await("the codes of Альфа", () -> scanned(d).equals(List.of(A1, A2)));
		press(d, "Закрыть");
		popup(main, BETA, "Сканировать DataMatrix код");
		JDialog e = scanner();
		scan(e, B1);
		await("the code of Бета", () -> scanned(e).equals(List.of(B1)));
		press(e, "Закрыть");
		// Codes are numbered by subtyp in scan order, 1 for A1 and 2 for A2, and only A1 contains
		// separators.
		assertEquals("2:1:" + A1.replace(GS, '~') + ",2:2:" + A2, codes(ALPHA));
		assertEquals("2:1:" + B1, codes(BETA));
		posted(main, "ДМ-110-1");
		// Posting copies every code into gj_log_a as typ 2: two for Альфа plus one for Бета gives
		// 3.
		assertEquals("3", value("SELECT count(*) FROM utranz.gj_log_a a JOIN gj_log_m m ON m.id_shop = a.id_shop AND m.id_tranz = a.trannum"
				+ " WHERE m.document_num = 'ДМ-110-1' AND a.typ = 2"));

		// Альфа goes back to the supplier with its first code (scanned without the GS separators now)
		operation(main, 1, 2);
		add(main, ALPHA);
		popup(main, ALPHA, "Сканировать DataMatrix код");
		JDialog r = scanner();
		// With the separators removed, the code must still match the code posted with them.
		String plain = A1.replace(String.valueOf(GS), "");
		scan(r, plain);
		await("the code to return", () -> scanned(r).equals(List.of(plain)));
		press(r, "Закрыть");
		posted(main, "ДМ-110-2");

		// a code that has gone back is refused for another return, a code of unknown goods and a broken code too
		add(main, ALPHA);
		popup(main, ALPHA, "Сканировать DataMatrix код");
		JDialog again = scanner();
		scan(again, A1);
		String refused = answer("Ошибка", "Ок");
		// A code that has already gone back is refused and is not added to the list.
		assertTrue(refused, refused.startsWith("Сервер вернул ошибку: Код " + A1 + " выбыл: возврат поставщику, документ "));
		scan(again, "0104601100000042215Aa4dZx1e3fGh");
		assertEquals("Сервер вернул ошибку: Товар с GTIN 04601100000042 не найден.", answer("Ошибка", "Ок"));
		// A bare barcode without the DataMatrix fields is refused by the server.
		scan(again, "4601100000011");
		assertEquals("Сервер вернул ошибку: Код 4601100000011 не соответствует формату DataMatrix.", answer("Ошибка", "Ок"));
		scan(again, A2);
		// Only A2 is listed, so none of the three refused codes was kept.
		await("the code still here", () -> scanned(again).equals(List.of(A2)));
		assertEquals("2:1:" + A2, codes(ALPHA));
	}

	@Test
	public void aCodeEnteredTwiceIsRefused() throws Exception {
		startServer();
		frmMain main = document(0, 0, ALPHA, BETA);
		popup(main, ALPHA, "Сканировать DataMatrix код");
		JDialog d = scanner();
		scan(d, A2);
		await("the code", () -> scanned(d).size() == 1);
		scan(d, A2);
		// This message has no "Сервер вернул ошибку" prefix, unlike the refusals that come from
		// the server.
		assertEquals("Введен DataMatrix повторно.", answer("Ошибка", "Ок"));
		assertEquals("2:1:" + A2, codes(ALPHA));
		// "Удалить" takes the chosen code off the line
		onEdt(() -> {
			find(d, JList.class, x -> true).setSelectedIndex(0);
			return null;
		});
		press(d, "Удалить");
		await("the code removed", () -> scanned(d).isEmpty());
		// Once the only code is removed, the line has no typ 2 or typ 3 rows left and codes() is
		// null.
		assertNull(codes(ALPHA));
	}

	@Test
	public void theServerDownGivesTheMessage() throws Exception {
		// startServer is not called, so the scan cannot connect.
		frmMain main = document(0, 0, ALPHA, BETA);
		popup(main, BETA, "Сканировать DataMatrix код");
		JDialog d = scanner();
		scan(d, B1);
		assertEquals("Ошибка соединения с сервером DataMatrix.", answer("Ошибка", "Ок"));
		// A failed connection adds nothing, either to the list or to the line.
		assertTrue(scanned(d).isEmpty());
		assertNull(codes(BETA));
	}

	static final String BOX = "00146011000000000018", UNKNOWN_BOX = "00146011000000000025";

	@Test
	public void aPackageGivesTheCodesItHolds() throws Exception {
		// a receipt brought a package of three codes of Альфа; one of them has been sold since
		String sold = "0104601100000011215Aa4dZx1e3fGj", third = "0104601100000011215Aa4dZx1e3fGk";
		// Transaction 110001 brought 2 Альфа, with three codes whose typ 3 rows share BOX under
		// the same subtyp. Transaction 110002 took 1 unit away with the sold code. The package
		// therefore holds 3 − 1 = 2 codes.
		sql("INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg) VALUES (1, 110001, 10, now() - interval '2 days'),"
				+ " (1, 110002, 1, now() - interval '1 day');"
				+ "INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity) VALUES (1, 110001, 1, 1100001, 2), (1, 110002, 1, 1100001, -1);"
				+ "INSERT INTO utranz.gj_log_a (id_shop, trannum, id_list, num, typ, subtyp, tvalue) VALUES (1, 110001, 1100001, 1, 2, 1, '" + A2 + "'),"
				+ " (1, 110001, 1100001, 1, 3, 1, '" + BOX + "'), (1, 110001, 1100001, 1, 2, 2, '" + sold + "'), (1, 110001, 1100001, 1, 3, 2, '" + BOX + "'),"
				+ " (1, 110001, 1100001, 1, 2, 3, '" + third + "'), (1, 110001, 1100001, 1, 3, 3, '" + BOX + "'),"
				+ " (1, 110002, 1100001, 1, 2, 1, '" + sold + "')");
		startServer();
		// A return to the supplier (operation 1/2) holding only Альфа.
		frmMain main = document(1, 2, ALPHA);
		popup(main, ALPHA, "Сканировать DataMatrix код");
		JDialog d = scanner();
		scan(d, BOX);
		await("the package", () -> scanned(d).equals(List.of(BOX + " (Количество: 2)")));
		// The two remaining codes are stored as typ 2, each with a typ 3 row under the same subtyp
		// that names BOX.
		assertEquals("2:1:" + A2 + ",2:2:" + third + ",3:1:" + BOX + ",3:2:" + BOX, codes(ALPHA));
		// the package is taken off the line with its codes
		onEdt(() -> {
			find(d, JList.class, x -> true).setSelectedIndex(0);
			return null;
		});
		press(d, "Удалить");
		await("the package removed", () -> scanned(d).isEmpty());
		// Removing the package entry deletes its codes and its package rows together.
		assertNull(codes(ALPHA));
		// a package the shop never had
		scan(d, UNKNOWN_BOX);
		assertEquals("Сервер вернул ошибку: Состав упаковки " + UNKNOWN_BOX + " неизвестен.", answer("Ошибка", "Ок"));
	}
}
