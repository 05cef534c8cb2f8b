package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.DocumentDialogs.DESK;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data a document asks for at desk 111: the supplier's document numbers and dates (frmInputAfter,
 * frmInputAfterReturn, frmInputAfterReturnUser as the desk's inputsttype says), the write-off reason
 * (frmChooseCancellReason), the planned return date (frmChooseDateIncome), the СНТ and order numbers
 * (frmInputInvoceParam), the ГТД number of a line (frmInputInvoceListParam), the production and expiry dates of a line
 * (frmInputRealisation); each kept with the posted document.
 */
public class DocumentDataTest {

	/**
	 * Runs once for the class, before any window opens.
	 */
	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@After
	public void tearDown() throws Exception {
		// Windows close before the desk's data is removed.
		closeAll();
		clean();
	}

	/** The parameters of a posted document (typ/subtyp=text or value), those of the types given. */
	static String params(String number, String types) {
		// A parameter shows its text, or its number with trailing zeros dropped when the text is
		// empty. Sorting by typ and subtype gives the assertions one fixed order.
		return v("SELECT string_agg(s.typ || '/' || s.sybtyp || '=' || COALESCE(NULLIF(s.tvalue, ''), trim_scale(s.value)::text), ','"
				+ " ORDER BY s.typ, s.sybtyp) FROM sj_tranz_addinfo s JOIN gj_log_m m ON m.id_shop = s.id_shop AND m.id_tranz = s.trannum"
				+ " WHERE m.document_num = '" + number + "' AND s.typ IN (" + types + ")");
	}

	@Test
	public void aReceiptAsksTheSuppliersDocument() throws Exception {
		data(1);
		frmMain main = open(DESK);
		supplier(main);
		add(main, ALPHA);
		add(main, BETA);
		number(main, "ПН-111-Д");
		// "Отмена" leaves the document on the desk, unposted
		post(main);
		// Answering "Отмена" keeps both lines on the desk and writes no journal entry for the
		// number.
		press(upTo("Доп. информация"), "Отмена");
		sleep(500);
		assertEquals(2, rows(main));
		assertNull(v("SELECT id_tranz FROM gj_log_m WHERE document_num = 'ПН-111-Д'"));

		// what the desk already holds is offered
		sql("SELECT uaction.gf_manager_do_act_param(111, 4, 4, 0, 'Д-111-прежний')");
		post(main);
		JDialog after = upTo("Доп. информация");
		assertEquals("", onEdt(() -> fields(after).get(0).getText()));
		assertEquals("Д-111-прежний", onEdt(() -> fields(after).get(2).getText()));
		// type() counts only editable fields, so its index 1 is the field that fields() shows at
		// index 2.
		type(after, 0, "СФ-111");
		date(after, 0, "2024-05-06");
		type(after, 1, "Д-111");
		date(after, 1, "2024-01-15");
		press(after, "Создать");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Dates are kept as YYMMDD: 2024-05-06 becomes 240506 and 2024-01-15 becomes 240115. The
		// typed Д-111 replaces the offered value as 4/4.
		assertEquals("4/0=СФ-111,4/1=240506,4/4=Д-111,4/5=240115", params("ПН-111-Д", "4"));
	}

	@Test
	public void theDeskAsksForTheNumbers() throws Exception {
		data(2);
		// no list of receipts or checks is offered for the returns (settings 84, 85)
		frmMain main = open(DESK, 84, "0", 85, "2");
		supplier(main);
		add(main, ALPHA);
		// Column 6 is the count. The receipt brings ALPHA's stock to 5, the return to the supplier
		// takes it to 4, and the customer's return brings it back to 5.
		edit(main, 0, 6, "5");
		number(main, "ПН-111-Н");
		post(main);
		JDialog after = upTo("Доп. информация");
		press(after, "Создать");
		assertEquals("Номер счет-фактуры не введен.", answer("Ошибка", "Ок"));
		type(after, 0, "1110");
		press(after, "Создать");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Only the start is compared, because 4/1 is the untouched date field, which holds the day
		// of the run.
		assertTrue(params("ПН-111-Н", "4"), params("ПН-111-Н", "4").startsWith("4/0=1110,4/1="));

		// a return to the supplier needs the number of the receipt too
		operation(main, 1, 2);
		supplier(main);
		// Lines are added only once the supplier box shows a choice.
		await("the supplier", () -> main.IFrom.getSelectedIndex() > 0);
		add(main, ALPHA);
		number(main, "ВЗ-111-Н");
		post(main);
		JDialog ret = upTo("Доп. информация");
		type(ret, 0, "1111");
		press(ret, "Создать");
		assertEquals("Номер приходной накладной не введен.", answer("Ошибка", "Ок"));
		type(ret, 1, "ПН-111-Н");
		date(ret, 1, "2024-05-02");
		press(ret, "Создать");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// The day-dependent 4/1 and any 4/4 or 4/5 are cut out, so only the entered numbers and
		// the receipt's date are compared.
		assertEquals("4/0=1111,4/2=ПН-111-Н,4/3=240502", params("ВЗ-111-Н", "4").replaceAll(",4/1=\\d+", "").replaceAll(",4/[45]=[^,]*", ""));
		assertEquals(4, stock(ALPHA));

		// a return from the customer without a check asks for the shift and the date of the sale
		operation(main, 0, 2);
		add(main, ALPHA);
		number(main, "ВП-111-Н");
		post(main);
		JDialog user = upTo("Доп. информация");
		type(user, 0, "12");
		date(user, 0, "2024-05-03");
		press(user, "Создать");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals("4/4=12,4/5=240503", params("ВП-111-Н", "4"));
		assertEquals(5, stock(ALPHA));
	}

	@Test
	public void aWriteOffAsksTheReason() throws Exception {
		data(0);
		sql("INSERT INTO gd_cancellation_reason (description) VALUES ('Причина 111 бой'), ('Причина 111 порча')");
		// Ten of ALPHA come in by operation 10. The write-off of 3 below leaves 7.
		line(ALPHA, 10, "5", "9");
		postAs(10, "ПН-111-П", 1110);
		frmMain main = open(DESK);
		operation(main, 1, 0);
		add(main, ALPHA);
		edit(main, 0, 6, "3");
		number(main, "СП-111-П");
		// "Нет" to the reasons leaves the document on the desk
		post(main);
		press(upTo("Выбор причины списания"), "Нет");
		sleep(500);
		// Both the line and the stock of 10 stay as they were.
		assertEquals(1, rows(main));
		assertEquals(10, stock(ALPHA));

		post(main);
		JDialog reason = upTo("Выбор причины списания");
		choose(reason, "Причина 111 порча");
		press(reason, "Да");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals(7, stock(ALPHA));
		assertEquals("3/5=Причина 111 порча", params("СП-111-П", "3"));
	}

	@Test
	public void aMoveToTheStoreForReturnsAsksThePlannedReturnDate() throws Exception {
		data(0);
		sql("INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (1, 1110, 'Для возврата', true) ON CONFLICT DO NOTHING");
		line(ALPHA, 10, "5", "9");
		postAs(10, "ПН-111-В", 1110);
		frmMain main = open(DESK);
		operation(main, 2, 5);
		add(main, ALPHA);
		edit(main, 0, 6, "4");
		number(main, "ВН-111-В");
		post(main);
		// The store list asks twice: the source is ticked as the main store 0, the target as store
		// 1110.
		JDialog when = upTo("Дата планируемого возврата", "Список складов", (java.util.function.Consumer<JDialog>) d -> {
			tick(d, texts(d).contains("откуда") ? "0" : "1110");
			press(d, "Выполнить");
		});
		date(when, 0, "2024-06-10");
		press(when, "Да");
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Of the 10 in the main store 4 move to store 1110, leaving 6.
		assertEquals(6, stock(ALPHA));
		assertEquals("4", v("SELECT sum(count) FROM gd_count WHERE id_list = 1110001 AND id_instore = 1110"));
		// This date is kept as dd/MM/yyyy, unlike the YYMMDD dates of typ 4.
		assertEquals("3/8=10/06/2024", params("ВН-111-В", "3"));
	}

	@Test
	public void theInvoiceParametersAreKeptWithTheDocument() throws Exception {
		data(0);
		frmMain main = open(DESK, 165, "1", 242, "4");
		supplier(main);
		add(main, ALPHA);
		add(main, BETA);
		number(main, "ПН-111-С");
		// a receipt needs its order number (setting 242 = 3, 4)
		post(main);
		assertEquals("Не введен номер заказа.", answer("Ошибка", "Ок"));

		// the СНТ number: entered, reset, entered again
		dots(main, main.ISNT);
		JDialog snt = dialog("Номер СНТ");
		type(snt, 0, "СНТ-старый");
		press(snt, "Применить");
		await("the СНТ number", () -> "СНТ-старый".equals(main.ISNT.getText()));
		dots(main, main.ISNT);
		press(dialog("Номер СНТ"), "Сбросить");
		await("no СНТ number", () -> "".equals(main.ISNT.getText()));
		// Resetting removes the desk's row for the СНТ number rather than leaving it empty.
		assertNull(v("SELECT tvalue FROM uaction.gd_manager_addinfo WHERE id_desk = 111 AND typ = 4 AND subtyp = 10"));
		dots(main, main.ISNT);
		snt = dialog("Номер СНТ");
		// The spaces around the number are trimmed: the box shows "СНТ-111".
		type(snt, 0, "  СНТ-111  ");
		press(snt, "Применить");
		await("the СНТ number", () -> "СНТ-111".equals(main.ISNT.getText()));

		// the order number in its form (setting 242 = 2, 4): shop code, then the order
		dots(main, main.IOrderNum);
		JDialog order = dialog("Номер заказа");
		type(order, 0, "123");
		press(order, "Применить");
		assertEquals("Ошибка формата данных. Должно быть [кодАЗС(5 символов)]-[номерЗаказа(6 символов)].", answer("Ошибка", "Ок"));
		// Five characters, a dash, then six characters, as the message asks.
		type(order, 0, "00001-000123");
		press(order, "Применить");
		await("the order number", () -> "00001-000123".equals(main.IOrderNum.getText()));

		// the ГТД number and the country of a line
		popup(main, BETA, "Установить номер ГТД");
		JDialog g = dialog("Номер ГТД");
		assertTrue(texts(g).contains("для товара " + BETA));
		type(g, 0, "10702070/010524/0001111");
		press(g, "Применить");
		popup(main, BETA, "Установить наименование страны происхождения");
		JDialog c = dialog("Наименование страны происхождения");
		type(c, 0, "Казахстан");
		press(c, "Применить");
		// Posting waits for both rows of BETA's line: the ГТД number and the country.
		await("the line's parameters", () -> "2".equals(v("SELECT count(*) FROM uaction.gd_manager_list_addinfo WHERE id_desk = 111")));

		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals("4/10=СНТ-111,4/12=00001-000123", params("ПН-111-С", "4"));
		// Only BETA's line has parameters, so max(id_list) is BETA. Subtype 0 is the ГТД number
		// and 1 the country.
		assertEquals(BETA + ":0/0=10702070/010524/0001111,0/1=Казахстан", v("SELECT max(a.id_list) || ':' || string_agg(a.typ || '/' || a.subtyp || '=' || a.tvalue, ','"
				+ " ORDER BY a.subtyp) FROM utranz.gj_log_a a JOIN gj_log_m m ON m.id_shop = a.id_shop AND m.id_tranz = a.trannum"
				+ " WHERE m.document_num = 'ПН-111-С'"));
		// After posting, both fields are empty for the next document.
		assertEquals("", onEdt(() -> main.ISNT.getText() + main.IOrderNum.getText()));

		// a write-off keeps its СНТ number; it needs no order number
		operation(main, 1, 0);
		add(main, ALPHA);
		number(main, "СП-111-С");
		dots(main, main.ISNT);
		snt = dialog("Номер СНТ");
		assertEquals("", onEdt(() -> fields(dialog("Номер СНТ")).get(0).getText()));
		type(snt, 0, "СНТ-111-2");
		press(snt, "Применить");
		await("the СНТ number", () -> "СНТ-111-2".equals(main.ISNT.getText()));
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals("4/10=СНТ-111-2", params("СП-111-С", "4"));
	}

	@Test
	public void theProductionDateGivesTheExpiryDate() throws Exception {
		data(0);
		// This row gives ALPHA the 30 days of shelf life that the dates below rely on.
		sql("INSERT INTO gd_list_addinfo (id_list, id_addinfo, value) VALUES (1110001, 25, '30')");
		frmMain main = open(DESK);
		supplier(main);
		add(main, ALPHA);
		add(main, BETA);

		// ALPHA keeps 30 days: made on the 1st of May, it is good till the 31st
		popup(main, ALPHA, "Установить дату производства");
		JDialog made = dialog("Доп. информация");
		assertTrue(texts(made).contains("Дата производства"));
		date(made, 0, "2024-05-01");
		press(made, "Применить");
		await("the expiry date", () -> (ALPHA + "|2024-05-31").equals(cells(main, ALPHA, 15)));
		// asked again, the production date is worked back from the expiry date
		popup(main, ALPHA, "Установить дату производства");
		made = dialog("Доп. информация");
		assertEquals("2024-05-01", calendar(made));
		press(made, "Отмена");

		// BETA has no shelf life: only its expiry date can be set
		popup(main, BETA, "Установить дату производства");
		assertEquals("Не указан строк годности у товара.", answer("Ошибка", "Ок"));
		popup(main, BETA, "Установить дату годности");
		JDialog good = dialog("Доп. информация");
		date(good, 0, "2025-01-31");
		press(good, "Применить");
		await("BETA's expiry date", () -> (BETA + "|2025-01-31").equals(cells(main, BETA, 15)));
		popup(main, BETA, "Установить дату годности");
		good = dialog("Доп. информация");
		assertEquals("2025-01-31", calendar(good));
		press(good, "Сбросить");
		await("no expiry date", () -> (BETA + "|").equals(cells(main, BETA, 15)));

		number(main, "ПН-111-Р");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));

		// the next receipt of ALPHA, made on the 10th of June
		supplier(main);
		add(main, ALPHA);
		popup(main, ALPHA, "Установить дату производства");
		made = dialog("Доп. информация");
		date(made, 0, "2024-06-10");
		press(made, "Применить");
		// 2024-06-10 plus 30 days is 2024-07-10.
		await("the expiry date", () -> (ALPHA + "|2024-07-10").equals(cells(main, ALPHA, 15)));
		number(main, "ПН-111-Р2");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		// Each receipt keeps its own expiry date. BETA's reset date leaves no row, so only ALPHA
		// appears.
		assertEquals(ALPHA + ":1/0=2024-07-10", v("SELECT string_agg(a.id_list || ':' || a.typ || '/' || a.subtyp || '=' || a.tvalue, ',')"
				+ " FROM utranz.gj_log_a a JOIN gj_log_m m ON m.id_shop = a.id_shop AND m.id_tranz = a.trannum WHERE m.document_num = 'ПН-111-Р2'"));
		assertEquals(ALPHA + ":1/0=2024-05-31", v("SELECT string_agg(a.id_list || ':' || a.typ || '/' || a.subtyp || '=' || a.tvalue, ',')"
				+ " FROM utranz.gj_log_a a JOIN gj_log_m m ON m.id_shop = a.id_shop AND m.id_tranz = a.trannum WHERE m.document_num = 'ПН-111-Р'"));
	}
}
