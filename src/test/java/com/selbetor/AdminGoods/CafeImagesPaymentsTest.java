/*
 * Drives the cafe keys, images and payment goods screens as a user does, opening them from the
 * main window for desk 106, and checks both the messages shown and the rows left in the database.
 * setUp seeds the desk, group 106 and goods 1060001..1060003 once, and writes two PNG files and
 * one non-picture file to a temporary directory. clean removes every key, image and list whose
 * title starts with the test prefixes, before the class and after each test. Some tests seed rows
 * through the database functions directly instead of the screens.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cafe keys (frmCafeKeys), images (frmImages, frmListImage) and payment goods (frmPaymentList with its choosers), each
 * opened from the main window as a user opens it. Desk 106; goods 1060001..1060003 in the group 106; keys, images and
 * lists named "Кафе106…", "Изобр106…", "Оплата106…".
 */
public class CafeImagesPaymentsTest {
	/**
	 * Configuration value passed to login so that the program starts as desk 106.
	 */
	private static final String DESK = "server.desk=106";
	/**
	 * Temporary directory holding the picture files; pickFile and sqlImages read from it.
	 */
	private static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		forbidExit();
		// Copies the place 100 row of shop 1 as place 106 and adds root group 106 with three
		// goods. ON CONFLICT DO NOTHING and NOT EXISTS let the seed run again on a database that
		// already has these rows.
		sql("INSERT INTO sd_placelist (id_shop, place, typ, title, xmlval) SELECT id_shop, 106, typ, 'Рабочее место 106', xmlval "
				+ "FROM sd_placelist WHERE id_shop=1 AND place=100 AND typ=4 ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id_parent, num, title) SELECT NULL, 106, 'Кафе 106' "
				+ "WHERE NOT EXISTS (SELECT 1 FROM gd_group_list WHERE id_parent IS NULL AND num=106);"
				+ "INSERT INTO gd_list (id, title, id_group) SELECT v.id, v.t, g.id FROM gd_group_list g, "
				+ "(VALUES (1060001, 'Кофе 106'), (1060002, 'Чай 106'), (1060003, 'Сок 106')) v(id, t) "
				+ "WHERE g.id_parent IS NULL AND g.num=106 ON CONFLICT DO NOTHING");
		// Removes what an earlier run may have left if it stopped before its @After.
		clean();
		dir = Files.createTempDirectory("images106").toFile();
		picture("red106.png", 0xff0000, 120, 80);
		picture("blue106.png", 0x0000ff, 80, 120);
		// A file named as a PNG but holding plain text, for the check that the image dialog
		// refuses a non-picture.
		Files.write(new File(dir, "bad106.png").toPath(), "not a picture".getBytes());
	}

	@After
	public void close() throws Exception {
		// Windows are closed before the rows are deleted.
		closeAll();
		clean();
	}

	private static void clean() throws SQLException {
		// Rows that refer to a key, an image or a list by its id are deleted before that key,
		// image or list. Goods images are matched by the seeded article range 1060001..1060003.
		sql("DELETE FROM gd_cafe_keys_img WHERE id IN (SELECT id FROM gd_cafe_keys WHERE title LIKE 'Кафе106%');"
				+ "DELETE FROM gd_cafe_keys WHERE title LIKE 'Кафе106%';"
				+ "DELETE FROM gd_list_img WHERE id_list BETWEEN 1060001 AND 1060003;"
				+ "DELETE FROM sd_images_param WHERE id_image IN (SELECT id FROM sd_images WHERE title LIKE 'Изобр106%');"
				+ "DELETE FROM sd_images WHERE title LIKE 'Изобр106%';"
				+ "DELETE FROM sd_payments_listsale_list_access WHERE id_payments_listsale IN "
				+ "(SELECT id FROM sd_payments_listsale WHERE title LIKE 'Оплата106%');"
				+ "DELETE FROM sd_payments_listsale_list WHERE id_payments_listsale IN "
				+ "(SELECT id FROM sd_payments_listsale WHERE title LIKE 'Оплата106%');"
				+ "DELETE FROM sd_payments_listsale_group_list WHERE id_payments_listsale IN "
				+ "(SELECT id FROM sd_payments_listsale WHERE title LIKE 'Оплата106%');"
				+ "DELETE FROM sd_payments_listsale WHERE title LIKE 'Оплата106%'");
	}

	private static void picture(String name, int rgb, int w, int h) throws Exception {
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Fills the whole image with one colour; red106 is 120 by 80 and blue106 is 80 by 120, and
		// the images test checks the width 80 of the shown blue one.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				bi.setRGB(x, y, rgb);
		ImageIO.write(bi, "png", new File(dir, name));
	}

	// ---------------------------------------------------------------- helpers

	private static boolean has(Container c, Class<?> type) {
		// True when the container holds any component of the type.
		return find(c, type, x -> true) != null;
	}

	/** Types the text into the n-th editable text field of the container. */
	private static void type(Container c, int n, String text) {
		onEdt(() -> {
			List<JTextField> fields = all(c, JTextField.class);
			// Read-only fields are dropped first, so n counts editable fields only; in the goods
			// key dialog index 0 is the article and index 1 the name.
			fields.removeIf(f -> !f.isEditable());
			fields.get(n).setText(text);
			return null;
		});
	}

	/** Chooses the item with the text in the first combo box of the container that has it. */
	private static void choose(Container c, String item) {
		onEdt(() -> {
			// The first combo box with an item whose text matches is used; with no match the test
			// fails with an AssertionError.
			for (JComboBox<?> b : all(c, JComboBox.class))
				for (int i = 0; i < b.getItemCount(); i++)
					if (item.equals(String.valueOf(b.getItemAt(i)))) {
						b.setSelectedIndex(i);
						return null;
					}
			throw new AssertionError("no item " + item);
		});
	}

	private static String ok(String title) {
		// Answers the message window with the button Ок; callers compare the result with the
		// expected message text.
		return answer(title, "Ок");
	}

	private static String error(String title) {
		// Same call as ok; every use passes the title Ошибка.
		return ok(title);
	}

	private static String key(String what, String title) throws SQLException {
		// what is a column or expression of gd_cafe_keys; the title is quoted into the SQL text.
		return value("SELECT " + what + " FROM gd_cafe_keys WHERE title='" + title + "'");
	}

	// ---------------------------------------------------------------- cafe keys

	private static JDialog cafeKeys() throws Exception {
		// Each call logs in anew for desk 106 and returns the keys dialog that its button opens.
		frmMain main = login(frmMain.class, DESK);
		press(main, "Справочник кнопок кафе");
		return dialog("Справочник кнопок кафе");
	}

	private static void addGroup(JDialog cafe, String parent, String title) {
		press(cafe, "Создать");
		// Both creation dialogs share a title. The first, with radio buttons, picks the kind of
		// element, and Да with its default choice creates a group; the second, with the parent
		// combo box, takes the group data.
		press(dialog("Создание элемента", d -> has(d, javax.swing.JRadioButton.class)), "Да");
		saveGroup(dialog("Создание элемента", x -> has(x, JComboBox.class)), parent, title);
	}

	/** Fills the dialog of a new group (its parent, its name) and saves it. */
	private static void saveGroup(JDialog d, String parent, String title) {
		choose(d, parent);
		type(d, 0, title);
		press(d, "Да");
		// The message has an empty title.
		assertEquals("Запись успешно добавлена.", ok(""));
	}

	@Test
	public void cafeKeysAreAddedChangedMovedAndDeleted() throws Exception {
		JDialog cafe = cafeKeys();
		// The root appears in the parent combo box as " Корень", with a leading space.
		addGroup(cafe, " Корень", "Кафе106 Напитки");
		addGroup(cafe, " Корень", "Кафе106 Еда");

		// a goods key in the group, its name taken from the article
		selectNode(cafe, "Кафе106 Напитки");
		press(cafe, "Создать");
		JDialog typ = dialog("Создание элемента", d -> has(d, javax.swing.JRadioButton.class));
		onEdt(() -> {
			// Chooses the goods key kind instead of the default group.
			find(typ, javax.swing.JRadioButton.class, r -> r.getText().equals("Создание кнопки товара")).setSelected(true);
			return null;
		});
		press(typ, "Да");
		JDialog gd = dialog("Создание элемента", x -> has(x, JComboBox.class));
		// The parent combo box starts on the group selected in the tree.
		assertEquals("Кафе106 Напитки", onEdt(() -> String.valueOf(find(gd, JComboBox.class, x -> true).getSelectedItem())));
		type(gd, 0, "1060001");
		press(gd, "От артикула");
		// The lambda gives null while the name field is still empty; the name filled from article
		// 1060001 is then Кофе 106.
		assertEquals("Кофе 106", await("the title of the article", () -> {
			List<JTextField> f = all(gd, JTextField.class);
			return f.get(1).getText().isEmpty() ? null : f.get(1).getText();
		}));
		type(gd, 1, "Кафе106 Кофе");
		press(gd, "Да");
		assertEquals("Запись успешно добавлена.", ok(""));
		// typ 1 marks the goods key, which keeps its article and has Кафе106 Напитки as its
		// parent.
		assertEquals("1|1060001|Кафе106 Напитки", value("SELECT k.typ||'|'||k.id_list||'|'||p.title FROM gd_cafe_keys k "
				+ "JOIN gd_cafe_keys p ON p.id=k.id_parent WHERE k.title='Кафе106 Кофе'"));
		// A group key has typ 0, and one made under the root has no parent.
		assertEquals("0", key("typ", "Кафе106 Еда"));
		assertNull(key("id_parent", "Кафе106 Еда"));

		// changed: renamed and put into the other group, after the key there
		selectNode(cafe, "Кафе106 Еда");
		press(cafe, "Изменить");
		JDialog d = dialog("Изменение элемента", x -> has(x, JComboBox.class));
		choose(d, "Кафе106 Напитки");
		type(d, 0, "Кафе106 Еда и закуски");
		press(d, "Да");
		assertEquals("Запись успешно изменена.", ok(""));
		// After the change, the renamed group points to Напитки as its parent.
		assertEquals(key("id", "Кафе106 Напитки"), key("id_parent", "Кафе106 Еда и закуски"));
		node(onEdt(() -> find(cafe, JTree.class, x -> true)), "Кафе106 Еда и закуски");

		// moved up before the goods key
		selectNode(cafe, "Кафе106 Еда и закуски");
		press(cafe, "Двигать");
		pressItem("Передвинуть выше");
		// Checks in the database that the moved key now has a lower num than Кафе106 Кофе;
		// SQLException is wrapped because the lambda cannot throw a checked exception.
		await("the key moved", () -> {
			try {
				return "t".equals(value("SELECT (SELECT num FROM gd_cafe_keys WHERE title='Кафе106 Еда и закуски') < "
						+ "(SELECT num FROM gd_cafe_keys WHERE title='Кафе106 Кофе')"));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});

		// switched off at the checkout
		selectNode(cafe, "Кафе106 Кофе");
		press(cafe, "Отключить");
		await("the key off", () -> {
			try {
				// Отключить sets isenable to false.
				return "f".equals(key("isenable", "Кафе106 Кофе"));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		});

		// deleted
		selectNode(cafe, "Кафе106 Кофе");
		press(cafe, "Удалить");
		assertTrue(message("Подтверждение").contains("Кафе106 Кофе"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Запись успешно удалена.", ok(""));
		assertNull(key("id", "Кафе106 Кофе"));
		// Only the two groups remain after the goods key is deleted.
		assertEquals("2", value("SELECT count(*) FROM gd_cafe_keys WHERE title LIKE 'Кафе106%'"));
	}

	@Test
	public void cafeKeysRefuseWhatTheCodeChecks() throws Exception {
		// Seeds a root group, and a group inside it, through gf_do_cafe_keys_add without the
		// screens.
		sql("SELECT gf_do_cafe_keys_add(NULL, NULL, NULL, 0, 'Кафе106 Группа', NULL, false);"
				+ "SELECT gf_do_cafe_keys_add(NULL, id, NULL, 0, 'Кафе106 Вложенная', NULL, false) FROM gd_cafe_keys "
				+ "WHERE title='Кафе106 Группа'");
		JDialog cafe = cafeKeys();
		// nothing chosen in the tree
		press(cafe, "Удалить");
		// With nothing selected in the tree, Удалить, Изменить and Изображение each report an
		// error.
		assertEquals("Не выбрана группа из списка.", error("Ошибка"));
		press(cafe, "Изменить");
		assertEquals("Не выбран элемент для правки", error("Ошибка"));
		press(cafe, "Изображение");
		assertEquals("Не выбран элемент из дерева.", error("Ошибка"));

		// a group that holds a key
		selectNode(cafe, "Кафе106 Группа");
		press(cafe, "Удалить");
		// A group that holds an inner element cannot be deleted.
		assertEquals("Не возможно удалить объект, имеющий внутренние объекты.", error("Ошибка"));

		// no name, then an article that is no good
		press(cafe, "Создать");
		JDialog typ = dialog("Создание элемента", d -> has(d, javax.swing.JRadioButton.class));
		onEdt(() -> {
			find(typ, javax.swing.JRadioButton.class, r -> r.getText().equals("Создание кнопки товара")).setSelected(true);
			return null;
		});
		press(typ, "Да");
		JDialog d = dialog("Создание элемента", x -> has(x, JComboBox.class));
		// After each error the dialog is looked up again. The checks come in order: name, then
		// article, then whether the article exists; 1069999 is outside the seeded range.
		press(d, "Да");
		assertEquals("Не введено наименование.", error("Ошибка"));
		d = dialog("Создание элемента", x -> has(x, JComboBox.class));
		type(d, 1, "Кафе106 Нет товара");
		press(d, "Да");
		assertEquals("Не введен артикул.", error("Ошибка"));
		d = dialog("Создание элемента", x -> has(x, JComboBox.class));
		type(d, 0, "1069999");
		press(d, "Да");
		assertTrue(error("Ошибка").contains("Товар с артикулом 1069999 не найден."));
		// Нет closes the dialog without saving.
		press(dialog("Создание элемента", x -> has(x, JComboBox.class)), "Нет");

		// a group put into its own inner group
		selectNode(cafe, "Кафе106 Группа");
		press(cafe, "Изменить");
		d = dialog("Изменение элемента", x -> has(x, JComboBox.class));
		// Picks the group's own inner group as its new parent, which is refused.
		choose(d, "Кафе106 Вложенная");
		press(d, "Да");
		assertTrue(error("Ошибка").contains("Группу нельзя перенести в саму себя или во вложенную в нее группу."));
		press(dialog("Изменение элемента", x -> has(x, JComboBox.class)), "Нет");
		// Neither refused change reached the database.
		assertNull(key("id", "Кафе106 Нет товара"));
		assertNull(key("id_parent", "Кафе106 Группа"));
	}

	// ---------------------------------------------------------------- images

	private static JDialog images() throws Exception {
		frmMain main = login(frmMain.class, DESK);
		press(main, "Справочник изображений");
		return dialog("Справочник изображений");
	}

	/** Picks the file in the file chooser that the button "Выбор" opens. */
	private static void pickFile(JDialog d, String name) {
		// After Выбор, the file chooser is searched for in every showing dialog; the lambda gives
		// null until it appears.
		press(d, "Выбор");
		JFileChooser fc = await("the file chooser", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JFileChooser c = find((JDialog) w, JFileChooser.class, x -> true);
					if (c != null)
						return c;
				}
			return null;
		});
		// The file is set and approved through later instead of onEdt.
		later(() -> {
			fc.setSelectedFile(new File(dir, name));
			fc.approveSelection();
		});
	}

	private static void addImage(JDialog images, String file, String title, boolean sticker) {
		press(images, "Создать");
		JDialog d = dialog("Создание изображения");
		pickFile(d, file);
		// The title is first filled from the file name without its extension, for example red106
		// from red106.png.
		assertEquals(file.substring(0, file.indexOf('.')), await("the title from the file", () -> {
			List<JTextField> f = all(d, JTextField.class);
			return f.get(0).getText().isEmpty() ? null : f.get(0).getText();
		}));
		type(d, 0, title);
		onEdt(() -> {
			// The check box marks the image as a sticker.
			find(d, JCheckBox.class, x -> true).setSelected(sticker);
			return null;
		});
		press(d, "Да");
		assertEquals("Изображение успешно добавлено.", ok(""));
	}

	private static int rows(JDialog d) {
		return onEdt(() -> table(d).getRowCount());
	}

	@Test
	public void imagesAreAddedFromFilesListedAndDeleted() throws Exception {
		// Counts the images not marked deleted, so the row checks still hold when other images are
		// in the database.
		int before = Integer.parseInt(value("SELECT count(*) FROM sd_images WHERE NOT full_del"));
		JDialog images = images();
		addImage(images, "red106.png", "Изобр106 красный", false);
		addImage(images, "blue106.png", "Изобр106 синий", true);
		// The stored image has exactly the bytes of the file.
		assertEquals(Files.size(new File(dir, "red106.png").toPath()),
				Long.parseLong(value("SELECT length(img) FROM sd_images WHERE title='Изобр106 красный'")));
		// A sticker gets a parameter row with param_id 9; the other image has none.
		assertEquals("9", value("SELECT p.param_id FROM sd_images i JOIN sd_images_param p ON p.id_image=i.id WHERE i.title='Изобр106 синий'"));
		assertNull(value("SELECT p.param_id FROM sd_images i JOIN sd_images_param p ON p.id_image=i.id WHERE i.title='Изобр106 красный'"));

		// listed with the sticker mark and a picture; the chosen one is shown
		assertEquals(before + 2, rows(images));
		// The row is chosen by its text in column 1; column 2 shows Да for a sticker.
		select(table(images), 1, "Изобр106 синий");
		assertEquals("Да", onEdt(() -> {
			JTable t = table(images);
			return t.getValueAt(t.getSelectedRow(), 2);
		}));
		// The label placed directly in the content pane shows the picture; its width of 80 is that
		// of blue106.
		assertEquals(80, (int) await("the picture shown", () -> {
			JLabel view = find(images, JLabel.class, l -> l.getIcon() != null && l.getParent() == images.getContentPane());
			return view == null ? null : view.getIcon().getIconWidth();
		}));

		select(table(images), 1, "Изобр106 синий");
		press(images, "Удалить");
		assertTrue(message("Подтверждение").contains("Изобр106 синий"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Изображение успешно удалено.", ok(""));
		// Deletion only sets full_del, and the list drops the image, leaving one row fewer.
		assertEquals("t", value("SELECT full_del FROM sd_images WHERE title='Изобр106 синий'"));
		assertEquals(before + 1, rows(images));
	}

	private static String image(String title) throws SQLException {
		// null when no undeleted image with the title is left.
		return value("SELECT id FROM sd_images WHERE title='" + title + "' AND NOT full_del");
	}

	private static void sqlImages() throws Exception {
		// Adds both pictures through gf_do_images_add, with the file bytes as a statement
		// parameter, bypassing the screens.
		try (java.sql.Connection c = db();
				java.sql.PreparedStatement ps = c.prepareStatement("SELECT gf_do_images_add(?, ?, false)")) {
			for (String[] f : new String[][] {{"Изобр106 красный", "red106.png"}, {"Изобр106 синий", "blue106.png"}}) {
				ps.setString(1, f[0]);
				ps.setBytes(2, Files.readAllBytes(new File(dir, f[1]).toPath()));
				ps.execute();
			}
		}
	}

	@Test
	public void listImageShowsAndAssignsTheImageOfAKeyGroupAndOfAGood() throws Exception {
		sqlImages();
		// A root group key and, inside it, a goods key of type 1 for article 1060002.
		sql("SELECT gf_do_cafe_keys_add(NULL, NULL, NULL, 0, 'Кафе106 Группа', NULL, false);"
				+ "SELECT gf_do_cafe_keys_add(NULL, id, NULL, 1, 'Кафе106 Чай', '1060002', false) FROM gd_cafe_keys "
				+ "WHERE title='Кафе106 Группа'");
		JDialog cafe = cafeKeys();

		// the group key: assigned, then another one assigned instead
		selectNode(cafe, "Кафе106 Группа");
		press(cafe, "Изображение");
		// A group key opens the image dialog of the key itself; the goods key further on opens the
		// one of its article.
		JDialog li = dialog("Изображение кнопки группы кафе");
		assertTrue(texts(li).contains("Изображение не назначено"));
		select(table(li), 1, "Изобр106 красный");
		press(li, "Назначить");
		await("the image shown", () -> texts(li).contains("Изобр106 красный"));
		// The assigned image is the one linked in gd_cafe_keys_img without full_del; assigning
		// again replaces it with the blue one.
		assertEquals(image("Изобр106 красный"), value("SELECT id_image FROM gd_cafe_keys_img WHERE NOT full_del AND id="
				+ key("id", "Кафе106 Группа")));
		select(table(li), 1, "Изобр106 синий");
		press(li, "Назначить");
		await("the other image shown", () -> texts(li).contains("Изобр106 синий"));
		assertEquals(image("Изобр106 синий"), value("SELECT id_image FROM gd_cafe_keys_img WHERE NOT full_del AND id="
				+ key("id", "Кафе106 Группа")));
		press(li, "Закрыть");

		// the goods key: the image of its good, assigned and taken away
		selectNode(cafe, "Кафе106 Чай");
		press(cafe, "Изображение");
		JDialog lg = dialog("Изображение товара 1060002");
		select(table(lg), 1, "Изобр106 красный");
		press(lg, "Назначить");
		await("the image shown", () -> texts(lg).contains("Изобр106 красный"));
		// For a goods key, the image is linked to the article in gd_list_img.
		assertEquals(image("Изобр106 красный"), value("SELECT id_image FROM gd_list_img WHERE NOT full_del AND id_list=1060002"));
		press(lg, "Убрать");
		assertTrue(message("Подтверждение").contains("Изобр106 красный"));
		press(dialog("Подтверждение"), "Да");
		await("no image shown", () -> texts(lg).contains("Изображение не назначено"));
		// Убрать marks the link deleted instead of removing it.
		assertEquals("t", value("SELECT full_del FROM gd_list_img WHERE id_list=1060002"));
		press(lg, "Закрыть");
	}

	@Test
	public void imagesRefuseWhatTheCodeChecks() throws Exception {
		sqlImages();
		// Links the red image to article 1060003, so deleting the image is refused with the counts
		// goods 1, cafe keys 0, promotions 0.
		sql("SELECT gf_do_images_link(1, '1060003', id) FROM sd_images WHERE title='Изобр106 красный'");
		JDialog images = images();
		press(images, "Удалить");
		assertEquals("Не выбрано изображение из списка.", error("Ошибка"));

		// an image in use is kept
		select(table(images), 1, "Изобр106 красный");
		press(images, "Удалить");
		press(dialog("Подтверждение"), "Да");
		assertEquals("Изображение \"Изобр106 красный\" назначено (товаров: 1, кнопок кафе: 0, промоакций: 0), удаление невозможно.",
				error("Ошибка"));
		// The refused image is still not marked deleted.
		assertEquals("f", value("SELECT full_del FROM sd_images WHERE title='Изобр106 красный'"));

		// no name, no file, a file that is no picture
		press(images, "Создать");
		press(dialog("Создание изображения"), "Да");
		assertEquals("Не введено наименование.", error("Ошибка"));
		JDialog d = dialog("Создание изображения");
		type(d, 0, "Изобр106 плохое");
		press(d, "Да");
		assertEquals("Не выбран файл изображения.", error("Ошибка"));
		d = dialog("Создание изображения");
		pickFile(d, "bad106.png");
		// Waits until the dialog shows the chosen file name before pressing Да.
		await("the file", () -> texts(dialog("Создание изображения")).contains("bad106.png"));
		press(dialog("Создание изображения"), "Да");
		assertEquals("Файл не является изображением.", error("Ошибка"));
		press(dialog("Создание изображения"), "Нет");
		// No image was saved from the refused dialog.
		assertNull(image("Изобр106 плохое"));
		// The next part starts from the main window again.
		closeAll();

		// frmListImage: nothing chosen, nothing to take away
		sql("SELECT gf_do_cafe_keys_add(NULL, NULL, NULL, 0, 'Кафе106 Группа', NULL, false)");
		JDialog cafe = cafeKeys();
		selectNode(cafe, "Кафе106 Группа");
		press(cafe, "Изображение");
		JDialog li = dialog("Изображение кнопки группы кафе");
		// Назначить with no row chosen and Убрать with nothing assigned each give an error.
		press(li, "Назначить");
		assertEquals("Не выбрано изображение из списка.", error("Ошибка"));
		press(li, "Убрать");
		assertEquals("Изображение не назначено.", error("Ошибка"));
	}

	// ---------------------------------------------------------------- payment goods

	private static JDialog paymentList() throws Exception {
		frmMain main = login(frmMain.class, DESK);
		press(main, "Справочник товара вида оплаты");
		return dialog("Справочник товара вида оплаты");
	}

	/** Ticks the payment means with the ids in the dialog that the button "..." opens. */
	private static void payments(JDialog d, int... ids) {
		// Each check box is paired with the label of the same index, whose text starts with the id
		// in brackets. With ids 1 and 3, the boxes labelled (1) and (3) are ticked and all others
		// are cleared.
		press(d, "...");
		JDialog p = dialog("Средство оплаты");
		onEdt(() -> {
			List<JCheckBox> boxes = all(p, JCheckBox.class);
			List<JLabel> labels = all(p, JLabel.class);
			for (int i = 0; i < boxes.size(); i++) {
				boolean on = false;
				for (int id : ids)
					on |= labels.get(i).getText().startsWith("(" + id + ")");
				boxes.get(i).setSelected(on);
			}
			return null;
		});
		press(p, "Выбрать");
	}

	private static String list(String what, String title) throws SQLException {
		return value("SELECT " + what + " FROM sd_payments_listsale WHERE title='" + title + "'");
	}

	private static String group(String what, String title) throws SQLException {
		return value("SELECT " + what + " FROM sd_payments_listsale_group_list WHERE title='" + title + "'");
	}

	@Test
	public void paymentListsAreAddedChangedAndDeleted() throws Exception {
		JDialog pl = paymentList();
		// Two lists, each with payment 1 and the second id; the dialog then shows the chosen ids,
		// such as 1,3.
		for (String[] l : new String[][] {{"Оплата106 Мобильная", "3"}, {"Оплата106 Карта", "2"}}) {
			// Index 0 is the Создать button of lists; index 1 is the one for groups.
			pressNth(pl, "Создать", 0);
			JDialog d = dialog("Создание нового списка товаров");
			type(d, 0, l[0]);
			payments(d, 1, Integer.parseInt(l[1]));
			await("the payments chosen", () -> texts(d).contains("1," + l[1]));
			press(d, "Да");
			assertEquals("Список товара успешно создана.", ok(""));
		}
		// A new list is shown and not deleted, with the chosen payments {1,3}.
		assertEquals("{1,3}|true|false", list("id_payments::text||'|'||showing||'|'||full_del", "Оплата106 Мобильная"));
		assertEquals("{1,2}", list("id_payments", "Оплата106 Карта"));

		choose(pl, "Оплата106 Мобильная");
		pressNth(pl, "Изменить", 0);
		JDialog d = dialog("Изменение списка");
		// The edit dialog opens with the current name in its editable field.
		assertEquals("Оплата106 Мобильная", onEdt(() -> find(d, JTextField.class, JTextField::isEditable).getText()));
		type(d, 0, "Оплата106 Мобильная выкл");
		onEdt(() -> {
			// Clearing the check box turns showing off, and the payments are replaced by 3 alone.
			find(d, JCheckBox.class, x -> true).setSelected(false);
			return null;
		});
		payments(d, 3);
		press(d, "Да");
		assertEquals("Список успешно изменен.", ok(""));
		assertEquals("{3}|false", list("id_payments::text||'|'||showing", "Оплата106 Мобильная выкл"));

		choose(pl, "Оплата106 Карта");
		pressNth(pl, "Удалить", 0);
		// The confirmation text is checked as the program spells it.
		assertEquals("Уделение списка Оплата106 Карта", message("Удаление списка"));
		press(dialog("Удаление списка"), "Да");
		assertEquals("Список успешно удалена.", ok(""));
		assertEquals("t", list("full_del", "Оплата106 Карта"));
		onEdt(() -> {
			// The deleted list no longer appears in the combo box.
			JComboBox<?> b = find(pl, JComboBox.class, x -> true);
			for (int i = 0; i < b.getItemCount(); i++)
				assertTrue(!String.valueOf(b.getItemAt(i)).equals("Оплата106 Карта"));
			return null;
		});
	}

	private static void addPaymentGroup(JDialog pl, String parent, String title) {
		pressNth(pl, "Создать", 1);
		saveGroup(dialog("Создание группы"), parent, title);
	}

	@Test
	public void paymentGroupsAreAddedChangedMovedAndDeleted() throws Exception {
		// Seeds a list with payment 1 through sf_do_payments_listsale_add.
		sql("SELECT sf_do_payments_listsale_add(NULL, 'Оплата106 Группы', ARRAY[1], NULL, true, false)");
		JDialog pl = paymentList();
		choose(pl, "Оплата106 Группы");
		addPaymentGroup(pl, " Корень", "Оплата106 Горячее");
		addPaymentGroup(pl, " Корень", "Оплата106 Холодное");
		// Groups appear in the parent combo box with their number, so the new Кофе goes into group
		// 1.
		addPaymentGroup(pl, "1. Оплата106 Горячее", "Оплата106 Кофе");
		// Expected: Горячее is 1 and its inner Кофе is 1, Холодное is 2, and Горячее has one inner
		// group.
		assertEquals("1.1|2|1", value("SELECT (SELECT num FROM sd_payments_listsale_group_list WHERE title='Оплата106 Горячее')||'.'||"
				+ "(SELECT num FROM sd_payments_listsale_group_list WHERE title='Оплата106 Кофе')||'|'||"
				+ "(SELECT num FROM sd_payments_listsale_group_list WHERE title='Оплата106 Холодное')||'|'||"
				+ "(SELECT count(*) FROM sd_payments_listsale_group_list WHERE id_parent=(SELECT id FROM sd_payments_listsale_group_list WHERE title='Оплата106 Горячее'))"));
		node(onEdt(() -> find(pl, JTree.class, x -> true)), "1. Оплата106 Кофе");

		// changed: renamed and put into the first group
		selectNode(pl, "2. Оплата106 Холодное");
		pressNth(pl, "Изменить", 1);
		JDialog d = dialog("Изменение");
		assertEquals("Оплата106 Холодное", onEdt(() -> find(d, JTextField.class, x -> true).getText()));
		// Moved under Горячее, the group becomes its second inner group, after Кофе.
		choose(d, "1. Оплата106 Горячее");
		type(d, 0, "Оплата106 Холодные напитки");
		press(d, "Да");
		assertEquals("Запись успешно изменина.", ok(""));
		assertEquals(group("id", "Оплата106 Горячее"), group("id_parent", "Оплата106 Холодные напитки"));

		// moved up before "Кофе"
		selectNode(pl, "2. Оплата106 Холодные напитки");
		press(pl, "Прочее");
		pressItem("Передвинуть группу выше");
		node(onEdt(() -> find(pl, JTree.class, x -> true)), "1. Оплата106 Холодные напитки");
		// After moving up, the renamed group is number 1 and Кофе number 2.
		assertEquals("1|2", group("num||'|'||(SELECT num FROM sd_payments_listsale_group_list WHERE title='Оплата106 Кофе')",
				"Оплата106 Холодные напитки"));

		// deleted
		selectNode(pl, "2. Оплата106 Кофе");
		pressNth(pl, "Удалить", 1);
		// The confirmation names the group by its full number path.
		assertEquals("Вы уверены, что хотите удалить группу '1.2.' ?", message("Подтверждение"));
		press(dialog("Подтверждение"), "Да");
		assertEquals("Запись успешно удалена.", ok(""));
		assertNull(group("id", "Оплата106 Кофе"));
	}

	private static void sqlGroups() throws SQLException {
		// Seeds a list with payment 3, a group Верх and a group Низ; Низ is inner to Верх, as its
		// combo entry 1.1. in a later test shows.
		sql("SELECT sf_do_payments_listsale_add(NULL, 'Оплата106 Товары', ARRAY[3], NULL, true, false);"
				+ "SELECT sf_do_payments_listsale_group_list_add(id, NULL, '', 'Оплата106 Верх', '0') FROM sd_payments_listsale "
				+ "WHERE title='Оплата106 Товары' AND NOT full_del;"
				+ "SELECT sf_do_payments_listsale_group_list_add(id, NULL, '1.', 'Оплата106 Низ', '0') FROM sd_payments_listsale "
				+ "WHERE title='Оплата106 Товары' AND NOT full_del");
	}

	/** Opens the goods or fuel chooser of the group from the tree's popup menu. */
	private static void groupMenu(JDialog pl, String node, String item) {
		// Opens the popup menu item on the tree node.
		popup((JTree) onEdt(() -> find(pl, JTree.class, x -> true)), node, item);
	}

	/** Ticks (or clears) the box of the rows with the codes in the chooser's table (last column). */
	private static void tick(JDialog d, boolean on, String... codes) {
		// Rows are found by code in column 0; the tick box is the last column.
		JTable t = table(d);
		for (String code : codes)
			set(t, row(t, 0, code), onEdt(t::getColumnCount) - 1, on);
	}

	private static String goods(String where) throws SQLException {
		// Lists the entries of group Низ as f plus the fuel code or g plus the article, fuels
		// first: for example f1,f3,g1060001,g1060002.
		return value("SELECT string_agg(CASE WHEN typ=0 THEN 'f'||prodcod ELSE 'g'||id_list END, ',' ORDER BY typ, prodcod, id_list) "
				+ "FROM sd_payments_listsale_list WHERE id_group=(SELECT id FROM sd_payments_listsale_group_list WHERE title='Оплата106 Низ') AND " + where);
	}

	@Test
	public void goodsAndFuelsArePutIntoAGroupAndTakenOut() throws Exception {
		sqlGroups();
		JDialog pl = paymentList();
		choose(pl, "Оплата106 Товары");
		groupMenu(pl, "1. Оплата106 Низ", "Установка товара группы");
		JDialog g = dialog("Установка товара");
		tick(g, true, "1060001", "1060002");
		press(g, "Сохранить");
		assertEquals("Изменения сохранены.", ok(""));
		assertEquals("g1060001,g1060002", goods("NOT full_del"));

		groupMenu(pl, "1. Оплата106 Низ", "Установка топлива группы");
		JDialog f = dialog("Установка топлива");
		tick(f, true, "1", "3");
		press(f, "Сохранить");
		assertEquals("Изменения сохранены.", ok(""));
		assertEquals("f1,f3,g1060001,g1060002", goods("NOT full_del"));

		// the group's table: fuels and goods, the goods with their mobile order in brackets (the list is for the app)
		selectNode(pl, "1. Оплата106 Низ");
		JTable t = table(pl);
		// Four rows: fuels 1 and 3 and the two goods.
		await("the goods of the group", () -> t.getRowCount() == 4);
		List<String> rows = onEdt(() -> {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				out.add(t.getValueAt(i, 0) + "|" + t.getValueAt(i, 1) + "|" + String.valueOf(t.getValueAt(i, 2)).trim());
			return out;
		});
		assertTrue(rows.toString(), rows.contains("Топливо|1|АИ-92") && rows.contains("Топливо|3|ДТ"));
		// Goods show their mobile code in brackets before the name; no code is set here, so the
		// brackets are empty.
		assertTrue(rows.toString(), rows.contains("Товар|1060001|()  Кофе 106") && rows.contains("Товар|1060002|()  Чай 106"));

		// taken out: the ticks cleared
		groupMenu(pl, "1. Оплата106 Низ", "Установка товара группы");
		g = dialog("Установка товара");
		tick(g, false, "1060002");
		press(g, "Сохранить");
		assertEquals("Изменения сохранены.", ok(""));
		// Clearing a tick marks that entry deleted, while the others stay.
		assertEquals("g1060002", goods("full_del"));
		assertEquals("f1,f3,g1060001", goods("NOT full_del"));
	}

	@Test
	public void paymentGoodsRefuseWhatTheCodeChecks() throws Exception {
		sqlGroups();
		// Seeds article 1060003 in group Низ.
		sql("SELECT sf_do_payments_listsale_list_save(l.id, g.id, ARRAY[1060003]::numeric[], NULL, NULL, NULL, false) "
				+ "FROM sd_payments_listsale l JOIN sd_payments_listsale_group_list g ON g.id_payments_listsale=l.id "
				+ "WHERE l.title='Оплата106 Товары' AND g.title='Оплата106 Низ'");
		JDialog pl = paymentList();

		// no list chosen
		choose(pl, "");
		// Choosing the empty item leaves no list selected.
		pressNth(pl, "Изменить", 0);
		assertEquals("Не выбран список для изменения.", error("Ошибка"));
		pressNth(pl, "Создать", 1);
		assertEquals("Не выбран список.", error("Ошибка"));

		// a list without a name, without a payment
		pressNth(pl, "Создать", 0);
		press(dialog("Создание нового списка товаров"), "Да");
		assertEquals("Не введено наименование.", error("Ошибка"));
		JDialog d = dialog("Создание нового списка товаров");
		type(d, 0, "Оплата106 Без оплаты");
		press(d, "Да");
		assertEquals("Не выбран вид оплаты.", error("Ошибка"));
		press(dialog("Создание нового списка товаров"), "Нет");
		assertNull(list("id", "Оплата106 Без оплаты"));

		// goods and fuels only in groups of the second level
		choose(pl, "Оплата106 Товары");
		groupMenu(pl, "1. Оплата106 Верх", "Установка товара группы");
		// Goods and fuel can be set only for groups of level 2 and deeper, so Верх is refused.
		assertEquals("Товар возможно установить группе 2 уровня и более.", error("Ошибка"));
		groupMenu(pl, "1. Оплата106 Верх", "Установка топлива группы");
		assertEquals("Топливо возможно установить группе 2 уровня и более.", error("Ошибка"));

		// nothing changed in the chooser
		groupMenu(pl, "1. Оплата106 Низ", "Установка топлива группы");
		// Saving with no change is refused.
		press(dialog("Установка топлива"), "Сохранить");
		assertEquals("Изменения не выполнены", error("Ошибка"));
		press(dialog("Установка топлива"), "Отменить");

		// a group with inner groups, a group with goods, a group put into its own inner group
		selectNode(pl, "1. Оплата106 Верх");
		pressNth(pl, "Удалить", 1);
		// Верх holds Низ, and Низ holds the seeded good, so neither can be deleted.
		assertEquals("Не возможно удалить объект, имеющий внутренние объекты.", error("Ошибка"));
		selectNode(pl, "1. Оплата106 Низ");
		pressNth(pl, "Удалить", 1);
		press(dialog("Подтверждение"), "Да");
		assertTrue(error("Ошибка").contains("В группе есть товары или топливо, удаление невозможно."));
		selectNode(pl, "1. Оплата106 Верх");
		pressNth(pl, "Изменить", 1);
		d = dialog("Изменение");
		choose(d, "1.1. Оплата106 Низ");
		press(d, "Да");
		// Moving Верх into its own inner group is refused.
		assertTrue(error("Ошибка").contains("Группу нельзя перенести в саму себя или во вложенную в нее группу."));
		press(dialog("Изменение"), "Нет");
		assertNull(group("id_parent", "Оплата106 Верх"));
		// The seeded good is still in Низ.
		assertEquals("g1060003", goods("NOT full_del"));
	}

	/** The goods of "Оплата106 Товары" group "Низ" in the list's window, the row of the code chosen, its popup menu item pressed. */
	private static void rowMenu(Container pl, String code, String item) {
		// Selects group Низ and opens the popup menu of the row whose column 1 holds the code.
		selectNode(pl, "1. Оплата106 Низ");
		popupRow(table(pl), 1, code, item);
	}

	@Test
	public void paymentGoodsAreGivenToShopsAndTakenAway() throws Exception {
		sqlGroups();
		sql("SELECT sf_do_payments_listsale_list_save(l.id, g.id, ARRAY[1060001, 1060002]::numeric[], NULL, NULL, NULL, false) "
				+ "FROM sd_payments_listsale l JOIN sd_payments_listsale_group_list g ON g.id_payments_listsale=l.id "
				+ "WHERE l.title='Оплата106 Товары' AND g.title='Оплата106 Низ'");
		// The upper-level main window, with server.type=2, opens its screens as separate frames.
		frmUpLevelMain main = login(frmUpLevelMain.class, DESK, "server.type=2");
		click(main, "Товар вида оплаты");
		JFrame pl = frame("Справочник товара вида оплаты");
		choose(pl, "Оплата106 Товары");
		String where = "FROM sd_payments_listsale_list_access a JOIN sd_payments_listsale l ON l.id=a.id_payments_listsale "
				+ "WHERE l.title='Оплата106 Товары'";

		rowMenu(pl, "1060001", "Установить АЗС");
		chooseShops("1");
		access("Изменение АЗС товара вида оплаты", true);
		assertEquals("Данные сохранены.", ok(""));
		// The access row holds typ 1, fuel code 0, article 1060001, shop 1 and matrix -1.
		assertEquals("1|0|1060001|1|-1", value("SELECT string_agg(a.typ||'|'||a.prodcod||'|'||a.id_list||'|'||a.id_shop||'|'||a.id_matrix, ',') " + where));

		rowMenu(pl, "1060001", "Отобразить АЗС");
		JDialog shown = dialog("Список АЗС товара вида оплаты");
		String text = onEdt(() -> texts(shown));
		// The shop list shows Магазин 1; an article without shops shows Не назначены.
		assertTrue(text, text.contains("Для АЗС:") && text.contains("Магазин 1"));
		press(shown, "Закрыть");
		rowMenu(pl, "1060002", "Отобразить АЗС");
		JDialog none = dialog("Список АЗС товара вида оплаты");
		assertTrue(onEdt(() -> texts(none)).contains("Не назначены."));
		press(none, "Закрыть");

		rowMenu(pl, "1060001", "Установить АЗС");
		chooseShops("1");
		access("Изменение АЗС товара вида оплаты", false);
		assertEquals("Данные сохранены.", ok(""));
		// Taking the access away leaves no access rows for the list.
		assertEquals("0", value("SELECT count(*) " + where));
	}

	@Test
	public void theMobileCodeOfAGoodIsSetFromTheList() throws Exception {
		sqlGroups();
		// Parameter 49 of the article is removed before the test and again in finally, so the test
		// starts and ends without it.
		sql("DELETE FROM gd_list_addinfo WHERE id_list=1060001 AND id_addinfo=49;"
				+ "SELECT sf_do_payments_listsale_list_save(l.id, g.id, ARRAY[1060001]::numeric[], NULL, NULL, NULL, false) "
				+ "FROM sd_payments_listsale l JOIN sd_payments_listsale_group_list g ON g.id_payments_listsale=l.id "
				+ "WHERE l.title='Оплата106 Товары' AND g.title='Оплата106 Низ'");
		try {
			JDialog pl = paymentList();
			choose(pl, "Оплата106 Товары");
			rowMenu(pl, "1060001", "Изменить порядок МП");
			JDialog conf = dialog("Параметры товара 1060001");
			JTable t = table(conf);
			// the dialog lists parameter 49 alone
			awaitColumn(t, 0, 49);
			set(t, 0, 2, "7");
			// Row 0, column 2 was set to 7 just before; Применить saves it as the only parameter
			// value of the article.
			press(conf, "Применить");
			assertEquals("Данные сохранены.", ok(""));
			assertEquals("7", value("SELECT string_agg(value, ',') FROM gd_list_addinfo WHERE id_list=1060001"));
			// the list is for the mobile app: the good shows its code
			selectNode(pl, "1. Оплата106 Верх");
			// Selecting another group and then this one again reloads the table, which now shows
			// the code 7.
			selectNode(pl, "1. Оплата106 Низ");
			JTable goods = table(pl);
			assertEquals("(7)  Кофе 106", await("the code shown", () -> goods.getRowCount() == 1 ? goods.getValueAt(0, 2) : null));
		} finally {
			sql("DELETE FROM gd_list_addinfo WHERE id_list=1060001 AND id_addinfo=49");
		}
	}

	// ---------------------------------------------------------------- frmUpLevelMain

	@Test
	public void upLevelMainOpensTheScreensAsWindows() throws Exception {
		frmUpLevelMain main = login(frmUpLevelMain.class, DESK, "server.type=2");
		// Each pair is a button of the main window and the title of the frame it opens; each frame
		// is disposed before the next button.
		for (String[] b : new String[][] {{"Справочник кнопок кафе", "Справочник кнопок кафе"},
				{"Справочник изображений", "Справочник изображений"}, {"Товар вида оплаты", "Справочник товара вида оплаты"}}) {
			click(main, b[0]);
			JFrame f = frame(b[1]);
			onEdt(() -> {
				f.dispose();
				return null;
			});
		}
	}
}
