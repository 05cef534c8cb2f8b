package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.DocumentDialogs.*;
import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.mycomp.myJFind;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inventory of the main window at desk 110: its start time, the goods blocked for sale, the counted quantities of
 * the inventory sheet and their posting, "Удалить".
 */
public class InventoryTest {
	/**
	 * Desk 110 owns goods 1100001 to 1100003 and group 1100; MINE limits the journal cleanup to
	 * them.
	 */
	static final int DESK = 110;
	static final String ALPHA = "1100001", BETA = "1100002", GAMMA = "1100003";
	static final String MINE = "id_list BETWEEN 1100001 AND 1100009";

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void data() throws Exception {
		clean();
		placeDesk(DESK, "Рабочее место 110 (инвентаризация)", 0, 0);
		// Group and goods are not removed by clean(), so their inserts must tolerate rows already
		// present.
		sql("INSERT INTO gd_group_list (id, id_parent, num, title) VALUES (1100, NULL, 110, 'Инвентаризация 110') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1100001, 'Инв. товар Альфа', 1100), (1100002, 'Инв. товар Бета', 1100),"
				+ " (1100003, 'Инв. товар Гамма', 1100) ON CONFLICT DO NOTHING;"
				// the book stock: 10 of Альфа in two lots, 5 of Бета, none of Гамма
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1100001, 0, 6, 20, 12), (1100001, 0, 4, 20, 12),"
				+ " (1100002, 0, 5, 30, 18)");
	}

	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	/** Removes what the tests of desk 110 left: the desk's document, the inventory of the shop, the journal and stock of the goods. */
	static void clean() throws SQLException {
		cleanDesk(DESK);
		cleanJournal(MINE);
		// Inventory time and block rows are cleared for all shops, not only this one.
		sql("DELETE FROM gd_inv_time; DELETE FROM gd_inv_block; DELETE FROM gd_instore WHERE id_shop = 1 AND id = 1100;"
				+ "DELETE FROM gd_make_list WHERE id_make = 1100");
	}

	// ---------------- working the window ----------------

	/** Opens the main window at desk 110 with an inventory as its document. */
	static frmMain inventory() throws Exception {
		frmMain main = open(DESK);
		operation(main, 2, 1);
		return main;
	}

	/** The inventory sheet: article, name, book stock, counted quantity. */
	static JTable sheet(frmMain main) {
		// The window has other tables. The sheet is the one with four columns whose fourth is
		// "Фактический остаток".
		return onEdt(() -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 4
				&& "Фактический остаток".equals(t.getModel().getColumnName(3))));
	}

	/** Finds the goods of the test by words of their name in the sheet. */
	static void search(frmMain main) {
		lookUp(main);
		// Three rows means all three test goods are found.
		await("the goods in the sheet", () -> rows(main).size() == 3);
	}

	static void lookUp(frmMain main) {
		// Only the finder that is showing is used.
		ProgramDriver.search(onEdt(() -> find(main, myJFind.class, x -> x.isShowing())), "Инв. товар");
	}

	/** The rows of the sheet as "article book counted". */
	static List<String> rows(frmMain main) {
		return onEdt(() -> {
			JTable t = sheet(main);
			List<String> r = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				r.add(t.getValueAt(i, 0) + " " + t.getValueAt(i, 2) + " " + t.getValueAt(i, 3));
			return r;
		});
	}

	/** Types the counted quantity of the goods into the sheet, as the user does in the cell. */
	static void count(frmMain main, String art, String value) {
		JTable t = sheet(main);
		// The typed value is stored in uaction.gd_manager_real_count for the desk and store.
		edit(t, row(t, 0, art), 3, value);
	}

	static String counted(String art) throws SQLException {
		return value("SELECT count FROM uaction.gd_manager_real_count WHERE id_desk = 110 AND id_list = " + art + " AND id_instore = 0");
	}

	/** Ticks or clears the goods in the goods choice ("Выбор товара") as the user does in its last column. */
	static void tick(JDialog choice, String art, boolean on) {
		JTable t = onEdt(() -> find(choice, JTable.class, x -> true));
		// The choice fills later, so the tick is retried until the article's row is there.
		await("goods " + art + " in the choice", () -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (art.equals(String.valueOf(t.getValueAt(i, 0)))) {
					t.changeSelection(i, 3, false, false);
					t.setValueAt(on, i, 3);
					return true;
				}
			return false;
		});
	}

	static String blocked() throws SQLException {
		// COALESCE gives "" instead of null when nothing is blocked. Articles come sorted from the
		// id_list array.
		return value("SELECT COALESCE(string_agg(a::text, ',' ORDER BY a), '') FROM gd_inv_block, unnest(id_list) a");
	}

	// ---------------- the jobs ----------------

	@Test
	public void theStartOfTheInventoryIsRegistered() throws Exception {
		frmMain main = inventory();
		press(main, "Установить время начала инвентаризации");
		assertEquals("Время начала инвентаризации зарегестрировано.", answer("Выполнено", "Ок"));
		assertEquals("t", value("SELECT timebeg BETWEEN now() - interval '1 minute' AND now() FROM gd_inv_time WHERE id_shop = sf_get_cur_id_shop()"));
		// a new start replaces the time
		sql("UPDATE gd_inv_time SET timebeg = now() - interval '1 day'");
		press(main, "Установить время начала инвентаризации");
		answer("Выполнено", "Ок");
		assertEquals("1|true", value("SELECT count(*) || '|' || bool_and(timebeg > now() - interval '1 minute') FROM gd_inv_time"));
	}

	@Test
	public void allGoodsAreBlockedAndUnblocked() throws Exception {
		frmMain main = inventory();
		press(main, "Заблокировать весь товар на продажу");
		assertEquals("Товар заблокирован на продажу.", answer("Выполнено", "Ок"));
		// Blocking all goods stores an empty array, not a list of articles.
		assertEquals("{}", value("SELECT id_list FROM gd_inv_block"));
		press(main, "Разблокировать товар на продажу");
		assertEquals("Товар раззаблокирован на продажу.", answer("Выполнено", "Ок"));
		assertEquals("0", value("SELECT count(*) FROM gd_inv_block"));
	}

	@Test
	public void chosenGoodsAreBlockedAndShownAgain() throws Exception {
		frmMain main = inventory();
		press(main, "Выбрать товар на блокировку");
		JDialog choice = dialog("Выбор товара");
		tick(choice, ALPHA, true);
		tick(choice, GAMMA, true);
		press(choice, "Применить");
		assertEquals("Товар заблокирован на продажу.", answer("Выполнено", "Ок"));
		assertEquals(ALPHA + "," + GAMMA, blocked());

		// the choice opens with the blocked goods ticked; Гамма is let go, Бета added
		press(main, "Выбрать товар на блокировку");
		JDialog again = dialog("Выбор товара");
		JTable t = onEdt(() -> find(again, JTable.class, x -> true));
		await("the blocked goods ticked", () -> {
			List<String> on = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				if (Boolean.TRUE.equals(t.getValueAt(i, 3)))
					on.add(String.valueOf(t.getValueAt(i, 0)));
			return on.contains(ALPHA) && on.contains(GAMMA) && !on.contains(BETA);
		});
		tick(again, GAMMA, false);
		tick(again, BETA, true);
		press(again, "Применить");
		answer("Выполнено", "Ок");
		assertEquals(ALPHA + "," + BETA, blocked());

		// "Отменить" leaves the block as it was
		press(main, "Выбрать товар на блокировку");
		press(dialog("Выбор товара"), "Отменить");
		// "Отменить" leaves nothing to wait for, so a fixed pause precedes the check.
		sleep(300);
		assertEquals(ALPHA + "," + BETA, blocked());
	}

	@Test
	public void theInventoryIsCancelled() throws Exception {
		frmMain main = inventory();
		press(main, "Установить время начала инвентаризации");
		answer("Выполнено", "Ок");
		press(main, "Заблокировать весь товар на продажу");
		answer("Выполнено", "Ок");
		press(main, "Отменить инвентаризацию");
		assertEquals("Инвентаризация отменена.", answer("Выполнено", "Ок"));
		assertEquals("0|0", value("SELECT (SELECT count(*) FROM gd_inv_time) || '|' || (SELECT count(*) FROM gd_inv_block)"));
		// there is nothing left to cancel
		press(main, "Отменить инвентаризацию");
		// The message text is padded, hence the trim.
		assertEquals("Инвентаризация не начата.", answer("Предупреждение", "Ок").trim());
	}

	@Test
	public void theCountedQuantitiesArePostedAsTheStock() throws Exception {
		frmMain main = inventory();
		search(main);
		// Альфа's book stock is 6 + 4 from its two lots.
		assertEquals(List.of(ALPHA + " 10 ", BETA + " 5 ", GAMMA + " 0 "), rows(main));
		count(main, ALPHA, "7");
		count(main, BETA, "8");
		count(main, GAMMA, "2");
		assertEquals("7|8|2", counted(ALPHA) + "|" + counted(BETA) + "|" + counted(GAMMA));
		assertEquals(List.of(ALPHA + " 10 7", BETA + " 5 8", GAMMA + " 0 2"), rows(main));
		// a cell emptied clears the count
		count(main, GAMMA, "");
		assertNull(counted(GAMMA));
		// "Выводить только расхождения" shows the goods whose count differs from the books
		count(main, BETA, "5");
		JCheckBox diff = onEdt(() -> find(main, JCheckBox.class, c -> "Выводить только расхождения".equals(c.getText())));
		later(diff::doClick);
		// The search is run again so the filter applies.
		lookUp(main);
		await("only the difference", () -> rows(main).equals(List.of(ALPHA + " 10 7")));
		later(diff::doClick);
		count(main, BETA, "8");

		number(main, "ИНВ-110");
		post(main);
		assertEquals("Накладная проведена успешно.", through("Ок"));
		assertEquals(7, stock(ALPHA));
		assertEquals(8, stock(BETA));
		assertEquals(0, stock(GAMMA));
		// The posting writes trantyp 16 with the differences: Альфа 10 to 7 gives -3 and Бета 5 to
		// 8 gives 3. Гамма, 0 to 0 after the reset, gives no line.
		assertEquals("16|-3,3", value("SELECT t.trantyp || '|' || string_agg(d.quantity::text, ',' ORDER BY d.num) FROM utranz.sj_tranz t"
				+ " JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop"
				+ " AND d.trannum = t.trannum WHERE m.document_num = 'ИНВ-110' GROUP BY t.trantyp"));
		// Posting clears the desk's counts.
		assertEquals("0", value("SELECT count(*) FROM uaction.gd_manager_real_count WHERE id_desk = 110"));
		await("the sheet without counts", () -> rows(main).equals(List.of(ALPHA + " 7 ", BETA + " 8 ", GAMMA + " 0 ")));
	}

	@Test
	public void deleteClearsTheCountedQuantities() throws Exception {
		frmMain main = inventory();
		search(main);
		count(main, ALPHA, "3");
		count(main, BETA, "4");
		press(main, "Удалить");
		answer("Подтверждение", "Да");
		await("the counts cleared", () -> "0".equals(v("SELECT count(*) FROM uaction.gd_manager_real_count WHERE id_desk = 110")));
		// "Удалить" clears only the counts; the stock is unchanged.
		assertEquals(10, stock(ALPHA));
		assertEquals(5, stock(BETA));
	}

	@Test
	public void aCountBelowZeroIsRefused() throws Exception {
		frmMain main = inventory();
		search(main);
		count(main, ALPHA, "4");
		count(main, ALPHA, "-2");
		// A negative count is refused by the database, and the earlier 4 is kept.
		assertEquals("ERROR: Фактическое количество не может быть меньше нуля.", answer("Ошибка", "Ок"));
		assertEquals("4", counted(ALPHA));
	}

	@Test
	public void theCountsOfAnInternalStoreAreKeptForIt() throws Exception {
		// a second internal store of the shop gives the choice of the store the books are read from
		sql("INSERT INTO gd_instore (id_shop, id, title) VALUES (1, 1100, 'Склад инвентаризации 110');"
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1100001, 1100, 3, 20, 12)");
		frmMain main = inventory();
		sql("UPDATE gd_instore SET showing = false WHERE id_shop = 1 AND id = 1100");
		JRadioButtonMenuItem store = onEdt(() -> find(main.getJMenuBar(), JRadioButtonMenuItem.class,
				x -> "Склад инвентаризации 110".equals(x.getText())));
		later(store::doClick);
		// The choice takes effect once the window has bInStore set and iInStore 1100.
		await("the store chosen", () -> main.bInStore && main.iInStore == 1100);
		search(main);
		// Book stock is read from store 1100 only: Альфа 3, the others 0.
		assertEquals(List.of(ALPHA + " 3 ", BETA + " 0 ", GAMMA + " 0 "), rows(main));
		count(main, ALPHA, "1");
		count(main, BETA, "2");
		// Counts are stored with the chosen store's id_instore.
		assertEquals("1100001 1100 1,1100002 1100 2", value("SELECT string_agg(id_list || ' ' || id_instore || ' ' || count, ',' ORDER BY id_list)"
				+ " FROM uaction.gd_manager_real_count WHERE id_desk = 110"));
		assertEquals(List.of(ALPHA + " 3 1", BETA + " 0 2", GAMMA + " 0 "), rows(main));
		count(main, BETA, "");
		// Emptying Бета's cell removes only its row.
		assertEquals("1", value("SELECT count(*) FROM uaction.gd_manager_real_count WHERE id_desk = 110"));
	}
}
