/*
 * Drives the goods reference frmList, opened from frmMain at desk 102 as a dialog or from
 * frmUpLevelMain as a frame, and checks each action in the database by SQL. The group tree 102
 * with subgroups 102.1. and 102.2. is built once for the class and removed at its end. Goods of
 * articles 1020000 to 1029999, with their stock, desk lines, sections and the sticker image, are
 * removed before each test, so each test inserts its own goods through good(). The label tests run
 * PrintLabel in a separate JVM, so the PATH and spool folder handed to that process decide how the
 * label is printed.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;
import com.selbetor.func.INIFile;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The goods reference book (frmList) as frmMain's "Справочник товаров" (and frmUpLevelMain's button) opens it: goods
 * listed and found, added, changed, moved, deleted, their barcodes, extra parameters, sections, image and labels.
 */
public class GoodsTest {
	/**
	 * Passed to every login so the windows work as desk 102, whose desk lines cleanGoods()
	 * removes.
	 */
	static final String DESK_SETTING = "server.desk=102";
	/**
	 * Paths of the two subgroups built in groups(), in the form gf_get_grp_by_path takes.
	 */
	static final String MILK = "102.1.", BREAD = "102.2.";

	@BeforeClass
	public static void groups() throws Exception {
		forbidExit();
		// Clearing first removes a tree a failed run left, so the inserts don't create a second
		// top group with num 102.
		clean();
		// The subgroups find their parent by num 102 with no parent, so the top group has to be
		// inserted first.
		sql("INSERT INTO gd_group_list (id_parent, num, title) VALUES (NULL, 102, 'Товары 102');"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT id, 1, 'Молочные 102' FROM gd_group_list WHERE num=102 AND id_parent IS NULL;"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT id, 2, 'Хлеб 102' FROM gd_group_list WHERE num=102 AND id_parent IS NULL");
	}

	@Before
	public void noGoods() throws Exception {
		cleanGoods();
	}

	@After
	public void close() {
		closeAll();
	}

	@AfterClass
	public static void clean() throws Exception {
		cleanGoods();
		// Children are deleted before the top group they point to.
		sql("DELETE FROM gd_group_list WHERE id_parent IN (SELECT id FROM gd_group_list WHERE num=102 AND id_parent IS NULL);"
				+ "DELETE FROM gd_group_list WHERE num=102 AND id_parent IS NULL");
	}

	static void cleanGoods() throws Exception {
		// Desk lines and stock are deleted before the goods themselves. Sections 1021 and 1022 and
		// the image "Стикер 102" are the ones the tests insert.
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk=102 OR id_list BETWEEN 1020000 AND 1029999;"
				+ "DELETE FROM gd_count WHERE id_list BETWEEN 1020000 AND 1029999;"
				+ "DELETE FROM gd_list WHERE id BETWEEN 1020000 AND 1029999;"
				+ "DELETE FROM gd_section WHERE id IN (1021, 1022);"
				+ "DELETE FROM sd_images_param WHERE id_image IN (SELECT id FROM sd_images WHERE title='Стикер 102');"
				+ "DELETE FROM sd_images WHERE title='Стикер 102'");
	}

	/** A good of the group with its barcodes, as a test needs it. */
	static void good(long art, String title, String path, String... barcodes) throws Exception {
		// The title and path are spliced into SQL unquoted, so they must not contain a single
		// quote. The group is looked up by its path.
		sql("INSERT INTO gd_list (id, title, id_group) VALUES (" + art + ", '" + title + "', gf_get_grp_by_path('" + path + "'))");
		for (String b : barcodes)
			sql("INSERT INTO gd_identification (id, id_list) VALUES ('" + b + "', " + art + ")");
	}

	// ---------------------------------------------------------------- driving the screens

	/** frmList as frmMain's "Справочники" menu opens it. */
	static JDialog openFromMain() throws Exception {
		// Logs in to frmMain and opens the reference through its menu item, returning the dialog.
		return openDialog(login(frmMain.class, DESK_SETTING), "Справочник товаров");
	}

	/** frmList as frmUpLevelMain's button opens it (its delete moves the stock to another good). */
	static JFrame openFromUpLevel() throws Exception {
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", DESK_SETTING);
		click(up, "Справочник товаров");
		// Opened from here, the reference is a JFrame, not a dialog.
		return frame("Справочник товаров");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void goodsAreListedByGroupAndFoundByNameOrBarcode() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		good(1020002, "Кефир 102", MILK, "4607000000028");
		good(1020003, "Батон 102", BREAD, "4607000000035");
		JDialog list = openFromMain();
		JTable t = table(list);
		selectGroup(list, MILK);
		// Each subgroup shows only its own goods; the top group 102. shows the goods of both.
		awaitColumn(t, 0, 1020001L, 1020002L);
		selectGroup(list, BREAD);
		awaitColumn(t, 0, 1020003L);
		selectGroup(list, "102.");
		awaitColumn(t, 0, 1020001L, 1020002L, 1020003L);
		// The lowercase "кефир 102" finds "Кефир 102", and a barcode finds its good.
		search(list, "кефир 102");
		awaitColumn(t, 0, 1020002L);
		search(list, "4607000000035");
		awaitColumn(t, 0, 1020003L);
	}

	@Test
	public void goodsAreAddedWithANewArticleAndANewBarcode() throws Exception {
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		press(list, "Создать");
		JDialog card = dialog("Создание карточки товара");
		JTextField art = after(card, "Артикул:  ");
		// The suggested article is the highest id in gd_list plus one.
		assertEquals(value("SELECT COALESCE(max(id), 0)+1 FROM gd_list"), text(art));
		// The group selected in the list comes preset in the card.
		assertEquals(MILK + " Молочные 102", onEdt(() -> ((JComboBox<?>) after(card, "Группа:  ")).getSelectedItem().toString()));
		type(art, "1020011");
		type(after(card, "Наименование:  "), "Сметана 102");
		type(after(card, "Короткое наименование:  "), "Сметана");
		type(after(card, "Производитель:  "), "Молзавод");
		Container bar = after(card, "Штрих-код:  ");
		press(bar, "...");
		JTextField barcode = onEdt(() -> find(bar, JTextField.class, x -> true));
		String code = await("a new barcode", () -> barcode.getText().isEmpty() ? null : barcode.getText());
		// A generated barcode starts with 20 and has 13 digits.
		assertTrue(code, code.matches("20[0-9]{11}"));
		// EAN-13 check digit: the first 12 digits are weighted 1, 3, 1, 3…. For 200000000001 the
		// sum is 2 × 1 + 1 × 3 = 5, so the check digit is (10 - 5) % 10 = 5.
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		assertEquals("EAN-13 check digit of " + code, (10 - sum % 10) % 10, code.charAt(12) - '0');
		// Not yet in gd_identification: the code is new and the card is still unsaved.
		assertNull(value("SELECT id FROM gd_identification WHERE id='" + code + "'"));
		// This DataMatrix kind is stored as param 8 of the barcode, as the check below shows.
		choose(after(card, "Обязательный DataMatrix:  "), "Молочная продукция");
		press(card, "Да");
		assertEquals("Запись успешно добавлена.", answer("", "Ок"));

		press(list, "Создать");
		JDialog card2 = dialog("Создание карточки товара");
		type(after(card2, "Артикул:  "), "1020012");
		type(after(card2, "Наименование:  "), "Доставка молока 102");
		// A service card is saved without a barcode.
		choose(after(card2, "Товар/Услуга:  "), "Услуга");
		press(card2, "Да");
		assertEquals("Запись успешно добавлена.", answer("", "Ок"));

		awaitColumn(table(list), 0, 1020011L, 1020012L);
		// The card writes both gd_list and gd_manager; the producer and the short name go to the
		// latter.
		assertEquals("Сметана 102|102.1.|false|Молзавод|Сметана", value("SELECT l.title||'|'||gf_get_grp_path(l.id_group)||'|'||l.service"
				+ "||'|'||m.producer||'|'||m.title_short FROM gd_list l JOIN gd_manager m ON m.id_list=l.id WHERE l.id=1020011"));
		assertEquals(code + "*8", value("SELECT id||'*'||param FROM gd_identification WHERE id_list=1020011"));
		assertEquals("Доставка молока 102|true|0", value("SELECT title||'|'||service||'|'||(SELECT count(*) FROM gd_identification "
				+ "WHERE id_list=1020012) FROM gd_list WHERE id=1020012"));
	}

	@Test
	public void goodsAreChanged() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		// Both goods get the same changes in turn, each through its own card.
		for (long art : new long[] {1020001, 1020002}) {
			selectRows(t, art);
			press(list, "Изменить");
			JDialog card = dialog("Изменение карточки товара");
			type(after(card, "Наименование:  "), "Товар " + art);
			type(after(card, "Короткое наименование:  "), "Т" + art);
			// The apostrophe in the producer must be stored as typed.
			type(after(card, "Производитель:  "), "Завод О'Кей " + art);
			choose(after(card, "Группа:  "), BREAD);
			// "Продажа запрещена" stores uses = false.
			choose(after(card, "Активность:  "), "Продажа запрещена");
			press(card, "Да");
			assertEquals("Запись успешно изменена.", answer("", "Ок"));
			assertEquals("Товар " + art + "|102.2.|false|Завод О'Кей " + art + "|Т" + art, value("SELECT l.title||'|'||gf_get_grp_path(l.id_group)"
					+ "||'|'||l.uses||'|'||m.producer||'|'||m.title_short FROM gd_list l JOIN gd_manager m ON m.id_list=l.id WHERE l.id=" + art));
		}
		// Both goods moved to 102.2., so the 102.1. list ends empty.
		awaitColumn(t, 0);
	}

	@Test
	public void aNewFindOptionKeepsTheSectionAfterIt() throws Exception {
		// Writing a key that [Find] doesn't have yet must add it inside [Find], before [group],
		// not at the end of the file.
		File cfg = File.createTempFile("admgoods", ".cfg");
		Files.write(cfg.toPath(), "[Find]\r\nArt=true\r\n[group]\r\ng1=true\r\n".getBytes(StandardCharsets.US_ASCII));
		assertTrue(new INIFile(cfg.getPath()).writePrivateProfileString("Find", "Bar", "false"));
		assertEquals("[[Find], Art=true, Bar=false, [group], g1=true]", Files.readAllLines(cfg.toPath()).toString());
	}

	@Test
	public void goodsAreMovedToAnotherGroup() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		good(1020003, "Ряженка 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L, 1020003L);
		// Goods 1 and 3 are selected, and the context menu opens at point 5,5 of the table.
		selectRows(t, 1020001, 1020003);
		popup(t, 5, 5, "Переместить товар в другую группу");
		JDialog d = dialog("Выбор новой группы");
		choose(find(d, JComboBox.class, x -> true), BREAD);
		press(d, "Да");
		// Moved goods leave the list of 102.1.
		awaitColumn(t, 0, 1020002L);
		assertEquals("1020001,1020003", value("SELECT string_agg(id::text, ',' ORDER BY id) FROM gd_list WHERE id_group=gf_get_grp_by_path('" + BREAD + "')"));
	}

	@Test
	public void goodsAreDeletedUnlessTheyAreInStock() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		good(1020002, "Кефир 102", MILK);
		good(1020003, "Ряженка 102", MILK);
		// Only Ряженка has stock (5), so it is the one whose deletion is refused.
		sql("INSERT INTO gd_count (id_list, count, price) VALUES (1020003, 5, 70)");
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L, 1020003L);
		for (long art : new long[] {1020001, 1020002}) {
			selectRows(t, art);
			press(list, "Удалить");
			// Deleting from frmMain's reference asks first, then removes the card together with
			// its barcodes.
			assertEquals("Вы уверены, что хотите удалить карточку товара '" + art + "' ?", answer("Подтверждение", "Да"));
			assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		}
		awaitColumn(t, 0, 1020003L);
		assertEquals("1020003", value("SELECT string_agg(id::text, ',') FROM gd_list WHERE id BETWEEN 1020000 AND 1029999"));
		assertNull(value("SELECT id FROM gd_identification WHERE id='4607000000011'"));

		selectRows(t, 1020003);
		press(list, "Удалить");
		answer("Подтверждение", "Да");
		assertEquals("Товар с артикулом 1020003 есть на остатке (5 шт.), удалить его нельзя.", answer("Ошибка", "Ок"));
		// A refused deletion leaves the card in place with full_del false.
		assertEquals("1020003", value("SELECT id FROM gd_list WHERE id=1020003 AND NOT full_del"));
	}

	@Test
	public void goodsAreDeletedWithTheirStockMovedToAnotherGood() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Молоко 3,2% 102", MILK);
		good(1020003, "Кефир 102", MILK);
		good(1020004, "Кефир 1% 102", MILK);
		// Stock 3, 2 and 4; 1020004 has none.
		sql("INSERT INTO gd_count (id_list, count, price) VALUES (1020001, 3, 60), (1020002, 2, 65), (1020003, 4, 50)");
		JFrame list = openFromUpLevel();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L, 1020003L, 1020004L);
		// Each pair holds the card to delete and the article that receives its stock.
		long[][] moves = {{1020001, 1020002}, {1020003, 1020004}};
		for (long[] m : moves) {
			selectRows(t, m[0]);
			press(list, "Удалить");
			answer("Подтверждение", "Да");
			JDialog d = dialog("Введите новый артикул");
			type(find(d, JTextField.class, x -> true), String.valueOf(m[1]));
			press(d, "Да");
			assertEquals("Карточка успешно удалена.", answer("", "Ок"));
		}
		awaitColumn(t, 0, 1020002L, 1020004L);
		// 1020002 holds 3 + 2 = 5 and 1020004 the 4 from 1020003; the deleted cards are gone from
		// gd_list.
		assertEquals("1020002:5,1020004:4", value("SELECT string_agg(id_list||':'||c, ',' ORDER BY id_list) FROM "
				+ "(SELECT id_list, sum(count) AS c FROM gd_count WHERE id_list BETWEEN 1020000 AND 1029999 GROUP BY id_list) s"));
		assertEquals("1020002,1020004", value("SELECT string_agg(id::text, ',' ORDER BY id) FROM gd_list WHERE id BETWEEN 1020000 AND 1029999"));

		selectRows(t, 1020002);
		press(list, "Удалить");
		answer("Подтверждение", "Да");
		JDialog d = dialog("Введите новый артикул");
		// 1029999 has no card, so the move is refused and 1020002 keeps its 5.
		type(find(d, JTextField.class, x -> true), "1029999");
		press(d, "Да");
		assertEquals("Товар с артикулом 1029999 для переноса не найден.", answer("Ошибка", "Ок"));
		assertEquals("5", value("SELECT sum(count) FROM gd_count WHERE id_list=1020002"));
	}

	@Test
	public void goodsAreBlockedAndShownByTheFilter() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		JFrame list = openFromUpLevel();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		selectRows(t, 1020001, 1020002);
		// Blocking marks the goods deleted, so the current list hides them and "Удаленые товары"
		// lists them.
		popup(t, 5, 5, "Заблокировать/разблокировать");
		awaitColumn(t, 0);
		press(list, "Удаленые товары");
		awaitColumn(t, 0, 1020001L, 1020002L);
		selectRows(t, 1020002);
		// Unblocking 1020002 brings it back to the current list; only 1020001 stays deleted in the
		// database.
		popup(t, 5, 5, "Заблокировать/разблокировать");
		awaitColumn(t, 0, 1020001L);
		press(list, "Текущие товары");
		awaitColumn(t, 0, 1020002L);
		assertEquals("1020001", value("SELECT string_agg(id::text, ',') FROM gd_list WHERE deleted AND id BETWEEN 1020000 AND 1029999"));
	}

	@Test
	public void mistakesGetTheirMessages() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		good(1020002, "Кефир 102", MILK);
		JDialog list = openFromMain();
		press(list, "Создать");
		// With no group selected, "Создать" is refused.
		assertEquals("Группа не выбрана.", answer("Ошибка", "Ок"));

		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		press(list, "Создать");
		JDialog card = dialog("Создание карточки товара");
		type(after(card, "Артикул:  "), "1020001");
		press(card, "Да");
		// The card stays open after each error, so it is looked up again before the next step.
		assertEquals("Не введено наименование", answer("Ошибка", "Ок"));
		card = dialog("Создание карточки товара");
		type(after(card, "Наименование:  "), "Молоко снова 102");
		press(card, "Да");
		// Article 1020001 already exists, so the card is refused; "Нет" closes it.
		assertEquals("Товар с артикулом 1020001 уже есть.", answer("Ошибка", "Ок"));
		press(dialog("Создание карточки товара"), "Нет");

		selectRows(t, 1020002);
		press(list, "Добавить штрих-код");
		JDialog d = dialog("Добавление штрих-кода");
		// The field's container is found before "Да", because the dialog stays open after the
		// error and the same field is typed into.
		Container typed = after(d, "Введите новый штих-код: ");
		press(d, "Да");
		assertEquals("Не введен штрих-код", answer("Ошибка", "Ок"));
		d = dialog("Добавление штрих-кода");
		type(onEdt(() -> find(typed, JTextField.class, x -> true)), "4607000000011");
		press(d, "Да");
		// A barcode that belongs to another good is refused, and the message names that good's
		// article.
		assertEquals("Штрих-код 4607000000011 уже есть у товара с артикулом 1020001.", answer("Ошибка", "Ок"));
		press(dialog("Добавление штрих-кода"), "Нет");
		// 1020001 keeps its one barcode, and 1020002 gets none.
		assertEquals("Молоко 102|4607000000011", value("SELECT string_agg(title||'|'||COALESCE(i.id,''), ',') "
				+ "FROM gd_list l LEFT JOIN gd_identification i ON i.id_list=l.id WHERE l.id BETWEEN 1020000 AND 1029999 AND l.id<>1020002"));
		assertNull(value("SELECT id FROM gd_identification WHERE id_list=1020002"));
	}

	@Test
	public void barcodesAreAddedAndRemoved() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		good(1020002, "Кефир 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		// The selected good's barcodes are shown in the first JList of the reference.
		JList<?> bars = onEdt(() -> find(list, JList.class, x -> true));

		selectRows(t, 1020001);
		press(list, "Добавить штрих-код");
		JDialog d = dialog("Добавление штрих-кода");
		Container typed = after(d, "Введите новый штих-код: ");
		type(onEdt(() -> find(typed, JTextField.class, x -> true)), "4607000000103");
		choose(after(d, "Обязательный DataMatrix:  "), "Табачная продукция");
		press(d, "Да");
		assertEquals("Штрих-код добавлен.", answer("", "Ок"));
		// A barcode with a DataMatrix kind is shown as code*(param), here 3 for tobacco.
		await("the barcode in the list", () -> bars.getModel().getSize() == 2 && "4607000000103*(3)".equals(bars.getModel().getElementAt(1)));

		selectRows(t, 1020002);
		press(list, "Добавить штрих-код");
		d = dialog("Добавление штрих-кода");
		Container bar = after(d, "Введите новый штих-код: ");
		// The ellipsis generates a code, as it does on the card.
		press(bar, "...");
		JTextField field = onEdt(() -> find(bar, JTextField.class, x -> true));
		String code = await("a new barcode", () -> field.getText().isEmpty() ? null : field.getText());
		press(d, "Да");
		assertEquals("Штрих-код добавлен.", answer("", "Ок"));
		// Without a DataMatrix choice the barcode gets param 0.
		assertEquals("1020001:3:4607000000103,1020002:0:" + code, value("SELECT string_agg(id_list||':'||param||':'||id, ',' ORDER BY id_list) "
				+ "FROM gd_identification WHERE id_list BETWEEN 1020000 AND 1029999 AND id<>'4607000000011'"));

		selectRows(t, 1020001);
		// Selecting 1020001 again reloads its two barcodes before one is picked.
		await("the barcodes of 1020001", () -> bars.getModel().getSize() == 2);
		onEdt(() -> {
			bars.setSelectedIndex(1);
			return null;
		});
		press(list, "Удалить штрих-код");
		// Only the picked barcode is removed; the fixture's 4607000000011 stays.
		assertEquals("Вы уверены, что хотите удалить штрих-код '4607000000103*(3)'", answer("Подтверждение", "Да"));
		assertEquals("Запись успешно удалена.", answer("", "Ок"));
		assertEquals("4607000000011", value("SELECT string_agg(id, ',') FROM gd_identification WHERE id_list=1020001"));
	}

	@Test
	public void extraParametersAreSetForOneOrSeveralGoods() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		selectRows(t, 1020001, 1020002);
		popup(t, 5, 5, "Изменить доп. параметры");
		// With several rows selected, the title lists their articles, here 1020002 first.
		JDialog d = dialog("Параметры товара 1020002,1020001");
		setParameter(d, "Единица измерения", "кг");
		press(d, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		// "Единица измерения" is stored as id_addinfo 6 for both goods.
		assertEquals("1020001:кг,1020002:кг", value("SELECT string_agg(id_list||':'||value, ',' ORDER BY id_list) FROM gd_list_addinfo "
				+ "WHERE id_addinfo=6 AND id_list BETWEEN 1020000 AND 1029999"));

		selectRows(t, 1020002);
		press(list, "Доп. параметры");
		d = dialog("Параметры товара 1020002");
		assertEquals("кг", parameter(d, "Единица измерения"));
		// Emptying a value removes its row, so 1020002 loses its unit; "Срок годности, дней" is
		// stored as id_addinfo 25.
		setParameter(d, "Единица измерения", "");
		setParameter(d, "Срок годности, дней", "10");
		press(d, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("1020001:6:кг,1020002:25:10", value("SELECT string_agg(id_list||':'||id_addinfo||':'||value, ',' ORDER BY id_list) "
				+ "FROM gd_list_addinfo WHERE id_list BETWEEN 1020000 AND 1029999"));
	}

	@Test
	public void paymentTypesAndAStickerAreChosenAsParameters() throws Exception {
		// A one-byte image with a parameter row of 9; the test ticks its id in the sticker dialog.
		sql("INSERT INTO sd_images (title, img) VALUES ('Стикер 102', '\\x00');"
				+ "INSERT INTO sd_images_param (id_image, param_id) SELECT id, 9 FROM sd_images WHERE title='Стикер 102'");
		String sticker = value("SELECT id FROM sd_images WHERE title='Стикер 102'");
		good(1020001, "Молоко 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L);
		selectRows(t, 1020001);
		press(list, "Доп. параметры");
		JDialog d = dialog("Параметры товара 1020001");
		editButton(d, "Допустимые типы оплаты");
		// Payment types 1 and 3 are stored as "1,3" under id_addinfo 50, and the sticker's id
		// under 51.
		tickAndApply("Выбор допустимых типов оплаты", "1", "3");
		editButton(d, "Стикер");
		tickAndApply("Выбор допустимых стикеров", sticker);
		// The cell shows the sticker's title, not its id.
		await("the sticker's title", () -> "Стикер 102".equals(parameter(d, "Стикер")));
		press(d, "Применить");
		assertEquals("Данные сохранены.", answer("", "Ок"));
		assertEquals("50:1,3|51:" + sticker, value("SELECT string_agg(id_addinfo||':'||value, '|' ORDER BY id_addinfo) FROM gd_list_addinfo "
				+ "WHERE id_list=1020001"));

		press(list, "Доп. параметры");
		JDialog again = dialog("Параметры товара 1020001");
		// Reopened, the dialog reads the same values back.
		assertEquals("1,3", parameter(again, "Допустимые типы оплаты"));
		assertEquals("Стикер 102", parameter(again, "Стикер"));
	}

	/** Presses the button cell of the parameter, which opens the dialog of its values. */
	static void editButton(JDialog d, String title) {
		// The button is in column 5 of the row whose column 1 holds the parameter's title.
		JTable t = table(d);
		pressCell(t, row(t, 1, title), 5);
	}

	static String parameter(JDialog d, String title) {
		JTable t = table(d);
		// The value is in column 2 of the row whose column 1 holds the title.
		return cell(t, rowOf(t, 1, title), 2);
	}

	/** Enters the value of the parameter as its cell's editor does. */
	static void setParameter(JDialog d, String title, String val) {
		JTable t = table(d);
		set(t, row(t, 1, title), 2, val);
	}

	@Test
	public void goodsArePutIntoSections() throws Exception {
		// Sections 1021 and 1022, which cleanGoods() deletes again.
		sql("INSERT INTO gd_section (id, section, description) VALUES (1021, 'Молочный отдел 102', 'касса 1'), (1022, 'Хлебный отдел 102', 'касса 2')");
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L);
		selectRows(t, 1020001);
		press(list, "Секции");
		JDialog d = dialog("Редактор секций");
		// "Использовать" is ticked for section 1021 only, for 1020001 only.
		useSection(d, "1021");
		press(d, "Применить");
		assertEquals("Данные успешно сохранены.", answer("", "Ок"));
		assertEquals("1020001:1021", sections());

		selectRows(t, 1020001, 1020002);
		popup(t, 5, 5, "Изменить секции");
		d = dialog("Редактор секций");
		useSection(d, "1022");
		press(d, "Применить");
		assertEquals("Данные успешно сохранены.", answer("", "Ок"));
		// Applying to both goods replaces 1020001's section 1021 with 1022, so each good keeps
		// only the ticked section.
		assertEquals("1020001:1022,1020002:1022", sections());
		selectRows(t, 1020002);
		// Selecting a good shows its section's name in the reference.
		assertTrue(onEdt(() -> texts(list)).contains("Хлебный отдел 102"));
	}

	static String sections() throws Exception {
		// Each good:section pair, sorted and joined by commas.
		return value("SELECT string_agg(id_list||':'||id_sections, ',' ORDER BY id_list, id_sections) FROM gd_list_section "
				+ "WHERE id_list BETWEEN 1020000 AND 1029999");
	}

	/** Ticks "Использовать" of the section. */
	static void useSection(JDialog d, String id) {
		// Column 2 of the section's row, which is found by its id in column 0.
		JTable t = table(d);
		set(t, row(t, 0, id), 2, true);
	}

	@Test
	public void goodsArePutIntoTheOpenDocument() throws Exception {
		good(1020001, "Молоко 102", MILK);
		good(1020002, "Кефир 102", MILK);
		good(1020003, "Ряженка 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L, 1020002L, 1020003L);
		selectRows(t, 1020001, 1020003);
		// The menu item adds the selected goods to desk 102's open document, with count 1 each.
		popup(t, 5, 5, "Добавить товар в накладную");
		await("the lines", () -> {
			// value throws checked exceptions, which the condition lambda can't, so they are
			// wrapped.
			try {
				return "1020001:1,1020003:1".equals(value("SELECT string_agg(id_list||':'||count, ',' ORDER BY id_list) "
						+ "FROM uaction.gd_manager_list WHERE id_desk=102"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void theImageDialogOpensForTheGood() throws Exception {
		good(1020001, "Молоко 102", MILK);
		JDialog list = openFromMain();
		selectGroup(list, MILK);
		JTable t = table(list);
		awaitColumn(t, 0, 1020001L);
		selectRows(t, 1020001);
		press(list, "Изображение");
		JDialog d = dialog("Изображение товара 1020001");
		// For a good with no image, the dialog says so.
		assertTrue(texts(d).contains("Изображение не назначено"));
		press(d, "Закрыть");
	}

	@Test
	public void aLabelIsPrintedIntoThePrintersSpool() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		File spool = Files.createTempDirectory("lpr-spool").toFile();
		// The stubs folder comes first on the child's PATH, so its lpr is the one found; the job
		// must land in the zebra subfolder of the spool.
		String out = printLabel(new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"), spool, "1020001");
		File[] jobs = new File(spool, "zebra").listFiles();
		assertTrue(out, jobs != null && jobs.length == 1);
		// The job's bytes must equal the configured printer command filled with the article and
		// its barcode.
		assertEquals(String.format(Config.barprintercommand, "1020001", "4607000000011"),
				new String(Files.readAllBytes(jobs[0].toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void withoutLprTheLabelGoesToThePrintServicesThatLackThePrinter() throws Exception {
		good(1020001, "Молоко 102", MILK, "4607000000011");
		File spool = Files.createTempDirectory("lpr-spool").toFile();
		// With an empty folder as the whole PATH there is no lpr, so the child reports the missing
		// printer zebra and the spool stays empty.
		String out = printLabel(Files.createTempDirectory("nolpr").toString(), spool, "1020001");
		assertTrue(out, out.contains("message: Отсутствует принтер zebra"));
		assertEquals(0, spool.list().length);
	}

	/** Runs PrintLabel as its own program with the PATH and the spool folder of the lpr stand-in; returns its output. */
	static String printLabel(String path, File spool, String art) throws Exception {
		File out = File.createTempFile("printlabel", ".log");
		// The child runs with the same java and class path as the test; its output and errors go
		// to one log file.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				PrintLabel.class.getName(), art).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("PATH", path);
		pb.environment().put("LPR_SPOOL", spool.getPath());
		Process p = pb.start();
		// A child that hangs is killed after 60 seconds, and its exit code then fails the check
		// below, with the log as the message.
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly().waitFor();
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(log, 0, p.exitValue());
		return log;
	}

	/**
	 * The label printing of frmList in a program of its own, so that `lpr` is looked up on the PATH given to it: opens
	 * the goods of the article from frmMain, prints its first barcode ("Печать штрих-кода") and waits until the label is
	 * in the spool or the program tells of a missing printer.
	 */
	public static class PrintLabel {
		public static void main(String[] args) {
			// Stays 1 unless every step finishes.
			int rc = 1;
			try {
				JDialog list = openFromMain();
				selectGroup(list, MILK);
				JTable t = table(list);
				// Waits for the article to appear in column 0 before selecting it.
				await("the good", () -> column(t, 0).contains(args[0]));
				selectRows(t, args[0]);
				JList<?> bars = onEdt(() -> find(list, JList.class, x -> true));
				await("its barcodes", () -> bars.getModel().getSize() > 0);
				// The menu opens just inside the first barcode's cell, so it acts on that barcode.
				Rectangle r = onEdt(() -> bars.getCellBounds(0, 0));
				popup(bars, r.x + 2, r.y + 2, "Печать штрих-кода");
				File dir = new File(System.getenv("LPR_SPOOL"), "zebra");
				String done = await("the label", () -> {
					String[] jobs = dir.list();
					// A name ending in .part is not taken as a finished job.
					if (jobs != null && jobs.length > 0 && !jobs[0].endsWith(".part"))
						return "printed " + jobs[0];
					// An error dialog also ends the wait, with its message as the result.
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && "Ошибка".equals(((JDialog) w).getTitle()))
							return "message: " + find((JDialog) w, JOptionPane.class, x -> true).getMessage();
					return null;
				});
				System.out.println(done);
				rc = 0;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The exit is explicit: the code tells the parent the outcome, and the open Swing
			// windows would otherwise keep the JVM running.
			System.exit(rc);
		}
	}
}
