/*
 * Drives desk 111 through its list of orders and its list of documents, and also calls the
 * database functions behind them directly. Each test starts from data(0) and ends with every
 * window closed and clean run. Documents are built and posted with the imported helpers, and the
 * static helpers here open the lists, read an order's status and catch a server error message.
 * Each step is checked first through the answer the UI gives and then through SQL reads of status,
 * stock and transaction rows.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.DocumentDialogs.DESK;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmMain;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Orders and posted documents at desk 111: the list of orders (frmOrderList) with their statuses and an order received
 * as a receipt; the list of documents (frmInvoice) reloading a document to make a like one, to change its purchase
 * prices, and removing it with its stock; and what the database does for each kind of document loaded or removed.
 */
public class OrdersInvoicesTest {

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void setUp() throws Exception {
		data(0);
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
		clean();
	}

	/** "Изменить статус" of the list of orders and its item. */
	static JMenuItem status(JDialog orders, String item) {
		// The button opens a menu and the item is then fetched from it; callers click the item
		// through later so that the confirmation it raises can be answered.
		press(orders, "Изменить статус");
		return menuItem(item);
	}

	static String order(String number) {
		// Finds the order through gj_log_m of the current shop by document number and returns its
		// status, or null if there is none. The values seen in these tests are 0 new, 1 sent, 2
		// confirmed, 3 received and 4 deleted.
		return v("SELECT o.status FROM gd_order_list o JOIN gj_log_m m ON m.id_shop = sf_get_cur_id_shop() AND m.id_tranz = o.id_tranz"
				+ " WHERE m.document_num = '" + number + "'");
	}

	@Test
	public void ordersAreSentConfirmedDeletedAndReceived() throws Exception {
		// Supplier prices for 1110001 and 1110002, which match the 6.50 and 3.00 read back on the
		// order's lines.
		sql("INSERT INTO gd_supplier_price_local (id_supplier, id_list, typ, value) VALUES (1110, 1110001, 1, 6.50), (1110, 1110002, 1, 3)");
		frmMain main = open(DESK);
		// an order: no proposal, the goods chosen, the delivery date asked when it is posted
		operation(main, 2, 4);
		supplier(main);
		press(dialog("Рассчет заказа"), "Отмена");
		add(main, ALPHA);
		add(main, BETA);
		// Column 6 is the count and column 7 the price, with a comma decimal; 12 × 6.50 + 5 × 3.00
		// = 93.00, the sum the order list shows.
		edit(main, rowOf(main, ALPHA), 6, "12");
		edit(main, rowOf(main, ALPHA), 7, "6,50");
		edit(main, rowOf(main, BETA), 6, "5");
		number(main, "ЗК-111-1");
		post(main);
		// The date is entered as 2024-07-01 and listed in the order list as 01/07/2024.
		JDialog when = upTo("Дата поставки");
		date(when, 0, "2024-07-01");
		press(when, "Да");
		assertEquals("Заказ создан успешно.", through("Ок"));
		// A newly created order has status 0.
		assertEquals("0", order("ЗК-111-1"));
		line(GAMMA, 3, "2", "4");
		// A second order is posted directly with operation 23 and supplier 1110, giving the
		// filters two orders to tell apart.
		postAs(23, "ЗК-111-2", 1110);

		press(main, "Заказы");
		JDialog orders = dialog("Список заказов");
		await("the orders", () -> rowOf(table(orders), 1, "ЗК-111-2") >= 0);
		int row = rowOf(table(orders), 1, "ЗК-111-1");
		assertEquals("ЗК-111-1|Поставщик возвратов 111|93.00|Новый заказ|01/07/2024", rows(table(orders), 1, 2, 3, 4, 5).get(row));
		select(table(orders), 1, "ЗК-111-1");
		// The dialog's second table holds the selected order's lines: good, count and price.
		await("the order's goods", () -> rows(all(orders, JTable.class).get(1), 0, 2, 3).equals(List.of(ALPHA + "|12|6.50", BETA + "|5|3.00")));

		// new → sent → confirmed; a confirmed order can't be sent again
		later(status(orders, "Заказ отправлен")::doClick);
		answer("Подтверждение", "Да");
		await("sent", () -> "1".equals(order("ЗК-111-1")));
		// Sending also stamps dt_sent.
		assertTrue(v("SELECT dt_sent FROM gd_order_list o JOIN gj_log_m m ON m.id_tranz = o.id_tranz AND m.id_shop = 1 WHERE m.document_num = 'ЗК-111-1'") != null);
		await("the list again", () -> rowOf(table(orders), 1, "ЗК-111-1") >= 0 && rows(table(orders), 1, 4).contains("ЗК-111-1|Заказ отправлен"));
		select(table(orders), 1, "ЗК-111-1");
		later(status(orders, "Заказ подтвержден")::doClick);
		answer("Подтверждение", "Да");
		await("confirmed", () -> "2".equals(order("ЗК-111-1")));
		await("the list again", () -> rows(table(orders), 1, 4).contains("ЗК-111-1|Заказ подтвержден"));
		select(table(orders), 1, "ЗК-111-1");
		JMenuItem sent = status(orders, "Заказ отправлен");
		// Once an order is confirmed, the sent item is disabled; the open menu is then dismissed
		// so it does not cover the next steps.
		assertFalse(onEdt(sent::isEnabled));
		later(() -> javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath());

		// the filters: confirmed orders; the search by number
		onEdt(() -> {
			// The status filter is the combo box with eight items; index 5 keeps only confirmed
			// orders and index 0 lists them all again.
			find(orders, JComboBox.class, b -> b.getItemCount() == 8).setSelectedIndex(5);
			return null;
		});
		await("the confirmed ones", () -> rowOf(table(orders), 1, "ЗК-111-1") >= 0 && rowOf(table(orders), 1, "ЗК-111-2") < 0);
		onEdt(() -> {
			find(orders, JComboBox.class, b -> b.getItemCount() == 8).setSelectedIndex(0);
			return null;
		});
		// find with an always-true test returns the first text field it meets, which here is the
		// search box.
		JTextField search = onEdt(() -> find(orders, JTextField.class, f -> true));
		onEdt(() -> {
			search.setText("ЗК-111-2");
			return null;
		});
		press(orders, "Поиск");
		await("the order found", () -> rows(table(orders), 1).equals(List.of("ЗК-111-2")));

		// the second order deleted
		select(table(orders), 1, "ЗК-111-2");
		later(status(orders, "Заказ удален")::doClick);
		answer("Подтверждение", "Да");
		// A deleted order gets status 4; the search is then emptied so the full list comes back.
		await("deleted", () -> "4".equals(order("ЗК-111-2")));
		onEdt(() -> {
			search.setText("");
			return null;
		});
		press(orders, "Поиск");

		// the first one received: it becomes a receipt of its supplier on the desk
		await("the list", () -> rowOf(table(orders), 1, "ЗК-111-1") >= 0);
		select(table(orders), 1, "ЗК-111-1");
		later(status(orders, "Заказ получен")::doClick);
		// Receiving an order replaces the desk's current document, which is why a confirmation
		// comes first.
		assertEquals("Текущая накладная будет потеряна и открыт заказ на прием, продолжить?", answer("Подтверждение", "Да"));
		assertEquals("Заказ успешно загружен.", answer("", "Ок"));
		await("the list closed", () -> !orders.isShowing());
		assertEquals("3", order("ЗК-111-1"));
		await("the receipt", () -> rows(main) == 2);
		// The receipt is type 0, subtype 0, from the order's supplier, and carries the order's
		// number.
		assertEquals("0|0|Поставщик возвратов 111|ЗК-111-1", onEdt(() -> main.IType.getSelectedIndex() + "|" + main.ISybType.getSelectedIndex()
				+ "|" + main.IFrom.getSelectedItem() + "|" + main.IName.getText()));
		assertEquals(ALPHA + "|12|6.50", cells(main, ALPHA, 6, 7));
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Posting the receipt adds the received counts to stock: 12 and 5.
		assertEquals(12, stock(ALPHA));
		assertEquals(5, stock(BETA));
	}

	@Test
	public void anOrderIsNotDeletedWithoutTheRight() throws Exception {
		line(GAMMA, 3, "2", "4");
		postAs(23, "ЗК-111-3", 1110);
		String user = value("SELECT id FROM sd_user WHERE login = 'admin'");
		// Right 56 of admin is saved, set to 0 only while the main window opens, and restored in
		// finally. The refusal further down, after the restore, shows that the window keeps the
		// right as it was read when it opened.
		String old = value("SELECT value FROM sd_user_rule WHERE id_user = " + user + " AND id_rule = 56");
		frmMain main;
		sql("UPDATE sd_user_rule SET value = 0 WHERE id_user = " + user + " AND id_rule = 56");
		try {
			main = open(DESK);
		} finally {
			sql("UPDATE sd_user_rule SET value = " + old + " WHERE id_user = " + user + " AND id_rule = 56");
		}
		press(main, "Заказы");
		JDialog orders = dialog("Список заказов");
		select(table(orders), 1, "ЗК-111-3");
		later(status(orders, "Заказ удален")::doClick);
		assertEquals("Отсутствуют права на удаление заказа.", answer("", "Ок"));
		// The refused deletion leaves the order at status 0.
		assertEquals("0", order("ЗК-111-3"));
	}

	/** Opens the list of documents of the type and subtype, this month's ones shown. */
	static JDialog documents(frmMain main, int type, int subtype) {
		press(main, "Список накладных");
		JDialog d = dialog("Список накладных");
		show(d, type, subtype);
		return d;
	}

	/** Shows this month's documents of the type and subtype in the list. */
	static void show(JDialog d, int type, int subtype) {
		onEdt(() -> {
			// The type box is the one with three items whose first item is "Приход"; the subtype
			// box is taken to be the combo box that comes right after it.
			JComboBox<?> t = find(d, JComboBox.class, b -> b.getItemCount() == 3 && "Приход".equals(b.getItemAt(0)));
			t.setSelectedIndex(type);
			List<JComboBox<?>> boxes = new ArrayList<>();
			// The predicate returns false after each add, so find visits every combo box and boxes
			// collects all of them in visit order.
			find(d, JComboBox.class, b -> !boxes.add(b));
			boxes.get(boxes.indexOf(t) + 1).setSelectedIndex(subtype);
			return null;
		});
		press(d, "Вывести");
	}

	/** Presses the item of the popup of a document of the list (the right button on its row). */
	static void documentPopup(JDialog d, String tranz, String item) {
		JTable t = table(d);
		// The row is found by the transaction number in column 2.
		popup(t, row(t, 2, tranz), item);
	}

	@Test
	public void aPostedDocumentIsLoadedToMakeALikeOne() throws Exception {
		frmMain main = open(DESK);
		String receipt = receipt(main, "ПН-111-И", ALPHA, 4, "5", BETA, 2, "3");
		sql("INSERT INTO utranz.gj_log_a (id_shop, trannum, id_list, num, typ, subtyp, tvalue) VALUES (1, " + receipt + ", 1110002, 2, 0, 0, 'ГТД-111')");
		JDialog list = documents(main, 0, 0);
		documentPopup(list, receipt, "Загрузить накладную для создания подобной");
		assertEquals("Текущая накладная будет потеряна, продолжить?", answer("Подтверждение", "Да"));
		assertEquals("Накладная успешно загружена на текущее рабочее место.", answer("", "Ок"));
		await("the list closed", () -> !list.isShowing());
		await("the lines", () -> rows(main) == 2);
		// The loaded line keeps count 4 and price 5.00, so its sum is 4 × 5.00 = 20.00.
		assertEquals(ALPHA + "|4|5.00|20.00|12.00|2.40", cells(main, ALPHA, 6, 7, 8, 9, 10));
		assertEquals("ПН-111-И|Поставщик возвратов 111", onEdt(() -> main.IName.getText() + "|" + main.IFrom.getSelectedItem()));
		assertEquals("ГТД-111", v("SELECT tvalue FROM uaction.gd_manager_list_addinfo WHERE id_desk = 111 AND typ = 0 AND subtyp = 0"));

		number(main, "ПН-111-И2");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Posting the copy adds to the stock of the first receipt: 4 + 4 = 8 and 2 + 2 = 4.
		assertEquals(8, stock(ALPHA));
		assertEquals(4, stock(BETA));
	}

	@Test
	public void aPostedDocumentIsRemovedAndItsStockGoesBack() throws Exception {
		frmMain main = open(DESK);
		String receipt = receipt(main, "ПН-111-У", ALPHA, 6, "5", BETA, 2, "3");
		line(BETA, 1, "3", "0");
		// A write-off of one BETA with operation 12 and supplier 0 leaves 2 − 1 = 1 in stock.
		String writeOff = postAs(12, "СП-111-У", 0);
		assertEquals(1, stock(BETA));

		// the receipt's BETA is partly gone: its removal is refused
		JDialog list = documents(main, 0, 0);
		documentPopup(list, receipt, "Сторнирование накладной");
		assertEquals("Выбранная накладная будет удалена, продолжить?", answer("Подтверждение", "Да"));
		String refused = answer("Ошибка", "Ок");
		assertTrue(refused, refused.contains("Недостаточно товара на складе для удаления накладной:\n1110002 Возвр.111 второй: требуется 2, остаток 1"));
		// ALPHA stays at 6, so the refused removal undoes nothing, not even partly.
		assertEquals(6, stock(ALPHA));

		// the write-off removed puts its goods back, then the receipt can go
		show(list, 1, 0);
		documentPopup(list, writeOff, "Сторнирование накладной");
		answer("Подтверждение", "Да");
		assertEquals("Накладная была удалена.", answer("ОК", "Ок"));
		assertEquals(2, stock(BETA));
		await("the write-off no longer listed", () -> rowOf(table(list), 2, writeOff) < 0);
		show(list, 0, 0);
		documentPopup(list, receipt, "Сторнирование накладной");
		answer("Подтверждение", "Да");
		assertEquals("Накладная была удалена.", answer("ОК", "Ок"));
		await("the receipt no longer listed", () -> rowOf(table(list), 2, receipt) < 0);
		assertEquals(0, stock(ALPHA));
		assertEquals(0, stock(BETA));
		// The removal writes a transaction of trantyp 1010 whose reserv2 points at the receipt,
		// with its lines negated: -6 and -2.
		assertEquals("1010|" + receipt + "|-6,-2", v("SELECT t.trantyp || '|' || t.reserv2 || '|' || string_agg(d.quantity::text, ',' ORDER BY d.num)"
				+ " FROM utranz.sj_tranz t JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum"
				+ " WHERE t.id_shop = 1 AND t.reserv2 = " + receipt + " GROUP BY t.trantyp, t.reserv2"));
	}

	@Test
	public void thePurchasePricesOfAPostedReceiptAreChanged() throws Exception {
		frmMain main = open(DESK);
		String receipt = receipt(main, "ПН-111-Ц", ALPHA, 4, "5", BETA, 2, "3");
		JDialog list = documents(main, 0, 0);
		documentPopup(list, receipt, "Редактировать закупочные цены");
		answer("Подтверждение", "Да");
		assertEquals("Накладная успешно загружена для изменения закупочных цен.", answer("", "Ок"));
		await("the lines", () -> rows(main) == 2);
		// When loaded for a price change, the document's name and supplier are locked.
		assertFalse(onEdt(() -> main.IName.isEnabled() || main.IFrom.isEnabled()));
		edit(main, rowOf(main, ALPHA), 7, "5,50");
		// 4 × 5.50 = 22.00, and column 10 follows at 12% of the sum: 2.64, just as 20.00 gave 2.40
		// and BETA's 6.00 gives 0.72.
		assertEquals(ALPHA + "|22.00|2.64", cells(main, ALPHA, 8, 10));
		post(main);
		assertEquals("Закупочные цены изменены успешно.", through("Ок"));
		assertEquals("5.50|22.00|2.64,3.00|6.00|0.72", v("SELECT string_agg(purc_price || '|' || purc_summ || '|' || tax, ',' ORDER BY num)"
				+ " FROM utranz.gj_log_d WHERE id_shop = 1 AND trannum = " + receipt));
		// The stock batch that came from this receipt takes the new price as well, while its count
		// stays 4.
		assertEquals("5.50", v("SELECT purc_price FROM gd_count WHERE id_tranz_income = " + receipt + " AND id_list = 1110001"));
		assertEquals(4, stock(ALPHA));
		// Only one transaction from the receipt onward has lines matching MINE, so the price
		// change added none.
		assertEquals("1", v("SELECT count(*) FROM utranz.sj_tranz WHERE id_shop = 1 AND trannum >= " + receipt
				+ " AND trannum IN (SELECT trannum FROM utranz.gj_log_d WHERE " + MINE + ")"));
	}

	static String error(String query) {
		// Runs a query that must fail and returns the server's message text; fail raises if the
		// query succeeds, and other SQL errors are rethrown unchecked.
		try {
			sql(query);
			fail("done: " + query);
			return null;
		} catch (org.postgresql.util.PSQLException e) {
			return e.getServerErrorMessage().getMessage();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	static String desk() {
		// The desk's lines as id:count joined by commas in position order; null when the desk is
		// empty.
		return v("SELECT string_agg(id_list || ':' || count, ',' ORDER BY pos) FROM uaction.gd_manager_list WHERE id_desk = 111");
	}

	@Test
	public void eachKindOfDocumentIsLoadedAndRemovedAsItMovedTheStock() throws Exception {
		// Makes sure store 1110 exists for the move below.
		sql("INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (1, 1110, 'Склад 111', false) ON CONFLICT DO NOTHING");
		line(ALPHA, 10, "5", "9");
		line(BETA, 10, "4", "7");
		// A receipt of 10 ALPHA and 10 BETA, operation 10, from supplier 1110.
		String receipt = postAs(10, "ПР-111-1", 1110);
		// an order: the counts ordered come back; loading it in this shop marks it received
		line(ALPHA, 7, "5", "9");
		String order = postAs(23, "ПР-111-2", 1110);
		// Loading the order returns its header: operation 23, store -1, supplier 1110 and its
		// title.
		assertEquals("23|-1|1110|ПР-111-2", v("SELECT id_operation_o || '|' || id_store_o || '|' || id_supplier_o || '|' || title_o"
				+ " FROM uaction.gf_manager_do_act_load_from_done(" + order + ", 111, 1)"));
		assertEquals(ALPHA + ":7", desk());
		assertEquals("3", v("SELECT status FROM gd_order_list WHERE id_tranz = " + order));
		// a move between internal stores: the lines out of the first store
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk = 111");
		line(ALPHA, 3, "5", "9");
		// The move is created straight from the desk rows with operation 24 and store 1110;
		// loading it back gives the 3 that were moved.
		String move = value("SELECT uaction.gf_manager_do_act_create(111, ARRAY[1], 1, 'ПР-111-3', '2024-05-01', '24', '0', '0', 0, 1110)");
		sql("SELECT uaction.gf_manager_do_act_load_from_done(" + move + ", 111, 1)");
		assertEquals(ALPHA + ":3", desk());
		// an inventory: the counted quantities
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk = 111;"
				+ "INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count) VALUES (111, 1110002, 0, 8)");
		// The inventory (operation 16) is posted from a real count of 8 BETA in store 0; loading
		// it fills gd_manager_real_count instead of the desk list.
		String inventory = postAs(16, "ПР-111-4", 0);
		sql("SELECT uaction.gf_manager_do_act_load_from_done(" + inventory + ", 111, 1)");
		assertEquals("1110002:0:8", v("SELECT string_agg(id_list || ':' || id_instore || ':' || count, ',') FROM uaction.gd_manager_real_count WHERE id_desk = 111"));
		assertNull(desk());
		sql("DELETE FROM uaction.gd_manager_real_count WHERE id_desk = 111");

		// what can't be removed, or twice
		assertEquals("Документ \"Заказ\" не может быть удален.", error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + order + ", false)"));
		assertEquals("Документ \"Внутреннее перемещение\" не может быть удален.", error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + move + ", false)"));
		// Transaction 0 does not exist, so both removing and loading it fail with the same
		// message.
		assertEquals("Накладная 0 не найдена.", error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, 0, false)"));
		assertEquals("Накладная 0 не найдена.", error("SELECT * FROM uaction.gf_manager_do_act_load_from_done(0, 111, 1)"));
		// the receipt's goods partly moved and counted away: forced, the removal takes the stock below zero
		assertEquals(7, stock(ALPHA));
		assertEquals(8, stock(BETA));
		assertTrue(error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + receipt + ", false)").startsWith("Недостаточно товара"));
		// With the last argument true the removal is forced: 7 − 10 = −3 and 8 − 10 = −2.
		String storno = value("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + receipt + ", true)");
		assertEquals(-3, stock(ALPHA));
		assertEquals(-2, stock(BETA));
		assertEquals("1010", v("SELECT trantyp FROM utranz.sj_tranz WHERE id_shop = 1 AND trannum = " + storno));
		// Removing the receipt a second time is refused as already done, and the storno
		// transaction itself is reported as not found.
		assertEquals("Накладная " + receipt + " уже удалена.", error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + receipt + ", true)"));
		assertEquals("Накладная " + storno + " не найдена.", error("SELECT uaction.gf_manager_do_act_remove(111, 1, 1, " + storno + ", true)"));
	}
}
