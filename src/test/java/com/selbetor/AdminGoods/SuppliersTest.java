/*
 * Drives the program's supplier directory and supplier specification screens through their Swing
 * windows, and checks each result both in the on-screen tables and in the database rows. Class
 * setup inserts two shops, one goods group and three goods once. Before each test, clean runs and
 * three suppliers 10401–10403 are put in; after each test, windows are closed and clean runs
 * again. Most tests log in with DESK and open the directory with openSuppliers. Specifications are
 * reached either from a supplier's popup menu (openSpecifications) or from the button that lists
 * them for every supplier.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;
import com.selbetor.AdminGoods.mycomp.myJCalendar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Suppliers (frmSupplier with frmSupplierInputConf and its date and yes/no cells, myChooseSup) and supplier
 * specifications (frmSupplierSpecification with frmSupplierSpecificationInputConf, frmSupplierSpecificationInputParam,
 * frmSelectSupplierSpecification). Suppliers 10401.., specifications 10401.. (and the ones the program numbers for
 * them), goods 1040001.. of the group 1040 and shops 1040, 1041 are this test's own.
 */
public class SuppliersTest {
	/**
	 * Passed to every login call, so all tests run with the same desk setting; the two per-shop
	 * access tests add server.type=2 in front of it.
	 */
	static final String DESK = "server.desk=104";

	@BeforeClass
	public static void setUp() throws Exception {
		forbidExit();
		// Each insert is guarded by ON CONFLICT DO NOTHING or NOT EXISTS, so setup still succeeds
		// when the rows are already present. The goods take their group id from a subquery on num
		// 1040 with no parent, so they work whatever id the group was given.
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1040, 'Магазин 1040', 1040, 1), (1041, 'Магазин 1041', 1041, 1)"
				+ " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT NULL, 1040, 'Товары 104'"
				+ " WHERE NOT EXISTS (SELECT 1 FROM gd_group_list WHERE num = 1040 AND id_parent IS NULL);"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT a, t, (SELECT id FROM gd_group_list WHERE num = 1040 AND id_parent IS NULL)"
				+ " FROM (VALUES (1040001, 'Сахар 104'), (1040002, 'Мука 104'), (1040003, 'Соль 104')) AS v(a, t) ON CONFLICT DO NOTHING");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// clean removes the supplier-side rows first; then the range 1040001–1040099 removes the
		// three goods inserted in setUp, then the group and the shops go.
		clean();
		sql("DELETE FROM gd_list WHERE id BETWEEN 1040001 AND 1040099;"
				+ "DELETE FROM gd_group_list WHERE num = 1040 AND id_parent IS NULL;"
				+ "DELETE FROM sd_ident WHERE id IN (1040, 1041)");
	}

	@Before
	public void suppliers() throws Exception {
		// clean runs here as well as after each test, so rows left by an aborted run do not clash
		// with the fixed ids inserted next.
		clean();
		// 10403 has showing false; the tests expect it shown as "Не активный" and left out of
		// every list of active suppliers.
		sql("INSERT INTO gd_supplier (id, title, tin, phone, address, showing) VALUES"
				+ " (10401, 'Альфа 104', '7701040001', '104-01', 'ул. Первая, 1', true),"
				+ " (10402, 'Бета 104', '7701040002', '104-02', 'ул. Вторая, 2', true),"
				+ " (10403, 'Гамма 104', '7701040003', '104-03', 'ул. Третья, 3', false)");
	}

	@After
	public void close() throws Exception {
		// Windows are closed before their rows are deleted.
		closeAll();
		clean();
	}

	static void clean() throws Exception {
		// The range 10400–10499 covers every supplier id the tests use, including 10404 (added),
		// 10405 (renamed from 10402) and 10409 (a refused renumbering). The gj_log_m row deleted
		// here is the posted document that the mistakes test ties to supplier 10402.
		sql("DELETE FROM gd_supplier_specification WHERE id_supplier BETWEEN 10400 AND 10499;"
				+ "DELETE FROM gj_log_m WHERE id_shop = 1040;"
				+ "DELETE FROM gd_supplier WHERE id BETWEEN 10400 AND 10499;"
				+ "DELETE FROM gd_supplier_history WHERE id_supplier BETWEEN 10400 AND 10499");
	}

	/** A specification put in as the program does, with its history line. */
	static void spec(int id, int supplier, String title, String beg, String end, boolean active) throws Exception {
		// Every argument is sent as a quoted text literal, and the active flag becomes '1' or '0'.
		// The fourth argument '-1' matches the id_proprietor that a card created in the program
		// gets, as checked in specificationsAreAddedAndChanged.
		sql("SELECT gf_do_sup_specification_add('" + id + "', '" + supplier + "', '" + title + "', '-1', '" + beg + "', '" + end
				+ "', '" + (active ? 1 : 0) + "', '0')");
	}

	static JDialog openSuppliers(frmMain main) {
		// The supplier directory is found by this window title once the main window is given.
		return openDialog(main, "Справочник поставщиков");
	}

	/** The specifications of a supplier opened from its popup menu in the supplier list. */
	static JFrame openSpecifications(JDialog suppliers, String id) {
		// The row is looked up by the supplier id in column 0, and the specification window is
		// then found by a title that ends with the same id.
		JTable t = table(suppliers);
		popup(t, row(t, 0, id), "Спецификация поставщика");
		return frame("Справочник спецификаций поставщика " + id);
	}

	// ---------------------------------------------------------------- suppliers

	@Test
	public void suppliersAreListedAndFound() throws Exception {
		// Column 7 shows the status word taken from the showing flag: "Активный" for 10402, "Не
		// активный" for 10403.
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JTable t = table(d);
		int r = row(t, 0, "10402");
		assertEquals("Бета 104", cell(t, r, 1));
		assertEquals("7701040002", cell(t, r, 2));
		assertEquals("Активный", cell(t, r, 7));
		assertEquals("Не активный", cell(t, row(t, 0, "10403"), 7));

		// the card of the chosen supplier below the list
		select(t, r);
		// The card below the table fills in after the selection changes, so the test waits for it
		// instead of reading it at once.
		await("the card of 10402", () -> info(d).contains("Наименование: Бета 104  7701040002"));
		assertTrue(info(d).contains("Телефон: 104-02"));

		// found by a part of the name, by the INN, the address and the phone
		JTextField find = onEdt(() -> find(d, JTextField.class, x -> true));
		// Each pair holds a search text and the single id it must leave in the list: part of a
		// name, an INN, part of an address and a phone.
		String[][] found = {{"Альфа 10", "10401"}, {"7701040003", "10403"}, {"Вторая", "10402"}, {"104-01", "10401"}};
		for (String[] f : found) {
			search(d, f[0]);
			// The whole column must equal a one-element list, so any extra match fails the wait.
			await("only " + f[1] + " for " + f[0], () -> column(t, 0).equals(List.of(f[1])));
		}

		// the filter of the menu: active or not active suppliers
		type(find, "104");
		press(d, "Все не активные поставщики");
		await("the not active ones", () -> column(t, 0).equals(List.of("10403")));
		press(d, "Все активные поставщики");
		await("the active ones", () -> column(t, 0).equals(List.of("10401", "10402")));
	}

	@Test
	public void aSupplierIsAdded() throws Exception {
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		press(d, "Создать");
		JDialog c = dialog("Создание карточки поставщика");
		// The proposed number is max(id) + 1 over every supplier in the table, not just this
		// test's range. With 10403 as the highest id it would read 10404, but the test types 10404
		// anyway, so a larger id elsewhere does not matter.
		assertEquals(value("SELECT max(id) + 1 FROM gd_supplier"), text(after(c, "Номер *")));
		type(after(c, "Номер *"), "10404");
		type(after(c, "Наименование *"), "Дельта 104");
		type(after(c, "ИНН/КПП"), "7701040004");
		type(after(c, "Банковские реквизиты"), "р/с 40702810000000010404");
		type(after(c, "Адрес юридический"), "ул. Четвёртая, 4");
		type(after(c, "Адрес фактический"), "ул. Складская, 44");
		type(after(c, "Телефон"), "104-04");
		type(after(c, "Дополнительно"), "по будням");
		type(after(c, "Договор"), "Д-104");
		press(c, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));

		// concat_ws joins the columns in this order; the trailing t shows that a new card is
		// active by default.
		assertEquals("Дельта 104|7701040004|р/с 40702810000000010404|ул. Четвёртая, 4|ул. Складская, 44|104-04|по будням|Д-104|t",
				value("SELECT concat_ws('|', title, tin, bank, address, real_address, phone, extra, contract, showing)"
						+ " FROM gd_supplier WHERE id = 10404"));
		// Creating a card writes a history row of typ 1 with the logged-in user's name.
		assertEquals("admin", value("SELECT username FROM gd_supplier_history WHERE id_supplier = 10404 AND typ = 1"));
		JTable t = table(d);
		assertEquals("Дельта 104", cell(t, row(t, 0, "10404"), 1));
	}

	@Test
	public void aSupplierIsChanged() throws Exception {
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JTable t = table(d);
		select(t, row(t, 0, "10402"));
		press(d, "Изменить");
		JDialog c = dialog("Изменение карточки поставщика");
		assertEquals("10402", text(after(c, "Номер *")));
		assertEquals("Бета 104", text(after(c, "Наименование *")));
		assertEquals("ул. Вторая, 2", text(after(c, "Адрес юридический")));
		// Changing the number moves the card: 10402 disappears (checked below) and 10405 holds the
		// data.
		type(after(c, "Номер *"), "10405");
		type(after(c, "Наименование *"), "Бета 104 плюс");
		type(after(c, "Телефон"), "104-55");
		// Picking the first item of the first combo box results in showing f, as the database
		// check below confirms.
		choose(c, 0, 0);
		press(c, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));

		assertNull(value("SELECT id FROM gd_supplier WHERE id = 10402"));
		assertEquals("Бета 104 плюс|7701040002|104-55|ул. Вторая, 2|f",
				value("SELECT concat_ws('|', title, tin, phone, address, showing) FROM gd_supplier WHERE id = 10405"));
		int r = row(t, 0, "10405");
		assertEquals("Не активный", cell(t, r, 7));
		// Column 9 of the list shows the user who made the last change.
		assertEquals("admin", cell(t, r, 9));
	}

	@Test
	public void aSupplierIsDeleted() throws Exception {
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JTable t = table(d);
		select(t, row(t, 0, "10403"));
		press(d, "Удалить");
		// The confirmation quotes the supplier's name in single quotes.
		assertTrue(message("Подтверждение").contains("'Гамма 104'"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_supplier WHERE id = 10403"));
		assertEquals("10401", value("SELECT id FROM gd_supplier WHERE id = 10401"));
		// The list refreshes after the delete; 10401 must still be present, so an empty list does
		// not pass.
		await("the list without 10403", () -> !column(t, 0).contains("10403") && column(t, 0).contains("10401"));
	}

	@Test
	public void extraParametersWithTheDateAndYesNoCells() throws Exception {
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JTable t = table(d);
		popup(t, row(t, 0, "10401"), "Дополнительная информация");
		JDialog p = dialog("Параметры поставщика 10401");
		JTable pt = table(p);
		// Parameter rows are found by the kind in column 5: "d" is the date row, "b" the yes/no
		// row and an empty kind a plain text row. The saved ids show them as 1, 2 and 3.
		int date = row(pt, 5, "d");
		int yes = row(pt, 5, "b");
		int text = row(pt, 5, "");
		// 10401 has no saved parameters yet: the date shows "-" and the yes/no cell shows "Да".
		assertEquals("-", cell(pt, date, 2));
		assertEquals("Да", cell(pt, yes, 2));

		// the date cell: a calendar
		pressCell(pt, date, 4);
		JDialog cal = dialog("Доп. информация");
		onEdt(() -> {
			// The calendar is given an ISO date, and the cell shows and stores it as
			// day.month.year, so 2027-03-15 becomes 15.03.2027.
			find(cal, myJCalendar.class, x -> true).setValue("2027-03-15");
			return null;
		});
		press(cal, "Применить");
		await("the date in the cell", () -> cell(pt, date, 2).equals("15.03.2027"));

		// the yes/no cell: a check box
		pressCell(pt, yes, 4);
		JDialog box = dialog("Доп. информация");
		onEdt(() -> {
			find(box, JCheckBox.class, x -> true).setSelected(false);
			return null;
		});
		press(box, "Применить");
		// Right after editing, the cell holds the raw value "0". When the dialog is reopened, the
		// saved 0 is shown as "Нет".
		await("no in the cell", () -> cell(pt, yes, 2).equals("0"));

		set(pt, text, 2, "45");
		press(p, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1=15.03.2027 2=0 3=45", value("SELECT string_agg(id_addinfo || '=' || value, ' ' ORDER BY id_addinfo)"
				+ " FROM gd_supplier_addinfo WHERE id_supplier = 10401"));
		// Only the supplier the dialog was opened for receives parameter rows.
		assertNull(value("SELECT value FROM gd_supplier_addinfo WHERE id_supplier = 10402"));

		// shown again as saved; the date is cleared with Сбросить
		popup(t, row(t, 0, "10401"), "Дополнительная информация");
		JDialog p2 = dialog("Параметры поставщика 10401");
		JTable pt2 = table(p2);
		assertEquals("15.03.2027", cell(pt2, date, 2));
		assertEquals("Нет", cell(pt2, yes, 2));
		assertEquals("45", cell(pt2, text, 2));
		pressCell(pt2, date, 4);
		press(dialog("Доп. информация"), "Сбросить");
		await("the date cleared", () -> cell(pt2, date, 2).equals("-"));
		press(p2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Clearing the date deletes parameter 1 instead of storing an empty value, so only "2=0
		// 3=45" remain.
		assertEquals("2=0 3=45", value("SELECT string_agg(id_addinfo || '=' || value, ' ' ORDER BY id_addinfo)"
				+ " FROM gd_supplier_addinfo WHERE id_supplier = 10401"));
	}

	@Test
	public void accessPerShop() throws Exception {
		// With server.type=2, the upper-level main window opens the directory as a frame rather
		// than a dialog.
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник поставщиков");
		JFrame f = frame("Справочник поставщиков");
		JTable t = table(f);

		// given to shop 1040
		popup(t, row(t, 0, "10401"), "Установить АЗС поставщика");
		chooseShops("1040");
		// The dialog title names the shop chosen; true adds access for it.
		access("Изменение АЗС поставщика ( АЗС:1040(Магазин 1040))", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// One access row is stored, with matrix -1.
		assertEquals("1040/-1", value("SELECT string_agg(id_shop || '/' || id_matrix, ' ') FROM gd_supplier_access WHERE id_supplier = 10401"));

		popup(t, row(t, 0, "10401"), "Отобразить АЗС поставщика");
		JDialog shown = dialog("Список АЗС поставщика");
		assertTrue(texts(shown).contains("Магазин 1040 1040"));
		press(shown, "Закрыть");

		// the filter "active for a shop": 10402 is for every shop, 10401 only for shop 1040
		press(f, "Активные для АЗС");
		chooseShops("1041");
		await("the suppliers of shop 1041", () -> column(t, 0).contains("10402") && !column(t, 0).contains("10401"));

		// taken back
		press(f, "Все поставщики");
		popup(t, row(t, 0, "10401"), "Установить АЗС поставщика");
		chooseShops("1040");
		access("Изменение АЗС поставщика ( АЗС:1040(Магазин 1040))", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Taking the only shop back leaves no access rows at all.
		assertNull(value("SELECT id_shop FROM gd_supplier_access WHERE id_supplier = 10401"));
	}

	@Test
	public void myChooseSupPicksTheSupplierOfADocument() throws Exception {
		frmMain main = login(frmMain.class, DESK);
		// IFrom and BChooseSup are fields of the main window, reached by name.
		JComboBox<?> from = member(main, "IFrom");
		later(((JButton) member(main, "BChooseSup"))::doClick);
		JDialog d = dialog("Список поставщиков");
		JTable t = table(d);
		search(d, "Поиск", "104");
		// "104" matches all three suppliers, but the chooser lists only the active ones, so 10403
		// is left out.
		await("the active suppliers", () -> column(t, 0).equals(List.of("10401", "10402")));
		search(d, "Поиск", "Бета");
		await("Бета 104 found", () -> column(t, 0).equals(List.of("10402")));
		select(t, 0);
		press(d, "Выбрать");
		// The chosen supplier's name becomes the selected item of the document's IFrom combo box.
		await("the supplier of the document", () -> "Бета 104".equals(onEdt(from::getSelectedItem)));
	}

	// ---------------------------------------------------------------- specifications

	@Test
	public void specificationsAreAddedAndChanged() throws Exception {
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JFrame s = openSpecifications(d, "10401");
		// The number is read before Создать; COALESCE makes it 1 when the table is empty.
		String next = value("SELECT COALESCE(max(id_specification), 0) + 1 FROM gd_supplier_specification");
		press(s, "Создать");
		final JDialog c = dialog("Создание карточки спецификации поставщика");
		assertEquals(next, text(after(c, "Номер *")));
		// Opened from one supplier's list, the card comes with that supplier already filled in.
		assertEquals("Альфа 104", text(after(c, "Поставщик *")));
		type(after(c, "Наименование *"), "Весна 104");
		// The "..." buttons are counted from 0: 0 picks the supplier, 2 sets the start date and 3
		// sets the end date.
		date(nth(c, "...", 3), "2027-06-30 18:00");
		await("the end date", () -> text(after(c, "Дата окончания")).equals("2027-06-30 18:00"));
		press(c, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// No start date was set, so timebeg is NULL and COALESCE shows it as "-".
		assertEquals("10401|Весна 104|-1|-|2027-06-30 18:00|t", value("SELECT concat_ws('|', id_supplier, title, id_proprietor,"
				+ " COALESCE(timebeg::text, '-'), to_char(timeend, 'YYYY-MM-DD HH24:MI'), showing) FROM gd_supplier_specification WHERE id_specification = " + next));

		JTable t = table(s);
		int r = row(t, 0, next);
		assertEquals("Весна 104", cell(t, r, 1));
		// Column 3 shows "Все" while the specification has no shop access rows.
		assertEquals("Все", cell(t, r, 3));
		assertEquals("Альфа 104", cell(t, r, 4));
		assertEquals("2027-06-30 18:00", cell(t, r, 7));
		assertEquals("admin", cell(t, r, 10));

		select(t, r);
		await("the card of the specification", () -> info(s).contains("Весна 104"));
		press(s, "Изменить");
		JDialog e = dialog("Изменение карточки спецификации поставщика");
		assertEquals("Весна 104", text(after(e, "Наименование *")));
		assertEquals("2027-06-30 18:00", text(after(e, "Дата окончания")));
		type(after(e, "Наименование *"), "Лето 104");
		date(nth(e, "...", 2), "2027-06-01 09:30");
		await("the start date", () -> text(after(e, "Дата активации")).equals("2027-06-01 09:30"));
		choose(e, 0, 0);
		press(e, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		assertEquals("Лето 104|2027-06-01 09:30|2027-06-30 18:00|f", value("SELECT concat_ws('|', title, to_char(timebeg, 'YYYY-MM-DD HH24:MI'),"
				+ " to_char(timeend, 'YYYY-MM-DD HH24:MI'), showing) FROM gd_supplier_specification WHERE id_specification = " + next));
		// Column 8 holds the status word, which follows the showing flag set to f above.
		assertEquals("Не активный", cell(t, row(t, 0, next), 8));
	}

	@Test
	public void specificationsOfAllSuppliersAreListedAddedAndDeleted() throws Exception {
		spec(10401, 10401, "Спец Альфа 104", "", "", true);
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		press(d, "Спецификации поставщиков");
		JFrame s = frame("Справочник спецификаций поставщиков");
		JTable t = table(s);
		assertEquals("Альфа 104", cell(t, row(t, 0, "10401"), 4));

		// a specification of Бета 104, the supplier picked with myChooseSup
		String next = value("SELECT max(id_specification) + 1 FROM gd_supplier_specification");
		press(s, "Создать");
		JDialog c = dialog("Создание карточки спецификации поставщика");
		// Opened from the list of all suppliers, the supplier field starts empty and is filled
		// through the chooser.
		assertEquals("", text(after(c, "Поставщик *")));
		type(after(c, "Наименование *"), "Спец Бета 104");
		pressNth(c, "...", 0);
		JDialog pick = dialog("Список поставщиков");
		JTable pt = table(pick);
		select(pt, row(pt, 0, "10402"));
		press(pick, "Выбрать");
		await("the supplier picked", () -> text(after(c, "Поставщик *")).equals("Бета 104"));
		press(c, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		assertEquals("10402", value("SELECT id_supplier FROM gd_supplier_specification WHERE id_specification = " + next));
		assertEquals("Бета 104", cell(t, row(t, 0, next), 4));

		// found by the name of the supplier
		search(s, "Бета 104");
		await("the specifications of Бета 104", () -> column(t, 0).equals(List.of(next)));
		// The search is cleared so the row of 10401 is back in the list for the delete.
		search(s, "");

		select(t, row(t, 0, "10401"));
		press(s, "Удалить");
		assertTrue(message("Подтверждение").contains("'Спец Альфа 104'"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id_specification FROM gd_supplier_specification WHERE id_specification = 10401"));
		await("the list without 10401", () -> !column(t, 0).contains("10401") && column(t, 0).contains(next));
	}

	@Test
	public void theGoodsAndParametersOfASpecification() throws Exception {
		spec(10401, 10401, "Спец Альфа 104", "", "", true);
		JFrame s = openSpecifications(openSuppliers(login(frmMain.class, DESK)), "10401");
		JTable t = table(s);

		// goods put in with the goods choice
		popup(t, row(t, 0, "10401"), "Товар спецификации");
		JDialog g = dialog("Товар спецификации поставщика 10401");
		press(g, "Выбор товара");
		JDialog choice = dialog("Выбор товара");
		JTable ct = table(choice);
		set(ct, row(ct, 0, "1040001"), 3, true);
		set(ct, row(ct, 0, "1040002"), 3, true);
		press(choice, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Each good that is put in gets parameter 0 with value 1.
		assertEquals("1040001/0=1 1040002/0=1", value("SELECT string_agg(id_list || '/' || id_param || '=' || value, ' ' ORDER BY id_list, id_param)"
				+ " FROM gd_supplier_specification_param WHERE id_specification = 10401"));

		// the purchase price of one of them
		JTable gt = table(g);
		await("the goods of the specification", () -> column(gt, 0).equals(List.of("1040001", "1040002")));
		set(gt, 0, 2, "125.50");
		press(g, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("125.50", value("SELECT value FROM gd_supplier_specification_param WHERE id_specification = 10401"
				+ " AND id_list = 1040001 AND id_param = 1"));

		// shown again with its price; a good taken out
		popup(t, row(t, 0, "10401"), "Товар спецификации");
		JDialog g2 = dialog("Товар спецификации поставщика 10401");
		JTable gt2 = table(g2);
		await("the price shown", () -> cell(gt2, 0, 2).equals("125.50"));
		press(g2, "Выбор товара");
		JDialog choice2 = dialog("Выбор товара");
		JTable ct2 = table(choice2);
		set(ct2, row(ct2, 0, "1040002"), 3, false);
		press(choice2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		await("the good taken out", () -> column(gt2, 0).equals(List.of("1040001")));
		// Unchecking 1040002 removes all its rows; 1040001 keeps parameter 0 and its price under
		// parameter 1.
		assertEquals("1040001/0=1 1040001/1=125.50", value("SELECT string_agg(id_list || '/' || id_param || '=' || value, ' ' ORDER BY id_list, id_param)"
				+ " FROM gd_supplier_specification_param WHERE id_specification = 10401"));
		onEdt(() -> {
			g2.dispose();
			return null;
		});

		// the extra parameters of the specification
		popup(t, row(t, 0, "10401"), "Дополнительная информация");
		JDialog p = dialog("Параметры спецификации поставщика 10401");
		JTable pt = table(p);
		set(pt, row(pt, 1, "Минимальная сумма заказа"), 2, "5000");
		press(p, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1=5000", value("SELECT string_agg(id_addinfo || '=' || value, ' ') FROM gd_supplier_specification_addinfo"
				+ " WHERE id_specification = 10401"));
	}

	@Test
	public void specificationAccessPerShop() throws Exception {
		spec(10401, 10401, "Спец Альфа 104", "", "", true);
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник поставщиков");
		JFrame f = frame("Справочник поставщиков");
		press(f, "Спецификации поставщиков");
		JFrame s = frame("Справочник спецификаций поставщиков");
		JTable t = table(s);
		// With no access rows, column 3 reads "Все".
		assertEquals("Все", cell(t, row(t, 0, "10401"), 3));

		popup(t, row(t, 0, "10401"), "Установить АЗС поставщика");
		chooseShops("1041");
		access("Изменение АЗС спецификации поставщика ( АЗС:1041(Магазин 1041))", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1041/-1", value("SELECT string_agg(id_shop || '/' || id_matrix, ' ') FROM gd_supplier_specification_access"
				+ " WHERE id_specification = 10401"));
		// Once access is set, column 3 shows the shop's title and number instead of "Все".
		await("the shop in the list", () -> cell(t, row(t, 0, "10401"), 3).equals("Магазин 1041 1041"));

		popup(t, row(t, 0, "10401"), "Отобразить АЗС поставщика");
		JDialog shown = dialog("Список АЗС спецификации поставщика");
		assertTrue(texts(shown).contains("Магазин 1041 1041"));
	}

	@Test
	public void aDocumentAsksForTheSupplierSpecification() throws Exception {
		// In force for 10401 are A1 (started 2020, no end) and A2 (no start, ends 2099). A3 is not
		// active and A4 ended in 2021, so the question offers only A1 and A2. Supplier 10402 has
		// only B.
		spec(10401, 10401, "Спец А1 104", "2020-01-01 00:00", "", true);
		spec(10402, 10401, "Спец А2 104", "", "2099-12-31 00:00", true);
		spec(10403, 10401, "Спец А3 104", "", "", false);
		spec(10404, 10401, "Спец А4 104", "2020-01-01 00:00", "2021-01-01 00:00", true);
		spec(10405, 10402, "Спец Б 104", "", "", true);
		frmMain main = login(frmMain.class, DESK);
		JComboBox<?> from = member(main, "IFrom");

		// Альфа 104 has two specifications in force: the receipt asks which one
		onEdt(() -> {
			from.setSelectedItem("Альфа 104");
			return null;
		});
		later(((JButton) member(main, "BOk"))::doClick);
		JDialog ask = dialog("Выбор спецификации поставщика");
		JComboBox<?> specs = onEdt(() -> find(ask, JComboBox.class, x -> true));
		assertEquals(List.of("Спец А1 104", "Спец А2 104"), onEdt(() -> {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < specs.getItemCount(); i++)
				items.add(String.valueOf(specs.getItemAt(i)));
			return items;
		}));
		// After the refusal the test waits a second and then checks that the next step's
		// confirmation never appeared.
		press(ask, "Нет");
		sleep(1000);
		assertFalse("refused, the posting stops", showing("Подтверждение"));

		later(((JButton) member(main, "BOk"))::doClick);
		JDialog ask2 = dialog("Выбор спецификации поставщика");
		// The second specification is chosen, and posting goes on to the invoice number question.
		// Answering Нет stops it there.
		choose(ask2, 0, 1);
		press(ask2, "Да");
		assertEquals("Не введен номер накладной, продолжить?", answer("Подтверждение", "Нет"));

		// Бета 104 has one: no question
		onEdt(() -> {
			from.setSelectedItem("Бета 104");
			return null;
		});
		later(((JButton) member(main, "BOk"))::doClick);
		assertEquals("Не введен номер накладной, продолжить?", answer("Подтверждение", "Нет"));
		assertFalse(showing("Выбор спецификации поставщика"));
	}

	// ---------------------------------------------------------------- the checks

	@Test
	public void mistakesInTheSupplierListGetTheirMessages() throws Exception {
		spec(10401, 10401, "Спец Альфа 104", "", "", true);
		// This gj_log_m row makes 10402 the supplier of a posted document in shop 1040.
		sql("INSERT INTO gj_log_m (id_shop, id_tranz, id_supplier) VALUES (1040, 104001, 10402)");
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		JTable t = table(d);

		// Nothing is selected yet, so both buttons refuse with the same message.
		press(d, "Изменить");
		assertEquals("Не выбран поставщик из списка.", answer("Ошибка", "Ок"));
		press(d, "Удалить");
		assertEquals("Не выбран поставщик из списка.", answer("Ошибка", "Ок"));

		press(d, "Создать");
		JDialog c = dialog("Создание карточки поставщика");
		press(c, "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		c = dialog("Создание карточки поставщика");
		type(after(c, "Наименование *"), "Дубль 104");
		// The number is emptied after the name is given, so the number check is reached; the name
		// is checked before the number.
		type(after(c, "Номер *"), "");
		press(c, "Да");
		assertEquals("Не введен номер.", answer("Ошибка", "Ок"));
		c = dialog("Создание карточки поставщика");
		type(after(c, "Номер *"), "10401");
		press(c, "Да");
		// The duplicate is refused with a database error whose text is shown as is. The card stays
		// open, so it is looked up again.
		assertEquals("ERROR: Поставщик с номером 10401 уже существует.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки поставщика"), "Нет");
		assertEquals("Альфа 104", value("SELECT title FROM gd_supplier WHERE id = 10401"));

		// a supplier with specifications, a supplier of posted documents
		select(t, row(t, 0, "10401"));
		press(d, "Удалить");
		press(dialog("Подтверждение"), "Да");
		// 10401 holds the specification put in above, so it cannot be deleted.
		assertEquals("ERROR: У поставщика есть спецификации, сначала удалите их.", answer("Ошибка", "Ок"));
		select(t, row(t, 0, "10402"));
		press(d, "Удалить");
		press(dialog("Подтверждение"), "Да");
		assertEquals("ERROR: Поставщик уже указан в накладных, удалить его нельзя. Сделайте его не активным.", answer("Ошибка", "Ок"));
		select(t, row(t, 0, "10402"));
		press(d, "Изменить");
		c = dialog("Изменение карточки поставщика");
		type(after(c, "Номер *"), "10409");
		press(c, "Да");
		assertEquals("ERROR: Поставщик уже указан в накладных, его номер изменить нельзя.", answer("Ошибка", "Ок"));
		press(dialog("Изменение карточки поставщика"), "Нет");
		// Both refused operations leave 10401 and 10402 in place.
		assertEquals("2", value("SELECT count(*) FROM gd_supplier WHERE id IN (10401, 10402)"));

		// parameters not changed
		popup(t, row(t, 0, "10401"), "Дополнительная информация");
		press(dialog("Параметры поставщика 10401"), "Применить");
		// Applying without any change gives this message and saves nothing.
		assertEquals("Отсутвуют данные для изменения", answer("", "Ок"));
	}

	@Test
	public void mistakesInTheSpecificationsGetTheirMessages() throws Exception {
		spec(10401, 10401, "Спец Альфа 104", "", "", true);
		// The call stores good 1040001 with parameter 0 and value 1, the same row the goods choice
		// creates.
		sql("SELECT gf_do_sup_specification_param_change('10401', ARRAY[1040001]::numeric[], ARRAY[0]::numeric[], ARRAY[1]::numeric[], '0')");
		JDialog d = openSuppliers(login(frmMain.class, DESK));
		press(d, "Спецификации поставщиков");
		JFrame s = frame("Справочник спецификаций поставщиков");
		JTable t = table(s);

		press(s, "Изменить");
		assertEquals("Не выбрана спецификация поставщика из списка.", answer("Ошибка", "Ок"));
		press(s, "Создать");
		JDialog c = dialog("Создание карточки спецификации поставщика");
		press(c, "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		c = dialog("Создание карточки спецификации поставщика");
		type(after(c, "Наименование *"), "Спец без поставщика");
		press(c, "Да");
		assertEquals("Не выбран поставщик", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки спецификации поставщика"), "Нет");

		// the end before the start
		select(t, row(t, 0, "10401"));
		press(s, "Изменить");
		JDialog e = dialog("Изменение карточки спецификации поставщика");
		// The start is set to 30 June and the end to 1 June, so the end comes before the start.
		date(nth(e, "...", 2), "2027-06-30 18:00");
		date(nth(e, "...", 3), "2027-06-01 09:00");
		press(e, "Да");
		assertEquals("ERROR: Дата окончания спецификации должна быть позже даты активации.", answer("Ошибка", "Ок"));
		press(dialog("Изменение карточки спецификации поставщика"), "Нет");
		// The refused change leaves timebeg NULL, as spec inserted it.
		assertNull(value("SELECT timebeg FROM gd_supplier_specification WHERE id_specification = 10401"));

		// a price that is not a number
		popup(t, row(t, 0, "10401"), "Товар спецификации");
		JDialog g = dialog("Товар спецификации поставщика 10401");
		JTable gt = table(g);
		row(gt, 0, "1040001");
		set(gt, 0, 2, "дорого");
		press(g, "Применить");
		assertEquals("У товара 1040001 указано неверное значение \"Цена закупки с НДС\".", answer("Ошибка", "Ок"));
		// The price that is not a number is refused, so no parameter 1 row is stored.
		assertNull(value("SELECT value FROM gd_supplier_specification_param WHERE id_specification = 10401 AND id_param = 1"));
	}
}
