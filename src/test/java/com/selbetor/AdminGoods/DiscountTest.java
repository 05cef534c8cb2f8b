/*
 * Drives the promotions reference screen through its Swing windows and checks what the database
 * holds afterwards. Class setup seeds a two-level goods group tree and three goods, all marked
 * "Промо107". Before each test, and again after its windows are closed, promotions with that title
 * prefix and desk-107 places are deleted. Each test opens the screen from the documents window
 * menu or from the reference-book window button. It then creates, edits, orders, deletes, assigns
 * shops, fills condition panels or triggers validation, and compares what the UI shows with SQL
 * read back through value(). Helpers read and set Swing state inside onEdt calls.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTypeRM;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseDiscountPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoods;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsGroup;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsGroupPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsListPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGoodsPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseGroupList;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseMonthPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseOilProdPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChoosePaymentPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseTimeArrayPanel;
import com.selbetor.AdminGoods.mycomp.Chooser.myChooseWeekPanel;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Promotions (frmDiscount): the list, adding, changing, moving, deleting, shops, and every condition panel. */
public class DiscountTest {
	/**
	 * Used both as the text of the menu item or button that opens the screen and as the title of
	 * the window it opens.
	 */
	private static final String SCREEN = "Справочник промоакций";
	/**
	 * The kind-choice dialog and the empty form that follows it share this title, so form() tells
	 * them apart by a label.
	 */
	private static final String NEW = "Создание промоакции";

	@BeforeClass
	public static void setUp() throws Exception {
		forbidExit();
		// Each insert is repeatable. The groups are added only when a matching row is missing, and
		// the goods with fixed ids use ON CONFLICT DO NOTHING, so a rerun leaves one copy. Goods
		// 1070001 and 1070002 go into the sub-group and 1070003 into the top group; the group and
		// goods tests rely on this.
		sql("INSERT INTO gd_group_list (id_parent, num, title) SELECT NULL, 107, 'Промо107 группа' "
				+ "WHERE NOT EXISTS (SELECT 1 FROM gd_group_list WHERE num = 107 AND id_parent IS NULL AND title = 'Промо107 группа');"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT g.id, 1, 'Промо107 соки' FROM gd_group_list g "
				+ "WHERE g.num = 107 AND g.id_parent IS NULL AND g.title = 'Промо107 группа' "
				+ "AND NOT EXISTS (SELECT 1 FROM gd_group_list WHERE id_parent = g.id AND title = 'Промо107 соки');"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT 1070001, 'Промо107 сок яблочный', " + sub() + " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT 1070002, 'Промо107 сок вишнёвый', " + sub() + " ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT 1070003, 'Промо107 печенье', " + top() + " ON CONFLICT DO NOTHING");
	}

	/**
	 * Returns a scalar subquery, not an id, so callers splice it into SQL. min(id) keeps it to one
	 * value even if the seed ran with duplicates.
	 */
	private static String top() {
		return "(SELECT min(id) FROM gd_group_list WHERE num = 107 AND id_parent IS NULL AND title = 'Промо107 группа')";
	}

	private static String sub() {
		// Nests top() so only the sub-group under that exact top group matches.
		return "(SELECT min(id) FROM gd_group_list WHERE title = 'Промо107 соки' AND id_parent = " + top() + ")";
	}

	@Before
	public void clean() throws Exception {
		// Removes every promotion with the prefix, including rows already marked full_del. It also
		// removes the desk-107 place of type 2 that the desk-type test inserts.
		sql("DELETE FROM sd_discount WHERE title LIKE 'Промо107%'; DELETE FROM sd_placelist WHERE place = 107 AND typ = 2");
	}

	@After
	public void close() throws Exception {
		// Windows are closed before their data is removed.
		closeAll();
		clean();
	}

	// ------------------------------------------------------------------ helpers

	/** A promotion put in through the database function the screen runs; returns its id. */
	private static String promo(String title, int typ, String set) throws Exception {
		// Positional arguments: the 5th is the week days, the 15th is typ, the 16th is the
		// discount kind and the 17th is the discount ('5' here, which the change test reads back).
		// The 20th is the goods set, a text array or the literal NULL. For example, promo(t, 2,
		// "ARRAY['1-1070001-1-1']") makes a set promotion. It runs for 30 days from now, and the
		// new id comes back as a string.
		return value("SELECT sf_do_discount_add(NULL, '" + title + "', now()::timestamp, (now() + interval '30 days')::timestamp, "
				+ "NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, " + typ + ", 1, '5', NULL, 0, " + set
				+ ", NULL, NULL, '0', 2, NULL)");
	}

	private static String id(String title) throws Exception {
		// Rows marked full_del are skipped, so a deleted or never-saved promotion gives null, as
		// the refusal test checks.
		return value("SELECT id FROM sd_discount WHERE title = '" + title + "' AND NOT full_del");
	}

	/** Logs in with the documents window and opens the promotions from its "Справочники" menu. */
	private static JDialog openFromMenu() throws Exception {
		// Desk 107 with server type 0 logs in with the documents window; SCREEN is then both the
		// menu entry and the title of the dialog returned.
		return openDialog(login(frmMain.class, "server.desk=107", "server.type=0"), SCREEN);
	}

	/** Logs in with the reference-book window (type 2) and opens the promotions with its button. */
	private static JFrame openFromButton() throws Exception {
		// Server type 2 logs in with frmUpLevelMain. There the screen is a JFrame rather than a
		// JDialog, which is why list helpers take a Container.
		click(login(frmUpLevelMain.class, "server.desk=107", "server.type=2"), SCREEN);
		return frame(SCREEN);
	}

	/** A showing dialog with the title that holds the promotion form (not the choice of its kind). */
	private static JDialog form(final String title) {
		// The predicate requires a "Наименование:" label, which only the form has, not the
		// kind-choice dialog with the same title.
		return dialog(title, d -> find(d, JLabel.class, l -> "Наименование:".equals(l.getText())) != null);
	}

	/** Presses Создать, chooses the kind and returns the empty form. */
	private static JDialog create(Container screen, String kind) {
		// The order matters: the choice dialog appears only after Создать, and the form only after
		// a kind and Да are pressed in it.
		press(screen, "Создать");
		JDialog choice = dialog(NEW);
		press(choice, kind);
		press(choice, "Да");
		return form(NEW);
	}

	private static void type(JDialog form, String label, String text) {
		// Qualified because this class's own type method shadows the statically imported one of
		// the same name.
		ProgramDriver.type(after(form, label), text);
	}

	/** Fills the name and the discount of a new promotion. */
	private static JDialog fill(JDialog form, String title, String discount) {
		type(form, "Наименование:", title);
		type(form, "Скидка:", discount);
		return form;
	}

	/** Presses Да in the form and answers the message that follows; returns its text. */
	private static String save(JDialog form) {
		// Returns only after the confirmation is answered and the form stops showing, so the next
		// step reads the refreshed screen.
		press(form, "Да");
		// Success messages are matched with an empty title; the error tests match theirs by
		// "Ошибка".
		String text = answer("", "Ок");
		await("the form closed", () -> !form.isShowing());
		return text;
	}

	/** Selects the promotion in the list. */
	private static void select(Container screen, String title) {
		// Column 2 holds the promotion name. The call is qualified for the same shadowing reason
		// as type.
		ProgramDriver.select(table(screen), 2, title);
	}

	/** The names in the list, in its order. */
	private static List<String> listed(Container screen) {
		// Filters on the name prefix so other promotions in the database do not change the result.
		// Each entry joins column 1 (kind), column 2 (name) and column 5 (status), for example
		// "Безусловная Промо107 безусловная Активна".
		final JTable t = table(screen);
		return onEdt(() -> {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				if (t.getValueAt(i, 2).toString().startsWith("Промо107"))
					out.add(t.getValueAt(i, 1) + " " + t.getValueAt(i, 2) + " " + t.getValueAt(i, 5));
			return out;
		});
	}

	/** Selects the promotion, presses Изменить and returns its form. */
	private static JDialog edit(Container screen, String title) throws Exception {
		select(screen, title);
		press(screen, "Изменить");
		return form("Изменение промоакции " + id(title));
	}

	/** Presses the "..." of a condition panel. */
	private static void open(Container panel) {
		press(panel, "...");
	}

	private static String shown(Container panel) {
		// Takes the first text field of the panel, which holds the summary of the chosen values.
		return onEdt(() -> find(panel, JTextField.class, x -> true).getText());
	}

	/** Ticks the check boxes of a chooser (check boxes listed in order) that stand at the given places. */
	private static void tick(JDialog chooser, int... places) {
		// Clears every box first, so tick(chooser) with no places unticks all. Places are 0-based:
		// in the week chooser, 0, 2 and 4 give Пн,Ср,Пт, stored as {1,3,5}.
		final List<JCheckBox> boxes = all(chooser, JCheckBox.class);
		onEdt(() -> {
			for (JCheckBox b : boxes)
				b.setSelected(false);
			for (int p : places)
				boxes.get(p).setSelected(true);
			return null;
		});
	}

	/**
	 * Lists ticked positions joined by commas, or the names at those positions when a list is
	 * given. For example, boxes 0, 2 and 4 ticked with null give "0,2,4". The names list must line
	 * up with the boxes.
	 */
	private static String ticked(JDialog chooser, List<String> names) {
		final List<JCheckBox> boxes = all(chooser, JCheckBox.class);
		return onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < boxes.size(); i++)
				if (boxes.get(i).isSelected())
					sb.append(sb.length() > 0 ? "," : "").append(names == null ? String.valueOf(i) : names.get(i));
			return sb.toString();
		});
	}

	/** Ticks the box that follows the label with the text (choosers of a box per label). */
	private static void tickBeside(JDialog chooser, String label) {
		// Only sets the box and never clears others, so the allowed-promotions test presses Ни
		// одного first.
		final JCheckBox box = after(chooser, label);
		onEdt(() -> {
			box.setSelected(true);
			return null;
		});
	}

	/** Ticks the rows of a chooser table (column 0 a Boolean) whose cell in the column is one of the values. */
	private static void tickRows(final Window chooser, final int column, final String... values) {
		// Works on the model, so the row order the view shows does not matter. Every row is
		// written, so ticks from an earlier choice are cleared.
		final JTable t = table(chooser);
		onEdt(() -> {
			TableModel m = t.getModel();
			for (int i = 0; i < m.getRowCount(); i++) {
				boolean on = false;
				for (String v : values)
					on |= v.equals(String.valueOf(m.getValueAt(i, column)));
				m.setValueAt(on, i, 0);
			}
			return null;
		});
	}

	/**
	 * Reads the model's Boolean column 0. For two ticked goods with ids in column 1 it gives
	 * "1070001,1070002".
	 */
	private static String tickedRows(final Window chooser, final int column) {
		final JTable t = table(chooser);
		return onEdt(() -> {
			TableModel m = t.getModel();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < m.getRowCount(); i++)
				if (Boolean.TRUE.equals(m.getValueAt(i, 0)))
					sb.append(sb.length() > 0 ? "," : "").append(m.getValueAt(i, column));
			return sb.toString();
		});
	}

	/**
	 * Reads through the view, joining columns with "|" and ending each row with a newline, for
	 * example "Товар|1070001|Промо107 сок яблочный|2|1\n".
	 */
	private static String rows(final Window chooser) {
		final JTable t = table(chooser);
		return onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < t.getRowCount(); i++) {
				for (int j = 0; j < t.getColumnCount(); j++)
					sb.append(j > 0 ? "|" : "").append(t.getValueAt(i, j));
				sb.append('\n');
			}
			return sb.toString();
		});
	}

	private static String groupId(boolean sub) throws Exception {
		// Picks the sub-group id when sub is true, otherwise the top group id.
		return value("SELECT " + (sub ? sub() : top()));
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void promotionsAreAddedAndListed() throws Exception {
		JDialog screen = openFromMenu();

		// The unconditional kind needs no goods set; only name and discount are filled.
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 безусловная", "10");
		JComboBox<?> kind = after(form, "Тип скидки:");
		onEdt(() -> {
			// Kind index 1 is stored as discounttyp 2 and index 2 as 3, as the assertions further
			// down check.
			kind.setSelectedIndex(1);
			return null;
		});
		assertEquals("Карточка успешно создана.", save(form));

		form = fill(create(screen, "Промоакция набора"), "Промо107 набор", "150");
		// A set promotion is refused without a set, so one good is added through the goods chooser
		// before saving.
		open(after(form, "Набор:"));
		JDialog set = dialog("Допустимые товары");
		press(set, "Добавить товар");
		tickRows(window(myChooseGoods.class), 1, "1070001");
		press(window(myChooseGoods.class), "Выбрать");
		// The chooser fills the set table asynchronously, so the test waits for the row before
		// applying.
		await("the good in the set", () -> rows(set).contains("1070001"));
		press(set, "Применить");
		JComboBox<?> kind2 = after(form, "Тип скидки:");
		onEdt(() -> {
			kind2.setSelectedIndex(2);
			return null;
		});
		assertEquals("Карточка успешно создана.", save(form));

		// Both appear in creation order with status Активна.
		assertEquals("[Безусловная Промо107 безусловная Активна, Набора Промо107 набор Активна]", listed(screen).toString());
		assertEquals("1|2|10", value("SELECT typ || '|' || discounttyp || '|' || discount FROM sd_discount WHERE title = 'Промо107 безусловная'"));
		assertEquals("2|3|150", value("SELECT typ || '|' || discounttyp || '|' || discount FROM sd_discount WHERE title = 'Промо107 набор'"));

		// The Набора button narrows the list to set promotions, and Все restores both.
		press(screen, "Набора");
		await("only the set promotion listed", () -> listed(screen).toString().equals("[Набора Промо107 набор Активна]"));
		press(screen, "Все");
		await("both listed", () -> listed(screen).size() == 2);
	}

	@Test
	public void aPromotionIsChanged() throws Exception {
		promo("Промо107 к изменению", 1, "NULL");
		promo("Промо107 другая", 1, "NULL");
		JDialog screen = openFromMenu();

		JDialog form = edit(screen, "Промо107 к изменению");
		assertEquals("5", text(after(form, "Скидка:")));
		type(form, "Наименование:", "Промо107 изменена");
		// A comma decimal is accepted and read back as 7.5.
		type(form, "Скидка:", "7,5");
		myJTimer end = after(form, "Окончание акции:");
		onEdt(() -> {
			// The timer value is written as time then date, "2359 2031-12-31", and read back as
			// 2031-12-31 23:59.
			end.setValue("2359 2031-12-31");
			((JComboBox<?>) after(form, "Статус:")).setSelectedIndex(1);
			return null;
		});
		assertEquals("Карточка успешно изменена.", save(form));

		assertEquals("7.5|true|2031-12-31 23:59", value("SELECT discount || '|' || deleted || '|' || to_char(timeend, 'YYYY-MM-DD HH24:MI') "
				+ "FROM sd_discount WHERE title = 'Промо107 изменена'"));
		// The changed promotion keeps its place ahead of the other one.
		assertEquals("[Безусловная Промо107 изменена Выключена, Безусловная Промо107 другая Активна]", listed(screen).toString());
	}

	@Test
	public void promotionsAreMoved() throws Exception {
		promo("Промо107 первая", 1, "NULL");
		promo("Промо107 вторая", 1, "NULL");
		promo("Промо107 третья", 1, "NULL");
		JDialog screen = openFromMenu();

		select(screen, "Промо107 третья");
		// Acts on the row already selected; the point only opens the table's popup menu.
		popup(table(screen), 10, 10, "Переместить выше");
		await("third moved up", () -> listed(screen).toString().equals(
				"[Безусловная Промо107 первая Активна, Безусловная Промо107 третья Активна, Безусловная Промо107 вторая Активна]"));
		select(screen, "Промо107 первая");
		popup(table(screen), 10, 10, "Переместить ниже");
		await("first moved down", () -> listed(screen).toString().equals(
				"[Безусловная Промо107 третья Активна, Безусловная Промо107 первая Активна, Безусловная Промо107 вторая Активна]"));
		// The database order by ordernum then id matches the screen order after both moves.
		assertEquals("Промо107 третья,Промо107 первая,Промо107 вторая", value("SELECT string_agg(title, ',' ORDER BY ordernum, id) "
				+ "FROM sd_discount WHERE title LIKE 'Промо107%' AND NOT full_del"));
	}

	@Test
	public void aPromotionIsDeleted() throws Exception {
		promo("Промо107 удаляемая", 1, "NULL");
		// A set promotion needs a set array, so one is given; it stays in the list after the other
		// is deleted.
		promo("Промо107 остаётся", 2, "ARRAY['1-1070001-1-1']");
		JDialog screen = openFromMenu();

		select(screen, "Промо107 удаляемая");
		press(screen, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		await("deleted from the list", () -> listed(screen).toString().equals("[Набора Промо107 остаётся Активна]"));
		// The row stays in the table with full_del set rather than being removed.
		assertEquals("t", value("SELECT full_del FROM sd_discount WHERE title = 'Промо107 удаляемая'"));
	}

	@Test
	public void theShopsOfAPromotionAreChanged() throws Exception {
		String given = promo("Промо107 для магазина", 1, "NULL");
		// A typ 3 promotion with a group set, so the list holds a second row that the shop filter
		// below has to hide.
		promo("Промо107 для всех", 3, "ARRAY['2-" + groupId(true) + "-1-1']");
		JFrame screen = openFromButton();

		select(screen, "Промо107 для магазина");
		popup(table(screen), 10, 10, "Установить АЗС");
		chooseShops("1");
		// Confirming with true stores shop 1 with id_matrix -1; the later call with false removes
		// all access rows for the promotion.
		access("Изменение АЗС промоакции", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1|-1", value("SELECT id_shop || '|' || id_matrix FROM sd_discount_access WHERE id_discount = " + given));

		select(screen, "Промо107 для магазина");
		popup(table(screen), 10, 10, "Отобразить АЗС");
		JDialog show = dialog("Список АЗС промоакции");
		assertTrue(texts(show), texts(show).contains("Для АЗС:") && texts(show).contains("Магазин 1"));
		press(show, "Закрыть");

		// the list shows a shop's promotions
		press(screen, "...");
		JDialog filter = dialog("Выбор фильтра");
		press(filter, "Выбранная АЗС");
		press(filter, "Да");
		chooseShops("1");
		await("only the shop's promotion listed", () -> listed(screen).toString().equals("[Безусловная Промо107 для магазина Активна]"));

		select(screen, "Промо107 для магазина");
		popup(table(screen), 10, 10, "Установить АЗС");
		chooseShops("1");
		access("Изменение АЗС промоакции", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("0", value("SELECT count(*) FROM sd_discount_access WHERE id_discount = " + given));
	}

	// ------------------------------------------------------------------ the condition panels

	@Test
	public void weekDaysAreSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по дням недели", "3");
		open(after(form, "Дни недели:"));
		JDialog week = dialog("Дни недели");
		// Positions 0, 2 and 4 show as Пн,Ср,Пт and are saved as days 1, 3 and 5.
		tick(week, 0, 2, 4);
		press(week, "Выбрать");
		assertEquals("Пн,Ср,Пт", shown(after(form, "Дни недели:")));
		save(form);
		assertEquals("{1,3,5}", value("SELECT daysw FROM sd_discount WHERE title = 'Промо107 по дням недели'"));

		form = edit(screen, "Промо107 по дням недели");
		myChooseWeekPanel panel = after(form, "Дни недели:");
		assertEquals("Пн,Ср,Пт", shown(panel));
		// gettext returns the SQL array literal that the form sends to the database.
		assertEquals("ARRAY[1,3,5]", panel.gettext());
		open(panel);
		week = dialog("Дни недели");
		assertEquals("0,2,4", ticked(week, null));
		// Unticking all shows Все дни and saves NULL rather than an empty array.
		tick(week);
		press(week, "Выбрать");
		assertEquals("Все дни", shown(panel));
		save(form);
		assertNull(value("SELECT daysw FROM sd_discount WHERE title = 'Промо107 по дням недели'"));
	}

	@Test
	public void monthDaysAreSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		// A conditional promotion also needs a set, so one is filled before the month days.
		JDialog form = fill(create(screen, "Промоакция условная"), "Промо107 по дням месяца", "3");
		open(after(form, "Набор:"));
		JDialog set = dialog("Допустимые товары");
		press(set, "Добавить товар");
		tickRows(window(myChooseGoods.class), 1, "1070003");
		press(window(myChooseGoods.class), "Выбрать");
		await("the good in the set", () -> rows(set).contains("1070003"));
		press(set, "Применить");
		open(after(form, "Дни месяца:"));
		JDialog month = dialog("Дни месяца");
		// Positions 0, 14 and 30 are days 1, 15 and 31.
		tick(month, 0, 14, 30);
		press(month, "Выбрать");
		save(form);
		assertEquals("{1,15,31}", value("SELECT daysm FROM sd_discount WHERE title = 'Промо107 по дням месяца'"));

		form = edit(screen, "Промо107 по дням месяца");
		myChooseMonthPanel panel = after(form, "Дни месяца:");
		assertEquals("1,15,31", shown(panel));
		assertEquals("ARRAY[1,15,31]", panel.gettext());
		open(panel);
		month = dialog("Дни месяца");
		assertEquals("0,14,30", ticked(month, null));
		press(month, "Закрыть");
	}

	@Test
	public void timesAreSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по времени", "3");
		myChooseTimeArrayPanel panel = after(form, "Время:");
		open(panel);
		JDialog times = dialog("Время");
		// Each row is start hour, start minute, end hour, end minute, in spinner order. {18, 5,
		// 23, 59} becomes "18:05-23:59".
		for (final int[] t : new int[][] {{8, 0, 12, 30}, {18, 5, 23, 59}}) {
			press(times, "Добавить");
			// The range dialog is matched by its title as it stands.
			JDialog range = dialog("Создание карточки налога");
			final List<JSpinner> s = all(range, JSpinner.class);
			onEdt(() -> {
				for (int i = 0; i < 4; i++)
					s.get(i).setValue(t[i]);
				return null;
			});
			press(range, "Да");
			await("the range added", () -> !range.isShowing());
		}
		press(times, "Выбрать");
		save(form);
		assertEquals("{08:00-12:30,18:05-23:59}", value("SELECT daytime FROM sd_discount WHERE title = 'Промо107 по времени'"));

		form = edit(screen, "Промо107 по времени");
		panel = after(form, "Время:");
		assertEquals("08:00-12:30,18:05-23:59", shown(panel));
		open(panel);
		times = dialog("Время");
		// Reads the list of the reopened dialog to check that both ranges loaded in saved order.
		final javax.swing.JList<?> list = onEdt(() -> find(dialog("Время"), javax.swing.JList.class, x -> true));
		assertEquals("08:00-12:30 18:05-23:59", onEdt(() -> list.getModel().getElementAt(0) + " " + list.getModel().getElementAt(1)));
		press(times, "Закрыть");
	}

	@Test
	public void allowedPromotionsAreSavedAndReadBack() throws Exception {
		String other = promo("Промо107 допустимая", 1, "NULL");
		promo("Промо107 недопустимая", 1, "NULL");
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 с допустимыми", "3");
		open(after(form, "Допустимые промоакции:"));
		JDialog choice = dialog("Допустимые скидки");
		// Ни одного clears the boxes, so only the ticked promotion is saved.
		press(choice, "Ни одного");
		tickBeside(choice, "Промо107 допустимая");
		press(choice, "Выбрать");
		save(form);
		assertEquals("{" + other + "}", value("SELECT includediscount FROM sd_discount WHERE title = 'Промо107 с допустимыми'"));

		form = edit(screen, "Промо107 с допустимыми");
		myChooseDiscountPanel panel = after(form, "Допустимые промоакции:");
		assertEquals(other, shown(panel));
		assertEquals("ARRAY[" + other + "]", panel.gettext());
	}

	@Test
	public void goodsGroupsAreSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по группам", "3");
		open(after(form, "Группы товара:"));
		// Column 2 of the group chooser holds the group id. The top group shows as "107." and the
		// sub-group as "107.1.".
		tickRows(window(myChooseGoodsGroup.class), 2, groupId(false));
		press(window(myChooseGoodsGroup.class), "Выбрать");
		await("groups chosen", () -> shown(after(form, "Группы товара:")).equals("107."));
		open(after(form, "Исключенные Группы товара:"));
		tickRows(window(myChooseGoodsGroup.class), 2, groupId(true));
		press(window(myChooseGoodsGroup.class), "Выбрать");
		await("excluded chosen", () -> shown(after(form, "Исключенные Группы товара:")).equals("107.1."));
		save(form);
		// Included and excluded groups share one column, with the excluded id negated: {top,-sub}.
		assertEquals("{" + groupId(false) + ",-" + groupId(true) + "}", value("SELECT id_group FROM sd_discount WHERE title = 'Промо107 по группам'"));

		JDialog again = edit(screen, "Промо107 по группам");
		myChooseGoodsGroupPanel in = after(again, "Группы товара:");
		myChooseGoodsGroupPanel out = after(again, "Исключенные Группы товара:");
		assertEquals("107.", shown(in));
		assertEquals("ARRAY[" + groupId(false) + "]", in.gettext());
		assertEquals("107.1.", shown(out));
		assertEquals("ARRAY[" + groupId(true) + "]", out.gettext());
		open(out);
		assertEquals(groupId(true), tickedRows(window(myChooseGoodsGroup.class), 2));
		press(window(myChooseGoodsGroup.class), "Закрыть");
	}

	@Test
	public void goodsAreSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по товарам", "3");
		open(after(form, "Товары:"));
		// Column 1 of the goods chooser is the good's id; the summary joins the chosen ids with
		// commas.
		tickRows(window(myChooseGoods.class), 1, "1070001", "1070002");
		press(window(myChooseGoods.class), "Выбрать");
		await("goods chosen", () -> shown(after(form, "Товары:")).equals("1070001,1070002"));
		open(after(form, "Исключенные товары:"));
		tickRows(window(myChooseGoods.class), 1, "1070003");
		press(window(myChooseGoods.class), "Выбрать");
		await("excluded chosen", () -> shown(after(form, "Исключенные товары:")).equals("1070003"));
		save(form);
		// As with groups, excluded goods are stored negated in the same array.
		assertEquals("{1070001,1070002,-1070003}", value("SELECT id_list FROM sd_discount WHERE title = 'Промо107 по товарам'"));

		JDialog again = edit(screen, "Промо107 по товарам");
		myChooseGoodsPanel in = after(again, "Товары:");
		assertEquals("1070001,1070002", shown(in));
		assertEquals("ARRAY[1070001,1070002]", in.gettext());
		assertEquals("1070003", shown(after(again, "Исключенные товары:")));
		open(in);
		assertEquals("1070001,1070002", tickedRows(window(myChooseGoods.class), 1));
		press(window(myChooseGoods.class), "Закрыть");
	}

	@Test
	public void aGoodsSetIsSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция набора"), "Промо107 набор товаров", "3");
		myChooseGoodsListPanel panel = after(form, "Набор:");
		open(panel);
		JDialog set = dialog("Допустимые товары");
		press(set, "Добавить товар");
		tickRows(window(myChooseGoods.class), 1, "1070001", "1070002");
		press(window(myChooseGoods.class), "Выбрать");
		await("goods in the set", () -> rows(set).contains("1070002"));
		final JTable t = table(set);
		onEdt(() -> {
			// Row 0, column 3 is the count, so the first good becomes count 2. The summary entries
			// read kind-id-count-position, for example 1-1070001-2-1.
			t.setValueAt(2, 0, 3);
			return null;
		});
		press(set, "Применить");
		assertEquals("1-1070001-2-1,1-1070002-1-2", shown(panel));
		JCheckBox once = after(form, "Один раз в чеке:");
		onEdt(() -> {
			once.setSelected(true);
			return null;
		});
		save(form);
		String id = id("Промо107 набор товаров");
		// In sd_discount_list, typ 0 marks the set list, so the panel's leading 1 does not appear
		// here; count and position are kept.
		assertEquals("0:1070001:2:1,0:1070002:1:2", value("SELECT string_agg(typ || ':' || id_list || ':' || count || ':' || pos, ',' ORDER BY pos) "
				+ "FROM sd_discount_list WHERE id_discount = " + id));
		// The Один раз в чеке box is stored as addinfo type 0 with value 1.
		assertEquals("1", value("SELECT value FROM sd_discount_addinfo WHERE typ = 0 AND id_discount = " + id));

		form = edit(screen, "Промо107 набор товаров");
		panel = after(form, "Набор:");
		assertTrue(((JCheckBox) after(form, "Один раз в чеке:")).isSelected());
		// Compared sorted so the order in which entries reload does not matter.
		assertEquals("[1-1070001-2-1, 1-1070002-1-2]", sorted(shown(panel)));
		open(panel);
		JDialog again = dialog("Допустимые товары");
		assertEquals("Товар|1070001|Промо107 сок яблочный|2|1\nТовар|1070002|Промо107 сок вишнёвый|1|2\n", rows(again));
		press(again, "Закрыть");
	}

	private static String sorted(String list) {
		// Splits on commas and sorts as strings; the result prints as "[a, b]".
		List<String> l = new ArrayList<>(java.util.Arrays.asList(list.split(",")));
		java.util.Collections.sort(l);
		return l.toString();
	}

	@Test
	public void aGroupListIsSavedAndReadBack() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция условная"), "Промо107 условная по группе", "15");
		myChooseGoodsListPanel set = after(form, "Набор:");
		open(set);
		JDialog goods = dialog("Допустимые товары");
		press(goods, "Добавить группу товаров");
		// A group entry shows in the panel as 2-id-1-1, against 1-id for a good.
		tickRows(window(myChooseGroupList.class), 1, groupId(true));
		press(window(myChooseGroupList.class), "Выбрать");
		await("the group in the set", () -> rows(goods).contains("Промо107 соки"));
		press(goods, "Применить");
		myChooseGoodsListPanel on = after(form, "Скидка на:");
		open(on);
		JDialog onGoods = dialog("Допустимые товары");
		press(onGoods, "Добавить товар");
		tickRows(window(myChooseGoods.class), 1, "1070003");
		press(window(myChooseGoods.class), "Выбрать");
		await("the good to discount", () -> rows(onGoods).contains("1070003"));
		press(onGoods, "Применить");
		// Stored as addinfo type 1 with value 2, and the box below as type 3 with value 1.
		type(form, "Количество совпадений по товару:", "2");
		JCheckBox inSet = after(form, "Скидка применяется на товар в самом наборе:");
		onEdt(() -> {
			inSet.setSelected(true);
			return null;
		});
		save(form);
		String id = id("Промо107 условная по группе");
		// Rows are ordered by list type: type 0 holds the group with id_list 0, and type 1 holds
		// the good with its id.
		assertEquals("0:" + groupId(true) + ":0,1:0:1070003", value("SELECT string_agg(typ || ':' || id_group || ':' || id_list, ',' ORDER BY typ) "
				+ "FROM sd_discount_list WHERE id_discount = " + id));
		assertEquals("1:2,3:1", value("SELECT string_agg(typ || ':' || tvalue, ',' ORDER BY typ) FROM sd_discount_addinfo "
				+ "WHERE typ IN (1, 3) AND id_discount = " + id));

		form = edit(screen, "Промо107 условная по группе");
		assertEquals("2-" + groupId(true) + "-1-1", shown(after(form, "Набор:")));
		assertEquals("1-1070003-1-1", shown(after(form, "Скидка на:")));
		assertEquals("2", text(after(form, "Количество совпадений по товару:")));
		assertTrue(((JCheckBox) after(form, "Скидка применяется на товар в самом наборе:")).isSelected());
		open(after(form, "Набор:"));
		assertEquals("Группа|" + groupId(true) + "|Промо107 соки|1|1\n", rows(dialog("Допустимые товары")));
		press(dialog("Допустимые товары"), "Закрыть");
	}

	@Test
	public void theDeskTypesAndUserTextsAreSavedAndReadBack() throws Exception {
		// A desk of type 2 at place 107, removed again by clean.
		sql("INSERT INTO sd_placelist (id_shop, place, typ, title) VALUES (1, 107, 2, 'ТСО 107') ON CONFLICT DO NOTHING");
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 для ТСО", "3");
		type(form, "Пользовательский заголовок:", "Скидка на соки");
		type(form, "Пользовательское описание:", "Только на ТСО - сегодня");
		myJTypeRM rm = after(form, "Тип РМ:");
		assertEquals("Все типы", shown(rm));
		open(rm);
		JDialog types = dialog("Тип устройства");
		onEdt(() -> {
			// Ticks every box except two; the summary then lists the three left, and the whole
			// choice is stored as addinfo type 8 with value 9.
			for (JCheckBox b : all(types, JCheckBox.class))
				b.setSelected(!b.getText().equals("Р.м. оператора") && !b.getText().equals("КСО"));
			return null;
		});
		press(types, "Ок");
		assertEquals("СО, ТСО, Уличный ТСО", shown(rm));
		save(form);
		// Types 6 and 7 hold the user title and description. The expected description has no
		// hyphen and two spaces where " - " was typed.
		assertEquals("6:Скидка на соки,7:Только на ТСО  сегодня,8:9", value("SELECT string_agg(typ || ':' || tvalue, ',' ORDER BY typ) "
				+ "FROM sd_discount_addinfo WHERE id_discount = " + id("Промо107 для ТСО")));

		form = edit(screen, "Промо107 для ТСО");
		assertEquals("Скидка на соки", text(after(form, "Пользовательский заголовок:")));
		rm = after(form, "Тип РМ:");
		assertEquals("9", rm.getVal());
		assertEquals("СО, ТСО, Уличный ТСО", shown(rm));
		open(rm);
		// The reopened chooser gives the full label Совмещенное СО where the summary shows СО.
		assertEquals("Совмещенное СО,ТСО,Уличный ТСО", onEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (JCheckBox b : all(dialog("Тип устройства"), JCheckBox.class))
				if (b.isSelected())
					sb.append(sb.length() > 0 ? "," : "").append(b.getText());
			return sb.toString();
		}));
		press(dialog("Тип устройства"), "Отмена");
	}

	@Test
	public void paymentsAreSavedAndReadBack() throws Exception {
		List<String> pays = new ArrayList<>();
		// Only payment codes that have a merge row are taken, in code order. The chooser's boxes
		// are assumed to follow the same order, so position 1 is pays.get(1).
		for (String p : value("SELECT string_agg(p.paycod::text, ',' ORDER BY p.paycod) FROM sd_payments p, sd_payments_merge m "
				+ "WHERE p.paycod = m.paycod").split(","))
			pays.add(p);
		assertTrue("two payment kinds at least: " + pays, pays.size() >= 2);
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по оплате", "3");
		myChoosePaymentPanel panel = after(form, "Виды оплаты:");
		assertEquals("Все виды оплат", shown(panel));
		open(panel);
		JDialog choice = dialog("Виды оплат");
		tick(choice, 1);
		press(choice, "Выбрать");
		assertEquals(pays.get(1), shown(panel));
		save(form);
		assertEquals("{" + pays.get(1) + "}", value("SELECT payments FROM sd_discount WHERE title = 'Промо107 по оплате'"));

		form = edit(screen, "Промо107 по оплате");
		panel = after(form, "Виды оплаты:");
		assertEquals(pays.get(1), shown(panel));
		open(panel);
		assertEquals(pays.get(1), ticked(dialog("Виды оплат"), pays));
		press(dialog("Виды оплат"), "Закрыть");
	}

	@Test
	public void fuelProductsAreSavedAndReadBack() throws Exception {
		// Codes come in ascending order. The first is used as a condition and the second inside a
		// goods set.
		String[] prods = value("SELECT string_agg(prodcod::text, ',' ORDER BY prodcod) FROM pd_products").split(",");
		assertTrue("two fuel products at least", prods.length >= 2);
		JDialog screen = openFromMenu();
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 по топливу", "3");
		myChooseOilProdPanel panel = after(form, "Сорта топлива:");
		open(panel);
		tickRows(dialog("Допустимые сорта топлива"), 1, prods[0]);
		press(dialog("Допустимые сорта топлива"), "Выбрать");
		assertEquals(prods[0], shown(panel));
		save(form);
		assertEquals("{" + prods[0] + "}", value("SELECT oilprods FROM sd_discount WHERE title = 'Промо107 по топливу'"));

		form = edit(screen, "Промо107 по топливу");
		panel = after(form, "Сорта топлива:");
		assertEquals(prods[0], shown(panel));
		open(panel);
		assertEquals(prods[0], tickedRows(dialog("Допустимые сорта топлива"), 1));
		press(dialog("Допустимые сорта топлива"), "Закрыть");

		// fuel in a goods set
		JDialog set = fill(create(screen, "Промоакция набора"), "Промо107 набор с топливом", "3");
		open(after(set, "Набор:"));
		JDialog goods = dialog("Допустимые товары");
		press(goods, "Добавить топливо");
		tickRows(dialog("Допустимые сорта топлива"), 1, prods[1]);
		press(dialog("Допустимые сорта топлива"), "Выбрать");
		// A fuel row in the set table starts with Топливо and the product code.
		await("the fuel in the set", () -> rows(goods).startsWith("Топливо|" + prods[1] + "|"));
		press(goods, "Применить");
		save(set);
		// The set row keeps the fuel in prodcod.
		assertEquals(prods[1], value("SELECT prodcod FROM sd_discount_list WHERE id_discount = " + id("Промо107 набор с топливом")));
	}

	// ------------------------------------------------------------------ the checks

	@Test
	public void theFormAsksForTheNameAndTheDiscount() throws Exception {
		JDialog screen = openFromMenu();
		JDialog form = create(screen, "Промоакция безусловная");
		press(form, "Да");
		// The name is checked before the discount, and the form stays open after each error, so it
		// is looked up again.
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		form = form(NEW);
		type(form, "Наименование:", "Промо107 без скидки");
		press(form, "Да");
		assertEquals("Не введена скидка.", answer("Ошибка", "Ок"));
		form = form(NEW);
		type(form, "Скидка:", "1");
		assertEquals("Карточка успешно создана.", save(form));

		for (String button : new String[] {"Изменить", "Удалить"}) {
			onEdt(() -> {
				// Clearing the selection makes Изменить and Удалить report that no promotion is
				// chosen. The prefix is checked so either message ending passes.
				table(screen).clearSelection();
				return null;
			});
			press(screen, button);
			assertTrue(answer("Ошибка", "Ок").startsWith("Не выбрана промоак"));
		}
		// The selection is still clear after the loop, so moving also fails.
		popup(table(screen), 10, 10, "Переместить выше");
		assertEquals("Не выбрана промоакция из списка", answer("Ошибка", "Ок"));
	}

	@Test
	public void theDatabaseRefusesWrongConditions() throws Exception {
		JDialog screen = openFromMenu();
		// 120 with the default discount kind gives the over-100 error, but only after the date
		// check, so the dates are set wrong first.
		JDialog form = fill(create(screen, "Промоакция безусловная"), "Промо107 ошибочная", "120");
		onEdt(() -> {
			((myJTimer) after(form, "Начало акции:")).setValue("1000 2030-05-02");
			((myJTimer) after(form, "Окончание акции:")).setValue("1000 2030-05-01");
			return null;
		});
		press(form, "Да");
		// Database errors come back prefixed "ERROR: ". Each check fails alone: dates, then the
		// 100 limit, then a malformed number.
		assertEquals("ERROR: Окончание акции раньше её начала.", answer("Ошибка", "Ок"));
		JDialog again = form(NEW);
		onEdt(() -> {
			((myJTimer) after(again, "Окончание акции:")).setValue("1000 2030-06-01");
			return null;
		});
		press(again, "Да");
		assertEquals("ERROR: Процентная скидка не может быть больше 100.", answer("Ошибка", "Ок"));
		JDialog third = form(NEW);
		type(third, "Скидка:", "1,2,3");
		press(third, "Да");
		assertEquals("ERROR: Неверно введена скидка: 1,2,3.", answer("Ошибка", "Ок"));
		JDialog fourth = form(NEW);
		type(fourth, "Скидка:", "12,5");
		// Only a valid value saves, and "12,5" is stored as 12.5.
		assertEquals("Карточка успешно создана.", save(fourth));
		assertEquals("12.5", value("SELECT discount FROM sd_discount WHERE title = 'Промо107 ошибочная'"));

		JDialog set = fill(create(screen, "Промоакция набора"), "Промо107 без набора", "5");
		press(set, "Да");
		assertEquals("ERROR: Не задан набор товаров промоакции.", answer("Ошибка", "Ок"));
		// Нет closes the form without saving, so no row exists.
		press(form(NEW), "Нет");
		assertNull(id("Промо107 без набора"));
	}

	@Test
	public void aCopyKeepsTheConditionsAndTheShops() throws Exception {
		// The source has week days {6,7}, typ 3, kind 4, discount 20, a set, a discount-on list
		// and extra values as key-value text. '2-100' fills the match-sum field with 100, and '1-'
		// gives an empty value.
		String source = value("SELECT sf_do_discount_add(NULL, 'Промо107 исходная', now()::timestamp, (now() + interval '1 day')::timestamp, "
				+ "ARRAY[6,7], NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 3, 4, '20', NULL, 0, ARRAY['1-1070001-3-1'], "
				+ "ARRAY['1-1070002-1-1'], ARRAY['0-1','4-0','5-1','3-0','1-','2-100'], '0', 2, NULL)");
		// Gives the source a shop so the copy must carry access rows too.
		sql("INSERT INTO sd_discount_access (id_discount, id_shop, id_matrix) VALUES (" + source + ", 1, -1)");
		JDialog screen = openFromMenu();

		select(screen, "Промо107 исходная");
		popup(table(screen), 10, 10, "Создать копию");
		JDialog form = form("Создание копии промоакции " + source);
		assertEquals("Сб,Вс", shown(after(form, "Дни недели:")));
		assertEquals("100", text(after(form, "Cумма совпадений по товару:")));
		assertTrue(((JCheckBox) after(form, "Скидка только на 1-ну позицию в чеке:")).isSelected());
		assertFalse(((JCheckBox) after(form, "Не отмечать набор использованным:")).isSelected());
		type(form, "Наименование:", "Промо107 копия");
		// Saving a copy reports the change message, not the creation one.
		assertEquals("Карточка успешно изменена.", save(form));

		String copy = id("Промо107 копия");
		// Builds one line per promotion from its fields, list rows, extra values and shops. The
		// literal check below pins the copy, and the last check makes the source and copy match.
		String conditions = "SELECT typ || '|' || daysw::text || '|' || discounttyp || '|' || discount "
				+ "|| '|' || (SELECT string_agg(l.typ || ':' || l.id_list || ':' || l.count, ',' ORDER BY l.typ) FROM sd_discount_list l WHERE l.id_discount = d.id) "
				+ "|| '|' || (SELECT string_agg(a.typ || ':' || a.tvalue, ',' ORDER BY a.typ) FROM sd_discount_addinfo a WHERE a.id_discount = d.id) "
				+ "|| '|' || (SELECT string_agg(s.id_shop::text, ',') FROM sd_discount_access s WHERE s.id_discount = d.id) FROM sd_discount d WHERE id = ";
		assertEquals("3|{6,7}|4|20|0:1070001:3,1:1070002:1|0:1,1:,2:100,3:0,4:0,5:1|1", value(conditions + copy));
		assertEquals(value(conditions + source), value(conditions + copy));
	}

	@Test
	public void theListFiltersByStatusAndName() throws Exception {
		promo("Промо107 идёт", 1, "NULL");
		String off = promo("Промо107 выключенная", 1, "NULL");
		String over = promo("Промо107 прошедшая", 1, "NULL");
		// Gives one disabled promotion and one whose period has ended, alongside one that is
		// running.
		sql("UPDATE sd_discount SET deleted = true WHERE id = " + off + ";"
				+ "UPDATE sd_discount SET timebeg = now() - interval '10 days', timeend = now() - interval '1 day' WHERE id = " + over);
		JDialog screen = openFromMenu();
		// With the default status, all three are listed.
		assertEquals(3, listed(screen).size());

		// The status filter is found as the combo box with four entries.
		JComboBox<?> status = onEdt(() -> find(screen, JComboBox.class, x -> x.getItemCount() == 4));
		String[] expected = {"[Безусловная Промо107 идёт Активна]", "[Безусловная Промо107 прошедшая Активна]",
				"[Безусловная Промо107 выключенная Выключена]"};
		// Indices 1 to 3 each list one promotion: running, past, then disabled, matched against
		// expected[n - 1].
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			onEdt(() -> {
				status.setSelectedIndex(n);
				return null;
			});
			press(screen, "Поиск");
			await("status " + i, () -> listed(screen).toString().equals(expected[n - 1]));
		}
		onEdt(() -> {
			status.setSelectedIndex(0);
			((JTextField) after(screen, "Наименование    : ")).setText("выключ");
			return null;
		});
		press(screen, "Поиск");
		await("by name", () -> listed(screen).toString().equals("[Безусловная Промо107 выключенная Выключена]"));
	}
}
