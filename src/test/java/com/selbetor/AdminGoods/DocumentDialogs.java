package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.mycomp.myJCalendar;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * The ways of working a document of the main window (frmMain) at any desk that the document tests share: the start with
 * shop settings, the operation, the choosers, the goods and the lines, posting and the dialogs on its way, the dialogs of
 * the document data. And the desk of the document dialogs (111): its goods, supplier and data, the database side of its
 * documents, for the tests of returns, orders, the list of documents and the document data.
 */
final class DocumentDialogs {
	/**
	 * The goods ids lie in the range of MINE, so cleanJournal(MINE) covers all of them.
	 */
	static final int DESK = 111;
	static final String ALPHA = "1110001", BETA = "1110002", GAMMA = "1110003";
	static final String MINE = "id_list BETWEEN 1110001 AND 1110009";

	/** Texts of the confirmations answered on the way of a document. */
	static final List<String> asked = new ArrayList<>();

	private DocumentDialogs() {
	}

	// ---------------- the desk of the document dialogs (111) ----------------

	/** The goods, the supplier, the desk (inputsttype as given: 0 none, 1 the document data, 2 with the numbers required). */
	static void data(int inputsttype) throws SQLException {
		// Starts from a cleaned desk, so a failed earlier test leaves nothing behind.
		clean();
		asked.clear();
		placeDesk(DESK, "Рабочее место 111 (возвраты, заказы)", inputsttype, 0);
		// The inserts can be run again: existing rows are kept, goods titles are restored, and the
		// supplier is made visible even if its row was already there.
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (1110, 12, 'НДС 12% (возвраты)') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title, id_tax) VALUES (1110, NULL, 111, 'Возвраты 111', 1110) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1110001, 'Возвр.111 первый', 1110), (1110002, 'Возвр.111 второй', 1110),"
				+ " (1110003, 'Возвр.111 третий', 1110) ON CONFLICT (id) DO UPDATE SET title = EXCLUDED.title;"
				+ "INSERT INTO gd_supplier (id, title) VALUES (1110, 'Поставщик возвратов 111') ON CONFLICT DO NOTHING;"
				+ "UPDATE gd_supplier SET showing = true WHERE id = 1110");
	}

	/** Removes what the tests of desk 111 left: the desk's document, the journal, orders, checks and stock of the goods. */
	static void clean() throws SQLException {
		cleanDesk(DESK);
		cleanJournal(MINE);
		// Cancellation reasons that gd_cancellation_reason_access refers to are left in place.
		sql("DELETE FROM uaction.gd_manager_save_m WHERE id_desk = 111; DELETE FROM gd_supplier_price_local WHERE id_supplier = 1110;"
				+ "DELETE FROM gd_list_addinfo WHERE " + MINE + ";"
				+ "DELETE FROM gd_supplier_specification WHERE id_supplier = 1110;"
				+ "DELETE FROM gd_instore WHERE id_shop = 1 AND id = 1110;"
				+ "DELETE FROM gd_cancellation_reason WHERE description LIKE 'Причина 111%' AND id NOT IN"
				+ " (SELECT id_cancellation_reason FROM gd_cancellation_reason_access)");
	}

	/** Posts what the desk holds as the operation, as the window does; returns the number of the document. */
	static String postAs(int op, String number, int supplier) throws SQLException {
		return value("SELECT uaction.gf_manager_do_act_create(111, ARRAY[1], 1, '" + number + "', to_char(now(), 'YYYY-MM-DD'), '" + op
				+ "', '0', '" + supplier + "', 0, -2)");
	}

	/** A line of the desk's document: goods, count, purchase price without VAT, selling price. */
	static void line(String art, int count, String price, String sell) throws SQLException {
		// Count and prices go to the line with the highest pos, which is taken to be the one just
		// added.
		sql("SELECT uaction.gf_manager_mod_count(111, uaction.gf_manager_do_act_add(111, " + art + ", 10, NULL), " + count + ");"
				+ "SELECT uaction.gf_manager_mod_purcprice(111, max(pos), '" + price + "', NULL) FROM uaction.gd_manager_list WHERE id_desk = 111;"
				+ "SELECT uaction.gf_manager_mod_newprice(111, max(pos), '" + sell + "') FROM uaction.gd_manager_list WHERE id_desk = 111");
	}

	/** A sale check of the shop some days ago: its journal entry (trantyp 1) with the lines (goods, count, price). */
	static String check(int daysAgo, Object... lines) throws SQLException {
		// Takes the next trannum of shop 1 in shift 7, dated daysAgo days back.
		String tranz = value("INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg, shift)"
				+ " SELECT 1, COALESCE(max(trannum), 0) + 1, 1, now() - interval '" + daysAgo + " days', 7 FROM utranz.sj_tranz WHERE id_shop = 1"
				+ " RETURNING trannum");
		double sum = 0;
		// Lines come as triples (goods, Integer count, String price). Any other types or a length
		// that isn't a multiple of 3 throws.
		for (int i = 0; i < lines.length; i += 3) {
			int count = (Integer) lines[i + 1];
			double price = Double.parseDouble((String) lines[i + 2]);
			sum += count * price;
			// A sale is written with a negative quantity, purchase price 5 and tax 0.6 per unit.
			// For count 2 at "9": quantity -2, purc_summ 10, tax 1.2, sum_good 18.0.
			sql("INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, purc_price, purc_summ, tax, price, sum_good)"
					+ " VALUES (1, " + tranz + ", " + (i / 3 + 1) + ", " + lines[i] + ", " + (-count) + ", 5, " + (5 * count) + ", "
					+ (0.6 * count) + ", " + price + ", " + (count * price) + ")");
		}
		// The check's docnpp is its trannum, and its summa is the sum of count times price over
		// the lines.
		sql("INSERT INTO utranz.sj_checks (id_shop, trannum, docnpp, timeprn, summa) VALUES (1, " + tranz + ", " + tranz
				+ ", now() - interval '" + daysAgo + " days', " + sum + ")");
		return tranz;
	}

	/** The supplier of desk 111 chosen with the "..." button beside its box and the list of suppliers. */
	static void supplier(frmMain main) {
		supplier(main, "1110");
	}

	/** A receipt of the supplier of desk 111 posted through the window: goods, counts and purchase prices, the number. */
	static String receipt(frmMain main, String number, Object... goods) {
		operation(main, 0, 0);
		supplier(main);
		// The supplier's title ends in 111, so this waits until the box really holds it.
		await("the supplier", () -> main.IFrom.getSelectedItem() != null && main.IFrom.getSelectedItem().toString().contains("111"));
		for (int i = 0; i < goods.length; i += 3) {
			add(main, (String) goods[i]);
			// Row i/3 assumes the desk starts empty and each new line is appended. Column 6 is the
			// count, column 7 the purchase price.
			edit(main, i / 3, 6, String.valueOf(goods[i + 1]));
			edit(main, i / 3, 7, (String) goods[i + 2]);
		}
		number(main, number);
		post(main);
		String done = through("Ок");
		if (!"Накладная проведена успешно.".equals(done))
			fail(done);
		// If a number was posted more than once, the newest entry is returned.
		return v("SELECT id_tranz FROM gj_log_m WHERE document_num = '" + number + "' ORDER BY id_tranz DESC LIMIT 1");
	}

	// ---------------- the start ----------------

	/**
	 * Logs in at the desk with the shop settings given (number, value; read at the login) in place for the login only:
	 * each is put back as it was once the main window is up.
	 */
	static frmMain open(int desk, Object... settings) throws Exception {
		// Keeps the old values in order. A null means the row did not exist, so it is deleted
		// again.
		Map<Integer, String> old = new LinkedHashMap<>();
		try {
			for (int i = 0; i < settings.length; i += 2) {
				int id = (Integer) settings[i];
				old.put(id, value("SELECT value FROM sd_local_conf WHERE id = " + id));
				sql("INSERT INTO sd_local_conf (id, value) VALUES (" + id + ", '" + settings[i + 1] + "')"
						+ " ON CONFLICT (id) DO UPDATE SET value = EXCLUDED.value");
			}
			return login(frmMain.class, "server.desk=" + desk);
		} finally {
			for (Map.Entry<Integer, String> e : old.entrySet())
				sql(e.getValue() == null ? "DELETE FROM sd_local_conf WHERE id = " + e.getKey()
						: "UPDATE sd_local_conf SET value = '" + e.getValue() + "' WHERE id = " + e.getKey());
		}
	}

	// ---------------- the database ----------------

	/** The stock of the goods in the main internal store. */
	static int stock(String art) throws SQLException {
		// Store 0 is the main store. With no rows the stock is 0, not null.
		return Integer.parseInt(value("SELECT COALESCE(sum(count), 0) FROM gd_count WHERE id_list = " + art + " AND id_instore = 0"));
	}

	/** {@link ProgramDriver#value} for the conditions waited for. */
	static String v(String sql) {
		try {
			return value(sql);
		} catch (SQLException e) {
			// Wraps the checked exception so the query can be used inside lambdas.
			throw new RuntimeException(e);
		}
	}

	// ---------------- the main window ----------------

	/** The lines of the document. */
	static JTable lines(frmMain main) {
		// The document lines and the goods list are told apart only by their column counts, 17 and
		// 2.
		return onEdt(() -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 17));
	}

	/** The goods list the lines are added from. */
	static JTable goods(frmMain main) {
		return onEdt(() -> find(main, JTable.class, t -> t.getModel().getColumnCount() == 2));
	}

	static int rows(frmMain main) {
		return onEdt(() -> lines(main).getRowCount());
	}

	/** Chooses the operation by its type and subtype as the combo boxes offer them (later: a dialog may open). */
	static void operation(frmMain main, int type, int subtype) {
		// Queued without waiting, because a modal dialog opened by the change would block a
		// waiting call.
		later(() -> {
			main.IType.setSelectedIndex(type);
			main.ISybType.setSelectedIndex(subtype);
		});
		sleep(300);
	}

	/** Presses the "..." button on the row of the box or field (the supplier, store or recipe; the СНТ or order number). */
	static void dots(frmMain main, Component box) {
		// The button must share the box's parent and lie within 5 pixels of its height on the
		// screen.
		JButton b = onEdt(() -> find(main, JButton.class, x -> "...".equals(x.getText()) && x.isShowing()
				&& x.getParent() == box.getParent() && Math.abs(x.getY() - box.getY()) < 5));
		later(b::doClick);
	}

	/** Picks the row whose first model column holds the id in the table of the dialog with the title and presses the button. */
	static void pick(String title, String id, String button) {
		JDialog d = dialog(title);
		select(table(d), 0, id);
		press(d, button);
	}

	/** The supplier chosen with the "..." button beside its box and the list of suppliers. */
	static void supplier(frmMain main, String id) {
		dots(main, main.IFrom);
		pick("Список поставщиков", id, "Выбрать");
	}

	/** Adds goods from the goods list: the row is selected and "Добавить" pressed. */
	static void add(frmMain main, String art) {
		JTable list = goods(main);
		int before = rows(main);
		// Retried until the list has loaded the goods. The row is selected in the same pass.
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
		// The add counts only when the line count grows by exactly one.
		await("a new line", () -> lines(main).getRowCount() == before + 1);
	}

	/** Edits a cell of a line as the user does: the row is chosen and the value entered. */
	static void edit(frmMain main, int row, int column, String value) {
		edit(lines(main), row, column, value);
	}

	/** Edits a cell of the table as the user does: the row is chosen and the value entered (later: a message may open). */
	static void edit(JTable t, int row, int column, String value) {
		later(() -> {
			t.changeSelection(row, column, false, false);
			t.setValueAt(value, row, column);
		});
		sleep(300);
		// Returns once the events queued so far have run on the event thread.
		onEdt(() -> null);
	}

	static String cell(frmMain main, int row, int column) {
		return onEdt(() -> String.valueOf(lines(main).getValueAt(row, column)));
	}

	/** The cell of the line of the goods. */
	static String cell(frmMain main, String art, int column) {
		return cell(main, rowOf(main, art), column);
	}

	/** The row of the goods among the lines. */
	static int rowOf(frmMain main, String art) {
		return onEdt(() -> {
			JTable t = lines(main);
			for (int i = 0; i < t.getRowCount(); i++)
				if (art.equals(String.valueOf(t.getValueAt(i, 3))))
					return i;
			fail("no line of " + art);
			// Never reached, because fail throws; the compiler needs the return.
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

	/** Right-clicks the line of the goods and presses the item of its popup. */
	static void popup(frmMain main, String art, String item) {
		ProgramDriver.popup(lines(main), rowOf(main, art), item);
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

	// ---------------- the dialogs on the way of a document ----------------

	/** The text fields of a dialog in their order. */
	static List<JTextField> fields(JDialog d) {
		return all(d, JTextField.class);
	}

	/** Types into the n-th text field of a dialog that can be edited. */
	static void type(JDialog d, int n, String text) {
		onEdt(() -> {
			// The index counts only editable fields, so it can differ from the index in fields().
			List<JTextField> editable = new ArrayList<>();
			for (JTextField f : fields(d))
				if (f.isEditable())
					editable.add(f);
			editable.get(n).setText(text);
			return null;
		});
	}

	/** Sets the n-th calendar of a dialog to the date (YYYY-MM-DD). */
	static void date(JDialog d, int n, String date) {
		onEdt(() -> {
			all(d, myJCalendar.class).get(n).setValue(date);
			return null;
		});
	}

	/** The date of the first calendar of a dialog. */
	static String calendar(JDialog d) {
		return onEdt(() -> find(d, myJCalendar.class, c -> true).getValue());
	}

	/** The dialog showing on top (the newest visible one). */
	static JDialog top() {
		return onEdt(() -> {
			JDialog last = null;
			for (java.awt.Window w : java.awt.Window.getWindows())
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
			// Column 1 ends up true on the matching row only and false on every other.
			for (int i = 0; i < m.getRowCount(); i++)
				m.setValueAt(id.equals(String.valueOf(m.getValueAt(i, 0))), i, 1);
			return null;
		});
	}

	/**
	 * Answers the dialogs on the way of a document until a message with the title shows; returns its text and closes it
	 * with its (first) button.
	 * The answers are given as pairs (title, what to do with the dialog); by default the shop 1 and the main internal
	 * store are chosen, confirmations answered "Да" (their texts kept in {@link #asked}), the document data created
	 * as shown, dates, reasons, specifications and the order's calculation taken as offered.
	 */
	static String through(String title, Object... answers) {
		JDialog d = upTo(title, answers);
		String text = message(title);
		// The message is closed with its first button that has text.
		JButton ok = onEdt(() -> find(d, JButton.class, b -> b.getText() != null && !b.getText().isEmpty()));
		later(ok::doClick);
		// Waiting until it closes keeps the next upTo from finding this message again.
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
		for (String t : new String[] {"Ввод даты активизации накладной", "Рассчет заказа"})
			how.put(t, d -> press(d, "Ок"));
		// Answers from the caller replace the default for the same title.
		for (int i = 0; i < answers.length; i += 2)
			how.put((String) answers[i], (Consumer<JDialog>) answers[i + 1]);
		// After 20 seconds without the title the test fails.
		long end = System.currentTimeMillis() + 20000;
		JDialog last = null;
		while (System.currentTimeMillis() < end) {
			JDialog d = top();
			String t = d == null ? null : onEdt(d::getTitle);
			// Waits while there is no dialog, or while the one just answered is still showing, so
			// no dialog is answered twice.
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
