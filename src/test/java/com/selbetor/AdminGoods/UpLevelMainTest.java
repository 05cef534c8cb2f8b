/*
 * Logs into frmUpLevelMain after seeding a VAT rate, an ident row of shop type 9 and setting 79 =
 * 2. It then clicks each button and presses each menu item in turn, recording the title of the
 * window each one opens. The whole map is compared, in insertion order, with one expected string.
 * Setting 79 is put back to 0 right after login, and again after each test together with the ident
 * row.
 */
package com.selbetor.AdminGoods;

import static com.selbetor.AdminGoods.ProgramDriver.*;
import static org.junit.Assert.assertEquals;

import com.selbetor.AdminGoods.Main.frmUpLevelMain;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** frmUpLevelMain: each button and menu item opens its screen. */
public class UpLevelMainTest {

	@BeforeClass
	public static void noExit() {
		forbidExit();
	}

	@After
	public void close() throws Exception {
		closeAll();
		// Undoes the test's setup so later tests start from setting 79 = 0; the tax row 1190
		// stays, and its insert uses ON CONFLICT DO NOTHING, so a rerun still passes.
		sql("DELETE FROM sd_ident WHERE id=1190; UPDATE sd_local_conf SET value='0' WHERE id=79");
	}

	/** The title of the window that the click opens (the window is closed again). */
	private static String opens(frmUpLevelMain up, String text, boolean menu) {
		// The snapshot is taken before the action, so a window that was already open is never
		// mistaken for the one the click opens.
		final List<Window> before = onEdt(() -> new ArrayList<>(Arrays.asList(Window.getWindows())));
		if (menu)
			press(up, text);
		else
			click(up, text);
		// The check yields the first showing window missing from the snapshot, or null while none
		// has appeared yet.
		Window w = await(text, () -> {
			for (Window x : Window.getWindows())
				if (x.isShowing() && !before.contains(x))
					return x;
			return null;
		});
		// Window has no getTitle, so it is read through Frame or JDialog; any other kind of window
		// would fail here with a ClassCastException.
		String title = w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle();
		// The window is disposed before the next click, so each screen is closed before the next
		// one opens.
		onEdt(() -> {
			w.dispose();
			return null;
		});
		return title;
	}

	@Test
	public void eachButtonOpensItsScreen() throws Exception {
		// the groups' screen needs a VAT rate to open
		sql("INSERT INTO gd_tax (id, percent, title) VALUES (1190, 20, 'НДС 20%') ON CONFLICT DO NOTHING");
		// the menu "Дополнительно" offers the AZS groups with setting 79 = 2, the auto-order reports with a type-9 system
		sql("INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1190, 'Автозаказ', 119, 9) ON CONFLICT DO NOTHING;"
				+ "UPDATE sd_local_conf SET value='2' WHERE id=79");
		frmUpLevelMain up = login(frmUpLevelMain.class, "server.type=2", "server.desk=119");
		// The test still expects the AZS groups menu item below, so for this test only the value
		// of setting 79 at login matters.
		sql("UPDATE sd_local_conf SET value='0' WHERE id=79");
		// Keeps insertion order, so toString lists the screens in the same order as the expected
		// string.
		Map<String, String> screens = new LinkedHashMap<>();
		for (String b : new String[] {"Справочник товаров", "Справочник поставщиков", "Справочник складов", "Справочник групп",
				"Справочник налогов", "Справочник секций", "Справочник рецептов", "Справочник причин списания",
				"Справочник кнопок кафе", "Справочник промоакций", "Справочник изображений", "Накладные",
				"Справочник спец. товаров", "Ассортиментная матрица", "Товар вида оплаты", "Документы",
				"Справочник ценников товаров"})
			screens.put(b, opens(up, b, false));
		for (String m : new String[] {"Справочник групп АЗС", "Справочник внутренних складов", "Продажи, остатки и поступления"})
			screens.put(m, opens(up, m, true));
		// Keys are labels and values are window titles; several differ, e.g. "Справочник групп"
		// opens "Справочник групп товаров".
		assertEquals("{Справочник товаров=Справочник товаров, Справочник поставщиков=Справочник поставщиков, "
				+ "Справочник складов=Справочник складов, Справочник групп=Справочник групп товаров, "
				+ "Справочник налогов=Справочник налогов, Справочник секций=Справочник секций, "
				+ "Справочник рецептов=Справочник рецептов, Справочник причин списания=Справочник причин списания, "
				+ "Справочник кнопок кафе=Справочник кнопок кафе, Справочник промоакций=Справочник промоакций, "
				+ "Справочник изображений=Справочник изображений, Накладные=Накладные, "
				+ "Справочник спец. товаров=Справочник спецификаций товаров, "
				+ "Ассортиментная матрица=Справочник ассортиментных матриц, Товар вида оплаты=Справочник товара вида оплаты, "
				+ "Документы=Документы, Справочник ценников товаров=Справочник ценников товаров, "
				+ "Справочник групп АЗС=Справочник групп АЗС, Справочник внутренних складов=Справочник внутренних складов, "
				+ "Продажи, остатки и поступления=Сменные отчеты для автозаказа}", screens.toString());
	}
}
