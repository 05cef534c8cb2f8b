package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmMain;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.table.TableModel;

/**
 * The desk of the document dialogs (111): its goods, supplier and data, the settings read at the login, and the ways of
 * working the main window and the dialogs around a document that the tests of returns, orders, the list of documents
 * and the document data share.
 */
final class DocumentDialogs {
	static final int DESK = 111;
	static final String ALPHA = "1110001", BETA = "1110002", GAMMA = "1110003";
	static final String MINE = "id_list BETWEEN 1110001 AND 1110009";

	/** Texts of the confirmations answered on the way of a document. */
	static final List<String> asked = new ArrayList<>();

	private DocumentDialogs() {
	}

	/** The goods, the supplier, the desk (inputsttype as given: 0 none, 1 the document data, 2 with the numbers required). */
	static void data(int inputsttype) throws SQLException {
		clean();
		asked.clear();
		sql("INSERT INTO sd_placelist (id_shop, place, typ, title, xmlval) VALUES (1, 111, 4, 'Рабочее место 111 (возвраты, заказы)', NULL)"
				+ " ON CONFLICT DO NOTHING;"
				+ "UPDATE sd_placelist SET xmlval = '<data><inputsttype>" + inputsttype + "</inputsttype><inputtest>0</inputtest><tablemax>0</tablemax></data>'"
				+ " WHERE id_shop = 1 AND place = 111 AND typ = 4;"
				+ "INSERT INTO gd_tax (id, percent, title) VALUES (1110, 12, 'НДС 12% (возвраты)') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title, id_tax) VALUES (1110, NULL, 111, 'Возвраты 111', 1110) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1110001, 'Возвр.111 первый', 1110), (1110002, 'Возвр.111 второй', 1110),"
				+ " (1110003, 'Возвр.111 третий', 1110) ON CONFLICT (id) DO UPDATE SET title = EXCLUDED.title;"
				+ "INSERT INTO gd_supplier (id, title) VALUES (1110, 'Поставщик возвратов 111') ON CONFLICT DO NOTHING;"
				+ "UPDATE gd_supplier SET showing = true WHERE id = 1110");
	}

	/** Removes what the tests of desk 111 left: the desk's document, the journal, orders, checks and stock of the goods. */
	static void clean() throws SQLException {
		String docs = "(id_shop, %s) IN (SELECT id_shop, trannum FROM utranz.gj_log_d WHERE " + MINE + ")";
		sql("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = 111; DELETE FROM uaction.gd_manager_list WHERE id_desk = 111;"
				+ "DELETE FROM uaction.gd_manager_addinfo WHERE id_desk = 111; DELETE FROM uaction.gd_manager_real_count WHERE id_desk = 111;"
				+ "DELETE FROM uaction.gd_manager_caption WHERE id_desk = 111;"
				+ "DELETE FROM uaction.gd_manager_save_m WHERE id_desk = 111;"
				+ "DELETE FROM sj_tranz_addinfo WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM utranz.gj_log_a WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM gd_order_list WHERE id_tranz IN (SELECT trannum FROM utranz.gj_log_d WHERE id_shop = sf_get_cur_id_shop() AND " + MINE + ");"
				+ "DELETE FROM utranz.sj_checks WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM gj_log_m WHERE " + String.format(docs, "id_tranz") + ";"
				+ "DELETE FROM utranz.sj_tranz WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM utranz.gj_log_d WHERE (id_shop, trannum) IN (SELECT id_shop, trannum FROM utranz.gj_log_d WHERE " + MINE + ");"
				+ "DELETE FROM gd_count WHERE " + MINE + "; DELETE FROM gd_supplier_price_local WHERE id_supplier = 1110;"
				+ "DELETE FROM gd_list_addinfo WHERE " + MINE + ";"
				+ "DELETE FROM gd_supplier_specification WHERE id_supplier = 1110;"
				+ "DELETE FROM gd_instore WHERE id_shop = 1 AND id = 1110;"
				+ "DELETE FROM gd_cancellation_reason WHERE description LIKE 'Причина 111%' AND id NOT IN"
				+ " (SELECT id_cancellation_reason FROM gd_cancellation_reason_access)");
	}

	// ---------------- the start ----------------

	/**
	 * Logs in at desk 111 with the shop settings given (number, value; read at the login) in place for the login only:
	 * each is put back as it was once the main window is up.
	 */
	static frmMain open(Object... settings) throws Exception {
		Map<Integer, String> old = new LinkedHashMap<>();
		try {
			for (int i = 0; i < settings.length; i += 2) {
				int id = (Integer) settings[i];
				old.put(id, value("SELECT value FROM sd_local_conf WHERE id = " + id));
				sql("INSERT INTO sd_local_conf (id, value) VALUES (" + id + ", '" + settings[i + 1] + "')"
						+ " ON CONFLICT (id) DO UPDATE SET value = EXCLUDED.value");
			}
			return login(frmMain.class, "server.desk=" + DESK);
		} finally {
			for (Map.Entry<Integer, String> e : old.entrySet())
				sql(e.getValue() == null ? "DELETE FROM sd_local_conf WHERE id = " + e.getKey()
						: "UPDATE sd_local_conf SET value = '" + e.getValue() + "' WHERE id = " + e.getKey());
		}
	}

	// ---------------- the database ----------------

	static int stock(String art) throws SQLException {
		return Integer.parseInt(value("SELECT COALESCE(sum(count), 0) FROM gd_count WHERE id_list = " + art + " AND id_instore = 0"));
	}

	static String v(String sql) {
		try {
			return value(sql);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Posts what the desk holds as the operation, as the window does; returns the number of the document. */
	static String postAs(int op, String number, int supplier) throws SQLException {
		return value("SELECT uaction.gf_manager_do_act_create(111, ARRAY[1], 1, '" + number + "', to_char(now(), 'YYYY-MM-DD'), '" + op
				+ "', '0', '" + supplier + "', 0, -2)");
	}

	/** A line of the desk's document: goods, count, purchase price without VAT, selling price. */
	static void line(String art, int count, String price, String sell) throws SQLException {
		sql("SELECT uaction.gf_manager_mod_count(111, uaction.gf_manager_do_act_add(111, " + art + ", 10, NULL), " + count + ");"
				+ "SELECT uaction.gf_manager_mod_purcprice(111, max(pos), '" + price + "', NULL) FROM uaction.gd_manager_list WHERE id_desk = 111;"
				+ "SELECT uaction.gf_manager_mod_newprice(111, max(pos), '" + sell + "') FROM uaction.gd_manager_list WHERE id_desk = 111");
	}

	/** A sale check of the shop some days ago: its journal entry (trantyp 1) with the lines (goods, count, price). */
	static String check(int daysAgo, Object... lines) throws SQLException {
		String tranz = value("INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg, shift)"
				+ " SELECT 1, COALESCE(max(trannum), 0) + 1, 1, now() - interval '" + daysAgo + " days', 7 FROM utranz.sj_tranz WHERE id_shop = 1"
				+ " RETURNING trannum");
		double sum = 0;
		for (int i = 0; i < lines.length; i += 3) {
			int count = (Integer) lines[i + 1];
			double price = Double.parseDouble((String) lines[i + 2]);
			sum += count * price;
			sql("INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, purc_price, purc_summ, tax, price, sum_good)"
					+ " VALUES (1, " + tranz + ", " + (i / 3 + 1) + ", " + lines[i] + ", " + (-count) + ", 5, " + (5 * count) + ", "
					+ (0.6 * count) + ", " + price + ", " + (count * price) + ")");
		}
		sql("INSERT INTO utranz.sj_checks (id_shop, trannum, docnpp, timeprn, summa) VALUES (1, " + tranz + ", " + tranz
				+ ", now() - interval '" + daysAgo + " days', " + sum + ")");
		return tranz;
	}

	// ---------------- the main window ----------------

	static JTable lines(frmMain main) {
		return onEdt(() -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 17));
	}

	static JTable goods(frmMain main) {
		return onEdt(() -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 2));
	}

	static int rows(frmMain main) {
		return onEdt(() -> lines(main).getRowCount());
	}

	/** Chooses the operation by its type and subtype as the combo boxes offer them (later: a dialog may open). */
	static void operation(frmMain main, int type, int subtype) {
		later(() -> {
			main.IType.setSelectedIndex(type);
			main.ISybType.setSelectedIndex(subtype);
		});
		sleep(300);
	}

	/** The supplier chosen with the "..." button beside its box and the list of suppliers. */
	static void supplier(frmMain main) {
		supplier(main, "1110");
	}

	static void supplier(frmMain main, String id) {
		JButton b = onEdt(() -> find(main, JButton.class, x -> "...".equals(x.getText()) && x.isShowing()
				&& x.getParent() == main.IFrom.getParent() && Math.abs(x.getY() - main.IFrom.getY()) < 5));
		later(b::doClick);
		pickRow(dialog("Список поставщиков"), 0, id);
		press(dialog("Список поставщиков"), "Выбрать");
	}

	/** Selects the row whose model column holds the value in the table of a dialog (or window). */
	static void pickRow(java.awt.Container d, int column, String value) {
		await("row " + value + " in " + d.getName(), () -> {
			JTable t = find(d, JTable.class, x -> true);
			for (int i = 0; i < t.getRowCount(); i++)
				if (value.equals(String.valueOf(t.getModel().getValueAt(t.convertRowIndexToModel(i), column)))) {
					t.setRowSelectionInterval(i, i);
					return true;
				}
			return false;
		});
	}

	/** Adds goods from the goods list: the row is selected and "Добавить" pressed. */
	static void add(frmMain main, String art) {
		JTable list = goods(main);
		int before = rows(main);
		await("goods " + art + " in the list", () -> {
			for (int i = 0; i < list.getRowCount(); i++)
				if (art.equals(String.valueOf(list.getValueAt(i, 0)))) {
					list.setRowSelectionInterval(i, i);
					return true;
				}
			return false;
		});
		JButton add = onEdt(() -> find(main, JButton.class, b -> "Добавить".equals(b.getText())));
		later(add::doClick);
		await("a new line", () -> lines(main).getRowCount() == before + 1);
	}

	/** Edits a cell of a line as the user does: the row is chosen and the value entered. */
	static void edit(frmMain main, int row, int column, String value) {
		JTable t = lines(main);
		later(() -> {
			t.changeSelection(row, column, false, false);
			t.setValueAt(value, row, column);
		});
		sleep(300);
		onEdt(() -> null);
	}

	static String cell(frmMain main, int row, int column) {
		return onEdt(() -> String.valueOf(lines(main).getValueAt(row, column)));
	}

	/** The row of the goods among the lines. */
	static int rowOf(frmMain main, String art) {
		return onEdt(() -> {
			JTable t = lines(main);
			for (int i = 0; i < t.getRowCount(); i++)
				if (art.equals(String.valueOf(t.getValueAt(i, 3))))
					return i;
			fail("no line of " + art);
			return -1;
		});
	}

	/** Cells of the line of the goods, joined by "|". */
	static String cells(frmMain main, String art, int... columns) {
		int row = rowOf(main, art);
		StringBuilder sb = new StringBuilder(art);
		for (int c : columns)
			sb.append('|').append(cell(main, row, c));
		return sb.toString();
	}

	static void number(frmMain main, String number) {
		onEdt(() -> {
			main.IName.setText(number);
			return null;
		});
	}

	/** Presses "Провести" (the button). */
	static void post(frmMain main) {
		JButton b = onEdt(() -> find(main, JButton.class, x -> "Провести".equals(x.getText())));
		later(b::doClick);
	}

	/** A receipt of the supplier posted through the window: goods, counts and purchase prices, the number. */
	static String receipt(frmMain main, String number, Object... goods) {
		operation(main, 0, 0);
		supplier(main);
		await("the supplier", () -> main.IFrom.getSelectedItem() != null && main.IFrom.getSelectedItem().toString().contains("111"));
		for (int i = 0; i < goods.length; i += 3) {
			add(main, (String) goods[i]);
			edit(main, i / 3, 6, String.valueOf(goods[i + 1]));
			edit(main, i / 3, 7, (String) goods[i + 2]);
		}
		number(main, number);
		post(main);
		String done = through("Ок");
		if (!"Накладная проведена успешно.".equals(done))
			fail(done);
		return v("SELECT id_tranz FROM gj_log_m WHERE document_num = '" + number + "' ORDER BY id_tranz DESC LIMIT 1");
	}

	/** Opens the popup of a line of the document (the right button on the row) and returns its item with the text. */
	static JMenuItem linePopup(frmMain main, int row, String item) {
		JTable t = lines(main);
		later(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5,
				row * t.getRowHeight() + 2, 1, true, MouseEvent.BUTTON3)));
		return popupItem(item);
	}

	/** The item with the text of the popup menu that shows. */
	static JMenuItem popupItem(String item) {
		return await("the popup item " + item, () -> {
			for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath())
				if (m instanceof JPopupMenu)
					return find((JPopupMenu) m, JMenuItem.class, i -> item.equals(i.getText()));
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					JPopupMenu p = find(w, JPopupMenu.class, x -> x.isShowing());
					if (p != null) {
						JMenuItem i = find(p, JMenuItem.class, x -> item.equals(x.getText()));
						if (i != null)
							return i;
					}
				}
			return null;
		});
	}

	// ---------------- the dialogs on the way of a document ----------------

	/** The dialog showing on top (the newest visible one). */
	static JDialog top() {
		return onEdt(() -> {
			JDialog last = null;
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					last = (JDialog) w;
			return last;
		});
	}

	/**
	 * Ticks the row whose first model column holds the id in a choice table of shops or internal stores, as a click on
	 * it does: the row is selected and ticked (the others untick).
	 */
	static void tick(JDialog d, String id) {
		onEdt(() -> {
			JTable t = find(d, JTable.class, x -> true);
			TableModel m = t.getModel();
			for (int i = 0; i < m.getRowCount(); i++)
				if (id.equals(String.valueOf(m.getValueAt(i, 0))))
					t.setRowSelectionInterval(t.convertRowIndexToView(i), t.convertRowIndexToView(i));
			for (int i = 0; i < m.getRowCount(); i++)
				m.setValueAt(id.equals(String.valueOf(m.getValueAt(i, 0))), i, 1);
			return null;
		});
	}

	/** Chooses the item of the combo box of a dialog that holds the text. */
	static void choose(JDialog d, String text) {
		onEdt(() -> {
			JComboBox<?> box = find(d, JComboBox.class, x -> true);
			for (int i = 0; i < box.getItemCount(); i++)
				if (String.valueOf(box.getItemAt(i)).equals(text)) {
					box.setSelectedIndex(i);
					return null;
				}
			fail("no " + text + " in " + d.getTitle());
			return null;
		});
	}

	/**
	 * Answers the dialogs on the way of a document until a message with the title shows; returns its text and closes it.
	 * The answers are given as pairs (title, what to do with the dialog); by default the shop 1 and the main internal
	 * store are chosen, confirmations answered "Да" (their texts kept in {@link #asked}), the document data created
	 * as shown, dates, reasons and specifications taken as offered.
	 */
	static String through(String title, Object... answers) {
		JDialog d = upTo(title, answers);
		String text = message(title);
		JButton ok = onEdt(() -> find(d, JButton.class, b -> true));
		later(ok::doClick);
		await("the message closed", () -> !d.isShowing());
		return text;
	}

	/** Answers the dialogs on the way as {@link #through} does until a dialog with the title shows, and returns it. */
	@SuppressWarnings("unchecked")
	static JDialog upTo(String title, Object... answers) {
		Map<String, Consumer<JDialog>> how = new HashMap<>();
		how.put("Список магазинов", d -> {
			tick(d, "1");
			press(d, "Выполнить");
		});
		how.put("Список складов", d -> {
			tick(d, "0");
			press(d, "Выполнить");
		});
		how.put("Подтверждение", d -> {
			asked.add(message("Подтверждение"));
			press(d, "Да");
		});
		how.put("Доп. информация", d -> press(d, "Создать"));
		for (String t : new String[] {"Дата поставки", "Дата планируемого возврата", "Выбор причины списания",
				"Выбор спецификации поставщика"})
			how.put(t, d -> press(d, "Да"));
		for (int i = 0; i < answers.length; i += 2)
			how.put((String) answers[i], (Consumer<JDialog>) answers[i + 1]);
		long end = System.currentTimeMillis() + 20000;
		JDialog last = null;
		while (System.currentTimeMillis() < end) {
			JDialog d = top();
			String t = d == null ? null : onEdt(d::getTitle);
			if (t == null || d == last) {
				sleep(100);
				continue;
			}
			if (t.equals(title))
				return d;
			Consumer<JDialog> c = how.get(t);
			if (c == null)
				fail("unexpected dialog " + t + ": " + texts(d));
			c.accept(d);
			last = d;
			sleep(200);
		}
		fail("timed out waiting for " + title);
		return null;
	}

	static boolean showing(Component c) {
		return onEdt(c::isShowing);
	}
}
