package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.DocumentDialogs.DESK;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Returns at desk 111: to the supplier from a receipt chosen in frmChooseInvoceForReturn, from the customer from a sale
 * check chosen in frmChooseInvoceForReturnUser, with the document data of a return (frmInputAfterReturn), and the
 * choices and mistakes of both lists.
 */
public class ReturnsTest {

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void setUp() throws Exception {
		data(1);
		sql("INSERT INTO gd_supplier (id, title) VALUES (1111, 'Поставщик возвратов 111 без приходов') ON CONFLICT DO NOTHING");
	}

	@After
	public void tearDown() throws Exception {
		closeAll();
		clean();
	}

	@Test
	public void aReturnToTheSupplierFromAChosenReceipt() throws Exception {
		// The integers are setting numbers, each followed by its value.
		frmMain main = open(DESK, 84, "1", 120, "0");
		// ALPHA: 10 at 5. BETA: 6 at 4.
		String receipt = receipt(main, "ПН-111", ALPHA, 10, "5", BETA, 6, "4");
		assertEquals(10, stock(ALPHA));

		// "Возврат поставщику": the supplier chosen opens the list of its receipts
		operation(main, 1, 2);
		supplier(main);
		JDialog choice = upTo("Выбор накладной для возврата");
		assertEquals(List.of(receipt), column(table(choice), 1));
		assertEquals(List.of("ПН-111"), column(table(choice), 2));
		select(table(choice), 1, receipt);
		press(choice, "Выбрать");
		await("the receipt's lines", () -> rows(main) == 2);
		// 10 × 5 = 50; VAT at 12% is 6.00.
		assertEquals(ALPHA + "|10|5.00|50.00|12.00|6.00", cells(main, ALPHA, 6, 7, 8, 9, 10));
		// part of it goes back; the VAT follows the receipt's rate
		edit(main, rowOf(main, ALPHA), 6, "3");
		// 3 × 5 = 15 at 12%, giving 1.80.
		assertEquals(ALPHA + "|1.80", cells(main, ALPHA, 10));

		// the supplier's specification is chosen; the goods it lacks are asked about
		sql("INSERT INTO gd_supplier_specification (id_specification, id_supplier, title) VALUES (11101, 1110, 'Спецификация 111 первый'),"
				+ " (11102, 1110, 'Спецификация 111 все');"
				+ "INSERT INTO gd_supplier_specification_param (id_specification, id_list, id_param, value) VALUES (11101, 1110001, 0, 1),"
				+ " (11102, 1110001, 0, 1), (11102, 1110002, 0, 1)");
		post(main);
		// The first specification lacks BETA, so posting asks whether to continue.
		JDialog after = upTo("Доп. информация", "Выбор спецификации поставщика", (java.util.function.Consumer<JDialog>) d -> {
			choose(d, "Спецификация 111 первый");
			press(d, "Да");
		});
		assertTrue(texts(after), texts(after).contains("ПН-111"));
		type(after, "СФ-В-111");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertTrue(asked.get(0).startsWith("Не введен номер накладной"));
		assertTrue(asked.get(1), asked.get(1).startsWith("Товар отсутствует в спецификации поставщика \"Поставщик возвратов 111\":\n"
				+ BETA + " Возвр.111 второй\nПродолжить?"));

		// 10 − 3 = 7; all 6 of BETA went back.
		assertEquals(7, stock(ALPHA));
		assertEquals(0, stock(BETA));
		String ret = v("SELECT t.trannum FROM utranz.sj_tranz t JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
				+ " WHERE t.trantyp = 14 AND m.id_supplier = 1110");
		// BETA's VAT is 6 × 4 = 24 at 12%, giving 2.88.
		assertEquals("-3|1.80,-6|2.88", v("SELECT string_agg(quantity || '|' || tax, ',' ORDER BY id_list) FROM utranz.gj_log_d WHERE id_shop = 1 AND trannum = " + ret));
		// 3/1 is the receipt returned from; 4/0 is the number typed; 4/2 is the receipt's document
		// number.
		assertEquals("3/1=" + receipt + ",3/2=1,4/0=СФ-В-111,4/2=ПН-111", v("SELECT string_agg(typ || '/' || sybtyp || '=' || COALESCE(NULLIF(tvalue, ''),"
				+ " trim_scale(value)::text), ',' ORDER BY typ, sybtyp) FROM sj_tranz_addinfo WHERE id_shop = 1 AND trannum = " + ret
				+ " AND (typ = 3 OR typ = 4 AND sybtyp IN (0, 2))"));
	}

	@Test
	public void aReturnFromTheCustomerFromAChosenCheck() throws Exception {
		line(ALPHA, 10, "5", "9");
		line(BETA, 10, "4", "7");
		postAs(10, "ПН-111", 1110);
		String check = check(2, ALPHA, 2, "9.00", BETA, 1, "7.00");
		frmMain main = open(DESK, 85, "0");

		// "Возврат от покупателя" opens the list of the shop's checks
		operation(main, 0, 2);
		JDialog choice = upTo("Выбор чека для возврата");
		assertTrue(column(table(choice), 1).contains(check));
		select(table(choice), 1, check);
		// 2 × 9 + 7 = 25.
		assertEquals(check + "|25.00", onEdt(() -> {
			JTable t = find(choice, JTable.class, x -> true);
			int r = t.convertRowIndexToModel(t.getSelectedRow());
			return t.getModel().getValueAt(r, 2) + "|" + t.getModel().getValueAt(r, 4);
		}));
		press(choice, "Выбрать");
		await("the check's lines", () -> rows(main) == 2);
		assertEquals(ALPHA + "|2|9.00", cells(main, ALPHA, 6, 13));
		assertEquals(BETA + "|1|7.00", cells(main, BETA, 6, 13));

		number(main, "ВП-111");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// The return adds 2 and 1 to the 10 of each good received.
		assertEquals(12, stock(ALPHA));
		assertEquals(11, stock(BETA));
		String ret = v("SELECT id_tranz FROM gj_log_m WHERE document_num = 'ВП-111'");
		assertEquals("25", v("SELECT trantyp FROM utranz.sj_tranz WHERE id_shop = 1 AND trannum = " + ret));
		assertEquals("3/3=" + check + ",3/4=1", v("SELECT string_agg(typ || '/' || sybtyp || '=' || trim_scale(value), ',' ORDER BY sybtyp)"
				+ " FROM sj_tranz_addinfo WHERE id_shop = 1 AND trannum = " + ret + " AND typ = 3"));
	}

	@Test
	public void theListsOfReturnsChooseAndRefuse() throws Exception {
		// receipt 1: ALPHA 10, BETA 6; receipt 2: GAMMA 4, all written off since; 4 of ALPHA written off from receipt 1's lot
		line(ALPHA, 10, "5", "9");
		line(BETA, 6, "4", "7");
		String first = postAs(10, "ПН-111-1", 1110);
		line(GAMMA, 4, "3", "6");
		String second = postAs(10, "ПН-111-2", 1110);
		line(GAMMA, 4, "3", "6");
		line(ALPHA, 4, "5", "9");
		postAs(12, "СП-111", 0);
		// The first argument of check() is how many days back the check lies: 2 is inside the
		// 30-day window, 40 is outside it.
		String fresh = check(2, ALPHA, 1, "9.00");
		String old = check(40, ALPHA, 1, "9.00");
		frmMain main = open(DESK, 84, "2", 85, "1", 120, "1");

		// the checks of the last 30 days (setting 154) are listed; "Выбрать" without one is refused
		operation(main, 0, 2);
		JDialog checks = upTo("Выбор чека для возврата");
		assertTrue(column(table(checks), 1).contains(fresh));
		assertFalse(column(table(checks), 1).contains(old));
		press(checks, "Выбрать");
		assertEquals("Не выбран чек.", answer("Ошибка", "Ок"));
		// none chosen: the return from the customer needs a check (setting 85 = 1)
		press(checks, "Отмена");
		assertEquals("Для возврата товара от клиента необходимо выбрать чек из списка чеков.", answer("Ошибка", "Ок"));
		assertEquals(0, rows(main));

		// the receipts with goods still in the store are listed, all of them without the filter, or those with the goods
		operation(main, 1, 2);
		supplier(main);
		JDialog receipts = upTo("Выбор накладной для возврата");
		// Only the first receipt still has goods in stock; GAMMA of the second was all written
		// off.
		assertEquals(List.of(first), column(table(receipts), 1));
		JCheckBox inStock = onEdt(() -> find(receipts, JCheckBox.class, x -> true));
		later(inStock::doClick);
		// Clicking the check box drops the in-stock filter; the article field narrows the list
		// further.
		await("every receipt", () -> column(table(receipts), 1).equals(List.of(first, second)));
		JTextField art = onEdt(() -> find(receipts, JTextField.class, x -> true));
		later(() -> {
			art.setText(GAMMA);
			art.postActionEvent();
		});
		await("the receipt with GAMMA", () -> column(table(receipts), 1).equals(List.of(second)));
		later(() -> {
			art.setText("");
			art.postActionEvent();
			inStock.doClick();
		});
		await("the receipts in stock", () -> column(table(receipts), 1).equals(List.of(first)));
		press(receipts, "Выбрать");
		assertEquals("Не выбрана накладная.", answer("Ошибка", "Ок"));
		// with setting 120 = 1 the lines are what is left of the receipt's lots
		select(table(receipts), 1, first);
		press(receipts, "Выбрать");
		await("the lines left", () -> rows(main) == 2);
		// 10 − 4 written off leaves 6: 6 × 5 = 30, and 12% VAT gives 3.60.
		assertEquals(ALPHA + "|6|30.00|3.60", cells(main, ALPHA, 6, 8, 10));
		assertEquals(BETA + "|6", cells(main, BETA, 6));

		// a supplier with no receipts: the return to it needs one (setting 84 = 2)
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk = 111");
		supplier(main, "1111");
		assertEquals("Для возврата товара поставщику необходимо выбрать накладную из списка приходных накладных данного поставщика.",
				through("Ошибка"));
	}
}
