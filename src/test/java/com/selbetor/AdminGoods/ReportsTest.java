package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reports at desk 109: the web reports the menus open (through the report server and browser stand-ins of stubs/), the
 * goods state, the list of posted documents, the check of the sums before a receipt, the sales/stock/receipts of the
 * auto-order shifts, "О программе". The data: a receipt, a sale and a write-off of two goods in two cash shifts of this
 * shop, put in the journal with the next free numbers (as the posting takes them).
 */
public class ReportsTest {
	/**
	 * The receipt, the sale and the write-off of data() take three consecutive journal numbers, so
	 * the range 1090001..1090009 is what cleanJournal removes.
	 */
	static final int DESK = 109;
	static final String ONE = "1090001", TWO = "1090002";
	/**
	 * The clause that selects the journal lines of this desk's goods: both ONE and TWO fall in the
	 * range.
	 */
	static final String MINE = "id_list BETWEEN 1090001 AND 1090009";
	static final String PLACE = "Рабочее место 109 (отчеты)";

	static Process server;
	static int port;
	/**
	 * Every output line of the report server; page() checks a "GET /pgdb/..." line here for each
	 * page.
	 */
	static final List<String> received = Collections.synchronizedList(new ArrayList<>());
	static File pages;
	static int pageCount;
	/** The start of the first of the two shifts (text of a timestamp). */
	static String t0;
	/** The journal numbers of the receipt, the sale and the write-off. */
	static String receipt, sale, writeoff;

	@BeforeClass
	public static void servers() throws Exception {
		forbidExit();
		// Binding port 0 picks a free port; the socket is closed at once so the server process can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Runs stubs/ReportServer.java as a source file with this JVM and class path; stderr is
		// merged so one reader drains both.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"stubs/ReportServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Draining the output matters: a process whose output pipe fills up blocks.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;)
					received.add(line);
			} catch (Exception e) {
				// the server ended
			}
		});
		// A daemon thread, so it never keeps the JVM alive after the tests.
		reader.setDaemon(true);
		reader.start();
		// The server is ready once it accepts a connection.
		await("the report server", () -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		pages = Files.createTempDirectory("report-pages").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		if (server != null)
			server.destroy();
		clean();
		// The desk's place row goes last, after clean(), which leaves it.
		sql("DELETE FROM sd_placelist WHERE id_shop = 1 AND place = 109 AND typ = 4");
	}

	@Before
	public void data() throws Exception {
		clean();
		// Forty minutes back, truncated to the minute, but never before the start of the month, so
		// both shifts fall in the month that month() gives. For example, at 00:15 on the 1st, t0
		// is 00:00 of that day.
		t0 = value("SELECT greatest(date_trunc('minute', now()) - interval '40 minutes', date_trunc('month', now()))::text");
		String t = "'" + t0 + "'::timestamp";
		// Next free number over both journals of shop 1, or 1 if both are empty. For example,
		// maxima 500 and 498 give 501, 502 and 503 to the receipt, the sale and the write-off.
		int free = Integer.parseInt(value("SELECT greatest((SELECT max(trannum) FROM utranz.sj_tranz WHERE id_shop = 1),"
				+ " (SELECT max(trannum) FROM utranz.gj_log_d WHERE id_shop = 1), 0) + 1"));
		receipt = String.valueOf(free);
		sale = String.valueOf(free + 1);
		writeoff = String.valueOf(free + 2);
		placeDesk(DESK, PLACE, 0, 0);
		// The figures the reports are checked against. ONE: 10 in at 50/80, 3 sold, 1 written off,
		// 6 left. TWO: 4 in at 25/40, 1 sold, 3 left. The VAT is 12% of the purchase sum (500 →
		// 60). The shifts are [t0, t0+10) and [t0+10, t0+20). ON CONFLICT keeps reference rows
		// left by an earlier run.
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (1090, 12, 'НДС 12% (отчеты)') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title, id_tax) VALUES (1090, NULL, 109, 'Отчеты 109', 1090) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1090001, 'Отчет товар Один', 1090), (1090002, 'Отчет товар Два', 1090)"
				+ " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_supplier (id, title, tin) VALUES (1090, 'Поставщик отчетов 109', '7701090000') ON CONFLICT DO NOTHING;"
				// two closed cash shifts; a receipt in the first, a sale and a write-off in the second
				+ "INSERT INTO utranz.sj_shifts (id_shop, timebeg, timeend) VALUES (1, " + t + ", " + t + " + interval '10 minutes'),"
				+ " (1, " + t + " + interval '10 minutes', " + t + " + interval '20 minutes');"
				+ "INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg) VALUES (1, " + receipt + ", 10, " + t + " + interval '5 minutes'),"
				+ " (1, " + sale + ", 1, " + t + " + interval '13 minutes'), (1, " + writeoff + ", 12, " + t + " + interval '15 minutes');"
				+ "INSERT INTO gj_log_m (id_shop, id_tranz, document_num, document_date, id_supplier) VALUES (1, " + receipt + ", 'ОТЧ-1', current_date, 1090),"
				+ " (1, " + writeoff + ", 'СП-1', current_date, NULL);"
				+ "INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, purc_price, purc_summ, tax, price, sum_good) VALUES"
				+ " (1, " + receipt + ", 1, 1090001, 10, 50, 500, 60, 80, 800), (1, " + receipt + ", 2, 1090002, 4, 25, 100, 12, 40, 160),"
				+ " (1, " + sale + ", 1, 1090001, -3, 50, 150, 18, 80, 240), (1, " + sale + ", 2, 1090002, -1, 25, 25, 3, 40, 40),"
				+ " (1, " + writeoff + ", 1, 1090001, -1, 50, 50, 6, 80, 80);"
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price, id_tranz_income, num_income) VALUES"
				+ " (1090001, 0, 6, 80, 50, " + receipt + ", 1), (1090002, 0, 3, 40, 25, " + receipt + ", 2)");
	}

	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	/** Removes what the tests of desk 109 left: the desk's document, the journal, stock and shifts of the data. */
	static void clean() throws Exception {
		cleanDesk(DESK);
		cleanJournal(MINE);
		// This removes every shift of shop 1 begun in the last two days, not only the two from
		// data(). The rows for 1099 and store 109 are those of the auto-order and goods-state
		// tests.
		sql("DELETE FROM utranz.sj_shifts WHERE id_shop = 1 AND timebeg > now() - interval '2 days';"
				+ "DELETE FROM uremote.sj_dataout_history WHERE id_shop_system = 1099;"
				+ "DELETE FROM gd_instore WHERE id_shop = 1 AND id = 109;"
				+ "DELETE FROM sd_ident WHERE id = 1099");
	}

	// ---------------------------------------------------------------- helpers

	static <T extends Window> T open(Class<T> main, String... settings) throws Exception {
		String[] all = new String[settings.length + 3];
		all[0] = "server.desk=" + DESK;
		all[1] = "db.wport=" + port;
		all[2] = "server.browser=stubs/browser -d " + pages.getPath();
		System.arraycopy(settings, 0, all, 3, settings.length);
		return login(main, all);
	}

	/**
	 * The next page the browser keeps: checks that the report server got its address and that the address is the one
	 * expected (after http://127.0.0.1:PORT/pgdb/); returns the page. A shop choice on the way is answered with shop 1.
	 */
	static String page(String address) throws Exception {
		// Pages are counted in the order they open, so each opened page must be awaited exactly
		// once. A skipped page() shifts every later number.
		int n = ++pageCount;
		File page = awaitShop("page " + n + " (" + address + ")", () -> {
			// The .url file holds the address; a .part file is a page still being written.
			File[] f = pages.listFiles((d, name) -> name.startsWith("page-" + n + ".") && !name.endsWith(".url") && !name.endsWith(".part"));
			return f != null && f.length > 0 ? f[0] : null;
		});
		String url = new String(Files.readAllBytes(new File(pages, "page-" + n + ".url").toPath()), StandardCharsets.UTF_8).trim();
		assertEquals("http://127.0.0.1:" + port + "/pgdb/" + address, url);
		// The server logs only the path, so the address is cut at /pgdb/.
		assertTrue("the server got " + url, received.contains("GET " + url.substring(url.indexOf("/pgdb/"))));
		return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
	}

	/** The cells of the page's table row that has a cell with the text, joined by "|". */
	static String row(String page, String cell) {
		// The cell must match a whole <td>. For example,
		// "<tr><td>1090001</td><td><b>Х</b></td></tr>" gives "1090001|Х".
		for (String line : page.split("\n"))
			if (line.startsWith("<tr>") && line.contains("<td>" + cell + "</td>"))
				return line.replaceAll("^<tr><td>|</td></tr>$", "").replace("</td><td>", "|").replaceAll("<[^>]*>", "");
		fail("no row " + cell + " in\n" + page);
		// Never reached, since fail throws.
		return null;
	}

	/** Waits for the condition; a shop choice ("Список магазинов") shown meanwhile is answered with shop 1. */
	static <T> T awaitShop(String what, java.util.function.Supplier<T> found) {
		return await(what, () -> {
			T t = found.get();
			// A Boolean false counts as not yet found, so conditions may return either a boolean
			// or an object.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Список магазинов".equals(((JDialog) w).getTitle())) {
					tick((JDialog) w, "1");
					later(() -> button((JDialog) w, "Выполнить").doClick());
				}
			return null;
		});
	}

	/** Presses the button that shows a popup menu and clicks the item of the popup. */
	static void popup(Container owner, String button, String item) {
		press(owner, button);
		pressItem(item);
	}

	/** The id of the shift of shop 1 that starts at t0 plus the minutes (as sf_get_shift_list gives it). */
	static String shift(int minutes) throws Exception {
		// Matches on the text sf_get_shift_list gives. t0 is truncated to the minute, so the text
		// is exact.
		return value("SELECT id_o FROM sf_get_shift_list(1) WHERE timebeg_o = to_char('" + t0 + "'::timestamp + interval '" + minutes
				+ " minutes', 'DD/MM/YYYY HH24:MI')");
	}

	/** Chooses the shifts in the shift dialog of the shift reports (the rows from id a to id b) and runs the report. */
	static void shifts(String a, String b) {
		JDialog d = upTo("Список смен");
		JTable t = table(d);
		await("the shifts", () -> rows(t, 0).contains(a) && rows(t, 0).contains(b));
		onEdt(() -> {
			// The interval covers every row between the two, in either order, since the list is
			// newest first.
			t.setRowSelectionInterval(rows(t, 0).indexOf(a), rows(t, 0).indexOf(b));
			return null;
		});
		press(d, "Выполнить");
	}

	static String month() throws Exception {
		return value("SELECT to_char(now(), 'YYYY-MM')");
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void shiftReportsAreComputedFromTheShiftsChosen() throws Exception {
		String first = shift(0), second = shift(10);
		frmMain main = open(frmMain.class);
		press(main, "Оборотная ведомость");
		shifts(second, first);
		// The address always names the older shift first, whatever order they were chosen in.
		String p = page("smena/trade/obved/report.cgi?node=1:1&sm=" + first + ":" + second + "&t=1&doing=0");
		// at the start, in, out, at the end
		assertEquals(ONE + "|Отчет товар Один|0|10|4|6", row(p, ONE));
		assertEquals(TWO + "|Отчет товар Два|0|4|1|3", row(p, TWO));

		press(main, "Остатки товаров");
		shifts(first, first);
		p = page("smena/trade/ost/report.cgi?node=1:1&sm=" + first + ":" + first + "&t=1&doing=0");
		// the stock at the end of the first shift, before the sale and the write-off
		assertEquals(ONE + "|Отчет товар Один|10|80.00|800.00", row(p, ONE));
		assertEquals(TWO + "|Отчет товар Два|4|40.00|160.00", row(p, TWO));

		press(main, "Материальная ведомость");
		shifts(second, first);
		p = page("smena/trade/matved/report.cgi?node=1:1&sm=" + first + ":" + second + "&t=1&doing=0");
		// Price, start, in, out and end in selling prices: in 10 × 80 = 800, out 4 × 80 = 320, end
		// 800 − 320 = 480.
		assertEquals(ONE + "|Отчет товар Один|80.00|0.00|800.00|320.00|480.00", row(p, ONE));

		// the shift menu's own "Список накладных" (the "Отчеты" menu has one too)
		press((Container) button(main, "Сменные отчеты"), "Список накладных");
		shifts(second, second);
		p = page("smena/trade/listinfull/report.cgi?node=1:1&sm=" + second + ":" + second + "&t=1&doing=0");
		// the write-off only: the receipt is in the first shift, a sale is no document
		assertEquals(writeoff + "|" + value("SELECT to_char('" + t0 + "'::timestamp + interval '15 minutes', 'DD/MM/YYYY HH24:MI')")
				+ "|Списание|СП-1||1|56.00|80.00", row(p, writeoff));
		assertTrue(p, !p.contains("<tr><td>" + receipt + "</td>"));
	}

	@Test
	public void theDeskDocumentIsReportedFromItsLines() throws Exception {
		sql("INSERT INTO uaction.gd_manager_caption (id_desk, title, id_operation, id_supplier) VALUES (109, 'ОТЧ-РМ', 10, 1090);"
				+ "INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price) VALUES"
				+ " (109, 1, 1090001, 2, 50, 100, 12, 12, 80), (109, 2, 1090002, 5, 25, 125, 12, 15, 40)");
		frmMain main = open(frmMain.class);
		popup(main, "Печать", "Накладная в закупочных ценах");
		String p = page("doc/trade/note/report.cgi?node=1:1&doc=109:1&t=2&doing=1");
		assertTrue(p.contains("<p>Документ №: ОТЧ-РМ</p>") && p.contains("<p>Поставщик: Поставщик отчетов 109, ИНН 7701090000</p>"));
		// 2 × 50 = 100, plus 12 VAT, gives 112. TWO: 125 + 15 = 140. Totals: 7 pieces, 225 + 27 =
		// 252.
		assertEquals("1|" + ONE + "|Отчет товар Один|шт.|2|50.00|100.00|12.00|112.00", row(p, ONE));
		assertEquals("2|" + TWO + "|Отчет товар Два|шт.|5|25.00|125.00|15.00|140.00", row(p, TWO));
		assertEquals("Итого||||7||225.00|27.00|252.00", row(p, "Итого"));

		popup(main, "Печать", "Полная накладная с маржой");
		p = page("doc/trade/note/report.cgi?node=1:1&doc=109:1&t=3&doing=1");
		// Selling sum 2 × 80 + 5 × 40 = 360; margin 360 − 252 = 108.
		assertEquals("Итого|||7||252.00||360.00|108.00", row(p, "Итого"));

		// Перемещение с др. склада
		operation(main, 0, 1);
		popup(main, "Печать", "Отчет ТОРГ-13");
		// With the transfer operation the same print menu opens the ТОРГ-13 report instead of the
		// note.
		page("doc/trade/noteinside/report.cgi?node=1:1&doc=109:1&t=2&doing=1");
	}

	@Test
	public void postedDocumentsAreListedAndReported() throws Exception {
		frmMain main = open(frmMain.class);
		press(main, "Список накладных");
		JDialog d = dialog("Список накладных");
		press(d, "Вывести");
		// The list table and the lines table are told apart only by their column counts, 15 and
		// 14.
		JTable list = onEdt(() -> find(d, JTable.class, t -> t.getModel().getColumnCount() == 15));
		// shop, number, document number, supplier, purchase sum with VAT, selling sum
		await("the receipt in the list", () -> rows(list, 0, 2, 4, 5, 7, 8).contains("1|" + receipt + "|ОТЧ-1|Поставщик отчетов 109|672.00|960.00"));
		select(list, 2, receipt);
		JTable lines = onEdt(() -> find(d, JTable.class, t -> t.getModel().getColumnCount() == 14));
		await("the lines of the receipt", () -> rows(lines, 0).contains(TWO));
		assertEquals(List.of(ONE + "|10|500.00|560.00", TWO + "|4|100.00|112.00", "|14|600.00|672.00"), rows(lines, 0, 2, 4, 7));

		popup(d, "Печать", "Полная накладная с маржой");
		String p = page("doc/trade/note/report.cgi?node=1:1&doc=" + receipt + ":1&t=3&doing=0");
		assertTrue(p.contains("<p>Документ №: ОТЧ-1</p>"));
		assertEquals("1|" + ONE + "|Отчет товар Один|10|50.00|560.00|80.00|800.00|240.00", row(p, ONE));
		// Margin 960 − 672 = 288; ONE's own margin is 800 − 560 = 240.
		assertEquals("Итого|||14||672.00||960.00|288.00", row(p, "Итого"));

		popup(d, "Выгрузить", "Открыть в Web");
		p = page("doc/listofinvoce/report.cgi?tp=10&month=" + month());
		assertTrue(row(p, receipt), row(p, receipt).endsWith("|ОТЧ-1|Поставщик отчетов 109|672.00|960.00"));
	}

	@Test
	public void theGoodsStateShowsTheStockOfTheStoreChosen() throws Exception {
		// Store 109 gets only one of TWO. Store 0 keeps 6 of ONE and now 2 of TWO.
		sql("INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (1, 109, 'Склад отчетов 109', true);"
				+ "UPDATE gd_count SET count = 2 WHERE id_list = 1090002;"
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1090002, 109, 1, 40, 25)");
		frmMain main = open(frmMain.class);
		// "-1" chooses all stores: ONE 6, TWO 2 + 1 = 3. Store 109 has no ONE, so ONE shows 0.
		for (String store : new String[] {"109", "-1"}) {
			press(main, "Состояние товара");
			JDialog stores = upTo("Список складов");
			tick(stores, store);
			press(stores, "Выполнить");
			JDialog status = dialog("Состояние товара");
			JTable t = table(status);
			// article, name, sale allowed, price, stock
			List<String> expected = store.equals("109")
					? List.of(ONE + "|Отчет товар Один|Активен|80.00|0", TWO + "|Отчет товар Два|Активен|40.00|1")
					: List.of(ONE + "|Отчет товар Один|Активен|80.00|6", TWO + "|Отчет товар Два|Активен|40.00|3");
			await("the goods of store " + store, () -> rows(t, 0, 1, 2, 3, 4).containsAll(expected));
			onEdt(() -> {
				status.dispose();
				return null;
			});
		}
	}

	@Test
	public void theCheckSumIsAskedBeforeAReceiptIsPosted() throws Exception {
		// The last argument set to 1 turns the sum check on; the finally block turns it off for
		// the other tests.
		placeDesk(DESK, PLACE, 0, 1);
		sql("INSERT INTO uaction.gd_manager_caption (id_desk, title, id_operation, id_supplier) VALUES (109, 'ОТЧ-СУМ', 10, 1090);"
				+ "INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price) VALUES"
				+ " (109, 1, 1090001, 2, 50, 100, 12, 12, 80), (109, 2, 1090002, 5, 25, 125, 12, 15, 40)");
		try {
			frmMain main = open(frmMain.class);
			// The cases are no VAT (refused, then cancelled), a wrong total of 250 (refused, and
			// the check closes), and 27,00 with 252.00 (accepted: the comma is taken, and 225 + 27
			// = 252).
			for (String[] sums : new String[][] {{"", "252"}, {"27", "250"}, {"27,00", "252.00"}}) {
				press(main, "Провести");
				JDialog check = upTo("Проверка значений");
				onEdt(() -> {
					List<javax.swing.text.JTextComponent> fields = all(check, javax.swing.text.JTextComponent.class);
					fields.get(0).setText(sums[0]);
					fields.get(1).setText(sums[1]);
					return null;
				});
				press(check, "Применить");
				if (sums[0].isEmpty()) {
					assertEquals("Не введено значение суммы НДС", answer("Ошибка", "Ок"));
					press(check, "Отмена");
				} else if (sums[1].equals("250")) {
					assertEquals("Введено неверное значение сумм.", answer("Ошибка", "Ок"));
				}
				await("the check closed", () -> !check.isShowing());
			}
			// the shop and the internal store the receipt goes to (asked when there are several)
			assertEquals("Накладная проведена успешно.", through("Ок"));
			String tranz = value("SELECT trannum FROM gj_log_m m JOIN utranz.sj_tranz t ON t.id_shop = m.id_shop AND t.trannum = m.id_tranz"
					+ " WHERE m.id_shop = 1 AND m.document_num = 'ОТЧ-СУМ' AND t.trantyp = 10");
			assertEquals("2|5", value("SELECT string_agg(quantity::text, '|' ORDER BY num) FROM utranz.gj_log_d WHERE id_shop = 1 AND trannum = " + tranz));
			// The posted 2 are added to the 6 left: 8.
			assertEquals("8", value("SELECT sum(count) FROM gd_count WHERE id_list = 1090001"));

			// the report of the desk after the posting is the document just posted
			popup(main, "Печать", "Накладная в закупочных ценах");
			// After posting, the desk's report shows the journal number of the document just
			// posted.
			String p = page("doc/trade/note/report.cgi?node=1:1&doc=109:1&t=2&doing=2");
			assertTrue(p.contains("<p>Номер в журнале: " + tranz + "</p>") && p.contains("<p>Документ №: ОТЧ-СУМ</p>"));
			assertEquals("Итого||||7||225.00|27.00|252.00", row(p, "Итого"));
		} finally {
			placeDesk(DESK, PLACE, 0, 0);
		}
	}

	@Test
	public void salesStockAndReceiptsOfAShiftDay() throws Exception {
		String day = value("SELECT to_char('" + t0 + "'::timestamp + interval '13 minutes', 'DD/MM/YYYY')");
		// An auto-order system 1099 whose last export ends at 23:45 of the shift day; the dialog
		// shows it as the last export.
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1099, 'Автозаказ 109', 1099, 9);"
				+ "INSERT INTO uremote.sj_dataout_history (id_shop, id_shop_system, subtyp, dt, timeop) VALUES (1, 1099, 0, to_date('" + day
				+ "', 'DD/MM/YYYY'), to_date('" + day + "', 'DD/MM/YYYY') + time '23:45')");
		frmMain main = open(frmMain.class);
		press(main, "Продажи, остатки и поступления");
		JDialog d = dialog("Сменные отчеты для автозаказа");
		JTable t = table(d);
		await("the day of the shifts", () -> rows(t, 0, 3, 4).containsAll(List.of("1|" + day + "|Продажи остатки", "1|" + day + "|Поступления")));
		for (String kind : new String[] {"1", "2"}) {
			onEdt(() -> {
				// Rows are found in the model and mapped to the view, since the view may be
				// sorted; column 5 holds the report kind.
				for (int i = 0; i < t.getModel().getRowCount(); i++)
					if ("1".equals(String.valueOf(t.getModel().getValueAt(i, 0))) && day.equals(t.getModel().getValueAt(i, 3))
							&& kind.equals(String.valueOf(t.getModel().getValueAt(i, 5)))) {
						int view = t.convertRowIndexToView(i);
						t.setRowSelectionInterval(view, view);
					}
				return null;
			});
			await("the last export", () -> find(d, JTextArea.class, x -> x.getText().contains("23:45 " + day)) != null);
			press(d, "Построить");
			if (kind.equals("1")) {
				String p = page("local/ldoc/dtostsale/report.cgi?sm=" + day + "&azs=1&t=1");
				// sold, their sum, the stock at the end of the day, the price
				assertEquals(ONE + "|Отчет товар Один|3|240.00|6|80.00", row(p, ONE));
				assertEquals(TWO + "|Отчет товар Два|1|40.00|3|40.00", row(p, TWO));
			} else {
				String p = page("local/ldoc/dtincome/report.cgi?sm=" + day + "&azs=1&t=1");
				// 560 is the receipt's 500 plus 60 VAT.
				assertEquals(receipt + "|Поступление|ОТЧ-1|Поставщик отчетов 109|" + ONE + "|Отчет товар Один|10|50.00|560.00", row(p, ONE));
			}
		}
	}

	@Test
	public void theReportsIndexOpensFromBothMainWindows() throws Exception {
		String shifts = value("SELECT count(*) FROM utranz.sj_shifts WHERE id_shop = 1");
		frmMain main = open(frmMain.class);
		press(main, "Отчеты Web");
		String p = page("");
		assertTrue(row(p, "Магазин"), row(p, "Магазин").startsWith("1|1|Магазин|"));
		// The index row of the shop holds its count of shifts.
		assertTrue(row(p, "Магазин"), row(p, "Магазин").contains("|" + shifts + "|"));
		closeAll();

		// server.type=2 opens the upper-level window; its "Отчеты" item opens the same index.
		frmUpLevelMain up = open(frmUpLevelMain.class, "server.type=2");
		click(up, "Отчеты");
		p = page("");
		assertTrue(row(p, "Магазин").startsWith("1|1|Магазин|"));
	}

	@Test
	public void aboutShowsTheVersions() throws Exception {
		frmMain main = open(frmMain.class);
		press(main, "О программе");
		String text = texts(dialog("О программе"));
		assertTrue(text, text.contains("Версия программы: " + Config.version) && text.contains("Версия базы данных: " + Config.db_version));
		press(dialog("О программе"), "Ок");
	}

	// ---------------------------------------------------------------- the rules the reports rest on

	@Test
	public void theShiftsAndTheStockOfAnotherShopComeFromItsJournal() throws Exception {
		// shifts: the newest first, numbered by their start
		String first = shift(0), second = shift(10);
		// Shifts are numbered by their start, so the later one gets the next id and is listed
		// first.
		assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(second));
		assertEquals(second, value("SELECT id_o FROM sf_get_shift_list(1) LIMIT 1"));
		// another shop keeps no stock lots here: its stock is the sum of its journal's moves (a sale takes)
		int other = Integer.parseInt(value("SELECT greatest((SELECT max(trannum) FROM utranz.sj_tranz WHERE id_shop = 1801),"
				+ " (SELECT max(trannum) FROM utranz.gj_log_d WHERE id_shop = 1801), 0) + 1"));
		sql("INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp) VALUES (1801, " + other + ", 10), (1801, " + (other + 1) + ", 1);"
				+ "INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity) VALUES (1801, " + other + ", 1, 1090001, 7),"
				+ " (1801, " + (other + 1) + ", 1, 1090001, 2)");
		try {
			// Shop 1801 has 7 received and 2 sold, giving 5. Shop 1 shows the 6 of its gd_count
			// row.
			assertEquals("5|6", value("SELECT (SELECT count_o FROM gf_get_list_for_status(1801, '109.', '', true, false, true, false) WHERE id_o = 1090001)"
					+ " || '|' || (SELECT count_o FROM gf_get_list_for_status(1, '109.', '', true, false, true, false) WHERE id_o = 1090001)"));
		} finally {
			sql("DELETE FROM utranz.sj_tranz WHERE id_shop = 1801 AND trannum IN (" + other + ", " + (other + 1) + ");"
					+ "DELETE FROM utranz.gj_log_d WHERE id_shop = 1801 AND trannum IN (" + other + ", " + (other + 1) + ")");
		}
	}
}
