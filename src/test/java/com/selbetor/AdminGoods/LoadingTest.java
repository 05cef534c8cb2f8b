/*
 * Drives the main window at desk 112 through its loading buttons and checks the results in the
 * uaction tables and in the files written. Tests write input files with CRLF line ends into a
 * fresh temporary directory and answer the file dialog by typing the path. They then read back
 * document lines with lines(), counted inventory quantities with counted(), and message boxes with
 * answer(). data() seeds the desk, four goods with barcodes, and stock for three of them. clean()
 * runs before and after each test and removes the rows tied to desk 112, to ids 1120001–1120009 or
 * to the '(загрузка 112)' title mark.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "Загрузка" menu at desk 112: the data collector's files into the document and the inventory, the goods files
 * for the data collector, the reset of goods not in the document, prices and counts from Excel, the saved documents
 * (frmLoad) and the notices of new prices (frmIncomeMsgPrice) with the repricing they fill.
 */
public class LoadingTest {
	static final int DESK = 112;
	static final String ALPHA = "1120001", BETA = "1120002", GAMMA = "1120003", DELTA = "1120004";
	/**
	 * Every check and every cleanup is limited to this id range, so rows of other test classes
	 * never affect the results.
	 */
	static final String MINE = "id_list BETWEEN 1120001 AND 1120009";
	/**
	 * Notices are tagged by a title suffix, which lets clean() delete them from both the live and
	 * the old message tables.
	 */
	static final String NOTICES = "title LIKE '%(загрузка 112)%'";
	static final Charset CP1251 = Charset.forName("windows-1251");

	File dir;

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void data() throws Exception {
		clean();
		dir = Files.createTempDirectory("loading112").toFile();
		// Бета's title contains ';'. The export record shows it as "Загр. товар Бета", so the
		// semicolon is dropped from the ';'-separated output. Гамма gets only the 8-digit barcode,
		// added through gf_do_bar_add.
		sql("INSERT INTO sd_placelist (id_shop, place, typ, title, xmlval) VALUES (1, 112, 4, 'Рабочее место 112 (загрузка)',"
				+ " '<data><inputsttype>0</inputsttype><inputtest>0</inputtest><tablemax>0</tablemax></data>') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title) VALUES (1120, NULL, 112, 'Загрузка 112') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1120001, 'Загр. товар Альфа', 1120), (1120002, 'Загр. товар; Бета', 1120),"
				+ " (1120003, 'Загр. товар Гамма', 1120), (1120004, 'Загр. товар Дельта', 1120) ON CONFLICT DO NOTHING;"
				// Гамма's short barcode entered as the goods card enters it
				+ "INSERT INTO gd_identification (id, id_list) VALUES ('4601120000017', 1120001), ('4601120000024', 1120002) ON CONFLICT DO NOTHING;"
				+ "DELETE FROM gd_identification WHERE id_list = 1120003; SELECT gf_do_bar_add(1120003, '46011203');"
				// stock: Альфа 10 at 150.00, Бета 4 at 80.00, Гамма 3 at 20.00; Дельта has never had any
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1120001, 0, 10, 150, 100),"
				+ " (1120002, 0, 4, 80, 50), (1120003, 0, 3, 20, 10)");
	}

	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	static void clean() throws SQLException {
		cleanDesk(DESK);
		// Saved documents, new prices and notices are removed besides the desk rows, because the
		// later tests create all three.
		sql("DELETE FROM uaction.gd_manager_save_m WHERE id_desk = 112; DELETE FROM gd_count WHERE " + MINE + "; DELETE FROM uaction.gd_list_price_new WHERE " + MINE + ";"
				+ "DELETE FROM gj_messages WHERE " + NOTICES + "; DELETE FROM gj_messages_old WHERE " + NOTICES);
	}

	// ---------------- working the window ----------------

	static frmMain open(String... settings) throws Exception {
		String[] all = new String[settings.length + 1];
		// The desk setting is always first; any further settings follow it in order.
		all[0] = "server.desk=" + DESK;
		System.arraycopy(settings, 0, all, 1, settings.length);
		return login(frmMain.class, all);
	}

	static void operation(frmMain main, int type, int subtype) {
		onEdt(() -> {
			// Sets the combo boxes directly on the event thread. The tests show 2/1 as the
			// inventory and 2/0 as the repricing.
			main.IType.setSelectedIndex(type);
			main.ISybType.setSelectedIndex(subtype);
			return null;
		});
	}

	/** Answers the file dialog as a user does: the path typed in the file name field, then "Выбрать". */
	static void choose(String title, File file) {
		JDialog d = dialog(title);
		onEdt(() -> {
			// The file name field is picked as the showing text field of the dialog, then
			// "Выбрать" confirms as a user would.
			find(d, JTextField.class, JTextField::isShowing).setText(file.getPath());
			return null;
		});
		press(d, "Выбрать");
	}

	File file(String name, Charset cs, String... lines) throws Exception {
		File f = new File(dir, name);
		// Every line ends in CRLF, the last one included. For example, "a" and "b" are written as
		// "a\r\nb\r\n".
		Files.write(f.toPath(), (String.join("\r\n", lines) + "\r\n").getBytes(cs));
		return f;
	}

	/** The desk's document lines as "article:count" (or "article:count:sell price"), in line order. */
	static String lines(boolean prices) throws SQLException {
		// Lines are ordered by pos, so the order in which goods were added shows, for example
		// "1120001:7 1120002:2". The result is null when the desk has no lines.
		return value("SELECT string_agg(id_list || ':' || count" + (prices ? " || ':' || sell_price" : "") + ", ' ' ORDER BY pos)"
				+ " FROM uaction.gd_manager_list WHERE id_desk = 112 AND " + MINE);
	}

	/** The counted quantities of the desk's inventory as "article:count". */
	static String counted() throws SQLException {
		// Ordered by article rather than by line, since counted goods need not have a line.
		return value("SELECT string_agg(id_list || ':' || count, ' ' ORDER BY id_list) FROM uaction.gd_manager_real_count"
				+ " WHERE id_desk = 112 AND " + MINE);
	}

	/**
	 * Exists because a plain supplier cannot throw SQLException; becomes() wraps the exception in
	 * a RuntimeException.
	 */
	interface Query {
		String get() throws SQLException;
	}

	/** Waits until the query gives the value. */
	static void becomes(String expected, Query q) {
		// The expected value also serves as the description of the wait.
		await(expected, () -> {
			try {
				return expected.equals(q.get());
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});
	}

	static JTable table(JDialog d) {
		return onEdt(() -> find(d, JTable.class, JTable::isShowing));
	}

	// ---------------- the data collector ----------------

	@Test
	public void theCollectorsFileGoesIntoTheDocument() throws Exception {
		// time;user;barcode;count; — a barcode read twice adds up, an article is taken as well, an unknown one is skipped
		File f = file("doc112.txt", StandardCharsets.US_ASCII, "20240501093001;1;4601120000017;3;", "20240501093005;1;4601120000024;2;",
				"20240501093010;1;4601120000017;4;", "20240501093012;1;1120003;5;", "20240501093020;1;4609999999999;1;");
		frmMain main = open();
		press(main, "Загрузить данные ТСД");
		choose("Выбери файл с ТСД", f);
		// The skip message comes before the success message, and the answers are taken in that
		// order.
		assertEquals("Штрих-код 4609999999999 не найден и будет пропущен", answer("Ошибка", "Ок"));
		assertEquals("Данные загружены из файла " + f.getPath(), answer("Ok", "Ок"));
		// The two reads of Альфа add up, 3 + 4 = 7. 1120003 is taken as an article, and the
		// unknown barcode leaves no line.
		assertEquals("1120001:7 1120002:2 1120003:5", lines(false));
		// The 17-column table is the main document table; three rows mean the screen matches the
		// database.
		await("the lines shown", () -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 17).getRowCount() == 3);
	}

	@Test
	public void theCollectorsFileGoesIntoTheInventory() throws Exception {
		// DataMobile's document: S;article;name;;1;count; and ;barcode;1;count; lines, the header lines are passed over
		File f = file("inv112.dmU", CP1251, "3", "-", "S;1120001;Загр. товар Альфа;;1;6.000;", ";4601120000024;1;3.000;",
				";46011203;1;0.000;");
		frmMain main = open();
		// Inventory (2/1): the file fills the counted quantities instead of the document.
		operation(main, 2, 1);
		press(main, "Загрузить данные ТСД");
		choose("Выбери файл с ТСД", f);
		// The "3" and "-" header lines are skipped. Альфа is found by article, Бета by barcode and
		// Гамма by its short barcode, with 0 kept as a count.
		becomes("1120001:6 1120002:3 1120003:0", LoadingTest::counted);
		// The document stays empty: an inventory load writes no lines.
		assertNull(lines(false));
	}

	@Test
	public void theOtherFormatsAndTheFilesTheLoaderRejects() throws Exception {
		frmMain main = open();
		// only .txt, .tsd, .xml and .dmU are read
		press(main, "Загрузить данные ТСД");
		// Only the extension is checked, so the content of a .csv is never read.
		choose("Выбери файл с ТСД", file("doc112.csv", StandardCharsets.US_ASCII, "1120001;1"));
		assertEquals("Ошибка разрешения файла", answer("Ошибка", "Ок"));

		// the terminal's XML: DocumentItem currentQuantity with the barcode in Value
		File xml = file("doc112.xml", StandardCharsets.UTF_8, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<Document>",
				"<DocumentItem currentQuantity=\"2\"><Barcode><Value>4601120000024</Value></Barcode></DocumentItem>",
				"<DocumentItem currentQuantity=\"5\"><Barcode><Value>46011203</Value></Barcode></DocumentItem>", "</Document>");
		press(main, "Загрузить данные ТСД");
		choose("Выбери файл с ТСД", xml);
		// Quantities come from currentQuantity, and the short barcode 46011203 is matched just as
		// in the text format.
		becomes("1120002:2 1120003:5", () -> lines(false));

		// a line that is not time;user;barcode;count; stops the load: what came before it stays
		File bad = file("bad112.tsd", StandardCharsets.US_ASCII, "20240501093001;1;4601120000017;3;", "20240501093002;4601120000017");
		press(main, "Загрузить данные ТСД");
		choose("Выбери файл с ТСД", bad);
		assertTrue(answer("Ошибка", "Ок").startsWith("Товар со штрих-кодом 4601120000017. "));
		assertEquals("Данные загружены из файла " + bad.getPath(), answer("Ok", "Ок"));
		// The earlier lines stay. The good first line of bad112.tsd adds Альфа:3 at the end before
		// the second line stops the load.
		assertEquals("1120002:2 1120003:5 1120001:3", lines(false));
	}

	@Test
	public void theGoodsFilesForTheCollector() throws Exception {
		File out = new File(dir, "out");
		out.mkdir();
		// server.dirouttsd points the export to the temporary directory, where both formats write
		// fixed file names.
		frmMain main = open("server.dirouttsd=" + out.getPath());
		press(main, "Выгрузка данных для ТСД(DataMobile 8)");
		assertEquals("Выгрука выполнена успешно.", answer("Выполнено", "Ок"));
		press(main, "Выгрузка данных для ТСД(DataMobile Android)");
		assertEquals("Выгрука выполнена успешно.", answer("Выполнено", "Ок"));

		// DataMobile 8, windows-1251: the count of records, "-", the header, then N;+;article;name;price;…;stock;0;
		List<String> arts = Files.readAllLines(new File(out, "111120161212_v83_Arts.dmU").toPath(), CP1251);
		// The first line holds the number of lines that follow it.
		assertEquals(String.valueOf(arts.size() - 1), arts.get(0));
		assertEquals("-", arts.get(1));
		assertTrue(arts.get(2).startsWith("Ячейка;Артикул;"));
		// The Альфа, Бета and Гамма records carry price, stock and 0. Дельта has no stock and is
		// left out, as checked at the end.
		List<String> mine = records(arts, ";\\+;11200\\d\\d;.*");
		assertEquals("[+;1120001;Загр. товар Альфа;150.00;;;;;;;;;;;10;0;, +;1120002;Загр. товар Бета;80.00;;;;;;;;;;;4;0;,"
				+ " +;1120003;Загр. товар Гамма;20.00;;;;;;;;;;;3;0;]", mine.toString());
		// barcodes padded to 13 digits, as the loader reads them back
		List<String> bars = Files.readAllLines(new File(out, "111120161212_v83_BarCodes.dmU").toPath(), CP1251);
		assertEquals(String.valueOf(bars.size() - 1), bars.get(0));
		// The 8-digit barcode is padded with zeros to 13 digits. Sorting puts it first because it
		// begins with '0'.
		assertEquals("[+;0000046011203;;1;1120003, +;4601120000017;;1;1120001, +;4601120000024;;1;1120002]",
				records(bars, ".*;11200\\d\\d").toString());

		// Android, UTF-8
		List<String> artsA = Files.readAllLines(new File(out, "111120161212_v83_Arts.dm").toPath(), StandardCharsets.UTF_8);
		assertEquals(String.valueOf(artsA.size() - 1), artsA.get(0));
		// The UTF-8 format has more fields and repeats the article after the price.
		assertTrue(records(artsA, ";\\+;11200\\d\\d;.*").contains("+;1120002;Загр. товар Бета;80.00;1120002;;;;;;;;;;4;0;0;0;;0;"));
		List<String> barsA = Files.readAllLines(new File(out, "111120161212_v83_BarCodes.dm").toPath(), StandardCharsets.UTF_8);
		assertTrue(records(barsA, ".*;11200\\d\\d;0;").contains("+;4601120000017;шт;1;1120001;0;"));
		assertFalse(String.join("\n", arts).contains(DELTA));
	}

	/** The records that match (after their number), without their numbers, sorted. */
	static List<String> records(List<String> lines, String match) {
		List<String> out = new ArrayList<>();
		// The first two lines are skipped (the count and "-"), so every later line must contain
		// ';'; otherwise indexOf gives -1 and substring throws.
		for (String l : lines.subList(2, lines.size()))
			if (l.substring(l.indexOf(';')).matches(match))
				out.add(l.substring(l.indexOf(';') + 1));
		// A null comparator sorts in natural String order, so the result does not depend on the
		// record numbers.
		out.sort(null);
		return out;
	}

	@Test
	public void goodsNotInTheDocumentAreCountedAsNone() throws Exception {
		// Гамма counted by the data collector without a line
		sql("SELECT uaction.gf_manager_do_act_add(112, 1120001, 16, NULL); SELECT uaction.gf_manager_mod_real_count(1120003, '8', 112)");
		frmMain main = open();
		press(main, "Сброс товара не из накладной");
		assertEquals("Вы уверены, что хотите сбросить товар не из накладной?", answer("Подтверждение", "Нет"));
		// Answering "Нет" changes nothing: only Гамма's count is there.
		assertEquals("1120003:8", counted());
		press(main, "Сброс товара не из накладной");
		answer("Подтверждение", "Да");
		assertEquals("Данные для товара не в накладной сброшены", answer("Ok", "Ок"));
		// Альфа is in the document, Гамма counted, Дельта has no stock
		assertEquals("1120002:0 1120003:8", counted());
	}

	// ---------------- Excel ----------------

	@Test
	public void pricesFromExcelMakeTheRepricing() throws Exception {
		// Гамма's line is no longer there after the load, since the result shows only the goods of
		// the file.
		sql("SELECT uaction.gf_manager_do_act_add(112, 1120003, 15, NULL)");
		// The header is skipped. "155,50" is read as 155.50, and the quoted barcode with "1
		// 090,00" as 1090.00. The unknown 1129999 is reported, and the empty ";" line adds
		// nothing.
		File f = file("prices112.csv", CP1251, "Артикул;Цена", "1120001;155,50", "\"4601120000024\";\"1 090,00\"", "1129999;10", ";");
		frmMain main = open();
		operation(main, 2, 0);
		press(main, "Загрузка цен");
		answer("Подтверждение", "Да");
		choose("Выбери файл Excel (CSV)", f);
		assertEquals("Товар 1129999 не найден и будет пропущен", answer("Ошибка", "Ок"));
		assertEquals("Загрузка выполнена успешно.", answer("Выполнено", "Ок"));
		assertEquals("1120001:1:155.50 1120002:1:1090.00", lines(true));
	}

	@Test
	public void countsFromExcelMakeTheDocumentOrTheInventory() throws Exception {
		File f = file("counts112.csv", CP1251, "Артикул;Количество", "1120001;3", "46011203;2,5", "1120002;4");
		frmMain main = open();
		press(main, "Загрузка количества");
		answer("Подтверждение", "Да");
		choose("Выбери файл Excel (CSV)", f);
		// A fractional count is refused for that row only; the rows after it are still loaded.
		assertEquals("Товар 46011203. Количество товара должно быть целым числом.\nСтрока будет пропущена", answer("Ошибка", "Ок"));
		assertEquals("Загрузка выполнена успешно.", answer("Выполнено", "Ок"));
		assertEquals("1120001:3 1120002:4", lines(false));

		// in an inventory the counted quantities are set and the document stays
		operation(main, 2, 1);
		press(main, "Загрузка количества");
		answer("Подтверждение", "Да");
		choose("Выбери файл Excel (CSV)", file("inv112.csv", CP1251, "1120001;12", "4601120000024;0"));
		answer("Выполнено", "Ок");
		assertEquals("1120001:12 1120002:0", counted());
		// Loading counts into the inventory leaves the document lines from the earlier load
		// unchanged.
		assertEquals("1120001:3 1120002:4", lines(false));

		// a file that cannot be read leaves the document as it was
		press(main, "Загрузка количества");
		answer("Подтверждение", "Да");
		File none = new File(dir, "none112.csv");
		choose("Выбери файл Excel (CSV)", none);
		// A path that does not exist is reported and leaves the lines as they were.
		assertEquals("Ошибка открытия файла " + none.getPath(), answer("Ошибка", "Ок"));
		assertEquals("1120001:3 1120002:4", lines(false));
	}

	// ---------------- saved documents ----------------

	static String save(String title, int op) throws SQLException {
		// Returns the id of the saved document, which then shows in the first column of the saved
		// list.
		return value("SELECT uaction.gf_manager_do_act_line_save(112, ARRAY[1], 1, '', '" + title + "', '2024-05-01', " + op
				+ ", 0, 0, 0, -2)");
	}

	@Test
	public void savedDocumentsAreListedLoadedAndDeleted() throws Exception {
		// The counted quantities are seeded before the inventory is saved, so it carries 9 and 1,
		// which come back when it is opened.
		sql("INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count) VALUES (112, 1120001, 0, 9), (112, 1120002, 0, 1)");
		String inventory = save("ИНВ-112", 16);
		sql("SELECT uaction.gf_manager_do_act_add(112, 1120003, 10, NULL)");
		String receipt = save("СХ-112", 10);
		sql("SELECT uaction.gf_manager_do_act_add(112, 1120003, 12, NULL)");
		String gone = save("СП-112", 12);
		frmMain main = open();
		press(main, "Из списка сохраненных накладных");
		JDialog list = dialog("Список сохраненных накладных");
		// The last document saved is waited for, so all three are in the list before it is read.
		await("the saved documents", () -> rowOf(table(list), 0, gone) >= 0);
		JTable t = table(list);
		assertEquals("ИНВ-112|01/05/2024|Инвентаризация", onEdt(() -> {
			int row = rowOf(t, 0, inventory);
			return t.getValueAt(row, 1) + "|" + t.getValueAt(row, 2) + "|" + t.getValueAt(row, 3);
		}));

		press(list, "Открыть");
		// Both "Открыть" and "Удалить" refuse when no row is selected.
		assertEquals("Не выбрана накладная из списка.", answer("Ошибка", "Ок"));
		press(list, "Удалить");
		assertEquals("Не выбрана накладная из списка.", answer("Ошибка", "Ок"));

		selectRows(table(list), receipt);
		press(list, "Удалить");
		assertEquals("Вы уверены, что хотите удалить накладную № 'СХ-112' ?", answer("Подтверждение", "Да"));
		assertEquals("Накладная успешно удалена.", answer("", "Ок"));
		// Deleting removes the row from gd_manager_save_m as well as from the list.
		assertNull(value("SELECT id FROM uaction.gd_manager_save_m WHERE id = " + receipt));
		await("the list without it", () -> rowOf(t, 0, receipt) < 0);

		// a document another desk has taken meanwhile
		selectRows(table(list), gone);
		// The row is deleted behind the open list, so "Открыть" finds it gone; the error is shown
		// and the entry dropped from the list.
		sql("DELETE FROM uaction.gd_manager_save_m WHERE id = " + gone);
		press(list, "Открыть");
		answer("Подтверждение", "Да");
		assertEquals("Сохраненная накладная " + gone + " не найдена.", answer("Ошибка", "Ок"));
		await("the list without it", () -> rowOf(t, 0, gone) < 0);

		// the inventory comes back with its counted quantities
		selectRows(table(list), inventory);
		press(list, "Открыть");
		answer("Подтверждение", "Да");
		assertTrue(answer("", "Ок").startsWith("Накладная успешно загружена на текущее рабочее место"));
		assertEquals("1120001:9 1120002:1", counted());
		// Opening restores the name and the inventory operation 2/1 of the saved document.
		assertEquals("ИНВ-112|2|1", onEdt(() -> main.IName.getText() + "|" + main.IType.getSelectedIndex() + "|" + main.ISybType.getSelectedIndex()));
		// A document that has been loaded is removed from the saved list.
		assertNull(value("SELECT id FROM uaction.gd_manager_save_m WHERE id = " + inventory));
	}

	// ---------------- notices of new prices ----------------

	static String notice(String title, String query, String income) throws SQLException {
		// Quotes in the query are doubled for the SQL literal. The title gets the mark that
		// clean() deletes by.
		return value("INSERT INTO gj_messages (title, query, income) VALUES ('" + title + " (загрузка 112)', '" + query.replace("'", "''")
				+ "', " + income + ") RETURNING id");
	}

	@Test
	public void noticesOfNewPricesFillTheRepricing() throws Exception {
		File opened = new File(dir, "opened");
		File browser = new File(dir, "browser.sh");
		// The script appends with >>, so every page the program opens is kept, one per line.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" >> " + opened.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		browser.setExecutable(true);
		// An older notice for Альфа at 150.00 and a newer one at 161.00; only the newer should
		// remain.
		String older = notice("Изменение цены продажи для товара 1120001 с значением 150.00",
				"uaction.gf_manager_do_list_price_new(1120001, 150.00)", "now() - interval '2 hours'");
		String alpha = notice("Изменение цены продажи для товара 1120001 с значением 161.00",
				"uaction.gf_manager_do_list_price_new(1120001, 161.00);BROWSER:PRICE:1120001", "now() - interval '1 hour'");
		String beta = notice("Изменение цены продажи для товара 1120002 с значением 85.00",
				"uaction.gf_manager_do_list_price_new(1120002, 80);UPDATE uaction.gd_list_price_new SET price = 85 WHERE id_list = 1120002;"
						+ "BROWSER:REPRICE:1120002", "now() - interval '1 hour'");
		String wrong = notice("Изменение цены продажи для товара 1120009 с значением 10.00",
				"uaction.gf_manager_do_list_price_new(1120009, 10)", "now() - interval '1 hour'");
		// Its income time lies in the future, so it is not listed yet.
		String later = notice("Переоценка завтра", "uaction.gf_manager_do_list_price_new(1120003, 30)", "now() + interval '1 day'");

		frmMain main = open("server.browser=" + browser.getPath());
		press(main, "Документы");
		JDialog d = dialog("Справочник документов");
		// the newest notice of a price of the goods is kept, one for later waits
		List<String> ids = column(table(d), 0);
		assertTrue(ids.contains(alpha) && ids.contains(beta) && ids.contains(wrong));
		assertFalse(ids.contains(older) || ids.contains(later));
		// The older notice is not only hidden but also deleted from gj_messages.
		assertNull(value("SELECT id FROM gj_messages WHERE id = " + older));

		press(d, "Подтвердить");
		assertEquals("Не выбраны сообщения из списка.", answer("Ошибка", "Ок"));

		selectRows(table(d), alpha, beta);
		press(d, "Подтвердить");
		// Confirmed notices leave the first tab once their queries have run.
		await("taken in", () -> !column(table(d), 0).contains(alpha) && !column(table(d), 0).contains(beta));
		// Бета's query first sets 80 and then updates it to 85, and statements run in order, so
		// 85.00 is stored.
		assertEquals("1120001:161.00 1120002:85.00", value("SELECT string_agg(id_list || ':' || price, ' ' ORDER BY id_list)"
				+ " FROM uaction.gd_list_price_new WHERE " + MINE));
		// Both notices are moved to gj_messages_old with status 2.
		assertEquals("2", value("SELECT count(*) FROM gj_messages_old WHERE status = 2 AND id IN (" + alpha + ", " + beta + ")"));
		// the price tags and the repricing list of the goods open in the browser
		await("the price tags and the repricing list in the browser", () -> {
			try {
				String pages = opened.exists() ? new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8) : "";
				// BROWSER:PRICE opens report2 and BROWSER:REPRICE opens report3, each with ":"
				// before the article. The trailing \n from echo makes each match a whole URL.
				return pages.contains("/pgdb/local/ldoc/cen2/report2.cgi?lst=:1120001\n")
						&& pages.contains("/pgdb/local/ldoc/cen2/report3.cgi?lst=:1120002\n");
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		});

		// a command the database refuses is told, the notice is taken in all the same
		selectRows(table(d), wrong);
		press(d, "Подтвердить");
		// The database error is shown as it is raised, yet the notice still leaves the list.
		assertEquals("ERROR: Товар с артикулом 1120009 не найден.", answer("Ошибка", "Ок"));
		await("taken in", () -> !column(table(d), 0).contains(wrong));
		onEdt(() -> {
			// Tab 1 lists the notices already taken in, and all three are there.
			find(d, JTabbedPane.class, x -> true).setSelectedIndex(1);
			return null;
		});
		assertTrue(column(table(d), 0).containsAll(Arrays.asList(alpha, beta, wrong)));
		onEdt(() -> {
			// The dialog is disposed on the event thread before the main window is used again.
			d.dispose();
			return null;
		});

		// "Загрузка переоценки" puts the goods with their new prices on the desk as a repricing
		press(main, "Загрузка переоценки");
		// The new prices stored by the notices become desk lines of 1 unit each at 161.00 and
		// 85.00.
		becomes("1120001:1:161.00 1120002:1:85.00", () -> lines(true));
		// Loading the repricing also switches the window to operation 2/0.
		assertEquals("2|0", onEdt(() -> main.IType.getSelectedIndex() + "|" + main.ISybType.getSelectedIndex()));
	}
}
