/*
 * Drives the goods-specification book through its Swing dialogs and checks each result in the
 * database tables it writes. Class setup inserts two shops, a top-level group numbered 108 and
 * three goods once for the whole class. Before each test, clean removes this test's specifications
 * and their history, and spec recreates 10801 and 10802, so every test starts from the same two
 * cards. Each test logs in with the desk setting, opens the book, and works through tables, popup
 * menus and buttons. It then reads the outcome back with value and cell, and waits with await
 * where the window refreshes after the action.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Goods specifications: frmListSpecification with frmListSpecificationInputConf (its yes/no cells),
 * frmListSpecificationInputParam and frmListSpecificationInputGroupParam. Specifications 10801.. and those named
 * "… 108", goods 1080001.. of the group 108 and shops 1080 (a sub-shop: the program shows these books only to a shop
 * that has one) and 1081 are this test's own.
 */
public class SpecificationsTest {
	/**
	 * Desk setting passed to every login here.
	 */
	static final String DESK = "server.desk=108";

	@BeforeClass
	public static void setUp() throws Exception {
		forbidExit();
		// Shops and goods use ON CONFLICT DO NOTHING so a rerun over leftover rows does not fail.
		// The group insert has no id to conflict on, so NOT EXISTS keeps it to a single top-level
		// group 108. The goods take that group's id through a subquery.
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1080, 'Магазин 1080', 1080, 2), (1081, 'Магазин 1081', 1081, 1)"
				+ " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT NULL, 108, 'Товары 108'"
				+ " WHERE NOT EXISTS (SELECT 1 FROM gd_group_list WHERE num = 108 AND id_parent IS NULL);"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT a, t, (SELECT id FROM gd_group_list WHERE num = 108 AND id_parent IS NULL)"
				+ " FROM (VALUES (1080001, 'Чай 108'), (1080002, 'Кофе 108'), (1080003, 'Какао 108')) AS v(a, t) ON CONFLICT DO NOTHING");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Removes the test's specifications first, then the shared data. The goods go before their
		// group; the id range 1080001..1080099 covers the three goods inserted in setup.
		clean();
		MatrixTest.clean();
		sql("DELETE FROM gd_list WHERE id BETWEEN 1080001 AND 1080099;"
				+ "DELETE FROM gd_group_list WHERE num = 108 AND id_parent IS NULL;"
				+ "DELETE FROM sd_ident WHERE id IN (1080, 1081)");
	}

	@Before
	public void specifications() throws Exception {
		// Cleaning before spec keeps leftovers of a failed run from colliding with ids 10801 and
		// 10802.
		clean();
		// 10801 has priority 2, no dates and is active; the listing test reads it back as
		// "Высокий" and "Активный". 10802 has priority 0, which shows as "Низкий".
		spec(10801, "Весна 108", 2, "", "", true);
		spec(10802, "Осень 108", 0, "2027-09-01 00:00", "2027-11-30 23:00", false);
	}

	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	static void clean() throws Exception {
		// History rows are deleted before the cards. Matching by title as well as by the
		// 10800..10899 range also catches a card created by the program itself. For example, "Зима
		// 108" gets id max+1, which can fall outside the range.
		sql("DELETE FROM gd_list_specification_history WHERE id_specification BETWEEN 10800 AND 10899 OR id_specification IN"
				+ " (SELECT id FROM gd_list_specification WHERE title LIKE '% 108%');"
				+ "DELETE FROM gd_list_specification WHERE id BETWEEN 10800 AND 10899 OR title LIKE '% 108%'");
	}

	/** A specification put in as the program does, with its history line. */
	static void spec(int id, String title, int priority, String beg, String end, boolean active) throws Exception {
		// Every argument is passed as a quoted string. An empty beg or end leaves timebeg null,
		// which the mistakes test relies on. The active flag becomes '1' or '0'.
		sql("SELECT gf_do_list_specification_add('" + id + "', '" + title + "', '-1', '" + priority + "', '" + beg + "', '" + end
				+ "', '" + (active ? 1 : 0) + "', '0')");
	}

	static JDialog openSpecifications(frmMain main) {
		return openDialog(main, "Справочник спецификаций товаров");
	}

	/**
	 * Flattens the parameters of 10801 into "good/param=value" pairs ordered by good and
	 * parameter, e.g. "1080001/0=1 1080002/0=1". string_agg gives null when no rows are left.
	 */
	static final String GOODS = "SELECT string_agg(id_list || '/' || id_param || '=' || value, ' ' ORDER BY id_list, id_param)"
			+ " FROM gd_list_specification_param WHERE id_specification = 10801";

	// ---------------------------------------------------------------- the jobs

	@Test
	public void specificationsAreListedAndFound() throws Exception {
		// Grants 10801 to shop 1080 before the window opens, so column 4 of the list shows that
		// shop instead of "Все".
		sql("SELECT gf_do_list_specification_access_change('10801', '1', ARRAY[1080], NULL, '0')");
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);
		int r = row(t, 0, "10801");
		assertEquals("Весна 108", cell(t, r, 1));
		assertEquals("Высокий", cell(t, r, 3));
		assertEquals("Магазин 1080 1080", cell(t, r, 4));
		assertEquals("Активный", cell(t, r, 7));
		int r2 = row(t, 0, "10802");
		assertEquals("Низкий", cell(t, r2, 3));
		assertEquals("Все", cell(t, r2, 4));
		assertEquals("2027-09-01 00:00", cell(t, r2, 5));
		assertEquals("2027-11-30 23:00", cell(t, r2, 6));
		assertEquals("Не активный", cell(t, r2, 7));

		// the card of the chosen one below the list
		select(t, r2);
		// The card below the list is filled after the selection, so it is awaited rather than read
		// at once.
		await("the card of 10802", () -> info(d).contains("Номер: 10802\nНаименование: Осень 108"));
		assertTrue(info(d), info(d).contains("Последнее изменение не передано:\n") && info(d).contains("\nМагазин 1080 1080(id:1080)\n"));

		// found by a part of the name
		search(d, "весна 1");
		// The lower-case search text still finds "Весна 108", and the list narrows to that one
		// card.
		await("only 10801", () -> column(t, 0).equals(List.of("10801")));
	}

	@Test
	public void aSpecificationIsAdded() throws Exception {
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		// The number the dialog proposes is expected to be the current maximum id plus one; it is
		// read before the card exists.
		String next = value("SELECT COALESCE(max(id), 0) + 1 FROM gd_list_specification");
		press(d, "Создать");
		JDialog c = dialog("Создание карточки спецификации товаров");
		assertEquals(next, text(after(c, "Номер *")));
		type(after(c, "Наименование *"), "Зима 108");
		// Third item of the first combo box; it is stored as id_priority 2 and shown as "Высокий".
		choose(c, 0, 2);
		date(nth(c, "...", 1), "2027-12-01 08:00");
		date(nth(c, "...", 2), "2028-02-28 20:00");
		// The date chosen with the button is shown in the field after "Дата активации".
		assertEquals("2027-12-01 08:00", text(after(c, "Дата активации")));
		press(c, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));

		assertEquals("Зима 108|-1|2|2027-12-01 08:00|2028-02-28 20:00|t", value("SELECT concat_ws('|', title, id_proprietor, id_priority,"
				+ " to_char(timebeg, 'YYYY-MM-DD HH24:MI'), to_char(timeend, 'YYYY-MM-DD HH24:MI'), showing) FROM gd_list_specification WHERE id = " + next));
		// The history line records the logged-in user, and the list shows the same name in column
		// 9.
		assertEquals("admin", value("SELECT username FROM gd_list_specification_history WHERE id_specification = " + next));
		JTable t = table(d);
		int r = row(t, 0, next);
		assertEquals("Зима 108", cell(t, r, 1));
		assertEquals("Высокий", cell(t, r, 3));
		assertEquals("admin", cell(t, r, 9));
	}

	@Test
	public void aSpecificationIsChanged() throws Exception {
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);
		// A card must be selected before "Изменить"; without a selection the mistakes test gets an
		// error instead.
		select(t, row(t, 0, "10802"));
		await("the card of 10802", () -> info(d).contains("Осень 108"));
		press(d, "Изменить");
		JDialog c = dialog("Изменение карточки спецификации товаров");
		assertEquals("10802", text(after(c, "Номер *")));
		assertEquals("Осень 108", text(after(c, "Наименование *")));
		assertEquals("2027-09-01 00:00", text(after(c, "Дата активации")));
		assertEquals("2027-11-30 23:00", text(after(c, "Дата окончания")));
		type(after(c, "Наименование *"), "Осень 108 плюс");
		// Second item of each combo box: priority 1 ("Средний") and shown as active (showing = t,
		// "Активный").
		choose(c, 0, 1);
		choose(c, 1, 1);
		date(nth(c, "...", 1), "2027-08-15 07:30");
		press(c, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));

		assertEquals("Осень 108 плюс|1|2027-08-15 07:30|2027-11-30 23:00|t", value("SELECT concat_ws('|', title, id_priority,"
				+ " to_char(timebeg, 'YYYY-MM-DD HH24:MI'), to_char(timeend, 'YYYY-MM-DD HH24:MI'), showing) FROM gd_list_specification WHERE id = 10802"));
		// Only the edited card changes; 10801 keeps its title.
		assertEquals("Весна 108", value("SELECT title FROM gd_list_specification WHERE id = 10801"));
		int r = row(t, 0, "10802");
		assertEquals("Средний", cell(t, r, 3));
		assertEquals("Активный", cell(t, r, 7));
	}

	@Test
	public void aSpecificationIsDeleted() throws Exception {
		// Gives 10802 a good and a shop first, so the delete is seen to remove its parameter and
		// access rows along with the card.
		sql("SELECT gf_do_list_specification_param_change('10802', ARRAY[1080001]::numeric[], ARRAY[0]::numeric[], ARRAY[1]::numeric[], '0');"
				+ "SELECT gf_do_list_specification_access_change('10802', '1', ARRAY[1080], NULL, '0')");
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);
		select(t, row(t, 0, "10802"));
		press(d, "Удалить");
		assertEquals("Вы уверены, что хотите удалить карточку спецификации товара 'Осень 108' ?", message("Подтверждение"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_list_specification WHERE id = 10802"));
		assertNull(value("SELECT id_list FROM gd_list_specification_param WHERE id_specification = 10802"));
		assertNull(value("SELECT id_shop FROM gd_list_specification_access WHERE id_specification = 10802"));
		assertEquals("10801", value("SELECT id FROM gd_list_specification WHERE id = 10801"));
		await("the list without 10802", () -> !column(t, 0).contains("10802") && column(t, 0).contains("10801"));
	}

	@Test
	public void accessPerShop() throws Exception {
		// The upper-level main window with server.type=2 opens the book as a frame from a button,
		// and offers the shop-access popup items.
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник спец. товаров");
		JFrame f = frame("Справочник спецификаций товаров");
		JTable t = table(f);

		// given to shop 1080
		popup(t, row(t, 0, "10801"), "Установить АЗС спецификации");
		chooseShops("1080");
		// The same popup both grants and withdraws; the boolean chooses which, here granting 1080.
		access("Изменение АЗС спецификации товара ( АЗС:1080(Магазин 1080))", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// A shop granted this way is stored with id_matrix -1.
		assertEquals("1080/-1", value("SELECT string_agg(id_shop || '/' || id_matrix, ' ') FROM gd_list_specification_access WHERE id_specification = 10801"));
		assertEquals("Магазин 1080 1080", cell(t, row(t, 0, "10801"), 4));

		popup(t, row(t, 0, "10801"), "Отобразить АЗС спецификации");
		JDialog shown = dialog("Список АЗС спецификации товара");
		assertTrue(texts(shown).contains("Магазин 1080 1080"));
		press(shown, "Закрыть");

		// taken back
		popup(t, row(t, 0, "10801"), "Установить АЗС спецификации");
		chooseShops("1080");
		access("Изменение АЗС спецификации товара ( АЗС:1080(Магазин 1080))", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertNull(value("SELECT id_shop FROM gd_list_specification_access WHERE id_specification = 10801"));
		// With no access rows left, column 4 falls back to "Все", as for 10802 in the listing
		// test.
		await("for every shop again", () -> cell(t, row(t, 0, "10801"), 4).equals("Все"));
	}

	@Test
	public void extraParametersWithYesNoCells() throws Exception {
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);
		popup(t, row(t, 0, "10801"), "Дополнительная информация");
		JDialog p = dialog("Параметры спецификации товара 10801.");
		JTable pt = table(p);
		int ban = row(pt, 0, "1");
		int below = row(pt, 0, "2");
		int basis = row(pt, 0, "3");
		// Rows are found by parameter number in column 0: parameter 1 starts as "Да" and parameter
		// 2 as "Нет".
		assertEquals("Да", cell(pt, ban, 2));
		assertEquals("Нет", cell(pt, below, 2));
		assertEquals("b", cell(pt, ban, 5));

		// the yes/no cells: a check box each
		yesNo(pt, ban, false);
		await("no in the cell", () -> cell(pt, ban, 2).equals("Нет"));
		yesNo(pt, below, true);
		await("yes in the cell", () -> cell(pt, below, 2).equals("Да"));
		set(pt, basis, 2, "Приказ 108");
		press(p, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Yes/no cells are stored as 1 and 0 and the text parameter verbatim. Each parameter is
		// one row of gd_list_specification_addinfo.
		assertEquals("1=0 2=1 3=Приказ 108", value("SELECT string_agg(id_addinfo || '=' || value, ' ' ORDER BY id_addinfo)"
				+ " FROM gd_list_specification_addinfo WHERE id_specification = 10801"));
		// Saving 10801 writes nothing for 10802.
		assertNull(value("SELECT value FROM gd_list_specification_addinfo WHERE id_specification = 10802"));

		// shown again as saved; only what changes is written
		popup(t, row(t, 0, "10801"), "Дополнительная информация");
		JDialog p2 = dialog("Параметры спецификации товара 10801.");
		JTable pt2 = table(p2);
		// Reopening reads back the saved values. Only parameter 1 is then switched back, from 0 to
		// 1.
		await("the saved values", () -> cell(pt2, ban, 2).equals("Нет") && cell(pt2, below, 2).equals("Да")
				&& cell(pt2, basis, 2).equals("Приказ 108"));
		yesNo(pt2, ban, true);
		await("yes in the cell", () -> cell(pt2, ban, 2).equals("Да"));
		press(p2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1=1 2=1 3=Приказ 108", value("SELECT string_agg(id_addinfo || '=' || value, ' ' ORDER BY id_addinfo)"
				+ " FROM gd_list_specification_addinfo WHERE id_specification = 10801"));
	}

	/** Presses the button cell of a yes/no parameter and sets its check box. */
	static void yesNo(JTable t, int viewRow, boolean yes) {
		// Column 4 holds the button that opens the yes/no box. The check box is set on the event
		// thread because it is a Swing component; onEdt needs a return value, hence null.
		pressCell(t, viewRow, 4);
		JDialog box = dialog("Доп. информация");
		onEdt(() -> {
			find(box, JCheckBox.class, x -> true).setSelected(yes);
			return null;
		});
		press(box, "Применить");
	}

	@Test
	public void theGoodsOfASpecificationWithTheirParameters() throws Exception {
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);

		// goods put in with the goods choice
		popup(t, row(t, 0, "10801"), "Товар спецификации");
		JDialog g = dialog("Товар спецификации товара 10801.");
		press(g, "Выбор товара");
		JDialog choice = dialog("Выбор товара");
		JTable ct = table(choice);
		set(ct, row(ct, 0, "1080001"), 3, true);
		set(ct, row(ct, 0, "1080002"), 3, true);
		press(choice, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Each chosen good gets parameter 0 = 1.
		assertEquals("1080001/0=1 1080002/0=1", value(GOODS));

		// their prices: purchase without VAT, markup, selling price
		JTable gt = table(g);
		await("the goods of the specification", () -> column(gt, 0).equals(List.of("1080001", "1080002")));
		assertEquals("Кофе 108", cell(gt, 1, 1));
		set(gt, 0, 2, "80,50");
		set(gt, 0, 5, "99.90");
		set(gt, 1, 4, "25");
		press(g, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Traced: column 2 maps to parameter 1 and the comma in "80,50" is stored as 80.50. Column
		// 5 maps to parameter 4 (99.90), and column 4 of the second row maps to parameter 3 of
		// 1080002 (25).
		assertEquals("1080001/0=1 1080001/1=80.50 1080001/4=99.90 1080002/0=1 1080002/3=25", value(GOODS));

		// shown again with the prices; a price cleared, a good taken out
		popup(t, row(t, 0, "10801"), "Товар спецификации");
		JDialog g2 = dialog("Товар спецификации товара 10801.");
		JTable gt2 = table(g2);
		await("the prices shown", () -> cell(gt2, 0, 2).equals("80.50") && cell(gt2, 0, 5).equals("99.90"));
		set(gt2, 0, 5, "");
		press(g2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Clearing a cell deletes that parameter row, so 1080001/4 is gone while the others stay.
		assertEquals("1080001/0=1 1080001/1=80.50 1080002/0=1 1080002/3=25", value(GOODS));

		popup(t, row(t, 0, "10801"), "Товар спецификации");
		JDialog g3 = dialog("Товар спецификации товара 10801.");
		press(g3, "Выбор товара");
		JDialog choice2 = dialog("Выбор товара");
		JTable ct2 = table(choice2);
		// The choice shows the goods already in the specification as ticked. Unticking 1080002
		// removes it together with all its parameters, both /0 and /3.
		assertEquals("true", cell(ct2, row(ct2, 0, "1080002"), 3));
		set(ct2, row(ct2, 0, "1080002"), 3, false);
		press(choice2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		JTable gt3 = table(g3);
		await("the good taken out", () -> column(gt3, 0).equals(List.of("1080001")));
		assertEquals("1080001/0=1 1080001/1=80.50", value(GOODS));
	}

	@Test
	public void theGoodsGroupsOfASpecificationWithTheirParameters() throws Exception {
		String group = value("SELECT id FROM gd_group_list WHERE num = 108 AND id_parent IS NULL");
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);
		popup(t, row(t, 0, "10801"), "Группы товаров спецификации");
		JDialog g = dialog("Группы товаров спецификации товара 10801.");
		press(g, "Выбор групп");
		JDialog choice = dialog("Выбор групп");
		JTable ct = table(choice);
		set(ct, row(ct, 2, "Товары 108"), 3, true);
		press(choice, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		String groups = "SELECT string_agg(id_group || '/' || id_param || '=' || value, ' ' ORDER BY id_param)"
				+ " FROM gd_list_specification_group_param WHERE id_specification = 10801";
		assertEquals(group + "/0=1", value(groups));

		JTable gt = table(g);
		int r = row(gt, 0, group);
		assertEquals("108. Товары 108", cell(gt, r, 1));
		set(gt, r, 4, "15");
		set(gt, r, 3, "120");
		press(g, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// For groups, column 3 maps to parameter 2 (120) and column 4 to parameter 3 (15), next to
		// parameter 0 = 1 from the choice.
		assertEquals(group + "/0=1 " + group + "/2=120 " + group + "/3=15", value(groups));

		// taken out with its parameters
		popup(t, row(t, 0, "10801"), "Группы товаров спецификации");
		JDialog g2 = dialog("Группы товаров спецификации товара 10801.");
		JTable gt2 = table(g2);
		await("the markup shown", () -> cell(gt2, 0, 4).equals("15"));
		press(g2, "Выбор групп");
		JDialog choice2 = dialog("Выбор групп");
		JTable ct2 = table(choice2);
		int cr = row(ct2, 2, "Товары 108");
		set(ct2, cr, 3, true);
		set(ct2, cr, 3, false);
		press(choice2, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		await("the group taken out", () -> column(gt2, 0).isEmpty());
		assertNull(value(groups));
	}

	// ---------------------------------------------------------------- the checks

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		// Gives 10801 one good so its goods table has a row for the price checks below.
		sql("SELECT gf_do_list_specification_param_change('10801', ARRAY[1080001]::numeric[], ARRAY[0]::numeric[], ARRAY[1]::numeric[], '0')");
		JDialog d = openSpecifications(login(frmMain.class, DESK));
		JTable t = table(d);

		press(d, "Изменить");
		// Without a selected card, "Изменить" and "Удалить" are refused with the same message.
		assertEquals("Не выбрана спецификация товара из списка.", answer("Ошибка", "Ок"));
		press(d, "Удалить");
		assertEquals("Не выбрана спецификация товара из списка.", answer("Ошибка", "Ок"));

		press(d, "Создать");
		// An empty name is refused and the card stays open until "Нет".
		press(dialog("Создание карточки спецификации товаров"), "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки спецификации товаров"), "Нет");

		// the end before the start
		select(t, row(t, 0, "10801"));
		await("the card of 10801", () -> info(d).contains("Весна 108"));
		press(d, "Изменить");
		JDialog c = dialog("Изменение карточки спецификации товаров");
		date(nth(c, "...", 1), "2027-06-30 18:00");
		date(nth(c, "...", 2), "2027-06-01 09:00");
		press(c, "Да");
		// The refusal carries the database's "ERROR:" prefix. The card is not changed, so timebeg
		// stays null.
		assertEquals("ERROR: Дата окончания спецификации должна быть позже даты активации.", answer("Ошибка", "Ок"));
		press(dialog("Изменение карточки спецификации товаров"), "Нет");
		assertNull(value("SELECT timebeg FROM gd_list_specification WHERE id = 10801"));

		// a price that is not a number; nothing changed
		popup(t, row(t, 0, "10801"), "Товар спецификации");
		JDialog g = dialog("Товар спецификации товара 10801.");
		JTable gt = table(g);
		// Only confirms that 1080001 is listed; the row index itself is not used.
		row(gt, 0, "1080001");
		set(gt, 0, 5, "дорого");
		press(g, "Применить");
		// A non-numeric price is refused, naming the good and the column. Nothing is written, so
		// GOODS keeps only 1080001/0=1.
		assertEquals("У товара 1080001 указано неверное значение \"Цена продажи\".", answer("Ошибка", "Ок"));
		assertEquals("1080001/0=1", value(GOODS));
		set(gt, 0, 5, "");
		press(g, "Применить");
		// With the cell emptied again the table matches what is stored, so the save reports no
		// data to change.
		assertEquals("Отсутствуют данные для изменения", answer("", "Ок"));

		popup(t, row(t, 0, "10801"), "Дополнительная информация");
		press(dialog("Параметры спецификации товара 10801."), "Применить");
		// Applying the parameters without an edit also reports no data to change and writes no
		// rows.
		assertEquals("Отсутвуют данные для изменения", answer("", "Ок"));
		assertNull(value("SELECT value FROM gd_list_specification_addinfo WHERE id_specification = 10801"));
	}
}
