package com.selbetor.AdminGoods;

import static org.junit.Assert.fail;

import com.selbetor.AdminGoods.Main.frmLogo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Starts the program as frmLogo does (behind the key check, with the program's own -nokey switch) and works its
 * windows the way a user would: finds windows, dialogs and components, presses buttons, reads messages.
 */
public final class ProgramDriver {
	public static final int DESK = 100;
	private static final long TIMEOUT = 20000;

	private ProgramDriver() {
	}

	/** A configuration folder like conf/ with the settings given as "section.key=value" changed. */
	public static File config(String... settings) throws Exception {
		File dir = Files.createTempDirectory("admgoods-conf").toFile();
		for (String name : new String[] {"admgoods.cfg", "jconmod.cfg"}) {
			List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("conf", name), StandardCharsets.UTF_8));
			for (String setting : settings) {
				String section = "[" + setting.substring(0, setting.indexOf('.')) + "]";
				String line = setting.substring(setting.indexOf('.') + 1);
				String key = line.substring(0, line.indexOf('=') + 1);
				int at = lines.indexOf(section);
				if (at < 0)
					continue;
				int i = at + 1;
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
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Logs in as admin/admin without the dialog and waits for the main window of the given class. */
	public static <T extends Window> T login(Class<T> mainWindow, String... settings) throws Exception {
		String[] all = new String[settings.length + 2];
		all[0] = "server.autoname=admin";
		all[1] = "server.autopass=admin";
		System.arraycopy(settings, 0, all, 2, settings.length);
		start(config(all));
		// the start's notices of saved documents and repricing, if any, are answered
		while (true) {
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
			await("the notice closed", () -> !w.isShowing());
		}
	}

	/** Waits until the condition holds. */
	public static <T> T await(String what, Supplier<T> found) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			T t = onEdt(found);
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			sleep(100);
		}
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
		return await("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			return null;
		});
	}

	/** The text of a message dialog (JOptionPane) with the title. */
	public static String message(String title) {
		final JDialog d = dialog(title);
		return onEdt(() -> {
			JOptionPane p = find(d, JOptionPane.class, x -> true);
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
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, test);
				if (t != null)
					return t;
			}
		}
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
			for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
					java.awt.event.MouseEvent.MOUSE_CLICKED})
				b.dispatchEvent(new java.awt.event.MouseEvent(b, id, now, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1,
						false, java.awt.event.MouseEvent.BUTTON1));
		});
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T onEdt(final Supplier<T> s) {
		if (SwingUtilities.isEventDispatchThread())
			return s.get();
		final List<T> out = new ArrayList<>();
		try {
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
			if (child instanceof JLabel)
				sb.append(((JLabel) child).getText()).append('\n');
			else if (child instanceof JTextComponent)
				sb.append(((JTextComponent) child).getText()).append('\n');
			if (child instanceof Container)
				sb.append(texts((Container) child));
		}
		return sb.toString();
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
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Turns the program's System.exit (from any thread but the test runner's main thread) into an exception of the
	 * calling thread, so that a test sees what follows.
	 */
	@SuppressWarnings("removal")
	public static void forbidExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				if (!"main".equals(Thread.currentThread().getName()))
					throw new SecurityException("exit " + status);
			}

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

	/** Runs SQL (data a test needs that no screen of the job enters). */
	public static void sql(String sql) throws SQLException {
		try (Connection c = db(); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}
}
