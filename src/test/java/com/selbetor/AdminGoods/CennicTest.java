/*
 * UI tests that drive the price-tag directory opened from frmUpLevelMain and check each dialog's
 * result both by its message and by SQL on the gd_list_cennic tables. Each test opens the window
 * through open(), and closeAll runs after every test. Before each test, goods and every list whose
 * title holds "102" are deleted, so rows written by one test never reach another. GoodsTest.groups
 * runs before any test here and GoodsTest.clean after all of them, bracketing the shared goods
 * groups MILK and BREAD.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.GoodsTest.*;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Price tags (frmListCennic) as frmUpLevelMain's "Справочник ценников товаров" opens them: their lists added, changed,
 * deleted, found, their goods (frmListCennicIn) and the shops they are given to.
 */
public class CennicTest {

	@BeforeClass
	public static void start() throws Exception {
		GoodsTest.groups();
		// Clears lists marked "102" that a previous run may have left, before the first test opens
		// the window.
		cleanCennic();
	}

	@Before
	public void noLists() throws Exception {
		cleanGoods();
		cleanCennic();
	}

	@After
	public void close() {
		closeAll();
	}

	@AfterClass
	public static void clean() throws Exception {
		cleanCennic();
		GoodsTest.clean();
	}

	static void cleanCennic() throws Exception {
		// Every title the tests create contains "102", for example "Молочные 102", "Ценник 102"
		// and "Акция марта 102", so this one pattern removes them all.
		sql("DELETE FROM gd_list_cennic WHERE title LIKE '%102%'");
	}

	static JFrame open() throws Exception {
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK_SETTING);
		click(up, "Справочник ценников товаров");
		return frame("Справочник ценников товаров");
	}

	/**
	 * Joins the titles in column 1 with commas, for example rows "Молочные 102" and "Хлебные 102"
	 * give "Молочные 102,Хлебные 102". Tests use contains when other rows may be present, and
	 * equals when only one row must remain.
	 */
	static String titles(JTable t) {
		return String.join(",", column(t, 1));
	}

	/** Fills the card of a list. */
	static void fill(JDialog d, String title, String typ, String status) {
		// The tag type is always "Ценник стандартный"; only the price type and the status vary
		// between calls.
		type(after(d, "Наименование *"), title);
		choose(after(d, "Тип ценника *"), "Ценник стандартный");
		choose(after(d, "Тип"), typ);
		choose(after(d, "Статус *"), status);
	}

	/**
	 * Gives one entry per test list, ordered by id, as title:tag type:typ:showing. The tests show
	 * "Акционные цены" stored as typ 1 and "Регулярные цены" as 0, and "Активный" as showing true.
	 */
	static final String LISTS = "SELECT string_agg(c.title||':'||t.title||':'||c.typ||':'||c.showing, ',' ORDER BY c.id_list_cennic) "
			+ "FROM gd_list_cennic c JOIN gd_cennic_type t ON t.id=c.id_cennic_type WHERE c.title LIKE '%102%'";

	@Test
	public void listsAreAddedChangedFoundAndDeleted() throws Exception {
		JFrame frm = open();
		JTable t = table(frm);
		press(frm, "Создать");
		JDialog d = dialog("Создание карточки ценника товаров");
		// The number field is prefilled with the next id: the highest existing id plus one, or 1
		// on an empty table because of COALESCE.
		assertEquals(value("SELECT COALESCE(max(id_list_cennic), 0)+1 FROM gd_list_cennic"), text(after(d, "Номер *")));
		fill(d, "Молочные 102", "Акционные цены", "Активный");
		press(d, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		press(frm, "Создать");
		d = dialog("Создание карточки ценника товаров");
		fill(d, "Хлебные 102", "Регулярные цены", "Не активный");
		press(d, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		assertEquals("Молочные 102:Ценник стандартный:1:true,Хлебные 102:Ценник стандартный:0:false", value(LISTS));
		await("both lists", () -> titles(t).contains("Молочные 102") && titles(t).contains("Хлебные 102"));
		// Column 13 shows the user who made the list.
		assertEquals("admin", cell(t, row(t, 1, "Хлебные 102"), 13));

		// The lowercase fragment "хлебн" finds "Хлебные 102", so search matches part of a title
		// regardless of case. The equals check below proves "Молочные 102" is filtered out.
		search(frm, "хлебн");
		await("the list found", () -> titles(t).equals("Хлебные 102"));

		select(t, 1, "Хлебные 102");
		press(frm, "Изменить");
		d = dialog("Изменение карточки ценника товаров");
		assertEquals("Хлебные 102", text(after(d, "Наименование *")));
		fill(d, "Хлебные и булочные 102", "Акционные цены", "Активный");
		press(d, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		assertEquals("Молочные 102:Ценник стандартный:1:true,Хлебные и булочные 102:Ценник стандартный:1:true", value(LISTS));

		select(t, 1, "Хлебные и булочные 102");
		press(frm, "Удалить");
		assertEquals("Вы уверены, что хотите удалить карточку ценника товаров 'Хлебные и булочные 102' ?", answer("Подтверждение", "Да"));
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertEquals("Молочные 102:Ценник стандартный:1:true", value(LISTS));
	}

	static void list102() throws Exception {
		// Writes list 102 with tag type 1 and typ 0, plus a history row for admin, without going
		// through the UI. The goods dialog title then reads "102 (Ценник стандартный)".
		sql("INSERT INTO gd_list_cennic (id_list_cennic, title, id_cennic_type, typ) VALUES (102, 'Ценник 102', 1, 0);"
				+ "INSERT INTO gd_list_cennic_history (id_list_cennic, username) VALUES (102, 'admin')");
	}

	/**
	 * Finds the row whose column 0 holds the article number and sets the tick in column 3 to the
	 * given value.
	 */
	static void setIn(JDialog d, long art, boolean in) {
		JTable t = table(d);
		set(t, row(t, 0, String.valueOf(art)), 3, in);
	}

	@Test
	public void theGoodsOfAListAreChosen() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		good(1020003, "Батон 102", BREAD);
		list102();
		JFrame frm = open();
		JTable t = table(frm);
		await("the list", () -> titles(t).contains("Ценник 102"));
		popupRow(t, 1, "Ценник 102", "Товар ценника товаров");
		JDialog d = dialog("Товар ценника товаров 102 (Ценник стандартный)");
		selectGroup(d, MILK);
		awaitColumn(table(d), 0, 1020001L, 1020002L);
		setIn(d, 1020001, true);
		setIn(d, 1020002, true);
		// Ticks made in the MILK group must survive switching to BREAD, because the save below is
		// expected to store all three articles.
		selectGroup(d, BREAD);
		awaitColumn(table(d), 0, 1020003L);
		setIn(d, 1020003, true);
		press(d, "Сохранить");
		assertEquals("Изменения ценника сохранены.", answer("", "Ок"));
		assertEquals("1020001,1020002,1020003", value("SELECT string_agg(id_list::text, ',' ORDER BY id_list) FROM gd_list_cennic_in WHERE id_list_cennic=102"));

		popupRow(t, 1, "Ценник 102", "Товар ценника товаров");
		JDialog again = dialog("Товар ценника товаров 102 (Ценник стандартный)");
		selectGroup(again, MILK);
		awaitColumn(table(again), 0, 1020001L, 1020002L);
		// Row 0 is article 1020001; its tick is read on the event thread and must show the saved
		// state.
		assertEquals(true, onEdt(() -> table(again).getModel().getValueAt(0, 3)));
		setIn(again, 1020001, false);
		press(again, "Сохранить");
		assertEquals("Изменения ценника сохранены.", answer("", "Ок"));
		assertEquals("1020002,1020003", value("SELECT string_agg(id_list::text, ',' ORDER BY id_list) FROM gd_list_cennic_in WHERE id_list_cennic=102"));
	}

	@Test
	public void aListIsGivenToShopsAndTakenBack() throws Exception {
		list102();
		JFrame frm = open();
		JTable t = table(frm);
		await("the list", () -> titles(t).contains("Ценник 102"));
		popupRow(t, 1, "Ценник 102", "Установить АЗС ценника товаров");
		chooseShops("1");
		// Granting access to shop 1 stores id_matrix -1 for that shop.
		access("Изменение АЗС ценника товаров ( АЗС:1(Магазин))", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1:-1", value("SELECT string_agg(id_shop||':'||id_matrix, ',') FROM gd_list_cennic_access WHERE id_list_cennic=102"));
		// Column 6 of the list shows the shops the list is given to.
		await("the shop in the list", () -> "Магазин 1".equals(cell(t, rowOf(t, 1, "Ценник 102"), 6)));
		popupRow(t, 1, "Ценник 102", "Отобразить АЗС ценника товаров");
		JDialog shown = dialog("Список АЗС ценника товаров");
		assertTrue(onEdt(() -> texts(shown)).contains("Магазин 1"));
		press(shown, "Закрыть");

		popupRow(t, 1, "Ценник 102", "Установить АЗС ценника товаров");
		chooseShops("1");
		// Passing false removes the access row entirely, so no id_shop is left for list 102.
		access("Изменение АЗС ценника товаров ( АЗС:1(Магазин))", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertNull(value("SELECT id_shop FROM gd_list_cennic_access WHERE id_list_cennic=102"));
	}

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		list102();
		JFrame frm = open();
		JTable t = table(frm);
		await("the list", () -> titles(t).contains("Ценник 102"));
		// No row is selected yet, so the change command reports an error instead of opening a
		// card.
		press(frm, "Изменить");
		assertEquals("Не выбрана строка ценника товаров из списка.", answer("Ошибка", "Ок"));

		press(frm, "Создать");
		JDialog d = dialog("Создание карточки ценника товаров");
		// An empty card is rejected. The card stays open, so the same dialog is looked up again
		// below.
		press(d, "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		d = dialog("Создание карточки ценника товаров");
		fill(d, "Акция марта 102", "Акционные цены", "Активный");
		// Passing 2 to after takes the date input; the check below confirms the activation field
		// shows the typed value. An end time before the activation time is rejected with a message
		// prefixed "ERROR:".
		date(after(d, "Дата активации", 2), "2024-03-31 10:00");
		date(after(d, "Дата окончания", 2), "2024-03-01 10:00");
		assertEquals("2024-03-31 10:00", text(after(d, "Дата активации")));
		press(d, "Да");
		assertEquals("ERROR: Дата окончания должна быть позже даты активации.", answer("Ошибка", "Ок"));
		d = dialog("Создание карточки ценника товаров");
		// Only the end time is corrected; the other fields keep what was entered before.
		date(after(d, "Дата окончания", 2), "2024-04-30 22:00");
		press(d, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// The stored times gain seconds, so 10:00 is read back as 10:00:00.
		assertEquals("2024-03-31 10:00:00|2024-04-30 22:00:00", value("SELECT timebeg||'|'||timeend FROM gd_list_cennic WHERE title='Акция марта 102'"));

		popupRow(t, 1, "Ценник 102", "Товар ценника товаров");
		JDialog in = dialog("Товар ценника товаров 102 (Ценник стандартный)");
		// Saving the goods dialog with nothing changed yields "Изменения не выполнены", and the
		// dialog is then cancelled.
		press(in, "Сохранить");
		assertEquals("Изменения не выполнены", answer("Ошибка", "Ок"));
		press(in, "Отменить");
	}
}
