/*
 * Drives the document window frmMain at desk 101 through the ProgramDriver and DocumentDialogs
 * helpers, then checks each result in the database: stock through stock(), journal rows in
 * utranz.sj_tranz, gj_log_m and gj_log_d, desk lines in uaction.gd_manager_list, and saved
 * documents. Before each test the fixture is cleared and rebuilt: a 12% tax, one group, four
 * goods, Альфа's barcode, a supplier, a store, an internal store, recipe 1010, and 20 each of
 * Альфа and Бета in stock. After each test the windows are closed and the data cleared again. The
 * later tests skip the window and call the database functions the window runs, through postAs,
 * line and notice.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Documents of the main window at desk 101: a new document of each operation, its lines and totals, posting, saving,
 * loading, deleting, posting later (ConMod and frmLogo -a), and the posting rules the database keeps.
 */
public class DocumentsTest {
	/**
	 * The desk every window and database call of this class works at; the clean-up removes the
	 * desk's rows by it.
	 */
	static final int DESK = 101;
	/**
	 * Articles of the four goods the fixture inserts, kept as strings because they are compared
	 * with table cells and spliced into SQL text.
	 */
	static final String ALPHA = "1010001", BETA = "1010002", GAMMA = "1010003", DELTA = "1010004";
	/**
	 * SQL condition covering articles 1010001 to 1010009, so the clean-up touches only this
	 * class's goods.
	 */
	static final String MINE = "id_list BETWEEN 1010001 AND 1010009";

	@BeforeClass
	public static void noExit() {
		// Called once before any test of the class, before any window is opened.
		forbidExit();
	}

	@Before
	public void data() throws Exception {
		// Clearing first keeps leftovers of an aborted run from colliding with the inserts below.
		// The recipe lines have no ON CONFLICT guard, so they rely on clean() deleting the
		// gd_make_list rows of recipe 1010.
		clean();
		// asked collects the questions answered during a test.
		// theChecksAnswerFromTheStockAndThePrices reads it by index, so it must start empty.
		asked.clear();
		placeDesk(DESK, "Рабочее место 101 (документы)", 0, 0);
		// Recipe 1010 makes 1 Гамма from 2 Альфа and 1 of position 3. At that position Бета and
		// Дельта share num 3 as two choices, and the production test swaps one for the other.
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (1010, 12, 'НДС 12% (документы)') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title, id_tax) VALUES (1010, NULL, 101, 'Документы 101', 1010) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1010001, 'Док. товар Альфа', 1010), (1010002, 'Док. товар Бета', 1010),"
				+ " (1010003, 'Док. товар Гамма', 1010), (1010004, 'Док. товар Дельта', 1010) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_identification (id, id_list) VALUES ('4600101000011', 1010001) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_supplier (id, title) VALUES (1010, 'Поставщик документов 101') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_store (id, title) VALUES (1010, 'Склад документов 101') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (1, 1010, 'Внутренний склад документов 101', false) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_make (id, title) VALUES (1010, 'Рецепт документов 101') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_make_list (id_make, num, id_list, count) VALUES (1010, 1, 1010003, 1), (1010, 2, 1010001, -2), (1010, 3, 1010002, -1),"
				+ " (1010, 3, 1010004, -1);"
				// the stock the expenses take from: 20 of Альфа and of Бета bought at 5.00, sold at 10.00
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1010001, 0, 20, 10, 5), (1010002, 0, 20, 10, 5)");
	}

	@After
	public void close() throws Exception {
		// Runs after each test, pass or fail, so the next test starts with no open windows and no
		// fixture rows.
		closeAll();
		clean();
	}

	/** Removes what the tests of desk 101 left: the desk's document, saved documents, the journal and stock of the goods. */
	static void clean() throws SQLException {
		cleanDesk(DESK);
		cleanJournal(MINE);
		// Saved headers are removed by desk 101, and also by any saved line holding one of these
		// goods.
		sql("DELETE FROM uaction.gd_manager_save_m WHERE id_desk = 101 OR id IN (SELECT id_save FROM uaction.gd_manager_save_d WHERE " + MINE + ");"
				+ "DELETE FROM gd_supplier_price_local WHERE id_supplier = 1010;"
				+ "DELETE FROM uaction.gd_list_price_new WHERE " + MINE + "; DELETE FROM gd_make_list WHERE id_make = 1010;"
				+ "DELETE FROM gd_supplier_specification WHERE id_supplier = 1010");
	}

	// ---------------- working the window ----------------

	static void supplier(frmMain main) {
		// Chooses supplier 1010, then polls until IFrom shows its title, so the next step doesn't
		// act on the previous choice.
		DocumentDialogs.supplier(main, "1010");
		await("the supplier", () -> main.IFrom.getSelectedItem() != null && main.IFrom.getSelectedItem().toString().contains("Поставщик документов 101"));
	}

	static void store(frmMain main) {
		// Opens the store list through the ellipsis button beside IWho and picks store 1010; the
		// await then waits for IWho to show it.
		dots(main, main.IWho);
		pick("Список складов", "1010", "Выбрать");
		await("the store", () -> main.IWho.getSelectedItem() != null && main.IWho.getSelectedItem().toString().contains("Склад документов 101"));
	}

	/** Searches the goods list by the text (article, barcode, name) and returns the articles shown. */
	static List<String> search(frmMain main, String text) {
		ProgramDriver.search(main.IFind, text);
		// The fixed pause lets the filtered list refresh before column 0 is read. Reading at once
		// may return the previous list.
		sleep(500);
		return column(goods(main), 0);
	}

	static String totals(frmMain main) {
		// The totals label is the first JLabel whose text starts with "Количество"; it is read on
		// the event thread.
		return onEdt(() -> find(main, javax.swing.JLabel.class, l -> l.getText() != null && l.getText().startsWith("Количество")).getText());
	}

	// ---------------- the jobs ----------------

	@Test
	public void aReceiptFromTheSupplierIsPosted() throws Exception {
		// A receipt from supplier 1010 with Альфа and Бета. Гамма is only searched for, to cover
		// search by name.
		frmMain main = open(DESK);
		supplier(main);
		// by barcode, from the list, by words of the name
		assertEquals(Arrays.asList(ALPHA), search(main, "4600101000011"));
		add(main, ALPHA);
		search(main, "");
		add(main, BETA);
		assertEquals(Arrays.asList(GAMMA), search(main, "Док. товар Гамма"));
		// Column 6 is the quantity, 7 the purchase price, 13 the selling price and 11 the purchase
		// sum with tax. Both a decimal comma and a point are accepted.
		edit(main, 0, 6, "5");
		edit(main, 0, 7, "10,50");
		edit(main, 0, 13, "15");
		edit(main, 1, 6, "3");
		edit(main, 1, 11, "13.44");
		// 5 × 10.50 = 52.50 is the purchase sum, and 12% of it is the tax 6.30. Бета's 13.44 with
		// tax gives 13.44 / 1.12 = 12.00 for 3, so 4.00 each.
		assertEquals("52.50", cell(main, 0, 8));
		assertEquals("6.30", cell(main, 0, 10));
		assertEquals("4.00", cell(main, 1, 7));
		// Column 12 is the markup over the price with tax: 10.50 × 1.12 = 11.76, and 15 / 11.76 =
		// 1.2755, so 27.55.
		assertEquals("27.55", cell(main, 0, 12));
		// 8 = 5 + 3. 72.24 = 52.50 + 6.30 + 13.44. 105.00 = 5 × 15 + 3 × 10, at Бета's selling
		// price of 10.
		assertEquals("Количество: 8шт; Сумма закупки с НДС: 72.24руб.; Сумма продажи: 105.00руб.", totals(main));

		number(main, "ПН-101");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Stock rises by the quantities, 20 + 5 and 20 + 3, and Альфа's stock rows take the new
		// selling price 15.00.
		assertEquals(25, stock(ALPHA));
		assertEquals(23, stock(BETA));
		assertEquals("15.00", value("SELECT max(price) FROM gd_count WHERE id_list = " + ALPHA));
		// The journal keeps operation 10, the supplier, the document number, and the line's
		// purchase sum and tax.
		assertEquals("10|1010|ПН-101|52.50|6.30", value("SELECT t.trantyp || '|' || m.id_supplier || '|' || m.document_num || '|' || d.purc_summ || '|' || d.tax"
				+ " FROM utranz.sj_tranz t JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
				+ " JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum WHERE d.id_list = " + ALPHA + " AND d.quantity = 5"));
		// A posted document leaves the desk empty, both in the database and in the table.
		assertEquals("0", value("SELECT count(*) FROM uaction.gd_manager_list WHERE id_desk = 101"));
		assertEquals(0, (int) onEdt(() -> lines(main).getRowCount()));
	}

	@Test
	public void eachOperationOfTheWindowMovesTheStockByItsSign() throws Exception {
		frmMain main = open(DESK);
		// type, subtype, operation, sign, counterpart (s supplier, w store)
		Object[][] ops = {{0, 1, 11, 1, "w"}, {1, 0, 12, -1, ""}, {1, 1, 13, -1, "w"}, {1, 2, 14, -1, "s"}, {1, 3, 20, -1, ""},
				{1, 4, 21, -1, ""}};
		// Stock carries over from round to round, so each round reads it first and checks only the
		// change.
		for (Object[] op : ops) {
			int alpha = stock(ALPHA), beta = stock(BETA);
			operation(main, (Integer) op[0], (Integer) op[1]);
			if (op[4].equals("s"))
				supplier(main);
			if (op[4].equals("w"))
				store(main);
			add(main, ALPHA);
			add(main, BETA);
			// Альфа gets 2 while Бета keeps 1, so their changes differ (2 × sign against 1 × sign)
			// and a swapped line would show.
			edit(main, 0, 6, "2");
			number(main, "ОП-" + op[2]);
			post(main);
			assertEquals("operation " + op[2], "Накладная проведена успешно.", through("Ок"));
			int sign = (Integer) op[3];
			assertEquals("operation " + op[2], alpha + 2 * sign, stock(ALPHA));
			assertEquals("operation " + op[2], beta + sign, stock(BETA));
			// The journal header keeps the supplier only for "s" operations and the store only for
			// "w". COALESCE turns the missing one into an empty field, e.g. "14|1010|" for
			// operation 14.
			assertEquals(op[2] + "|" + (op[4].equals("s") ? "1010" : "") + "|" + (op[4].equals("w") ? "1010" : ""),
					value("SELECT t.trantyp || '|' || COALESCE(m.id_supplier::text, '') || '|' || COALESCE(m.id_store::text, '')"
							+ " FROM utranz.sj_tranz t JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
							+ " WHERE m.document_num = 'ОП-" + op[2] + "'"));
		}
	}

	@Test
	public void aRepricingSetsTheNewSellingPrice() throws Exception {
		frmMain main = open(DESK);
		// Type 2, subtype 0 is the repricing. Its line covers Альфа's whole stock, so the journal
		// quantity is 20 while the stock stays at 20.
		operation(main, 2, 0);
		add(main, ALPHA);
		edit(main, 0, 13, "12,40");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// DISTINCT returning a single value shows that every stock row of Альфа got 12.40.
		assertEquals("12.40", value("SELECT DISTINCT price FROM gd_count WHERE id_list = " + ALPHA));
		assertEquals(20, stock(ALPHA));
		assertEquals("15|20|12.40", value("SELECT t.trantyp || '|' || d.quantity || '|' || d.price FROM utranz.sj_tranz t"
				+ " JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum WHERE d.id_list = " + ALPHA));

		// the new prices waiting for a repricing are put on the desk by "Загрузка переоценки"
		operation(main, 0, 0);
		// A waiting new price for Бета. Loading it switches the window to the repricing and fills
		// one line.
		sql("INSERT INTO uaction.gd_list_price_new (id_list, price) VALUES (1010002, 11.30)");
		press(main, "Загрузка переоценки");
		await("the repricing on the desk", () -> lines(main).getRowCount() == 1 && main.IType.getSelectedIndex() == 2
				&& main.ISybType.getSelectedIndex() == 0);
		assertEquals(BETA, cell(main, 0, 3));
		assertEquals("11.30", cell(main, 0, 13));
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals("11.30", value("SELECT DISTINCT price FROM gd_count WHERE id_list = " + BETA));
		// Posting the loaded repricing deletes the waiting price, so the next load finds nothing
		// and warns.
		assertNull(value("SELECT price FROM uaction.gd_list_price_new WHERE id_list = " + BETA));
		press(main, "Загрузка переоценки");
		assertTrue(through("Предупреждение").trim().startsWith("Товар для переоценки отсутствует."));
	}

	@Test
	public void aProductionMakesTheRecipe() throws Exception {
		frmMain main = open(DESK);
		// Type 2, subtype 3 is the production; the count dialog then multiplies the recipe by 2.
		operation(main, 2, 3);
		dots(main, main.IMake);
		pick("Список рецептов", "1010", "Выбрать");
		JDialog count = dialog("Кол-во производства");
		type(count, "2");
		press(count, "Ок");
		// Three desk lines: the made Гамма and the two ingredient positions. They are counted in
		// the database because the table may lag behind it.
		await("the recipe on the desk", () -> "3".equals(v("SELECT count(*) FROM uaction.gd_manager_list WHERE id_desk = 101")));
		// Бета is swapped for Дельта, the other goods of its position in the recipe
		JTable ingredients = onEdt(() -> {
			List<JTable> t = new ArrayList<>();
			find(main, JTable.class, x -> {
				if (x.getModel().getColumnCount() == 5)
					t.add(x);
				return false;
			});
			return t.get(1);
		});
		// Row 1 is recipe position 3, whose column 3 offers Дельта as the other article.
		await("the ingredients", () -> ingredients.getRowCount() == 2 && DELTA.equals(String.valueOf(ingredients.getValueAt(1, 3))));
		popup(ingredients, 1, "Установить артикул:" + DELTA);
		// After the swap only Дельта remains of that position, at -1 per unit × 2 = -2.
		await("Дельта in the recipe", () -> ("-2|" + DELTA).equals(v("SELECT count || '|' || id_list FROM uaction.gd_manager_list WHERE id_desk = 101"
				+ " AND id_list IN (1010002, 1010004)")));
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Гамма +2. Альфа 20 - 2 × 2 = 16. Бета untouched. Дельта had no stock, so it goes to -2.
		assertEquals(2, stock(GAMMA));
		assertEquals(16, stock(ALPHA));
		assertEquals(20, stock(BETA));
		assertEquals(-2, stock(DELTA));
		// Extra info of type 4, subtype 6 on the made line records recipe 1010.
		assertEquals("1010", value("SELECT s.tvalue FROM sj_tranz_addinfo s JOIN utranz.gj_log_d d ON d.id_shop = s.id_shop AND d.trannum = s.trannum"
				+ " WHERE d.id_list = " + GAMMA + " AND s.typ = 4 AND s.sybtyp = 6"));
	}

	@Test
	public void anOrderIsProposedFromSalesAndPostedWithoutStock() throws Exception {
		// the supplier's price of Альфа, and 30 of it sold in the last days
		sql("INSERT INTO gd_supplier_price_local (id_supplier, id_list, typ, value) VALUES (1010, 1010001, 1, 7);"
				+ "INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg) SELECT 1, COALESCE(max(trannum), 0) + 1, 1, now() - interval '2 days'"
				+ " FROM utranz.sj_tranz WHERE id_shop = 1;"
				+ "INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, price) SELECT 1, max(trannum), 1, 1010001, -30, 10"
				+ " FROM utranz.sj_tranz WHERE id_shop = 1");
		// The inserted sale is a transaction of shop 1, numbered one past its highest, two days
		// old, with -30 of Альфа; the order proposal is computed from such sales.
		frmMain main = open(DESK);
		operation(main, 2, 4);
		supplier(main);
		press(dialog("Рассчет заказа"), "Ок");
		await("the proposal", () -> lines(main).getRowCount() == 1);
		// 30 sold in 30 days, for 30 days, less the 20 in stock
		assertEquals(ALPHA, cell(main, 0, 3));
		assertEquals("10", cell(main, 0, 6));
		number(main, "ЗК-101");
		post(main);
		assertEquals("Заказ создан успешно.", through("Ок"));
		// An order moves no stock, so Альфа stays at 20.
		assertEquals(20, stock(ALPHA));
		// Expected per row: order status 0, journal line quantity 0 with the ordered 10 in
		// sum_discount, and the supplier on the header.
		assertEquals("0|0|10.00|1010", value("SELECT o.status || '|' || d.quantity || '|' || d.sum_discount || '|' || m.id_supplier"
				+ " FROM gd_order_list o JOIN gj_log_m m ON m.id_shop = sf_get_cur_id_shop() AND m.id_tranz = o.id_tranz"
				+ " JOIN utranz.gj_log_d d ON d.id_shop = m.id_shop AND d.trannum = m.id_tranz WHERE m.document_num = 'ЗК-101'"));
		// Extra info of type 3, subtype 6 on the header must be a date in dd/mm/yyyy form.
		assertTrue(value("SELECT s.tvalue FROM sj_tranz_addinfo s JOIN gj_log_m m ON m.id_shop = s.id_shop AND m.id_tranz = s.trannum"
				+ " WHERE m.document_num = 'ЗК-101' AND s.typ = 3 AND s.sybtyp = 6").matches("\\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	public void theDeviationOfThePurchaseSumIsCheckedOnThisDesksLines() throws Exception {
		// another desk's line: 4 at 5.00 summing to 100.00
		sql("SELECT uaction.gf_manager_mod_count(109, uaction.gf_manager_do_act_add(109, " + ALPHA + ", 10, NULL), 4);"
				+ "UPDATE uaction.gd_manager_list SET purc_price = 5, purc_summ = 100 WHERE id_desk = 109");
		// Desk 109 holds 4 of Альфа at 5.00 with a sum of 100.00, far from 4 × 5 = 20. Even with a
		// 1% limit, posting desk 101 succeeds, so the check reads only the posting desk's lines.
		try {
			// Logs in with the desk and the deviation limit passed as settings, instead of through
			// open(DESK).
			frmMain main = login(frmMain.class, "server.desk=" + DESK, "server.countot=1%");
			supplier(main);
			add(main, ALPHA);
			number(main, "ПН-109");
			post(main);
			assertEquals("Накладная проведена успешно.", through("Ок"));
		} finally {
			// clean() doesn't remove desk 109, so it is removed here even when an assertion fails.
			cleanDesk(109);
		}
	}

	@Test
	public void closingTheQuestionForTheMissingNumberCancelsThePosting() throws Exception {
		frmMain main = open(DESK);
		supplier(main);
		add(main, ALPHA);
		// No number was entered, so posting asks for confirmation first.
		post(main);
		JDialog question = dialog("Подтверждение");
		onEdt(() -> {
			// Closing the question with its window button, without answering it, must count as a
			// refusal.
			question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// A fixed wait, so a posting that went ahead despite the close would show in the stock
		// before it is read.
		sleep(1000);
		assertEquals(20, stock(ALPHA));
		assertEquals(1, rows(main));
	}

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		frmMain main = open(DESK);
		add(main, ALPHA);
		post(main);
		assertEquals("Необходимо выбрать поставщика", answer("Ошибка", "Ок"));
		// Type 0, subtype 1 needs a store instead of a supplier.
		operation(main, 0, 1);
		post(main);
		assertEquals("Необходимо выбрать склад", answer("Ошибка", "Ок"));

		// Switching to the expense keeps the line. Clearing its quantity is refused at once, and
		// the database keeps count 1.
		operation(main, 1, 0);
		edit(main, 0, 6, "");
		assertTrue(answer("Ошибка", "Ок").contains("Не указано количество товара."));
		assertEquals("1", value("SELECT count FROM uaction.gd_manager_list WHERE id_desk = 101"));
		// A zero quantity passes the cell edit but is refused on posting, with the good named in
		// the message.
		edit(main, 0, 6, "0");
		post(main);
		assertTrue(through("Ошибка").contains("Не указано количество товара \"Док. товар Альфа\"."));
		assertEquals(20, stock(ALPHA));

		// Deleting the lines in the database behind the window's back makes the document empty for
		// the posting check.
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk = 101");
		post(main);
		assertTrue(through("Ошибка").contains("Накладная не содержит товаров."));
	}

	@Test
	public void savedWithoutPostingAndLoadedBack() throws Exception {
		frmMain main = open(DESK);
		supplier(main);
		add(main, ALPHA);
		add(main, BETA);
		edit(main, 1, 6, "4");
		number(main, "СХ-101");
		// Saving stores a header with no activation time together with the lines, then empties the
		// desk without moving stock.
		press(main, "Сохранить без проведения");
		assertEquals("Накладная сохранена успешно.", answer("", "Ок"));
		assertEquals(0, (int) onEdt(() -> lines(main).getRowCount()));
		String saved = value("SELECT id FROM uaction.gd_manager_save_m WHERE id_desk = 101 AND title = 'СХ-101' AND timeact IS NULL");
		assertEquals("2", value("SELECT count(*) FROM uaction.gd_manager_save_d WHERE id_save = " + saved));
		assertEquals(20, stock(ALPHA));

		press(main, "Из списка сохраненных накладных");
		JDialog load = dialog("Список сохраненных накладных");
		// Loading asks whether to replace the desk's document, reports success and closes the
		// list.
		pick("Список сохраненных накладных", saved, "Открыть");
		answer("Подтверждение", "Да");
		assertTrue(answer("", "Ок").contains("Накладная успешно загружена"));
		await("the lines back", () -> lines(main).getRowCount() == 2);
		assertTrue(!onEdt(load::isShowing));
		assertEquals("4", cell(main, 1, 6));
		assertEquals("СХ-101", onEdt(() -> main.IName.getText()));
		assertEquals("Поставщик документов 101", onEdt(() -> main.IFrom.getSelectedItem().toString()));
		// A loaded document is removed from the saved list.
		assertNull(value("SELECT id FROM uaction.gd_manager_save_m WHERE id = " + saved));

		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Each line's quantity is counted: Альфа 20 + 1 by default, Бета 20 + 4.
		assertEquals(21, stock(ALPHA));
		assertEquals(24, stock(BETA));
	}

	@Test
	public void linesAndWholeDocumentsAreDeleted() throws Exception {
		frmMain main = open(DESK);
		add(main, ALPHA);
		add(main, BETA);
		add(main, GAMMA);
		// Two buttons share the text "Удалить". The one with an icon removes the selected line;
		// the one without clears the whole document after a confirmation.
		JButton del = onEdt(() -> find(main, JButton.class, b -> "Удалить".equals(b.getText()) && b.getIcon() != null));
		// Row 1, Бета, is selected first; both calls run later on the event thread, in this order.
		later(() -> lines(main).changeSelection(1, 4, false, false));
		later(del::doClick);
		await("the line gone", () -> lines(main).getRowCount() == 2);
		// The remaining lines keep their order by pos, with Бета gone.
		assertEquals("1010001,1010003", value("SELECT string_agg(id_list::text, ',' ORDER BY pos) FROM uaction.gd_manager_list WHERE id_desk = 101"));

		JButton clear = onEdt(() -> find(main, JButton.class, b -> "Удалить".equals(b.getText()) && b.getIcon() == null));
		later(clear::doClick);
		answer("Подтверждение", "Да");
		await("the document gone", () -> lines(main).getRowCount() == 0);
		assertEquals("0", value("SELECT count(*) FROM uaction.gd_manager_list WHERE id_desk = 101"));

		// a saved document is deleted from the list of saved ones
		add(main, ALPHA);
		number(main, "УД-101");
		press(main, "Сохранить без проведения");
		answer("", "Ок");
		String saved = value("SELECT id FROM uaction.gd_manager_save_m WHERE title = 'УД-101'");
		press(main, "Из списка сохраненных накладных");
		// The saved list's "Удалить" deletes the chosen document after a confirmation and leaves
		// the list open, so the test closes it afterwards.
		pick("Список сохраненных накладных", saved, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Накладная успешно удалена.", answer("", "Ок"));
		press(dialog("Список сохраненных накладных"), "Закрыть");
		assertNull(value("SELECT id FROM uaction.gd_manager_save_m WHERE id = " + saved));
	}

	@Test
	public void postedLaterByConModAndByTheSwitchA() throws Exception {
		frmMain main = open(DESK);
		supplier(main);
		add(main, ALPHA);
		edit(main, 0, 6, "6");
		number(main, "ПЗ-101");
		// Delayed posting saves the document with an activation time no later than now, and leaves
		// the stock unchanged until something activates it.
		press(main, "Провести с задержкой");
		assertEquals("Накладная сохранена успешно и будет активизирована автоматически", through(""));
		assertEquals(20, stock(ALPHA));
		assertEquals("1", value("SELECT count(*) FROM uaction.gd_manager_save_m WHERE title = 'ПЗ-101' AND timeact <= now()"));
		press(main, "Из списка проведенных с задержкой накладных");
		JDialog waiting = dialog("Список накладных в ожидании");
		// Columns 1 and 3 of the waiting list hold the number and the operation title.
		assertTrue(rows(table(waiting), 1, 3).contains("ПЗ-101|Поступление"));
		press(waiting, "Закрыть");
		// Windows are closed before ConMod runs as its own main, so the database is all the two
		// share.
		closeAll();

		File log = Files.createTempDirectory("conmod").toFile();
		// ConMod activates the due document: Альфа 20 + 6 = 26, the saved header is gone, and a
		// receipt journal row with the supplier exists.
		runMain("com.selbetor.connect.Main", "-l", log.getPath(), "-c", "conf");
		assertEquals(26, stock(ALPHA));
		assertEquals("0", value("SELECT count(*) FROM uaction.gd_manager_save_m WHERE title = 'ПЗ-101'"));
		assertEquals("10|1010", value("SELECT t.trantyp || '|' || m.id_supplier FROM utranz.sj_tranz t"
				+ " JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum WHERE m.document_num = 'ПЗ-101'"));

		// a document for a later time waits for ConMod; -a posts it now
		sql("SELECT uaction.gf_manager_do_act_add(101, 1010002, 12, NULL); SELECT uaction.gf_manager_mod_count(101, 1, '7')");
		String id = value("SELECT uaction.gf_manager_do_act_line_save(101, ARRAY[1], 1, '2100-01-01 120000', 'ПЗ-102', '2024-05-01',"
				+ " '12', '0', '0', 0, -2)");
		// ConMod leaves that document alone because it isn't due yet, so Бета stays at 20.
		runMain("com.selbetor.connect.Main", "-l", log.getPath(), "-c", "conf");
		assertEquals(20, stock(BETA));
		// frmLogo with -a and the id posts that saved document at once: 20 - 7 = 13, and its saved
		// header goes.
		runMain(frmLogo.class.getName(), "-l", log.getPath(), "-c", "conf", "-a", id);
		assertEquals(13, stock(BETA));
		assertNull(value("SELECT id FROM uaction.gd_manager_save_m WHERE id = " + id));
	}

	// ---------------- the posting rules ----------------

	/** Posts what the desk holds as the operation (the database function the window runs). */
	static void postAs(int op, int art, int val, int store, int target) throws SQLException {
		// As the tests use it, art carries the store for operations 11 and 13, val the supplier
		// for 10, 14 and 23, and target the second store for 24 (-2 otherwise). The document
		// number is 'ПР-' plus the code, which is how each test finds its journal rows.
		sql("SELECT uaction.gf_manager_do_act_create(101, ARRAY[1], 1, 'ПР-" + op + "', '2024-05-01', '" + op + "', '" + art + "', '"
				+ val + "', " + store + ", " + target + ")");
	}

	static void line(String art, int count) throws SQLException {
		// Adds the good to desk 101, then sets the new line's quantity to count through
		// gf_manager_mod_count.
		sql("SELECT uaction.gf_manager_mod_count(101, uaction.gf_manager_do_act_add(101, " + art + ", 10, NULL), " + count + ")");
	}

	@Test
	public void postingMovesTheStockByTheOperation() throws Exception {
		// Pairs of operation code and stock sign: 10, 11 and 25 add, the rest take away.
		int[][] signs = {{10, 1}, {11, 1}, {25, 1}, {12, -1}, {13, -1}, {14, -1}, {20, -1}, {21, -1}};
		for (int[] op : signs) {
			int before = stock(ALPHA);
			line(ALPHA, 3);
			// Supplier-side codes get supplier 1010 and store-side codes store 1010, the rest
			// zero. The refusals at the end show what a missing counterpart does.
			postAs(op[0], op[0] == 11 || op[0] == 13 ? 1010 : 0, op[0] == 10 || op[0] == 14 ? 1010 : 0, 0, -2);
			assertEquals("operation " + op[0], before + 3 * op[1], stock(ALPHA));
			assertEquals(String.valueOf(3 * op[1]), value("SELECT quantity FROM utranz.gj_log_d d JOIN gj_log_m m ON m.id_shop = d.id_shop"
					+ " AND m.id_tranz = d.trannum WHERE m.document_num = 'ПР-" + op[0] + "'"));
		}
		// Three additions and five removals of 3: 20 + 9 - 15 = 14.
		assertEquals(14, stock(ALPHA));
		// an expense takes the oldest lots first and goes below zero when the store lacks the goods
		line(BETA, 25);
		postAs(12, 0, 0, 0, -2);
		// Бета 20 - 25 = -5.
		assertEquals(-5, stock(BETA));

		// inventory and resorting: the counted quantities become the stock, the difference is the document
		sql("INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count) VALUES (101, 1010001, 0, 17), (101, 1010002, 0, 2)");
		// Operation 16 sets the stock to the counts in gd_manager_real_count: Альфа 14 → 17 and
		// Бета -5 → 2, so the journal holds the differences 3 and 7.
		postAs(16, 0, 0, 0, -2);
		assertEquals(17, stock(ALPHA));
		assertEquals(2, stock(BETA));
		assertEquals("3,7", value("SELECT string_agg(quantity::text, ',' ORDER BY num) FROM utranz.gj_log_d d JOIN gj_log_m m"
				+ " ON m.id_shop = d.id_shop AND m.id_tranz = d.trannum WHERE m.document_num = 'ПР-16'"));
		sql("INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count) VALUES (101, 1010001, 0, 16), (101, 1010003, 0, 1)");
		// Operation 17 does the same: Альфа 17 → 16 and Гамма 0 → 1.
		postAs(17, 0, 0, 0, -2);
		assertEquals(16, stock(ALPHA));
		assertEquals(1, stock(GAMMA));

		// a move between internal stores: out of one, into the other with the lot's origin
		line(ALPHA, 4);
		// Operation 24 moves 4 from internal store 0 to 1010. stock() then shows 16 - 4 = 12 and
		// store 1010 holds 4, and the journal lists both stores and the lines -4 and 4.
		postAs(24, 0, 0, 0, 1010);
		assertEquals(12, stock(ALPHA));
		assertEquals("4", value("SELECT sum(count) FROM gd_count WHERE id_list = 1010001 AND id_instore = 1010"));
		assertEquals("0,1010|-4,4", value("SELECT m.document_data || '|' || string_agg(d.quantity::text, ',' ORDER BY d.num) FROM utranz.gj_log_d d"
				+ " JOIN gj_log_m m ON m.id_shop = d.id_shop AND m.id_tranz = d.trannum WHERE m.document_num = 'ПР-24' GROUP BY m.document_data"));

		// an order moves no stock
		line(ALPHA, 9);
		// Operation 23 with the supplier is an order, so the stock stays at 12.
		postAs(23, 0, 1010, 0, -2);
		assertEquals(12, stock(ALPHA));

		// what the database refuses
		line(ALPHA, 1);
		// Each of these codes, given zero for every counterpart, must raise its own server error;
		// reaching fail() means the document posted.
		for (String[] bad : new String[][] {{"10", "0", "0", "Необходимо выбрать поставщика."}, {"13", "0", "0", "Необходимо выбрать склад."},
				{"22", "0", "0", "Необходимо выбрать рецепт."}, {"24", "0", "0", "Необходимо выбрать 2 разных склада."}}) {
			try {
				postAs(Integer.parseInt(bad[0]), 0, 0, 0, 0);
				fail("operation " + bad[0] + " posted");
			} catch (SQLException e) {
				// Only the server's message text is compared.
				assertEquals(bad[3], ((org.postgresql.util.PSQLException) e).getServerErrorMessage().getMessage());
			}
		}
	}

	/** The text of the first notice of a query, or of its error. */
	static String notice(String query) throws SQLException {
		// Opens a fresh connection per call. It returns the first SQL warning (a PostgreSQL notice
		// arrives as one), or an empty string when there is none. A server error becomes its text
		// with "ERROR " in front, so one string compares all three outcomes.
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.execute(query);
			return s.getWarnings() == null ? "" : s.getWarnings().getMessage();
		} catch (org.postgresql.util.PSQLException e) {
			return "ERROR " + e.getServerErrorMessage().getMessage();
		}
	}

	@Test
	public void theChecksAnswerFromTheStockAndThePrices() throws Exception {
		// a receipt at 6.00 is the last purchase price of Альфа
		line(ALPHA, 2);
		sql("UPDATE uaction.gd_manager_list SET purc_price = 6 WHERE id_desk = 101");
		// A receipt of 2 at 6.00 from supplier 1010 leaves Альфа at 22 with 6.00 as its last
		// purchase price.
		postAs(10, 0, 1010, 0, -2);
		line(ALPHA, 25);
		line(BETA, 5);
		// the shortage before posting is a notice, the check alone refuses
		String shortage = "Недостаточно товара на складе:\n1010001 Док. товар Альфа: требуется 25, остаток 22";
		// With false, the shortage of 25 against 22 is only a notice; with true it is an error.
		// Operation 10, a receipt, needs no stock and returns nothing.
		assertEquals(shortage, notice("SELECT uaction.gf_manager_do_act_check_minus(false, '101', 12, '0')"));
		assertEquals("ERROR " + shortage, notice("SELECT uaction.gf_manager_do_act_check_minus(true, '101', 12, 0)"));
		assertEquals("", notice("SELECT uaction.gf_manager_do_act_check_minus(true, '101', 10, 0)"));

		frmMain main = open(DESK);
		operation(main, 1, 0);
		// The expense window shows the two lines the database calls left on the desk.
		await("the lines", () -> lines(main).getRowCount() == 2);
		press(main, "Проверка остатков товара");
		assertTrue(through("Ошибка").contains("требуется 25, остаток 22"));
		// posting asks, and "Нет" leaves the stock as it was
		number(main, "ПР-проверка");
		post(main);
		upTo("Подтверждение");
		// "Нет" cancels the posting; the question text becomes the first entry of asked.
		asked.add(answer("Подтверждение", "Нет"));
		assertTrue(asked.get(0), asked.get(0).startsWith(shortage));
		assertEquals(22, stock(ALPHA));
		// 20 of the 22 in stock is enough, so the check now passes.
		edit(main, 0, 6, "20");
		press(main, "Проверка остатков товара");
		assertEquals("Необходимое количество товара присутствует в системе.", through("Ok"));

		// the purchase price of a receipt against the last one
		operation(main, 0, 0);
		press(main, "Проверка закупочный цен");
		// Альфа's line still has 6.00, the last purchase price, so there is no deviation. After
		// the edit, 6.50 is reported with the old and new prices.
		assertEquals("Цены удовлетваряют максимальному отклонению.", through("Ok"));
		edit(main, 0, 7, "6,50");
		press(main, "Проверка закупочный цен");
		String changed = through("Предупреждение");
		assertTrue(changed, changed.startsWith("Закупочная цена изменилась:\n1010001 Док. товар Альфа: было 6.00, стало 6.50\n"));

		// posting asks about the price, and about the goods outside the supplier's specification
		sql("INSERT INTO gd_supplier_specification (id_specification, id_supplier, title) VALUES (1010, 1010, 'Спецификация документов 101');"
				+ "INSERT INTO gd_supplier_specification_param (id_specification, id_list, id_param, value) VALUES (1010, 1010001, 0, 1)");
		// The supplier is chosen again, so its specification, which lists only Альфа, applies to
		// this posting.
		supplier(main);
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// The posting's two questions are expected after the earlier "Нет": first the price
		// change, then Бета missing from the specification.
		assertTrue(asked.get(1), asked.get(1).startsWith("Закупочная цена изменилась:\n1010001 Док. товар Альфа: было 6.00, стало 6.50\nПродолжить?"));
		assertTrue(asked.get(2), asked.get(2).startsWith("Товар отсутствует в спецификации поставщика \"Поставщик документов 101\":\n1010002 Док. товар Бета\n"));
		// The receipt adds its lines: 22 + 20 and 20 + 5.
		assertEquals(42, stock(ALPHA));
		assertEquals(25, stock(BETA));
	}
}
