package com.selbetor.AdminGoods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts the program as frmLogo does (behind the key check, with the program's own -nokey switch) and works its
 * windows the way a user would: finds windows, dialogs and components, presses buttons, reads messages.
 */
public final class ProgramDriver {
	public static final int DESK = 100;
	/**
	 * Every await gives up after 20 s, polling about every 100 ms; a condition that never holds
	 * costs the full 20 s.
	 */
	private static final long TIMEOUT = 20000;

	private ProgramDriver() {
	}

	/** A configuration folder like conf/ with the settings given as "section.key=value" changed. */
	public static File config(String... settings) throws Exception {
		File dir = Files.createTempDirectory("admgoods-conf").toFile();
		// Each setting is applied to both files; a file that lacks the setting's section keeps its
		// lines unchanged for it.
		for (String name : new String[] {"admgoods.cfg", "jconmod.cfg"}) {
			List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("conf", name), StandardCharsets.UTF_8));
			for (String setting : settings) {
				// "server.autoname=admin" gives section "[server]", line "autoname=admin" and key
				// "autoname=", so it takes a '.' and a '='. Keeping the '=' in the key stops
				// "autoname" from also matching a longer key such as "autonamex".
				String section = "[" + setting.substring(0, setting.indexOf('.')) + "]";
				String line = setting.substring(setting.indexOf('.') + 1);
				String key = line.substring(0, line.indexOf('=') + 1);
				// The header has to equal the whole line, so a header with spaces around it is not
				// found.
				int at = lines.indexOf(section);
				if (at < 0)
					continue;
				int i = at + 1;
				// The search ends at the next section header, so a key of a later section is never
				// replaced; a key missing from the section goes in right below its header.
				while (i < lines.size() && !lines.get(i).startsWith("[") && !lines.get(i).startsWith(key))
					i++;
				if (i < lines.size() && lines.get(i).startsWith(key))
					lines.set(i, line);
				else
					lines.add(at + 1, line);
			}
			Files.write(new File(dir, name).toPath(), lines, StandardCharsets.UTF_8);
		}
		return dir;
	}

	/** Starts frmLogo with the given configuration in its own thread, as main() does, and returns that thread. */
	public static Thread start(final File conf) throws Exception {
		final File log = Files.createTempDirectory("admgoods-log").toFile();
		final File tmp = Files.createTempDirectory("admgoods-tmp").toFile();
		Thread t = new Thread(() -> new frmLogo(log.getPath(), conf.getPath(), tmp.getPath(), true, null, true), "frmLogo");
		// Daemon, so a frmLogo thread that never ends does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Logs in as admin/admin without the dialog and waits for the main window of the given class. */
	public static <T extends Window> T login(Class<T> mainWindow, String... settings) throws Exception {
		String[] all = new String[settings.length + 2];
		all[0] = "server.autoname=admin";
		all[1] = "server.autopass=admin";
		// Credentials come first, so a caller's own "server.autoname=..." later in the list
		// replaces them in the file.
		System.arraycopy(settings, 0, all, 2, settings.length);
		start(config(all));
		// the start's notices of saved documents and repricing, if any, are answered
		while (true) {
			// Either the main window or a notice titled "Сообщение", whichever shows first; the
			// loop answers notices until the main window is found.
			Window w = await(mainWindow.getSimpleName(), () -> {
				for (Window x : Window.getWindows())
					if (x.isShowing() && (mainWindow.isInstance(x)
							|| x instanceof JDialog && "Сообщение".equals(((JDialog) x).getTitle())))
						return x;
				return null;
			});
			if (mainWindow.isInstance(w))
				return mainWindow.cast(w);
			press((JDialog) w, "Ок");
			// press only queues the click, so without this wait the same closing notice could be
			// found and pressed again.
			await("the notice closed", () -> !w.isShowing());
		}
	}

	/** Waits until the condition holds. */
	public static <T> T await(String what, Supplier<T> found) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			T t = onEdt(found);
			// The supplier runs on the event thread; null and Boolean.FALSE both mean "not yet",
			// and any other value, TRUE included, is returned.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			sleep(100);
		}
		// fail throws an AssertionError, so the return below is never reached.
		fail("timed out waiting for " + what);
		return null;
	}

	/** A visible window of the class. */
	public static <T extends Window> T window(final Class<T> type) {
		return await(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			return null;
		});
	}

	/** A visible dialog with the title. */
	public static JDialog dialog(final String title) {
		return dialog(title, d -> true);
	}

	/** A visible dialog with the title whose contents pass the test (another one of that title may be closing). */
	public static JDialog dialog(final String title, final Predicate<? super JDialog> test) {
		return await("dialog " + title, () -> showingDialog(title, test));
	}

	/** Whether a dialog with the title is showing now (no waiting). */
	public static boolean showing(final String title) {
		return onEdt(() -> showingDialog(title, d -> true) != null);
	}

	private static JDialog showingDialog(String title, Predicate<? super JDialog> test) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()) && test.test((JDialog) w))
				return (JDialog) w;
		return null;
	}

	/** A visible frame with the title. */
	public static JFrame frame(final String title) {
		return await("frame " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
					return (JFrame) w;
			return null;
		});
	}

	/** Presses the menu item (or button) of the window and returns the dialog of the same title that it opens. */
	public static JDialog openDialog(Container window, String item) {
		press(window, item);
		return dialog(item);
	}

	/** The text of a message dialog (JOptionPane) with the title. */
	public static String message(String title) {
		final JDialog d = dialog(title);
		return onEdt(() -> {
			JOptionPane p = find(d, JOptionPane.class, x -> true);
			// A message that is not a String, such as a component, is read from the dialog's
			// labels and text fields instead.
			return p.getMessage() instanceof String ? (String) p.getMessage() : texts(d);
		});
	}

	/** Closes a message dialog with its button and returns its text. */
	public static String answer(String title, String button) {
		String text = message(title);
		press(dialog(title), button);
		return text;
	}

	/** The first component of the class in the container that passes the test. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		// Depth-first in component order; the test is applied only to components of the type.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, test);
				if (t != null)
					return t;
			}
		}
		// Items of a JMenu sit in its popup, not among its components, so they are searched
		// separately.
		if (c instanceof javax.swing.JMenu) {
			for (Component child : ((javax.swing.JMenu) c).getMenuComponents()) {
				if (type.isInstance(child) && test.test(type.cast(child)))
					return type.cast(child);
				if (child instanceof Container) {
					T t = find((Container) child, type, test);
					if (t != null)
						return t;
				}
			}
		}
		return null;
	}

	/** The button or menu item with the text. */
	public static AbstractButton button(Container c, final String text) {
		AbstractButton b = onEdt(() -> {
			AbstractButton x = find(c, AbstractButton.class, a -> text.equals(a.getText()));
			if (x == null && c instanceof javax.swing.RootPaneContainer && ((javax.swing.RootPaneContainer) c).getRootPane().getJMenuBar() != null)
				x = find(((javax.swing.RootPaneContainer) c).getRootPane().getJMenuBar(), AbstractButton.class, a -> text.equals(a.getText()));
			return x;
		});
		if (b == null)
			fail("no button " + text);
		return b;
	}

	/** Presses the button or menu item later on the event thread, as a click does (dialogs it opens may block). */
	public static void press(Container c, String text) {
		final AbstractButton b = button(c, text);
		// The button is looked up now and fails at once if missing, with no waiting; the click is
		// queued, so a modal dialog it opens does not block the test thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Clicks the button with the mouse later on the event thread: press, release and click events, for buttons whose
	 * handlers are mouse listeners (frmUpLevelMain's) as well as action listeners.
	 */
	public static void click(Container c, String text) {
		final AbstractButton b = button(c, text);
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			// All three events carry the left-button mask and fall at 2, 2 inside the button, with
			// a click count of 1.
			for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
					java.awt.event.MouseEvent.MOUSE_CLICKED})
				b.dispatchEvent(new java.awt.event.MouseEvent(b, id, now, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1,
						false, java.awt.event.MouseEvent.BUTTON1));
		});
	}

	/** The n-th button (0 = the first) with the text in the container. */
	public static AbstractButton nth(Container c, String text, int n) {
		return onEdt(() -> {
			List<AbstractButton> all = all(c, AbstractButton.class);
			all.removeIf(x -> !text.equals(x.getText()));
			// Throws when fewer than n + 1 buttons carry the text.
			return all.get(n);
		});
	}

	/** Presses the n-th button (0 = the first) with the text later on the event thread, as a click does. */
	public static void pressNth(Container c, String text, int n) {
		later(nth(c, text, n)::doClick);
	}

	/** A right click at x, y of the component, then the item of the popup menu it shows. */
	public static void popup(final Component c, final int x, final int y, final String item) {
		onEdt(() -> {
			// Only a press, flagged as the popup trigger, is dispatched; a menu that opens only on
			// release or click will not show.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					x, y, 1, true, MouseEvent.BUTTON3));
			return null;
		});
		pressItem(item);
	}

	/** A right click on the row shown of the table, then the item of the popup menu it shows. */
	public static void popup(JTable t, int viewRow, String item) {
		// Aims 10 px in, mid-row, assuming equal row heights: row 3 at height 16 gives y = 3 * 16
		// + 8 = 56.
		popup(t, 10, onEdt(() -> viewRow * t.getRowHeight() + t.getRowHeight() / 2), item);
	}

	/** Selects the row whose column holds the value (waits for it), right-clicks it and presses the item of the popup menu. */
	public static void popupRow(JTable t, int col, String value, String item) {
		int r = row(t, col, value);
		// The row is selected before the click, so an item that acts on the selected row finds it.
		select(t, r);
		popup(t, r, item);
	}

	/** A right click on the node of the tree whose text holds the text, then the item of the popup menu it shows. */
	public static void popup(JTree tree, String node, String item) {
		TreePath p = node(tree, node);
		// getPathBounds gives null for a node whose parents are collapsed, so the node has to be
		// visible.
		Rectangle r = onEdt(() -> tree.getPathBounds(p));
		popup(tree, r.x + 5, r.y + r.height / 2, item);
	}

	/** Presses the item with the text of the popup menu that is showing (waits for it). */
	public static void pressItem(final String item) {
		later(menuItem(item)::doClick);
	}

	/** The item with the text of the popup menu that is showing (waits for it). */
	public static JMenuItem menuItem(final String item) {
		return await("menu item " + item, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing()) {
					// isShowing skips items with the same text in menus that are not open, such as
					// those of the menu bar.
					JMenuItem x = find(w, JMenuItem.class, m -> item.equals(m.getText()) && m.isShowing());
					if (x != null)
						return x;
				}
			return null;
		});
	}

	/** The components of the class in the container, in their order. */
	public static <T> List<T> all(final Container c, final Class<T> type) {
		return onEdt(() -> {
			List<T> out = new ArrayList<>();
			collect(c, type, out);
			return out;
		});
	}

	private static <T> void collect(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Container)
				collect((Container) child, type, out);
		}
	}

	/** The component k places after the label in the label's panel (k = 1: the one that follows it). */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T after(final Container c, final String label, final int k) {
		return (T) onEdt(() -> {
			JLabel l = find(c, JLabel.class, x -> label.equals(x.getText()));
			Container p = l.getParent();
			// k counts in the panel's component order; the label needs this exact text, and an
			// index past the panel's end throws.
			return p.getComponent(Arrays.asList(p.getComponents()).indexOf(l) + k);
		});
	}

	/** The component that follows the label in the label's panel (the field of a card). */
	public static <T extends Component> T after(Container c, String label) {
		return after(c, label, 1);
	}

	/** Types the text into the field (sets it on the event thread). */
	public static void type(final JTextField f, final String text) {
		onEdt(() -> {
			f.setText(text);
			return null;
		});
	}

	/** Types the text into the first text field of the container. */
	public static void type(final Container c, final String text) {
		onEdt(() -> {
			find(c, JTextField.class, x -> true).setText(text);
			return null;
		});
	}

	/** The text of the field. */
	public static String text(final JTextField f) {
		return onEdt(f::getText);
	}

	/** The text of the first text area of the container (the card a list shows below it). */
	public static String info(Container c) {
		return onEdt(() -> find(c, JTextArea.class, x -> true).getText());
	}

	/** Chooses the first item of the combo box whose text starts so. */
	public static void choose(final JComboBox<?> b, final String start) {
		boolean found = onEdt(() -> {
			for (int i = 0; i < b.getItemCount(); i++)
				if (b.getItemAt(i).toString().startsWith(start)) {
					b.setSelectedIndex(i);
					return true;
				}
			return false;
		});
		if (!found)
			fail("no item " + start);
	}

	/** Chooses the first item whose text starts so in the first combo box of the container. */
	public static void choose(Container c, String start) {
		choose(onEdt(() -> find(c, JComboBox.class, x -> true)), start);
	}

	/** Chooses the item of the index in the n-th combo box (0 = the first) of the container. */
	public static void choose(Container c, int n, int index) {
		onEdt(() -> {
			all(c, JComboBox.class).get(n).setSelectedIndex(index);
			return null;
		});
	}

	/** Types the text into the search field before the button of the screen (a text field or myJFind's box) and presses it. */
	public static void search(Container c, String button, final String text) {
		final AbstractButton b = button(c, button);
		onEdt(() -> {
			Container p = b.getParent();
			// Walks back from the button to the nearest combo box or text field in the same panel;
			// with none, the fail below ends the search.
			for (int i = Arrays.asList(p.getComponents()).indexOf(b) - 1; i >= 0; i--) {
				Component x = p.getComponent(i);
				if (x instanceof JComboBox) {
					((JComboBox<?>) x).setSelectedItem(text);
					return null;
				}
				if (x instanceof JTextField) {
					((JTextField) x).setText(text);
					return null;
				}
			}
			fail("no search field before " + button);
			return null;
		});
		later(b::doClick);
	}

	/** Types the text into the screen's search field and presses "Найти". */
	public static void search(Container c, String text) {
		search(c, "Найти", text);
	}

	/** Presses the button ("..." of a card) and sets the date and time in the "Дата" dialog it opens; waits until it closes. */
	public static void date(AbstractButton dots, final String when) {
		later(dots::doClick);
		final JDialog d = dialog("Дата");
		onEdt(() -> {
			find(d, myJTimer.class, x -> true).setValue2(when);
			return null;
		});
		press(d, "Применить");
		// Returns only after the "Дата" dialog has closed, so the card shows the new value.
		await("the date set", () -> !d.isShowing());
	}

	// ---------------------------------------------------------------- tables

	/** The first table of the container. */
	public static JTable table(Container c) {
		return onEdt(() -> find(c, JTable.class, x -> true));
	}

	/** The values of a column of the model (as text, spaces around left out) in the order the rows are shown. */
	public static List<String> column(final JTable t, final int col) {
		return onEdt(() -> {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++)
				out.add(cell(t, i, col).trim());
			return out;
		});
	}

	/** The rows of the table in the order shown: the cells of the model columns given (spaces around left out), joined by "|". */
	public static List<String> rows(final JTable t, final int... columns) {
		return onEdt(() -> {
			List<String> out = new ArrayList<>();
			for (int i = 0; i < t.getRowCount(); i++) {
				List<String> cells = new ArrayList<>();
				for (int c : columns)
					cells.add(cell(t, i, c).trim());
				out.add(String.join("|", cells));
			}
			return out;
		});
	}

	/** The text of the cell of the model in the row shown. */
	public static String cell(final JTable t, final int viewRow, final int col) {
		// The row is a view index and the column a model index, so sorting and moved columns do
		// not change which value is read; a null value reads as "null".
		return onEdt(() -> String.valueOf(t.getModel().getValueAt(t.convertRowIndexToModel(viewRow), col)));
	}

	/** The row shown (view index) whose column of the model holds the value (spaces around left out); -1 when none. */
	public static int rowOf(final JTable t, final int col, final String value) {
		return onEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (value.equals(cell(t, i, col).trim()))
					return i;
			return -1;
		});
	}

	/** The row shown whose column of the model holds the value; waits for it. */
	public static int row(final JTable t, final int col, final String value) {
		return await("row " + value, () -> {
			int r = rowOf(t, col, value);
			// A missing row gives null so that await keeps waiting; row 0 counts as found.
			return r < 0 ? null : r;
		});
	}

	/** Waits until the column lists the values (as text, in the order shown); fails with what it lists. */
	public static void awaitColumn(final JTable t, final int col, Object... values) {
		final List<String> expected = new ArrayList<>();
		for (Object v : values)
			expected.add(String.valueOf(v));
		try {
			await("column " + col + ": " + expected, () -> column(t, col).equals(expected));
		} catch (AssertionError e) {
			// On timeout the column is read again and compared, so the failure shows the expected
			// and listed values; numbers are compared as text, 5 as "5".
			assertEquals(expected, column(t, col));
		}
	}

	/** Selects the row shown. */
	public static void select(final JTable t, final int viewRow) {
		onEdt(() -> {
			t.setRowSelectionInterval(viewRow, viewRow);
			return null;
		});
	}

	/** Selects the row whose column holds the value (waits for it). */
	public static void select(JTable t, int col, String value) {
		select(t, row(t, col, value));
	}

	/** Selects the rows whose first column holds the values, and only them. */
	public static void selectRows(final JTable t, final Object... values) {
		onEdt(() -> {
			t.clearSelection();
			for (Object v : values) {
				// This fail runs on the event thread; called from another thread, onEdt hands it
				// back as a RuntimeException.
				int r = rowOf(t, 0, String.valueOf(v));
				if (r < 0)
					fail("no row " + v);
				t.addRowSelectionInterval(r, r);
			}
			return null;
		});
	}

	/** Enters the value into the cell of the row shown as an edit does, the row selected first. */
	public static void set(final JTable t, final int viewRow, final int col, final Object value) {
		onEdt(() -> {
			t.setRowSelectionInterval(viewRow, viewRow);
			// JTable.setValueAt takes a view column, unlike cell(), which reads a model column.
			t.setValueAt(value, viewRow, col);
			return null;
		});
	}

	/** Starts the editor of a button cell and presses its button later on the event thread (the dialog it opens may block). */
	public static void pressCell(final JTable t, final int viewRow, final int col) {
		later(() -> {
			t.setRowSelectionInterval(viewRow, viewRow);
			// The cell has to be editable with a button as its editor; otherwise there is no
			// editor component to click.
			t.editCellAt(viewRow, col);
			((AbstractButton) t.getEditorComponent()).doClick();
		});
	}

	/** Ticks (column 2) the rows of the numbers (column 0) in the choice dialog of a button cell and applies it. */
	public static void tickAndApply(String title, String... ids) {
		JDialog d = dialog(title);
		JTable t = table(d);
		for (String id : ids)
			set(t, row(t, 0, id), 2, true);
		press(d, "Применить");
	}

	// ---------------------------------------------------------------- trees, shops

	/** The path of the node of the tree whose text holds the text; waits for it. */
	public static TreePath node(final JTree tree, final String text) {
		return await("tree node " + text, () -> {
			// Breadth-first from the root, so the shallowest node whose text contains the text is
			// the one used.
			Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				if (String.valueOf(n.getUserObject()).contains(text))
					return new TreePath(n.getPath());
			}
			return null;
		});
	}

	/** Selects the node whose text holds the text in the tree (or in the first tree of the container). */
	public static void selectNode(final Container c, String text) {
		final JTree tree = c instanceof JTree ? (JTree) c : await("a tree", () -> find(c, JTree.class, x -> true));
		final TreePath p = node(tree, text);
		onEdt(() -> {
			tree.setSelectionPath(p);
			return null;
		});
	}

	/** Selects the goods group of the path ("102.1.") in the screen's group tree (myJTreeGroup). */
	public static void selectGroup(final Container c, final String path) {
		boolean found = onEdt(() -> {
			myJTreeGroup g = find(c, myJTreeGroup.class, x -> true);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) g.Tree.getModel().getRoot();
			for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				// The root is skipped so that only group nodes are compared with the path.
				if (n != root && path.equals(localfunc.get_path(n))) {
					g.Tree.setSelectionPath(new TreePath(n.getPath()));
					return true;
				}
			}
			return false;
		});
		if (!found)
			fail("no group " + path);
	}

	/** Ticks the shops of the numbers in frmShopNum's shop choice ("Список магазинов") and presses Выполнить. */
	public static void chooseShops(String... ids) {
		JDialog d = dialog("Список магазинов");
		JTable t = table(d);
		for (String id : ids)
			set(t, row(t, 0, id), 1, true);
		press(d, "Выполнить");
	}

	/** Answers the access question after the shop choice (the dialog with the title): "Дать доступ" or "Отменить доступ", then Да. */
	public static void access(String title, boolean give) {
		// Only a dialog that has radio buttons is taken, so another dialog of the same title is
		// passed over. Both buttons are found now and clicked in order on the event thread.
		JDialog d = dialog(title, x -> find(x, JRadioButton.class, b -> true) != null);
		press(d, give ? "Дать доступ" : "Отменить доступ");
		press(d, "Да");
	}

	/** A private field of an object of the program (a control that has no text to find it by). */
	@SuppressWarnings("unchecked")
	public static <T> T member(Object o, String name) throws ReflectiveOperationException {
		// Only fields declared by the object's own class are found, not those of its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T onEdt(final Supplier<T> s) {
		if (SwingUtilities.isEventDispatchThread())
			return s.get();
		final List<T> out = new ArrayList<>();
		try {
			// The list carries the result out of the lambda, null included. Anything the supplier
			// throws, AssertionError too, comes back wrapped in a RuntimeException; on the event
			// thread it propagates as is.
			SwingUtilities.invokeAndWait(() -> out.add(s.get()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.get(0);
	}

	/** Runs later on the event thread (for actions that open modal dialogs). */
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** All label and text contents of a container, one per line. */
	public static String texts(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			// A JLabel is also a Container, so its children are walked as well.
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
	}

	/** Runs the main class as a program of its own (with this class path) and returns what it printed. */
	public static String runMain(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe;
		// stderr is merged into it.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	/** Closes every window the program opened. */
	public static void closeAll() {
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Turns the program's System.exit (from any thread but the test runner's main thread) into an exception of the
	 * calling thread, so that a test sees what follows.
	 */
	@SuppressWarnings("removal")
	public static void forbidExit() {
		// Where the JDK does not allow a security manager by default, setSecurityManager throws
		// UnsupportedOperationException.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// The test runner's main thread may still exit; any other thread gets a
				// SecurityException in place of the exit.
				if (!"main".equals(Thread.currentThread().getName()))
					throw new SecurityException("exit " + status);
			}

			// Empty, so every other permission is granted and the program runs as it would without
			// a manager.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
	}

	/** A connection to the program's database for checking what a job left there. */
	public static Connection db() throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://localhost/ubuk", "goods_user", "pass");
	}

	/** The first column of the first row of a query, as text (null when there is no row). */
	public static String value(String sql) throws SQLException {
		try (Connection c = db(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Removes the open document of the desk: its lines and their parameters, its parameters, counted quantities, caption. */
	public static void cleanDesk(int desk) throws SQLException {
		sql(String.format("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = %1$d; DELETE FROM uaction.gd_manager_list WHERE id_desk = %1$d;"
				+ "DELETE FROM uaction.gd_manager_addinfo WHERE id_desk = %1$d; DELETE FROM uaction.gd_manager_real_count WHERE id_desk = %1$d;"
				+ "DELETE FROM uaction.gd_manager_caption WHERE id_desk = %1$d", desk));
	}

	/**
	 * Removes the journal entries that hold the goods (the condition on id_list given), with their parameters, heads, orders
	 * and checks, and the stock of the goods.
	 */
	public static void cleanJournal(String goods) throws SQLException {
		// The condition is pasted into a format string, so it must not hold a '%', for example in
		// a LIKE pattern; %s becomes the column that pairs with id_shop.
		String docs = "(id_shop, %s) IN (SELECT id_shop, trannum FROM utranz.gj_log_d WHERE " + goods + ")";
		// The journal lines (utranz.gj_log_d) go last but for gd_count, because every delete
		// before them finds its documents through them. Order lines are removed only for the
		// current shop, and gd_count has to have the condition's columns.
		sql("DELETE FROM sj_tranz_addinfo WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM utranz.gj_log_a WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM gd_order_list WHERE id_tranz IN (SELECT trannum FROM utranz.gj_log_d WHERE id_shop = sf_get_cur_id_shop() AND " + goods + ");"
				+ "DELETE FROM utranz.sj_checks WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM gj_log_m WHERE " + String.format(docs, "id_tranz") + ";"
				+ "DELETE FROM utranz.sj_tranz WHERE " + String.format(docs, "trannum") + ";"
				+ "DELETE FROM utranz.gj_log_d WHERE (id_shop, trannum) IN (SELECT id_shop, trannum FROM utranz.gj_log_d WHERE " + goods + ");"
				+ "DELETE FROM gd_count WHERE " + goods);
	}

	/** The document desk of shop 1 (added when missing) with its settings: the document data asked, the check of the sums. */
	public static void placeDesk(int desk, String title, int inputsttype, int inputtest) throws SQLException {
		// An existing desk row is kept, but its xmlval is set either way; %1$d reuses the desk
		// number. The title is quoted as is, so it must not hold a quote.
		sql(String.format("INSERT INTO sd_placelist (id_shop, place, typ, title) VALUES (1, %d, 4, '%s') ON CONFLICT DO NOTHING;"
				+ "UPDATE sd_placelist SET xmlval = '<data><inputsttype>%d</inputsttype><inputtest>%d</inputtest><tablemax>0</tablemax></data>'"
				+ " WHERE id_shop = 1 AND place = %1$d AND typ = 4", desk, title, inputsttype, inputtest));
	}

	/** Runs SQL (data a test needs that no screen of the job enters). */
	public static void sql(String sql) throws SQLException {
		try (Connection c = db(); Statement s = c.createStatement()) {
			// Several statements joined by ';' run in this one call.
			s.execute(sql);
		}
	}
}
