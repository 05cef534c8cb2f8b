/*
 * Exercises the store directory, the internal store directory, the per-shop store access with its
 * shop-choice dialog, and the shift report view, each through the running GUI with a database
 * check after every action. Before each test the class's own rows are deleted and the setup shops,
 * group and stores are inserted, store 1032 being inactive. After each test the windows close and
 * the same cleanup runs again, so a test that stops midway leaves no rows behind. Logins use desk
 * 103, either as the shop window or, with type 2, as the chain manager window. Rows are found in
 * the tables by the text of their first column.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stores (frmStore, frmStoreInputConf, myChooseStr), internal stores (frmInStore, frmInStoreInputConf, frmInStoreNum)
 * and the shop choice (frmShopNum with the shop-group tree) with the sales/stock/receipts view.
 * Shops 1030 and 1032 (and the sub-shop 1031 with its group 1031 and legal entity 1033, the auto-order system 1039 where
 * a test needs them), the shop group 1030 (shop 1032) and the stores 1030.. and 103000.. are this test's own.
 */
public class StoresTest {
	/**
	 * Desk setting added to every login in this class.
	 */
	static final String DESK = "server.desk=103";

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@Before
	public void shops() throws Exception {
		// Cleaning before inserting as well means rows left by an aborted earlier run cannot make
		// the inserts fail on duplicate keys.
		clean();
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1030, 'Магазин 1030', 1030, 1), (1032, 'Магазин 1032', 1032, 1);"
				+ "INSERT INTO sd_group_ident (id, title) VALUES (1030, 'Группа 1030');"
				+ "INSERT INTO sd_group_ident_list (id_group_ident, id_shop) VALUES (1030, 1032);"
				+ "INSERT INTO gd_store (id, title, address, phone) VALUES (1030, 'Склад 1030 Север', 'ул. Северная, 1', '111-10-30'),"
				+ " (1031, 'Склад 1031 Юг', 'ул. Южная, 2', '111-10-31'), (1032, 'Склад 1032 Запад', 'ул. Западная, 3', '111-10-32');"
				+ "UPDATE gd_store SET showing = false WHERE id = 1032");
	}

	@After
	public void close() throws Exception {
		closeAll();
		clean();
	}

	static void clean() throws Exception {
		// The id ranges cover every store a test creates: 1030 to 1032 from the setup, 1035 from
		// the add test, and 103000 to 103104 from the paging test. The other deletes remove the
		// log, shift, export, item and group rows that single tests insert.
		sql("DELETE FROM gd_store WHERE id BETWEEN 1030 AND 1039 OR id BETWEEN 103000 AND 103199;"
				+ "DELETE FROM gj_log_m WHERE id_shop = 1030;"
				+ "DELETE FROM utranz.gj_log_d WHERE id_shop = 1031;"
				+ "DELETE FROM gd_list WHERE id = 10300001;"
				+ "DELETE FROM gd_group_list WHERE title = 'Склады 1030';"
				+ "DELETE FROM gd_instore WHERE id_shop IN (1030, 1031, 1032);"
				+ "DELETE FROM sd_group_ident WHERE id IN (1030, 1031);"
				+ "DELETE FROM utranz.sj_shifts WHERE id_shop IN (1030, 1032);"
				+ "DELETE FROM uremote.sj_dataout_history WHERE id_shop IN (1030, 1032);"
				+ "DELETE FROM sd_ident WHERE id IN (1030, 1031, 1032, 1033, 1039)");
	}

	/** The store list of frmStore opened from the menu of the documents window. */
	static JDialog openStores(frmMain main) {
		return openDialog(main, "Справочник складов");
	}

	// ---------------------------------------------------------------- stores

	@Test
	public void storesAreListedFoundAndPaged() throws Exception {
		// Makes 105 stores named 000 to 104. The padded numbers sort the names in number order, so
		// page one holds 000 to 099 and page two holds 100 to 104.
		sql("INSERT INTO gd_store (id, title) SELECT 103000 + i, 'Склад-страница ' || lpad(i::text, 3, '0') FROM generate_series(0, 104) AS i");
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		int r = row(t, 0, "1031");
		assertEquals("Склад 1031 Юг", t.getModel().getValueAt(r, 1));
		assertEquals("ул. Южная, 2", t.getModel().getValueAt(r, 2));
		// Column 8 shows the showing flag as text; the setup made 1032 inactive.
		assertEquals("Активный", t.getModel().getValueAt(row(t, 0, "1030"), 8));
		assertEquals("Неактивный", t.getModel().getValueAt(row(t, 0, "1032"), 8));

		// found by a part of the name, of the address, of the phone and by the number
		for (String text : new String[] {"1031 Ю", "Южная", "111-10-31", "1031"}) {
			search(d, text);
			await("only store 1031 for " + text, () -> column(t, 0).equals(List.of("1031")));
		}

		// a hundred to a page
		search(d, "Склад-страница");
		await("the first page", () -> t.getRowCount() == 100);
		assertEquals("Склад-страница 000", column(t, 1).get(0));
		// Page buttons are labelled by number; 105 found rows leave 5 for page 2.
		press(d, "2");
		await("the second page", () -> t.getRowCount() == 5);
		assertEquals("Склад-страница 100", column(t, 1).get(0));
	}

	@Test
	public void aStoreIsAdded() throws Exception {
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		row(t, 0, "1030");
		press(d, "Создать");
		JDialog card = dialog("Создание карточки склада");
		List<JTextField> f = all(card, JTextField.class);
		// A new card offers max(id)+1 as its number. For example, if 1032 is the highest store,
		// the field shows 1033 before 1035 is typed over it.
		assertEquals(Integer.parseInt(value("SELECT max(id) FROM gd_store")) + 1, Integer.parseInt(f.get(0).getText()));
		type(f.get(0), "1035");
		type(f.get(1), "Склад 1035 Восток");
		type(f.get(2), "ул. Восточная, 5");
		type(f.get(3), "111-10-35");
		type(f.get(4), "склад-холодильник");
		press(card, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		// The showing flag was not touched, so a new store is saved active, as true.
		assertEquals("Склад 1035 Восток|ул. Восточная, 5|111-10-35|склад-холодильник|true",
				value("SELECT title||'|'||address||'|'||phone||'|'||extra||'|'||showing FROM gd_store WHERE id = 1035"));
		// Saving a card also writes a history row carrying the logged-in user's name.
		assertEquals("admin", value("SELECT username FROM gd_store_history WHERE id_store = 1035"));
		row(t, 0, "1035");
	}

	@Test
	public void aStoreIsChanged() throws Exception {
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		select(t, row(t, 0, "1031"));
		// Waiting until the info panel shows the selected store ties the following edit to 1031.
		await("the card of the store", () -> info(d).contains("Склад 1031 Юг"));
		press(d, "Изменить");
		JDialog card = dialog("Изменение карточки склада");
		List<JTextField> f = all(card, JTextField.class);
		assertEquals("1031", f.get(0).getText());
		assertEquals("ул. Южная, 2", f.get(2).getText());
		type(f.get(1), "Склад 1031 Юго-Запад");
		type(f.get(3), "222-10-31");
		// The first item of the card's first selector is taken. The stored showing then reads
		// false, and the list shows the store as inactive.
		choose(card, 0, 0);
		press(card, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		assertEquals("Склад 1031 Юго-Запад|222-10-31|false", value("SELECT title||'|'||phone||'|'||showing FROM gd_store WHERE id = 1031"));
		await("the list shows the change", () -> "Неактивный".equals(t.getModel().getValueAt(row(t, 0, "1031"), 8)));
	}

	@Test
	public void aStoreIsDeleted() throws Exception {
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		select(t, row(t, 0, "1030"));
		press(d, "Удалить");
		// The confirmation names the store by its title before anything is deleted.
		assertTrue(answer("Подтверждение", "Да").contains("Склад 1030 Север"));
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_store WHERE id = 1030"));
		await("the list without it", () -> !column(t, 0).contains("1030"));
	}

	@Test
	public void theStoreChecksGetTheirMessages() throws Exception {
		// A log row naming store 1031 makes it a store that documents refer to. The number-change
		// and delete refusals below rely on it.
		sql("INSERT INTO gj_log_m (id_shop, id_tranz, id_store) VALUES (1030, 1, 1031)");
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		row(t, 0, "1030");

		press(d, "Создать");
		JDialog card = dialog("Создание карточки склада");
		List<JTextField> f = all(card, JTextField.class);
		// The number field keeps its offered value and the name is empty, so the missing-name
		// message comes first.
		press(card, "Да");
		assertEquals("Не введено наименование.", answer("Ошибка", "Ок"));
		card = dialog("Создание карточки склада");
		type(f.get(0), "1030");
		type(f.get(1), "Склад-двойник");
		press(card, "Да");
		// After each refusal the card stays open. It is looked up again by title before the next
		// step.
		assertEquals("ERROR: Склад с номером 1030 уже существует.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки склада"), "Нет");

		// a store that a document names keeps its number and is not deleted
		select(t, row(t, 0, "1031"));
		press(d, "Изменить");
		card = dialog("Изменение карточки склада");
		type(all(card, JTextField.class).get(0), "1036");
		press(card, "Да");
		assertEquals("ERROR: Склад указан в документах, его номер изменить нельзя.", answer("Ошибка", "Ок"));
		press(dialog("Изменение карточки склада"), "Нет");
		press(d, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("ERROR: Склад указан в документах, удалить его нельзя. Сделайте его неактивным.", answer("Ошибка", "Ок"));
		assertEquals("1031", value("SELECT id FROM gd_store WHERE id = 1031"));

		// With the selection cleared on the event thread, delete has no store to act on and says
		// so.
		onEdt(() -> {
			t.clearSelection();
			return null;
		});
		press(d, "Удалить");
		assertEquals("Не выбран склад из списка.", answer("Ошибка", "Ок"));
	}

	@Test
	public void theExtraParametersOfAStore() throws Exception {
		JDialog d = openStores(login(frmMain.class, DESK));
		JTable t = table(d);
		// The extra parameters open from the row's popup menu, in a dialog whose title carries the
		// store number.
		popup(t, row(t, 0, "1030"), "Дополнительная информация");
		JDialog conf = dialog("Параметры склада 1030");
		JTable p = table(conf);
		assertEquals(List.of("КПП", "GLN", "Наименование ЮЛ", "ИНН ЮЛ", "КПП ЮЛ"), column(p, 1));
		onEdt(() -> {
			// Values are written into model column 2. Row 0 is the first parameter listed and row
			// 2 the third, and they are stored under id_addinfo 1 and 3.
			p.getModel().setValueAt("770101001", 0, 2);
			p.getModel().setValueAt("ООО \"Север\"", 2, 2);
			return null;
		});
		press(conf, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("770101001", value("SELECT value FROM gd_store_addinfo WHERE id_store = 1030 AND id_addinfo = 1"));
		assertEquals("ООО \"Север\"", value("SELECT value FROM gd_store_addinfo WHERE id_store = 1030 AND id_addinfo = 3"));
		// the list shows them
		await("the list with the parameters", () -> "770101001".equals(t.getModel().getValueAt(row(t, 0, "1030"), 3))
				&& "ООО \"Север\"".equals(t.getModel().getValueAt(row(t, 0, "1030"), 5)));

		// nothing changed: nothing to save
		popup(t, row(t, 0, "1030"), "Дополнительная информация");
		conf = dialog("Параметры склада 1030");
		assertEquals("770101001", table(conf).getModel().getValueAt(0, 2));
		// The table still holds the saved value, so applying it unchanged saves nothing and says
		// so.
		press(conf, "Применить");
		assertEquals("Отсутвуют данные для изменения", answer("", "Ок"));
	}

	@Test
	public void myChooseStrPicksTheStoreOfADocument() throws Exception {
		frmMain main = login(frmMain.class, DESK);
		onEdt(() -> {
			// This type and subtype make the choose button beside the document's counterpart open
			// the store list.
			main.IType.setSelectedIndex(0);
			main.ISybType.setSelectedIndex(1); // Приход: перемещение с другого склада
			return null;
		});
		// Clicked through later so this thread stays free to meet the list dialog that the click
		// opens.
		later(((JButton) member(main, "BChooseSup"))::doClick);
		JDialog c = dialog("Список складов");
		JTable t = table(c);
		row(t, 0, "1030");
		assertFalse("inactive stores are not offered", column(t, 0).contains("1032"));
		// The search box is named here, and the text searched is the store's title.
		search(c, "Поиск", "Склад 1031");
		await("the store found", () -> column(t, 0).equals(List.of("1031")));
		select(t, 0);
		press(c, "Выбрать");
		await("the store of the document", () -> "Склад 1031 Юг".equals(main.IWho.getSelectedItem()));
		// imasStore holds the store ids in the order of IWho's items, so the selected index maps
		// the chosen title back to id 1031.
		Integer[] ids = member(main, "imasStore");
		assertEquals(Integer.valueOf(1031), ids[main.IWho.getSelectedIndex()]);
	}

	// ---------------------------------------------------------------- access per shop and the shop choice

	@Test
	public void theAccessOfAStoreIsChangedPerShop() throws Exception {
		// Per-shop access is set from the chain manager window; there the store directory is a
		// frame, not a dialog.
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник складов");
		JFrame f = frame("Справочник складов");
		JTable t = table(f);

		popup(t, row(t, 0, "1030"), "Установить АЗС склада");
		// Shops 1030 and 1032 are picked in the shop list before the access dialog appears.
		chooseShops("1030", "1032");
		JDialog how = dialog("Изменение АЗС склада");
		// Giving access is the choice selected when the dialog opens.
		assertTrue(onEdt(() -> find(how, JRadioButton.class, r -> r.getText().equals("Дать доступ")).isSelected()));
		access("Изменение АЗС склада", true);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// The dialog's rows are those with id_matrix -1, one per shop, so both picked shops appear
		// here.
		assertEquals("1030,1032", value("SELECT string_agg(id_shop::text, ',' ORDER BY id_shop) FROM gd_store_access WHERE id_store = 1030 AND id_matrix = -1"));

		// taken from shop 1032
		popup(t, row(t, 0, "1030"), "Установить АЗС склада");
		chooseShops("1032");
		// false picks the taking option, so only shop 1032 loses its row and 1030 keeps access.
		access("Изменение АЗС склада", false);
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1030", value("SELECT string_agg(id_shop::text, ',') FROM gd_store_access WHERE id_store = 1030"));

		popup(t, row(t, 0, "1030"), "Отобразить АЗС склада");
		JDialog shown = dialog("Список АЗС склада");
		// The shop list is read from the label whose text is HTML. Each shop is shown as its title
		// followed by its number.
		String text = onEdt(() -> find(shown, JLabel.class, l -> l.getText().startsWith("<html>")).getText());
		assertTrue(text, text.contains("Для АЗС") && text.contains("Магазин 1030 1030") && !text.contains("1032"));
		press(shown, "Закрыть");

		// the filter of the stores active for a shop: 1030 only for its shop, 1031 for every shop
		press(f, "Активные для АЗС");
		chooseShops("1032");
		await("the stores of shop 1032", () -> column(t, 0).contains("1031") && !column(t, 0).contains("1030"));
		// Once a shop is chosen, the menu item's text gains a part in brackets. The item is found
		// by that prefix so another shop can be chosen.
		AbstractButton forShop = onEdt(() -> find(f.getJMenuBar(), AbstractButton.class, b -> b.getText().startsWith("Активные для АЗС(")));
		later(forShop::doClick);
		chooseShops("1030");
		// Store 1030 now has access for shop 1030 only, and 1031 has no access rows yet shows for
		// either shop. Store 1032 is inactive and is not shown.
		await("the stores of shop 1030", () -> column(t, 0).contains("1031") && column(t, 0).contains("1030")
				&& !column(t, 0).contains("1032"));
	}

	@Test
	public void theShopChoiceListsTheShopsAndFiltersThemByGroup() throws Exception {
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		click(up, "Справочник складов");
		JFrame f = frame("Справочник складов");
		JTable t = table(f);
		popup(t, row(t, 0, "1030"), "Установить АЗС склада");
		JDialog shops = dialog("Список магазинов");
		JTable s = table(shops);
		// number and name apart, as sf_get_shop_list_dict gives "<number>(<name>)"
		int r = row(s, 0, "1032");
		// The table can be sorted, so the view row is converted before reading model columns 2 and
		// 3, which hold the number and the name.
		assertEquals(1032, s.getModel().getValueAt(s.convertRowIndexToModel(r), 2));
		assertEquals("Магазин 1032", s.getModel().getValueAt(s.convertRowIndexToModel(r), 3));
		// Shop 1 is expected to exist in the database already, apart from this test's shops.
		assertTrue(column(s, 0).containsAll(List.of("1", "1030", "1032")));

		// the shop-group tree: a group shows its shops, the root all of them
		JTree tree = onEdt(() -> find(shops, JTree.class, x -> true));
		selectNode(tree, "Группа 1030");
		await("the shops of group 1030", () -> column(s, 0).equals(List.of("1032")));
		onEdt(() -> {
			// Row 0 of the tree is the root, which lists every shop again.
			tree.setSelectionRow(0);
			return null;
		});
		await("all shops again", () -> column(s, 0).containsAll(List.of("1", "1030", "1032")));

		press(shops, "Выделить все");
		// Column 1 holds the tick of each shop, compared as the text true or false.
		await("all ticked", () -> column(s, 1).stream().allMatch("true"::equals));
		press(shops, "Отменить все");
		await("none ticked", () -> column(s, 1).stream().allMatch("false"::equals));
		press(shops, "Выполнить");
		assertEquals("Не выбран ни один магазин.", answer("Ошибка", "Ок"));
		press(shops, "Отменить");
		await("the choice closed", () -> !shops.isShowing());
		// Cancelling the choice wrote no access rows for store 1030.
		assertNull(value("SELECT id_store FROM gd_store_access WHERE id_store = 1030"));
	}

	// ---------------------------------------------------------------- internal stores

	static void subShop() throws Exception {
		// Adds sub-shop 1031 of shop type 2 with internal stores 0, 1 and 2, store 2 being
		// inactive. It also adds group 1031, whose proprietor 1033 is the legal entity the
		// internal store list shows for that shop.
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1031, 'Магазин 1031', 1031, 2);"
				+ "INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (1031, 0, 'Основной 1031', true),"
				+ " (1031, 1, 'Холодильник 1031', true), (1031, 2, 'Старый 1031', false);"
				+ "INSERT INTO sd_ident (id, title, doc_num, id_shop_type, reserv) VALUES (1033, 'ООО Юг 1033', 1033, 1, 2);"
				+ "INSERT INTO sd_group_ident (id, title, id_proprietor) VALUES (1031, 'Группа 1031', 1033);"
				+ "INSERT INTO sd_group_ident_list (id_group_ident, id_shop) VALUES (1031, 1031)");
	}

	/**
	 * Each call logs in again as the chain manager and opens the internal store directory frame
	 * from its button.
	 */
	static JFrame openInStores() throws Exception {
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK);
		press(up, "Справочник внутренних складов");
		return frame("Справочник внутренних складов");
	}

	/**
	 * Looks for the view row whose model columns 0 and 3 hold the shop and the store number. null
	 * is returned while no such row exists. The value returned is a view index, ready for select.
	 */
	static int instoreRow(JTable t, String shop, String id) {
		return await("internal store " + shop + "/" + id, () -> {
			for (int i = 0; i < t.getRowCount(); i++) {
				int m = t.convertRowIndexToModel(i);
				if (shop.equals(String.valueOf(t.getModel().getValueAt(m, 0))) && id.equals(String.valueOf(t.getModel().getValueAt(m, 3))))
					return i;
			}
			return null;
		});
	}

	@Test
	public void internalStoresAreListedAddedChangedAndDeleted() throws Exception {
		subShop();
		JFrame f = openInStores();
		JTable t = table(f);
		// instoreRow gives a view index, so it is converted before the model is read.
		int r = t.convertRowIndexToModel(instoreRow(t, "1031", "2"));
		assertEquals("Магазин 1031", t.getModel().getValueAt(r, 1));
		assertEquals("the legal entity of the shop's group", "ООО Юг 1033", t.getModel().getValueAt(r, 2));
		assertEquals("Старый 1031", t.getModel().getValueAt(r, 4));
		assertEquals("Не активный", t.getModel().getValueAt(r, 5));
		// Shop 1 is expected to list its main store 0 as well.
		instoreRow(t, "1", "0");

		press(f, "Создать");
		JDialog card = dialog("Создание карточки внутреннего склада");
		press(card, "...");
		JDialog shops = dialog("Список магазинов");
		JTable s = table(shops);
		assertTrue("only sub-shops get internal stores here", column(s, 0).contains("1031") && !column(s, 0).contains("1"));
		chooseShops("1031");
		List<JTextField> fl = all(card, JTextField.class);
		await("the shop taken", () -> "1031".equals(fl.get(0).getText()));
		type(fl.get(1), "5");
		type(fl.get(2), "Склад 5 магазина 1031");
		press(card, "Да");
		assertEquals("Карточка успешно создана.", answer("", "Ок"));
		assertEquals("Склад 5 магазина 1031|true", value("SELECT title||'|'||showing FROM gd_instore WHERE id_shop = 1031 AND id = 5"));
		assertEquals("admin", value("SELECT username FROM gd_instore_history WHERE id_shop = 1031 AND id_instore = 5"));

		select(t, instoreRow(t, "1031", "5"));
		await("the card of the internal store", () -> info(f).contains("Склад 5 магазина 1031"));
		press(f, "Изменить");
		card = dialog("Изменение карточки внутреннего склада");
		List<JTextField> fc = all(card, JTextField.class);
		assertEquals("1031", fc.get(0).getText());
		// On change the number field is disabled, so an internal store keeps its number.
		assertFalse("the number stays", fc.get(1).isEnabled());
		type(fc.get(2), "Склад 5 (архив)");
		choose(card, 0, 0);
		press(card, "Да");
		assertEquals("Карточка успешно изменена.", answer("", "Ок"));
		assertEquals("Склад 5 (архив)|false", value("SELECT title||'|'||showing FROM gd_instore WHERE id_shop = 1031 AND id = 5"));

		select(t, instoreRow(t, "1031", "5"));
		press(f, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		assertNull(value("SELECT id FROM gd_instore WHERE id_shop = 1031 AND id = 5"));
	}

	@Test
	public void theInternalStoreChecksGetTheirMessages() throws Exception {
		subShop();
		JFrame f = openInStores();
		JTable t = table(f);
		press(f, "Создать");
		JDialog card = dialog("Создание карточки внутреннего склада");
		List<JTextField> fl = all(card, JTextField.class);
		// Number 0 is already the main store of 1031. Since no shop has been picked yet, the
		// missing-shop message comes first.
		type(fl.get(1), "0");
		type(fl.get(2), "Второй основной");
		press(card, "Да");
		assertEquals("Не выбрана АЗС.", answer("Ошибка", "Ок"));
		card = dialog("Создание карточки внутреннего склада");
		press(card, "...");
		chooseShops("1031");
		await("the shop taken", () -> "1031".equals(fl.get(0).getText()));
		press(card, "Да");
		// With the shop picked, the same number is now refused as a duplicate for that shop.
		assertEquals("ERROR: Внутренний склад с номером 0 на этой АЗС уже есть.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки внутреннего склада"), "Нет");

		select(t, instoreRow(t, "1031", "0"));
		press(f, "Удалить");
		answer("Подтверждение", "Да");
		// Store 0 is refused as the shop's main store.
		assertEquals("ERROR: Основной склад АЗС удалить нельзя.", answer("Ошибка", "Ок"));
		// a store that a posted document names stays
		sql("INSERT INTO gd_group_list (id_parent, num, title) VALUES (NULL, 1030, 'Склады 1030');"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT 10300001, 'Товар склада 1030', id FROM gd_group_list WHERE title = 'Склады 1030';"
				+ "INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, id_instore) VALUES (1031, 1, 1, 10300001, 1, 1)");
		// The posted line of shop 1031 names internal store 1, so that store cannot be deleted.
		select(t, instoreRow(t, "1031", "1"));
		press(f, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("ERROR: На внутреннем складе есть товар или документы, удалить его нельзя. Сделайте его неактивным.",
				answer("Ошибка", "Ок"));
		// All three internal stores of 1031 remain after both refusals.
		assertEquals("3", value("SELECT count(*) FROM gd_instore WHERE id_shop = 1031"));
	}

	@Test
	public void theExtraParametersOfAnInternalStoreWithYesNoCells() throws Exception {
		subShop();
		JFrame f = openInStores();
		JTable t = table(f);
		popup(t, instoreRow(t, "1031", "1"), "Дополнительная информация");
		JDialog conf = dialog("Параметры внутреннего склада 1 на АЗС 1031");
		JTable p = table(conf);
		assertEquals(List.of("Продажа со склада", "Участвует в инвентаризации", "Ответственное лицо", "Адрес склада"), column(p, 1));
		// Yes/no parameters show Да or Нет; the text parameters start empty.
		assertEquals(List.of("Да", "Да", "", ""), column(p, 2));

		// the yes/no cell opens its check box
		pressCell(p, 0, 4);
		// Pressing column 4 of row 0 opens a separate dialog holding one check box for that yes/no
		// parameter.
		JDialog yesNo = dialog("Доп. информация");
		JCheckBox box = onEdt(() -> find(yesNo, JCheckBox.class, x -> true));
		assertEquals("Продажа со склада", box.getText());
		assertTrue(box.isSelected());
		onEdt(() -> {
			box.setSelected(false);
			return null;
		});
		press(yesNo, "Применить");
		await("the cell says no", () -> "Нет".equals(p.getModel().getValueAt(0, 2)));
		onEdt(() -> {
			p.getModel().setValueAt("Петров П.П.", 2, 2);
			return null;
		});
		press(conf, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// A no is stored as 0. The untouched second parameter gets no row, so only changed cells
		// are saved.
		assertEquals("0", value("SELECT value FROM gd_instore_addinfo WHERE id_shop = 1031 AND id_instore = 1 AND id_addinfo = 1"));
		assertEquals("Петров П.П.", value("SELECT value FROM gd_instore_addinfo WHERE id_shop = 1031 AND id_instore = 1 AND id_addinfo = 3"));
		assertNull(value("SELECT value FROM gd_instore_addinfo WHERE id_shop = 1031 AND id_instore = 1 AND id_addinfo = 2"));

		popup(t, instoreRow(t, "1031", "1"), "Дополнительная информация");
		JTable again = table(dialog("Параметры внутреннего склада 1 на АЗС 1031"));
		// Reopening shows the saved no, the untouched yes and the new name.
		assertEquals(List.of("Нет", "Да", "Петров П.П.", ""), column(again, 2));
	}

	@Test
	public void frmInStoreNumPicksTheInternalStoreOfTheUser() throws Exception {
		subShop();
		frmMain main = login(frmMain.class, DESK);
		press(main, "Состояние товара");
		chooseShops("1031");

		JDialog stores = dialog("Список складов");
		// Stock status first asks for a shop, then for the stores of that shop.
		assertTrue(texts(stores).contains("Выберите склад"));
		JTable t = table(stores);
		// Inactive store 2 is left out, and the all entry comes first.
		assertEquals("the shop's active stores after 'all'", List.of("Все", "Основной 1031", "Холодильник 1031"), column(t, 2));
		press(stores, "Выполнить");
		assertEquals("Не выбран склад.", answer("Ошибка", "Ок"));
		set(t, row(t, 0, "1"), 1, true);
		press(stores, "Выполнить");

		JDialog status = dialog("Состояние товара");
		JTree tree = onEdt(() -> find(status, JTree.class, x -> true));
		// The chosen store is read back from the listener the status dialog added to its tree. It
		// is found as the listener whose class name begins with the dialog's, and read through its
		// field val$iinstore.
		Object listener = null;
		for (Object l : tree.getTreeSelectionListeners())
			if (l.getClass().getName().startsWith(status.getClass().getName()))
				listener = l;
		Object chosen = member(listener, "val$iinstore");
		assertEquals(1, chosen);
	}

	// ---------------------------------------------------------------- sales, stock and receipts

	@Test
	public void theSalesStockAndReceiptsView() throws Exception {
		// The script given as the browser writes the URL it is called with into a .url file, so
		// the test can read which report was opened.
		File browser = File.createTempFile("browser", ".sh");
		File opened = new File(browser.getPath() + ".url");
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		browser.setExecutable(true);
		// Adds auto-order system 1039 of shop type 9, and a day shift of 1030 three days ago. Shop
		// 1032 gets a night shift across the last two days and a shift 200 days back. 1030's day
		// three days ago was exported to 1039 at 06:15.
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1039, 'Автозаказ 1039', 1039, 9);"
				+ "INSERT INTO utranz.sj_shifts (id_shop, timebeg, timeend) VALUES"
				+ " (1030, current_date - 3 + time '08:00', current_date - 3 + time '20:00'),"
				+ " (1032, current_date - 2 + time '20:00', current_date - 1 + time '08:00'),"
				+ " (1032, current_date - 200 + time '08:00', current_date - 200 + time '20:00');"
				+ "INSERT INTO uremote.sj_dataout_history (id_shop, id_shop_system, subtyp, dt, timeop)"
				+ " VALUES (1030, 1039, 0, current_date - 3, current_date - 2 + time '06:15')");
		// The shift date in the same day/month/year form the table and the report URL use.
		String day3 = value("SELECT to_char(current_date - 3, 'DD/MM/YYYY')");
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", "server.browser=" + browser.getPath(), DESK);
		press(up, "Продажи, остатки и поступления");
		JFrame f = frame("Сменные отчеты для автозаказа");
		JTable t = table(f);
		// Rows of shops 1030 and 1032 are counted in the model, not the view. Six must be present,
		// among them a sales-and-stock row and a receipts row for 1030's shift of three days ago.
		await("the shifts of the last 30 days", () -> {
			List<String> rows = new ArrayList<>();
			for (int i = 0; i < t.getModel().getRowCount(); i++)
				if (List.of("1030", "1032").contains(String.valueOf(t.getModel().getValueAt(i, 0))))
					rows.add(t.getModel().getValueAt(i, 0) + " " + t.getModel().getValueAt(i, 3) + " " + t.getModel().getValueAt(i, 4));
			return rows.size() == 6 && rows.contains("1030 " + day3 + " Продажи остатки") && rows.contains("1030 " + day3 + " Поступления");
		});

		// Picks the view row of shop 1030 whose column 5 is 1, the same value the report URL
		// carries as t.
		int sales = -1;
		for (int i = 0; i < t.getRowCount(); i++) {
			int m = t.convertRowIndexToModel(i);
			if ("1030".equals(String.valueOf(t.getModel().getValueAt(m, 0))) && "1".equals(t.getModel().getValueAt(m, 5)))
				sales = i;
		}
		select(t, sales);
		// Selecting the row shows the time of the last export to the auto-order system.
		await("the last export", () -> info(f).contains("06:15 "));
		press(f, "Построить");
		await("the report opened", opened::exists);
		String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
		// The report URL carries the shift date, the shop and the row's type.
		assertTrue(url, url.contains("/pgdb/local/ldoc/dtostsale/report.cgi?sm=" + day3 + "&azs=1030&t=1"));

		// a year back finds the old shift too
		press(f, "365");
		// The 365-day button widens the period enough to take in the 1032 shift from 200 days ago,
		// which raises 1032's rows to six.
		await("the old shift", () -> column(t, 0).stream().filter("1032"::equals).count() == 6);
	}
}
