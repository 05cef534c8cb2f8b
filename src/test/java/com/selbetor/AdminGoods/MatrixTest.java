/*
 * Drives the assortment-matrix reference window through the desktop UI and checks both its table
 * cells and the gd_listmatrix tables behind them. The shared data set comes from
 * SpecificationsTest's class set-up. Before each test, clean empties the matrix rows of this test
 * and two matrices are put back: 10801, active, and 10802, inactive. After each test every window
 * is closed and the same rows are removed. Each test logs in at SpecificationsTest.DESK, opens the
 * list through openMatrices, acts on it, and compares what is shown with SQL reads.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The assortment matrix: frmListMatrix with frmListMatrixInputList. Matrices 10801.. and those named "… 108",
 * goods 1080001.. of the group 108 and shops 1080, 1081 are this test's own (put in by SpecificationsTest.setUp).
 */
public class MatrixTest {

	/**
	 * Reuses SpecificationsTest's class set-up so the group 108 goods and shops 1080 and 1081
	 * exist for every test here; tearDown hands the clean-up back to the same class.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		SpecificationsTest.setUp();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		SpecificationsTest.tearDown();
	}

	@Before
	public void matrices() throws Exception {
		// clean runs first so that rows left behind by an interrupted earlier run cannot collide
		// with the fixed ids 10801 and 10802.
		clean();
		// The fourth argument sets showing: '1' makes 10801 read back as t and be listed as
		// active, and '0' makes 10802 be listed as inactive.
		sql("SELECT gf_do_listmatrix_add(10801, 'Базовая 108', '-1', '1', '0');"
				+ "SELECT gf_do_listmatrix_add(10802, 'Летняя 108', '-1', '0', '0')");
	}

	@After
	public void close() throws Exception {
		// Windows are closed before the rows go, so the next test starts with no window of this
		// one still open.
		closeAll();
		clean();
	}

	static void clean() throws Exception {
		// History goes first because its subquery looks up titles in gd_listmatrix, which the
		// second statement empties. Titles are matched as well as the id range because a matrix
		// created through the UI gets the next free id, which can lie outside 10800..10899.
		sql("DELETE FROM gd_listmatrix_history WHERE id_listmatrix BETWEEN 10800 AND 10899 OR id_listmatrix IN"
				+ " (SELECT id FROM gd_listmatrix WHERE title LIKE '% 108%');"
				+ "DELETE FROM gd_listmatrix WHERE id BETWEEN 10800 AND 10899 OR title LIKE '% 108%'");
	}

	/**
	 * Presses the main window's button and returns the reference dialog found by its title; the
	 * list table is looked up inside it.
	 */
	static JDialog openMatrices(frmMain main) {
		press(main, "Ассортиментная матрица");
		return dialog("Справочник ассортиментных матриц");
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void matricesAreListedAndFound() throws Exception {
		// Grants 10801 to shop 1081 only, so its shops column names that one shop, while 10802,
		// never granted, shows "Все".
		sql("SELECT gf_do_listmatrix_access_change('10801', '1', ARRAY[1081], NULL, '0')");
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		JTable t = table(d);
		int r = row(t, 0, "10801");
		assertEquals("Базовая 108", cell(t, r, 1));
		assertEquals("Магазин 1081 1081", cell(t, r, 2));
		assertEquals("Активный", cell(t, r, 5));
		// The creation column is expected to show the earliest history entry of 10801, formatted
		// to the minute.
		assertEquals(value("SELECT to_char(min(timeop), 'YYYY-MM-DD HH24:MI') FROM gd_listmatrix_history WHERE id_listmatrix = 10801"),
				cell(t, r, 4));
		int r2 = row(t, 0, "10802");
		assertEquals("Все", cell(t, r2, 2));
		assertEquals("Не активный", cell(t, r2, 5));

		select(t, r2);
		// Selecting a row fills the card text; await keeps checking it until it names 10802.
		await("the card of 10802", () -> info(d).contains("Номер: 10802\nНаименование: Летняя 108"));

		// The search text is lower case while the title is capitalised, so this also checks that
		// the filter ignores case.
		search(d, "летняя");
		await("only 10802", () -> column(t, 0).equals(List.of("10802")));
	}

	@Test
	public void aMatrixIsAdded() throws Exception {
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		// Read before pressing Создать, because the card proposes max(id) + 1; for example, if
		// 10802 were the highest id, the card would show 10803.
		String next = value("SELECT COALESCE(max(id), 0) + 1 FROM gd_listmatrix");
		press(d, "Создать");
		JDialog c = dialog("Создание карточки ассортиментной матрицы");
		assertEquals(next, text(after(c, "Номер")));
		type(after(c, "Наименование *"), "Зимняя 108");
		// The first item of the card's first choice ends up stored as showing f and listed as "Не
		// активный"; aMatrixIsChanged picks item 1 and gets t.
		choose(c, 0, 0);
		press(c, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));

		// concat_ws joins title, id_proprietor and showing with '|', so one string compares all
		// three; the boolean prints as f or t.
		assertEquals("Зимняя 108|-1|f", value("SELECT concat_ws('|', title, id_proprietor, showing) FROM gd_listmatrix WHERE id = " + next));
		// The history row records the logged-in user, and the list shows that user in column 7.
		assertEquals("admin", value("SELECT username FROM gd_listmatrix_history WHERE id_listmatrix = " + next));
		JTable t = table(d);
		int r = row(t, 0, next);
		assertEquals("Зимняя 108", cell(t, r, 1));
		assertEquals("Не активный", cell(t, r, 5));
		assertEquals("admin", cell(t, r, 7));
	}

	@Test
	public void aMatrixIsChanged() throws Exception {
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		JTable t = table(d);
		select(t, row(t, 0, "10802"));
		await("the card of 10802", () -> info(d).contains("Летняя 108"));
		press(d, "Изменить");
		JDialog c = dialog("Изменение карточки ассортиментной матрицы");
		assertEquals("10802", text(after(c, "Номер")));
		assertEquals("Летняя 108", text(after(c, "Наименование *")));
		type(after(c, "Наименование *"), "Летняя 108 плюс");
		choose(c, 0, 1);
		press(c, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));

		assertEquals("Летняя 108 плюс|t", value("SELECT concat_ws('|', title, showing) FROM gd_listmatrix WHERE id = 10802"));
		// 10801 is read as well, to show that editing 10802 leaves the other matrix untouched.
		assertEquals("Базовая 108|t", value("SELECT concat_ws('|', title, showing) FROM gd_listmatrix WHERE id = 10801"));
		int r = row(t, 0, "10802");
		assertEquals("Летняя 108 плюс", cell(t, r, 1));
		assertEquals("Активный", cell(t, r, 5));
	}

	@Test
	public void aMatrixIsDeleted() throws Exception {
		// Gives 10802 one good first, so the deletion must also remove its gd_listmatrix_list
		// rows.
		sql("SELECT gf_do_listmatrix_list_change('10802', ARRAY[1080001]::numeric[], ARRAY[]::numeric[], '0')");
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		JTable t = table(d);
		select(t, row(t, 0, "10802"));
		press(d, "Удалить");
		assertTrue(message("Подтверждение").contains("'Летняя 108'"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_listmatrix WHERE id = 10802"));
		assertNull(value("SELECT id_list FROM gd_listmatrix_list WHERE id_listmatrix = 10802"));
		assertEquals("10801", value("SELECT id FROM gd_listmatrix WHERE id = 10801"));
		// 10801 must still be listed, so a list that failed to load cannot pass as a successful
		// deletion.
		await("the list without 10802", () -> !column(t, 0).contains("10802") && column(t, 0).contains("10801"));
	}

	@Test
	public void accessPerShop() throws Exception {
		// Logs in to the upper-level window with server.type=2; there the reference opens as a
		// frame and offers the shop-access popup items.
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", SpecificationsTest.DESK);
		click(up, "Ассортиментная матрица");
		JFrame f = frame("Справочник ассортиментных матриц");
		JTable t = table(f);

		// given to shops 1080 and 1081
		popup(t, row(t, 0, "10801"), "Установить АЗС матрицы");
		chooseShops("1080", "1081");
		// The flag chooses between giving (true) and taking away (false) the chosen shops, as the
		// access rows read after each save show.
		access("Изменение АЗС ассортиментной матрицы", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Ordering string_agg by shop makes the expected text fixed: each shop followed by
		// id_matrix -1.
		assertEquals("1080/-1 1081/-1", value("SELECT string_agg(id_shop || '/' || id_matrix, ' ' ORDER BY id_shop)"
				+ " FROM gd_listmatrix_access WHERE id_listmatrix = 10801"));

		popup(t, row(t, 0, "10801"), "Отобразить АЗС матрицы");
		JDialog shown = dialog("Список АЗС Ассортиментной матрицы");
		String s = texts(shown);
		assertTrue(s, s.contains("Магазин 1080 1080") && s.contains("Магазин 1081 1081"));
		press(shown, "Закрыть");

		// taken from shop 1080
		popup(t, row(t, 0, "10801"), "Установить АЗС матрицы");
		chooseShops("1080");
		access("Изменение АЗС ассортиментной матрицы", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// Only one row should remain, so no ORDER BY is needed; 10802, never granted, must have no
		// access rows at all.
		assertEquals("1081/-1", value("SELECT string_agg(id_shop || '/' || id_matrix, ' ') FROM gd_listmatrix_access WHERE id_listmatrix = 10801"));
		assertNull(value("SELECT id_shop FROM gd_listmatrix_access WHERE id_listmatrix = 10802"));
	}

	@Test
	public void theGoodsOfAMatrix() throws Exception {
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		JTable t = table(d);
		popup(t, row(t, 0, "10801"), "Товар в матрице");
		JDialog g = dialog("Товар в матрице 10801");
		JTable gt = table(g);
		set(gt, row(gt, 0, "1080001"), 3, true);
		set(gt, row(gt, 0, "1080003"), 3, true);
		press(g, "Сохранить");
		assertEquals("Изменения матрицы сохранены.", answer("", "Ок"));
		// Query prefix; the matrix id is appended to it. It yields the goods ids in ascending
		// order separated by spaces, or null when the matrix has no goods.
		String goods = "SELECT string_agg(id_list::text, ' ' ORDER BY id_list) FROM gd_listmatrix_list WHERE id_listmatrix = ";
		assertEquals("1080001 1080003", value(goods + 10801));
		assertNull(value(goods + 10802));

		// shown again as in the matrix; one taken out, one put in
		popup(t, row(t, 0, "10801"), "Товар в матрице");
		JDialog g2 = dialog("Товар в матрице 10801");
		JTable gt2 = table(g2);
		// Reopening must tick the saved goods: column 3 holds the in-matrix flag, read as text.
		assertEquals("true", cell(gt2, row(gt2, 0, "1080003"), 3));
		assertEquals("false", cell(gt2, row(gt2, 0, "1080002"), 3));
		set(gt2, row(gt2, 0, "1080003"), 3, false);
		set(gt2, row(gt2, 0, "1080002"), 3, true);
		press(g2, "Сохранить");
		assertEquals("Изменения матрицы сохранены.", answer("", "Ок"));
		// Taking out 1080003 and putting in 1080002 leaves 1080001 and 1080002.
		assertEquals("1080001 1080002", value(goods + 10801));
	}

	// ---------------------------------------------------------------- the checks

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		JDialog d = openMatrices(login(frmMain.class, SpecificationsTest.DESK));
		JTable t = table(d);

		// With no row selected, Изменить and Удалить each refuse with their own message.
		press(d, "Изменить");
		assertEquals("Не выбран склад из списка.", answer("Ошибка", "Ок"));
		press(d, "Удалить");
		assertEquals("Не выбрана матрица из списка.", answer("Ошибка", "Ок"));

		press(d, "Создать");
		// Да on an empty card is refused and the card stays open, so it is found again by its
		// title and closed with Нет.
		press(dialog("Создание карточки ассортиментной матрицы"), "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки ассортиментной матрицы"), "Нет");

		select(t, row(t, 0, "10801"));
		await("the card of 10801", () -> info(d).contains("Базовая 108"));
		press(d, "Изменить");
		JDialog c = dialog("Изменение карточки ассортиментной матрицы");
		type(after(c, "Наименование *"), "");
		press(c, "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		press(dialog("Изменение карточки ассортиментной матрицы"), "Нет");
		// The refused edit must leave the stored title unchanged.
		assertEquals("Базовая 108", value("SELECT title FROM gd_listmatrix WHERE id = 10801"));

		// saved with no goods changed
		popup(t, row(t, 0, "10801"), "Товар в матрице");
		press(dialog("Товар в матрице 10801"), "Сохранить");
		// Saving with no box changed is answered with an error, and no goods are written for
		// 10801.
		assertEquals("Изменения не выполнены", answer("Ошибка", "Ок"));
		assertNull(value("SELECT id_list FROM gd_listmatrix_list WHERE id_listmatrix = 10801"));
	}
}
