/*
 * Drives the reference-book screens of frmMain and frmUpLevelMain through their menus, buttons and
 * popups, then checks with SQL what each action left in the database. The tax, group, shop and
 * goods helpers insert the rows a test needs. Those rows carry the 105 title marks or ids in the
 * 1050 ranges, so clean can find and delete them before the class runs and after each test. Each
 * test logs in through main or mainWithShopGroups (or frmUpLevelMain directly), opens a dialog,
 * fills and confirms cards, answers the message boxes, and compares the text value returns with
 * the expected rows.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The reference books as frmMain's "Справочники" menu and frmUpLevelMain's buttons open them: goods groups
 * (frmGroup, frmInputGroupListConf), VAT rates (frmTax), sections (frmSection), recipes (frmMake, myChooseMake),
 * write-off reasons (frmCencelReason) and shop groups (frmGroupIdent, myChooseProprietor, myJTreeAZSGroup).
 * Its data: group numbers 1051…, tax, section and shop ids 1050…, articles 1050001…, titles with "105".
 */
public class ReferenceBooksTest {
	/**
	 * Passed to every login here, so each screen opens for desk 105, the same 105 that marks the
	 * titles and ids of the rows the tests insert.
	 */
	static final String DESK = "server.desk=105";

	/**
	 * Runs clean once before any test, so rows left by an earlier, interrupted run cannot clash
	 * with the fixed ids and titles the tests insert.
	 */
	@BeforeClass
	public static void start() throws Exception {
		forbidExit();
		clean();
	}

	/**
	 * Closes the windows before deleting the rows, so each test starts with nothing open and none
	 * of the marked rows present.
	 */
	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	static void clean() throws Exception {
		// Deletes rows that refer to others before the rows they refer to: goods extras and
		// recipes before goods, subgroups of a marked group before the marked groups themselves,
		// reason access before reasons, group history before shop groups. Everything runs as one
		// statement batch, so the order inside the string is the order of deletion.
		sql("DELETE FROM gd_list_addinfo WHERE id_list BETWEEN 1050001 AND 1050099;"
				+ "DELETE FROM gd_make WHERE title LIKE 'Рецепт105%';"
				+ "DELETE FROM gd_list WHERE id BETWEEN 1050001 AND 1050099;"
				+ "DELETE FROM gd_group_list WHERE id_parent IN (SELECT id FROM gd_group_list WHERE title LIKE 'Гр105%') AND title LIKE 'Гр105%';"
				+ "DELETE FROM gd_group_list WHERE title LIKE 'Гр105%';"
				+ "DELETE FROM gd_tax WHERE id BETWEEN 1050 AND 1059;"
				+ "DELETE FROM gd_section WHERE id BETWEEN 1050 AND 1059;"
				+ "DELETE FROM gd_cancellation_reason_access WHERE id_cancellation_reason IN "
				+ "  (SELECT id FROM gd_cancellation_reason WHERE description LIKE 'Причина105%');"
				+ "DELETE FROM gd_cancellation_reason WHERE description LIKE 'Причина105%';"
				+ "DELETE FROM sd_group_ident_history WHERE id_group_ident IN (SELECT id FROM sd_group_ident WHERE title LIKE 'АЗС105%');"
				+ "DELETE FROM sd_group_ident WHERE title LIKE 'АЗС105%';"
				+ "DELETE FROM sd_group_user WHERE id BETWEEN 1050 AND 1059;"
				+ "DELETE FROM sd_ident WHERE id BETWEEN 1050 AND 1059");
	}

	// ---------------------------------------------------------------- data a test needs

	static void tax(int id, String percent) throws Exception {
		// The percent is pasted in unquoted, so it must be a numeric literal such as "10.51".
		// Every tax gets the same title, which is why clean removes taxes by the id range
		// 1050–1059.
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (" + id + ", " + percent + ", 'Налог 105')");
	}

	/** A group at the top (parent null) or inside the group of the parent's number. */
	static void group(Integer parent, int num, String title) throws Exception {
		// The parent is looked up by its number together with the 105 title mark, so only groups
		// these tests made can be parents. A scalar subquery that finds no row yields NULL, which
		// puts the group at the top. The id is left to the table's default, and the title is
		// pasted between quotes.
		sql("INSERT INTO gd_group_list (id_parent, num, title) SELECT "
				+ (parent == null ? "NULL" : "(SELECT id FROM gd_group_list WHERE num=" + parent + " AND title LIKE 'Гр105%')")
				+ ", " + num + ", '" + title + "'");
	}

	static void shop(int id, String title, int type, String reserv) throws Exception {
		// doc_num is set equal to the id. reserv is pasted raw, so callers pass either the text
		// "NULL" or a number such as "2".
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type, reserv) VALUES (" + id + ", '" + title + "', " + id
				+ ", " + type + ", " + reserv + ")");
	}

	// ---------------------------------------------------------------- driving the screens

	static frmMain main() throws Exception {
		// A plain frmMain login with only the desk setting.
		return login(frmMain.class, DESK);
	}

	/** frmMain with the shop groups in its menu (setting 79 = 2, read at the login, then put back). */
	static frmMain mainWithShopGroups() throws Exception {
		// The current value of setting 79 is kept so the finally block can write it back.
		String old = value("SELECT value FROM sd_local_conf WHERE id=79");
		sql("UPDATE sd_local_conf SET value='2' WHERE id=79");
		// The finally block restores the value whether the login returns or throws, so the next
		// logins see the setting as it was.
		try {
			return main();
		} finally {
			sql("UPDATE sd_local_conf SET value='" + old + "' WHERE id=79");
		}
	}

	// ================================================================ goods groups (frmGroup)

	/** frmGroup from the menu; it needs a VAT rate to start (tax 1051, 10.51 %). */
	static JDialog openGroups() throws Exception {
		// Inserts tax 1051 only when it is absent, because several tests create it themselves
		// before opening the dialog.
		if (value("SELECT id FROM gd_tax WHERE id=1051") == null)
			tax(1051, "10.51");
		return openDialog(main(), "Справочник групп товаров");
	}

	static JTree groups(JDialog d) {
		// The predicate accepts any JTree, so the first tree found in the dialog is the one
		// returned.
		return await("the group tree", () -> find(d, JTree.class, x -> true));
	}

	@Test
	public void theGroupTreeIsListedAndAGroupAddedWithItsMarkupAndTax() throws Exception {
		tax(1051, "10.51");
		group(null, 1051, "Гр105 база");
		group(1051, 1, "Гр105 молочные");
		JDialog d = openGroups();
		JTree tree = groups(d);
		// Node labels read "number. title (markup%)[НДС: tax%]". A subgroup shows only its own
		// number, and its parent in the tree must be the base group 1051.
		TreePath milk = node(tree, "1. Гр105 молочные (0.00%)[НДС: 0.00%]");
		assertEquals("1051. Гр105 база (0.00%)[НДС: 0.00%]", milk.getParentPath().getLastPathComponent().toString());

		// The group selected before "Создать" becomes the parent preselected in the first combo of
		// the new card, as the next assertion checks.
		selectNode(tree, "1051. Гр105 база");
		press(d, "Создать");
		JDialog add = dialog("Создание группы");
		assertEquals("1051. Гр105 база", onEdt(() -> all(add, JComboBox.class).get(0).getSelectedItem().toString()));
		List<JTextField> f = all(add, JTextField.class);
		type(f.get(0), "Гр105 напитки");
		type(f.get(1), "7.5");
		choose(all(add, JComboBox.class).get(1), "10.51");
		press(add, "Да");
		assertEquals("Запись успешно добавлена.", answer("", "Ок"));
		// The markup typed as "7.5" is stored as 7.50. gf_get_grp_path joins the numbers from the
		// top group down, and the new group gets number 2 because 1 is already taken by the milk
		// group, giving "1051.2.".
		assertEquals("7.50|1051|1051.2.", value("SELECT discount || '|' || id_tax || '|' || gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 напитки'"));
		// The tree is checked again after the save, to confirm the new group is shown with its
		// markup and tax.
		node(tree, "2. Гр105 напитки (7.50%)[НДС: 10.51%]");
	}

	@Test
	public void aGroupIsRenamedAndMovedUnderAnother() throws Exception {
		tax(1051, "10.51");
		group(null, 1052, "Гр105 А");
		group(null, 1053, "Гр105 Б");
		group(1052, 1, "Гр105 А1");
		JDialog d = openGroups();
		JTree tree = groups(d);
		selectNode(tree, "1053. Гр105 Б");
		press(d, "Изменить");
		JDialog edit = dialog("Изменение");
		List<JTextField> f = all(edit, JTextField.class);
		assertEquals("Гр105 Б", text(f.get(0)));
		type(f.get(0), "Гр105 Б новая");
		// The parent is chosen by the start of its item text, its path "1052. ". The trailing
		// space keeps it from matching longer paths that begin with the same digits.
		choose(all(edit, JComboBox.class).get(0), "1052. ");
		choose(all(edit, JComboBox.class).get(1), "10.51");
		press(edit, "Да");
		assertEquals("Запись успешно изменина.", answer("", "Ок"));
		// Under 1052 the number 1 belongs to "Гр105 А1", so the moved group takes 2, giving the
		// path "1052.2.". The tax it was given is 1051.
		assertEquals("1052.2.|1051", value("SELECT gf_get_grp_path(id) || '|' || id_tax FROM gd_group_list WHERE title='Гр105 Б новая'"));
		// The markup stays 0.00 because only the title, parent and tax were changed.
		node(tree, "2. Гр105 Б новая (0.00%)[НДС: 10.51%]");
	}

	@Test
	public void aGroupIsMovedAboveItsNeighbourAndTheFirstOneStays() throws Exception {
		group(null, 1054, "Гр105 первая");
		group(null, 1055, "Гр105 вторая");
		group(1054, 1, "Гр105 единственная");
		JDialog d = openGroups();
		JTree tree = groups(d);
		selectNode(tree, "1055. Гр105 вторая");
		press(d, "Прочее");
		pressItem("Передвинуть группу выше");
		// Moving a top group up swaps the two numbers: the second group takes 1054 and the first
		// one moves to 1055.
		node(tree, "1054. Гр105 вторая");
		assertEquals("1054.", value("SELECT gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 вторая'"));
		assertEquals("1055.", value("SELECT gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 первая'"));

		// The subgroup is the only child of its parent, so it is already first and the move is
		// refused.
		selectNode(tree, "1. Гр105 единственная");
		press(d, "Прочее");
		pressItem("Передвинуть группу выше");
		assertEquals("Группа уже первая в своей группе.", answer("", "Ок"));
		// Its path now begins with 1055, because it follows the renumbering of its parent from the
		// earlier swap.
		assertEquals("1055.1.", value("SELECT gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 единственная'"));
	}

	@Test
	public void anEmptyGroupIsDeletedAndOneWithGoodsIsNot() throws Exception {
		group(null, 1056, "Гр105 пустая");
		group(null, 1057, "Гр105 с товаром");
		// The product is linked to the group by its title. Its id 1050001 is in the range clean
		// removes.
		sql("INSERT INTO gd_list (id, title, id_group) SELECT 1050001, 'Товар 105', id FROM gd_group_list WHERE title='Гр105 с товаром'");
		JDialog d = openGroups();
		JTree tree = groups(d);
		selectNode(tree, "1056. Гр105 пустая");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Запись успешно удалена.", answer("", "Ок"));
		// The empty group's row is gone from the table.
		assertNull(value("SELECT id FROM gd_group_list WHERE title='Гр105 пустая'"));

		selectNode(tree, "1057. Гр105 с товаром");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("ERROR: Невозможно удалить группу, в которой есть товары.", answer("Ошибка", "Ок"));
		// The refused delete leaves the group with its path unchanged.
		assertEquals("1057.", value("SELECT gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 с товаром'"));
	}

	@Test
	public void aGroupCannotBeMovedIntoItself() throws Exception {
		group(null, 1058, "Гр105 верхняя");
		group(1058, 1, "Гр105 нижняя");
		JDialog d = openGroups();
		selectNode(groups(d), "1058. Гр105 верхняя");
		press(d, "Изменить");
		// The subgroup's own path "1058.1. " is chosen as the new parent of its parent, which must
		// be refused.
		choose(all(dialog("Изменение"), JComboBox.class).get(0), "1058.1. ");
		press(dialog("Изменение"), "Да");
		assertEquals("ERROR: Невозможно перенести группу в саму себя или в свою подгруппу.", answer("Ошибка", "Ок"));
		// After the error the edit card is still open. "Нет" closes it without saving, and the
		// subgroup keeps its place.
		press(dialog("Изменение"), "Нет");
		assertEquals("1058.1.", value("SELECT gf_get_grp_path(id) FROM gd_group_list WHERE title='Гр105 нижняя'"));
	}

	@Test
	public void theExtraParametersOfAGroupAreSet() throws Exception {
		group(null, 1059, "Гр105 параметры");
		JDialog d = openGroups();
		JTree tree = groups(d);
		// The editor of a group's extra parameters opens from the tree's popup menu, not from a
		// button.
		popup(tree, "1059. Гр105 параметры", "Изменить доп. параметры");
		JDialog conf = dialog("Параметры группы");
		JTable t = table(conf);
		// The row lookup on its own checks that the parameter is listed before any cell is edited.
		row(t, 1, "Срок годности, дней");
		set(t, row(t, 1, "Срок годности, дней"), 2, "45");
		set(t, row(t, 1, "Единица измерения"), 2, "кг");
		press(conf, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// string_agg orders by id_addinfo, so the unit (id 6) comes before the shelf life (id 25)
		// even though it was set second: "6=кг,25=45".
		assertEquals("6=кг,25=45", value("SELECT string_agg(id_addinfo || '=' || tvalue, ',' ORDER BY id_addinfo) FROM gd_group_list_addinfo a "
				+ "JOIN gd_group_list g ON g.id=a.id_group WHERE g.title='Гр105 параметры'"));
	}

	// ================================================================ VAT rates (frmTax)

	@Test
	public void taxesAreAddedChangedAndDeleted() throws Exception {
		tax(1051, "10.51");
		JDialog d = openDialog(main(), "Справочник налогов");
		JTable t = table(d);
		// The tax inserted by SQL must already appear in the first column of the list.
		row(t, 0, "1051");
		press(d, "Создать");
		JDialog add = dialog("Создание карточки налога");
		List<JTextField> f = all(add, JTextField.class);
		type(f.get(0), "1052");
		type(f.get(1), "7.5");
		type(f.get(2), "НДС 105 льготный");
		press(add, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// The rate typed as "7.5" is stored with two decimals, as 7.50.
		assertEquals("7.50|НДС 105 льготный", value("SELECT percent || '|' || title FROM gd_tax WHERE id=1052"));

		select(t, 0, "1052");
		press(d, "Изменить");
		JDialog edit = dialog("Изменение карточки налога");
		f = all(edit, JTextField.class);
		assertEquals("7.50", text(f.get(1)));
		// Changing the number in the edit card moves the tax to the new id. 1053 gets rate 8.00
		// and keeps the title, while 1052 disappears.
		type(f.get(0), "1053");
		type(f.get(1), "8");
		press(edit, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		assertEquals("8.00|НДС 105 льготный", value("SELECT percent || '|' || title FROM gd_tax WHERE id=1053"));
		assertNull(value("SELECT id FROM gd_tax WHERE id=1052"));

		select(t, 0, "1053");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_tax WHERE id=1053"));
	}

	@Test
	public void aTaxNumberIsNotTakenTwiceAndATaxOfAGroupStays() throws Exception {
		tax(1051, "10.51");
		// A group inserted directly with tax 1051 makes the tax in use. Its 105-marked title lets
		// clean remove it.
		sql("INSERT INTO gd_group_list (num, title, id_tax) VALUES (1051, 'Гр105 с налогом', 1051)");
		JDialog d = openDialog(main(), "Справочник налогов");
		JTable t = table(d);
		press(d, "Создать");
		List<JTextField> f = all(dialog("Создание карточки налога"), JTextField.class);
		type(f.get(0), "1051");
		type(f.get(1), "5");
		press(dialog("Создание карточки налога"), "Да");
		assertEquals("ERROR: Налог с номером 1051 уже существует.", answer("Ошибка", "Ок"));
		// After the duplicate-number error the card stays open and "Нет" closes it unsaved.
		press(dialog("Создание карточки налога"), "Нет");

		select(t, 0, "1051");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("ERROR: Невозможно удалить налог, назначенный группам товаров.", answer("Ошибка", "Ок"));
		// The refused delete leaves the tax's rate as it was.
		assertEquals("10.51", value("SELECT percent FROM gd_tax WHERE id=1051"));
	}

	// ================================================================ sections (frmSection)

	/** The dialog of the kind of a new section, then the card of that kind. */
	static JDialog newSection(JDialog d, String kind) {
		press(d, "Создать");
		// Both dialogs of a new section share one title. The kind dialog is the one holding radio
		// buttons, and the card that follows is the one holding text fields.
		JDialog k = dialog("Создание карточки секции", x -> find(x, JRadioButton.class, b -> true) != null);
		onEdt(() -> {
			// The radio button is picked by its exact text on the event thread, before "Да" is
			// pressed.
			find(k, JRadioButton.class, b -> kind.equals(b.getText())).setSelected(true);
			return null;
		});
		press(k, "Да");
		return dialog("Создание карточки секции", x -> find(x, JTextField.class, b -> true) != null);
	}

	@Test
	public void sectionsOfEachKindAreAddedChangedAndDeleted() throws Exception {
		JDialog d = openDialog(main(), "Справочник секций");
		JTable t = table(d);
		JDialog add = newSection(d, "Секция для отчета");
		List<JTextField> f = all(add, JTextField.class);
		// For a report section the four fields are the number, the section, the rate and the
		// description.
		type(f.get(0), "1051");
		type(f.get(1), "5");
		type(f.get(2), "12");
		type(f.get(3), "Секция 105 бакалея");
		press(add, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		assertEquals("5|12.00|Секция 105 бакалея", value("SELECT section || '|' || rate || '|' || description FROM gd_section WHERE id=1051"));

		add = newSection(d, "Секция скидки");
		f = all(add, JTextField.class);
		type(f.get(0), "1052");
		type(f.get(1), "3");
		type(f.get(2), "Скидка 105");
		type(f.get(3), "1,2");
		press(add, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// For a discount section the stored section text is built from the number ("Скидка 1052"),
		// and the list typed in the fourth field is appended to the description as
		// "(discount[1,2])".
		assertEquals("Скидка 1052|3.00|Скидка 105(discount[1,2])",
				value("SELECT section || '|' || rate || '|' || description FROM gd_section WHERE id=1052"));
		row(t, 0, "1051");
		// The list's fourth column shows the description without the appended discount list.
		assertEquals("Скидка 105", onEdt(() -> t.getValueAt(row(t, 0, "1052"), 3)));

		select(t, 0, "1052");
		press(d, "Изменить");
		JDialog edit = dialog("Изменение карточки секции");
		f = all(edit, JTextField.class);
		// The edit card reads the discount list back out of the description into the fourth field.
		assertEquals("1,2", text(f.get(3)));
		type(f.get(0), "1053");
		type(f.get(1), "4");
		press(edit, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		// After renumbering to 1053 the section text follows the new number, the rate becomes
		// 4.00, and the discount suffix is kept.
		assertEquals("Скидка 1053|4.00|Скидка 105(discount[1,2])",
				value("SELECT section || '|' || rate || '|' || description FROM gd_section WHERE id=1053"));

		select(t, 0, "1051");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_section WHERE id=1051"));
	}

	@Test
	public void aSectionNumberIsNotTakenTwice() throws Exception {
		// A section with id 1054 is inserted directly, so the card's number 1054 must collide with
		// it.
		sql("INSERT INTO gd_section (id, section, rate, description) VALUES (1054, '7', 0, 'Секция 105')");
		JDialog d = openDialog(main(), "Справочник секций");
		JDialog add = newSection(d, "Секция проверки цен по партиям");
		List<JTextField> f = all(add, JTextField.class);
		type(f.get(0), "1054");
		type(f.get(1), "10");
		press(add, "Да");
		assertEquals("ERROR: Секция с номером 1054 уже существует.", answer("Ошибка", "Ок"));
		// The card is still open after the error, so only the number is retyped before saving
		// again.
		type(all(dialog("Создание карточки секции"), JTextField.class).get(0), "1055");
		press(dialog("Создание карточки секции"), "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// For this kind the section text is "Партия" plus the number, and the rate typed (10) is
		// written into the description as "(checkpart[10])".
		assertEquals("Партия 1055|(checkpart[10])", value("SELECT section || '|' || description FROM gd_section WHERE id=1055"));
	}

	// ================================================================ recipes (frmMake, myChooseMake)

	static void goods() throws Exception {
		// Makes one group holding three goods, ids 1050001–1050003. The titles also carry the
		// recipe mark that the recipe tests search by.
		group(null, 1051, "Гр105 производство");
		sql("INSERT INTO gd_list (id, title, id_group) SELECT a, t, g.id FROM gd_group_list g, "
				+ "(VALUES (1050001, 'Рецепт105 пирог'), (1050002, 'Рецепт105 мука'), (1050003, 'Рецепт105 яйцо')) AS x(a, t) "
				+ "WHERE g.title='Гр105 производство'");
	}

	/** Chooses goods by name in myListChoose, opened by a button of the recipe card, into the card's table. */
	static void chooseGoods(JDialog card, String button, JTable into, String... titles) {
		press(card, button);
		JDialog lc = dialog("Список товаров");
		JTable t = table(lc);
		for (String title : titles) {
			// The target table's row count is taken before each pick. The wait below then ends
			// when the table grows, or when the list closes itself after a single choice.
			final int before = onEdt(into::getRowCount);
			select(t, 1, title);
			press(lc, "Выбрать");
			await("the good " + title + " chosen", () -> into.getRowCount() > before || !lc.isShowing());
		}
		// "Закрыть" is pressed only when the list is still open after the picks.
		if (onEdt(lc::isShowing))
			press(lc, "Закрыть");
		await("the goods list closed", () -> !lc.isShowing());
	}

	@Test
	public void aRecipeIsAddedWithItsGoodsChangedAndDeleted() throws Exception {
		goods();
		JDialog d = openDialog(main(), "Справочник рецептов");
		press(d, "Создать");
		JDialog card = dialog("Создание карточки рецепта");
		List<JTextField> f = all(card, JTextField.class);
		type(f.get(0), "1051");
		type(f.get(1), "Рецепт105 пирог");
		// The card's second table holds the ingredients. The first one, filled through
		// "Установить", holds the product the recipe makes.
		JTable out = all(card, JTable.class).get(1);
		chooseGoods(card, "Установить", all(card, JTable.class).get(0), "Рецепт105 пирог");
		chooseGoods(card, "Добавить", out, "Рецепт105 мука", "Рецепт105 яйцо");
		set(out, row(out, 0, "1050002"), 3, "3");
		onEdt(() -> {
			// The first checkbox of the card is ticked; the saved recipe must have showing = true.
			find(card, JCheckBox.class, x -> true).setSelected(true);
			return null;
		});
		press(card, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// The product is stored with count 1 and the ingredients with negative counts: the 3 typed
		// for flour becomes -3, and the egg, left as it was chosen, is -1.
		assertEquals("1050001:1,1050002:-3,1050003:-1", value("SELECT string_agg(id_list || ':' || count, ',' ORDER BY id_list) FROM gd_make_list WHERE id_make=1051"));
		assertEquals("Рецепт105 пирог|true", value("SELECT title || '|' || showing FROM gd_make WHERE id=1051"));
		// Saving the recipe also writes its number 1051 into extra field 11 of the product.
		assertEquals("1051", value("SELECT value FROM gd_list_addinfo WHERE id_list=1050001 AND id_addinfo=11"));

		JTable t = table(d);
		select(t, 0, "1051");
		// Selecting the recipe fills the info panel with its lines, given as "id:title".
		await("the recipe shown", () -> info(d).contains("1050003:Рецепт105 яйцо"));
		press(d, "Изменить");
		JDialog edit = dialog("Изменение карточки рецепта");
		type(all(edit, JTextField.class).get(1), "Рецепт105 пирог с яйцом");
		JTable lines = all(edit, JTable.class).get(1);
		set(lines, row(lines, 0, "1050003"), 3, "2");
		press(edit, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		// Only the egg changed, from -1 to -2. The product and the flour keep their counts.
		assertEquals("1050001:1,1050002:-3,1050003:-2", value("SELECT string_agg(id_list || ':' || count, ',' ORDER BY id_list) FROM gd_make_list WHERE id_make=1051"));
		assertEquals("Рецепт105 пирог с яйцом", value("SELECT title FROM gd_make WHERE id=1051"));

		select(t, 0, "1051");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_make WHERE id=1051"));
		// Deleting the recipe also removes the product's extra field 11 that pointed to it.
		assertNull(value("SELECT value FROM gd_list_addinfo WHERE id_list=1050001 AND id_addinfo=11"));
	}

	@Test
	public void aRecipeNumberIsNotTakenTwice() throws Exception {
		goods();
		sql("INSERT INTO gd_make (id, title) VALUES (1052, 'Рецепт105 старый')");
		JDialog d = openDialog(main(), "Справочник рецептов");
		press(d, "Создать");
		JDialog card = dialog("Создание карточки рецепта");
		List<JTextField> f = all(card, JTextField.class);
		type(f.get(0), "1052");
		type(f.get(1), "Рецепт105 новый");
		chooseGoods(card, "Установить", all(card, JTable.class).get(0), "Рецепт105 пирог");
		chooseGoods(card, "Добавить", all(card, JTable.class).get(1), "Рецепт105 мука");
		press(card, "Да");
		assertEquals("ERROR: Рецепт с номером 1052 уже существует.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки рецепта"), "Нет");
		// The aggregate over id 1052 returns only the old title, showing the failed save added no
		// row and renamed nothing.
		assertEquals("Рецепт105 старый", value("SELECT string_agg(title, ',') FROM gd_make WHERE id=1052"));
	}

	@Test
	public void myChooseMakePicksTheRecipeOfAProductionDocument() throws Exception {
		// Recipe 1055 is inserted with showing false, so the choice list must leave it out.
		sql("INSERT INTO gd_make (id, title) VALUES (1053, 'Рецепт105 хлеб'), (1054, 'Рецепт105 булка');"
				+ "INSERT INTO gd_make (id, title, showing) VALUES (1055, 'Рецепт105 скрытый', false)");
		frmMain main = main();
		onEdt(() -> {
			// The document is set to a production kind before BChooseSup is pressed. The assertion
			// below expects that button to open the recipe list.
			main.IType.setSelectedIndex(2);
			main.ISybType.setSelectedItem("Производство");
			return null;
		});
		JButton choose = member(main, "BChooseSup");
		// The click goes through later, so the test thread is not held while the modal list is
		// open.
		later(choose::doClick);
		JDialog mc = dialog("Список рецептов");
		JTable t = table(mc);
		row(t, 1, "Рецепт105 хлеб");
		// rowOf gives -1 because the hidden recipe is not in the list.
		assertEquals(-1, rowOf(t, 1, "Рецепт105 скрытый"));
		select(t, 1, "Рецепт105 булка");
		press(mc, "Выбрать");
		dialog("Кол-во производства");
		// The chosen recipe is already in IMake while the quantity dialog is still open.
		// Cancelling that dialog ends the test.
		assertEquals("Рецепт105 булка", onEdt(() -> String.valueOf(main.IMake.getSelectedItem())));
		press(dialog("Кол-во производства"), "Отмена");
	}

	// ================================================================ write-off reasons (frmCencelReason)

	@Test
	public void writeOffReasonsAreAddedChangedAndDeleted() throws Exception {
		JDialog d = openDialog(main(), "Справочник причин списания");
		JTable t = table(d);
		for (String reason : new String[] {"Причина105 бой", "Причина105 порча"}) {
			press(d, "Создать");
			JDialog add = dialog("Создание причины списания");
			type(find(add, JTextField.class, x -> true), reason);
			press(add, "Да");
			assertEquals("Причина успешно создана.", answer("", "Ок"));
		}
		row(t, 1, "Причина105 бой");
		row(t, 1, "Причина105 порча");

		select(t, 1, "Причина105 порча");
		press(d, "Изменить");
		JDialog edit = dialog("Изменение причины списания");
		type(find(edit, JTextField.class, x -> true), "Причина105 порча упаковки");
		press(edit, "Да");
		assertEquals("Причина списания успешно изменена.", answer("", "Ок"));
		// The edited reason keeps full_del false; only its description changed.
		assertEquals("1", value("SELECT count(*) FROM gd_cancellation_reason WHERE description='Причина105 порча упаковки' AND NOT full_del"));

		select(t, 1, "Причина105 бой");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		// Deleting a reason only sets full_del; its row stays in the table.
		assertEquals("t", value("SELECT full_del FROM gd_cancellation_reason WHERE description='Причина105 бой'"));
		// The list hides reasons whose full_del is set, so the deleted one disappears from it.
		await("the reason gone from the list", () -> rowOf(t, 1, "Причина105 бой") < 0);
	}

	@Test
	public void aWriteOffReasonIsNotEnteredTwice() throws Exception {
		sql("INSERT INTO gd_cancellation_reason (description) VALUES ('Причина105 недостача')");
		JDialog d = openDialog(main(), "Справочник причин списания");
		press(d, "Создать");
		// The stored reason begins with a capital letter while the typed one is all lowercase, so
		// the duplicate check must ignore case.
		type(find(dialog("Создание причины списания"), JTextField.class, x -> true), "причина105 недостача");
		press(dialog("Создание причины списания"), "Да");
		assertEquals("ERROR: Причина списания 'причина105 недостача' уже есть в справочнике.", answer("Ошибка", "Ок"));
		press(dialog("Создание причины списания"), "Нет");
		// Comparing on lower(description) finds a single row, the one inserted directly.
		assertEquals("1", value("SELECT count(*) FROM gd_cancellation_reason WHERE lower(description)='причина105 недостача'"));
	}

	@Test
	public void aWriteOffReasonIsGivenToAShop() throws Exception {
		sql("INSERT INTO gd_cancellation_reason (description) VALUES ('Причина105 акция')");
		// Shop 1051 is the only marked shop, and the one given access to the reason.
		shop(1051, "АЗС105 восток", 1, "NULL");
		String id = value("SELECT id FROM gd_cancellation_reason WHERE description='Причина105 акция'");
		// The reason list opens from frmUpLevelMain, logged in with server.type=2 and the same
		// desk.
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник причин списания");
		JFrame f = frame("Справочник причин списания");
		JTable t = table(f);
		popupRow(t, 1, "Причина105 акция", "Установить АЗС, имеющие доступ к причине");
		chooseShops("1051");
		access("Изменение АЗС, имеющие доступ к причине списания", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// The access row names the shop and stores -1 as id_matrix.
		assertEquals("1051/-1", value("SELECT id_shop || '/' || id_matrix FROM gd_cancellation_reason_access WHERE id_cancellation_reason=" + id));

		popupRow(t, 1, "Причина105 акция", "Отобразить АЗС, имеющие доступ к причине");
		JDialog show = dialog("Список АЗС, имеющие доступ к причине");
		// The display dialog's texts must name the shop by title and number.
		String html = onEdt(() -> texts(show));
		assertTrue(html, html.contains("Для АЗС:") && html.contains("АЗС105 восток 1051"));
	}

	// ================================================================ shop groups (frmGroupIdent)

	@Test
	public void aShopGroupIsAddedWithItsLegalEntityChangedAndDeleted() throws Exception {
		// Shop 1050, with reserv 2, is the row picked below in the legal-entity list.
		shop(1050, "ЮЛ105 ООО Север", 1, "2");
		JDialog d = openDialog(mainWithShopGroups(), "Справочник групп АЗС");
		JTable t = table(d);
		press(d, "Создать");
		JDialog add = dialog("Создание карточки группы АЗС");
		List<JTextField> f = all(add, JTextField.class);
		// The card comes with its number filled in. The saved group must take that number as its
		// id.
		String num = text(f.get(0));
		type(f.get(1), "АЗС105 север");
		press(add, "...");
		JDialog ch = dialog("Список ЮЛ");
		select(table(ch), 1, "ЮЛ105 ООО Север");
		press(ch, "Выбрать");
		await("the legal entity chosen", () -> "ЮЛ105 ООО Север".equals(text(f.get(2))));
		press(add, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// Creating the group also writes a history row under the user name admin.
		assertEquals(num + "|1050|admin", value("SELECT g.id || '|' || g.id_proprietor || '|' || h.username FROM sd_group_ident g "
				+ "JOIN sd_group_ident_history h ON h.id_group_ident=g.id WHERE g.title='АЗС105 север'"));
		int r = row(t, 1, "АЗС105 север");
		// The list's third column shows the legal entity's title.
		assertEquals("ЮЛ105 ООО Север", onEdt(() -> t.getValueAt(r, 2)));

		select(t, 1, "АЗС105 север");
		press(d, "Изменить");
		// The title must be given exactly as the edit dialog shows it, or the dialog is not found.
		JDialog edit = dialog("Изменение карточки грурры АЗС");
		type(all(edit, JTextField.class).get(1), "АЗС105 север-запад");
		press(edit, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		// Renaming keeps the group's id and its legal entity.
		assertEquals(num + "|1050", value("SELECT id || '|' || id_proprietor FROM sd_group_ident WHERE title='АЗС105 север-запад'"));

		select(t, 1, "АЗС105 север-запад");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM sd_group_ident WHERE title LIKE 'АЗС105 север%'"));
	}

	@Test
	public void shopsArePutIntoAShopGroupAndAGroupWithShopsIsNotDeleted() throws Exception {
		// Three shops of type 2 are made. Only the first two are put into the group, so the third
		// can be checked as absent from it later.
		shop(1051, "АЗС105 один", 2, "NULL");
		shop(1052, "АЗС105 два", 2, "NULL");
		shop(1053, "АЗС105 три", 2, "NULL");
		sql("INSERT INTO sd_group_ident (id, title) VALUES (1051, 'АЗС105 юг')");
		JDialog d = openDialog(mainWithShopGroups(), "Справочник групп АЗС");
		JTable t = table(d);
		popupRow(t, 1, "АЗС105 юг", "Установить АЗС");
		chooseShops("1051", "1052");
		access("Изменение АЗС склада", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1051,1052", value("SELECT string_agg(id_shop::text, ',' ORDER BY id_shop) FROM sd_group_ident_list WHERE id_group_ident=1051"));
		select(t, 1, "АЗС105 юг");
		// Selecting the group lists its shops in the info panel as "title id(id:id)".
		await("the shops of the group shown", () -> info(d).contains("АЗС105 два 1052(id:1052)"));

		// the shop list now offers the group (myJTreeAZSGroup), and choosing it leaves its shops
		popupRow(t, 1, "АЗС105 юг", "Установить АЗС");
		JDialog shops2 = dialog("Список магазинов");
		// Selecting the group in the shop list's group tree limits the table to that group's
		// members.
		selectNode(shops2, "АЗС105 юг");
		JTable st2 = table(shops2);
		// Only two rows remain, and shop three is not among them.
		await("only the group's shops", () -> st2.getRowCount() == 2 && rowOf(st2, 3, "АЗС105 три") < 0);
		chooseShops("1052");
		// Choosing shop 1052 with access false removes it from the group, leaving 1051.
		access("Изменение АЗС склада", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1051", value("SELECT string_agg(id_shop::text, ',') FROM sd_group_ident_list WHERE id_group_ident=1051"));

		select(t, 1, "АЗС105 юг");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		// A group that still holds a shop cannot be deleted, and its row stays.
		assertEquals("ERROR: Невозможно удалить группу АЗС, в которой есть АЗС.", answer("Ошибка", "Ок"));
		assertEquals("АЗС105 юг", value("SELECT title FROM sd_group_ident WHERE id=1051"));
	}

	@Test
	public void thePurposesAndTheUserGroupsOfAShopGroupAreSet() throws Exception {
		// Two user groups bound to shop 1 are made. Only the second is given access to the shop
		// group below.
		sql("INSERT INTO sd_group_ident (id, title) VALUES (1052, 'АЗС105 запад');"
				+ "INSERT INTO sd_group_user (id, title, id_shop) VALUES (1051, 'Пользователи105 кассиры', 1), (1052, 'Пользователи105 товароведы', 1)");
		JDialog d = openDialog(mainWithShopGroups(), "Справочник групп АЗС");
		JTable t = table(d);
		popupRow(t, 1, "АЗС105 запад", "Установить назначение");
		JDialog rules = dialog("Параметры группы АЗС 1052");
		JTable rt = table(rules);
		row(rt, 1, "Поставщики");
		set(rt, row(rt, 1, "Поставщики"), 2, true);
		set(rt, row(rt, 1, "Ценники"), 2, true);
		press(rules, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// The two purposes ticked are stored as rule ids 2 and 9, ordered by id.
		assertEquals("2,9", value("SELECT string_agg(id_rule::text, ',' ORDER BY id_rule) FROM sd_group_ident_rule WHERE id_group_ident=1052"));

		popupRow(t, 1, "АЗС105 запад", "Установить права доступа");
		JDialog access = dialog("Параметры доступа к группе АЗС 1052");
		JTable at = table(access);
		row(at, 1, "Пользователи105 товароведы");
		set(at, row(at, 1, "Пользователи105 товароведы"), 2, true);
		press(access, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// The access row links user group 1052 and its shop 1 to shop group 1052.
		assertEquals("1052/1", value("SELECT id || '/' || id_shop FROM sd_group_user_azsgrouplist WHERE id_shopgroupaccess=1052"));

		popupRow(t, 1, "АЗС105 запад", "Установить назначение");
		// Reopening the purposes shows the saved state: "Ценники" is ticked, and "Акции", never
		// ticked, is not.
		JTable rt2 = find(dialog("Параметры группы АЗС 1052"), JTable.class, x -> true);
		row(rt2, 1, "Ценники");
		assertEquals(Boolean.TRUE, onEdt(() -> rt2.getValueAt(rowOf(rt2, 1, "Ценники"), 2)));
		assertEquals(Boolean.FALSE, onEdt(() -> rt2.getValueAt(rowOf(rt2, 1, "Акции"), 2)));
	}
}
