/*
 * Runs the connect Main as a separate JVM with the tests' class path and checks what it prints or
 * writes to its log folder. The first test checks that missing or incomplete arguments print the
 * usage. The second seeds desk 101 with three saved documents through database functions and runs
 * with a log folder and conf. It then checks the log lines, the stock, the documents still saved
 * and the journal quantities. Finally it deletes the rows it produced.
 */
package com.selbetor.connect;

import static com.selbetor.AdminGoods.ProgramDriver.sql;
import static com.selbetor.AdminGoods.ProgramDriver.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConModTest {
	/**
	 * Gives each test a fresh folder, removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts ConMod as its own program and returns what it printed. */
	static String runConMod(String... args) throws Exception {
		// Same java executable and class path as the tests, so the child sees the same classes and
		// conf.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Main.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// stderr is merged into stdout; reading all output before waitFor keeps a full pipe from
		// blocking the child.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	static String readLogs(File dir) throws Exception {
		StringBuilder sb = new StringBuilder();
		// listFiles order is not fixed, which is harmless here since the result is only searched
		// with contains.
		for (File f : dir.listFiles())
			sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return sb.toString();
	}

	@Test
	public void withoutArgumentsPrintsUsage() throws Exception {
		String out = runConMod();
		assertTrue(out, out.contains("Ошибка входных параметров."));
		assertTrue(out, out.contains("ConMod -l"));
		// "-c conf" without "-l" is also rejected.
		out = runConMod("-c", "conf");
		assertTrue(out, out.contains("Ошибка входных параметров."));
	}

	@Test
	public void connectsAndPostsTheSavedDocuments() throws Exception {
		// a write-off of 4 and a receipt of 3 saved at desk 101 to be posted now, one more for a later time
		sql("DELETE FROM uaction.gd_manager_list WHERE id_desk = 101;"
				+ "INSERT INTO gd_group_list (id, id_parent, num, title) VALUES (1010, NULL, 101, 'Документы 101') ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_list (id, title, id_group) VALUES (1010021, 'ConMod товар', 1010) ON CONFLICT DO NOTHING;"
				+ "INSERT INTO gd_supplier (id, title) VALUES (1010, 'Поставщик документов 101') ON CONFLICT DO NOTHING;"
				+ "DELETE FROM gd_count WHERE id_list = 1010021;"
				+ "INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (1010021, 0, 10, 8, 4);"
				+ "SELECT uaction.gf_manager_mod_count(101, uaction.gf_manager_do_act_add(101, 1010021, 12, NULL), 4);"
				+ "SELECT uaction.gf_manager_do_act_line_save(101, ARRAY[1], 1, to_char(now() - interval '1 minute', 'YYYY-MM-DD HH24MI00'),"
				+ " 'ConMod-1', '2024-05-01', '12', '0', '0', 0, -2);"
				+ "SELECT uaction.gf_manager_mod_count(101, uaction.gf_manager_do_act_add(101, 1010021, 10, 1010), 3);"
				+ "SELECT uaction.gf_manager_do_act_line_save(101, ARRAY[1], 1, to_char(now(), 'YYYY-MM-DD HH24MI00'),"
				+ " 'ConMod-2', '2024-05-01', '10', '0', '1010', 0, -2);"
				+ "SELECT uaction.gf_manager_mod_count(101, uaction.gf_manager_do_act_add(101, 1010021, 12, NULL), 1);"
				+ "SELECT uaction.gf_manager_do_act_line_save(101, ARRAY[1], 1, '2100-01-01 120000', 'ConMod-3', '2024-05-01', '12', '0', '0', 0, -2)");
		// The finally block removes the posted and saved rows even when an assertion fails.
		try {
			File log = tmp.newFolder("log");
			runConMod("-l", log.getPath(), "-c", "conf");
			String text = readLogs(log);
			assertTrue(text, text.contains("Подключение к базе прошло успешно"));
			assertTrue(text, text.contains("SELECT gf_do_act_line_create()"));
			// Stock 10 minus the write-off of 4 plus the receipt of 3 gives 9; the third document,
			// dated 2100, is not posted yet.
			assertEquals("9", value("SELECT sum(count) FROM gd_count WHERE id_list = 1010021"));
			// Posted documents leave the saved table, so only the future one remains.
			assertEquals("ConMod-3", value("SELECT string_agg(title, ',') FROM uaction.gd_manager_save_m WHERE title LIKE 'ConMod-%'"));
			// Ordered by document number: ConMod-1, the write-off, logs -4, and ConMod-2, the
			// receipt, logs 3.
			assertEquals("-4,3", value("SELECT string_agg(d.quantity::text, ',' ORDER BY m.document_num) FROM gj_log_m m"
					+ " JOIN utranz.gj_log_d d ON d.id_shop = m.id_shop AND d.trannum = m.id_tranz WHERE m.document_num LIKE 'ConMod-%'"));
		} finally {
			// Transactions are deleted first because their subquery looks them up through gj_log_d
			// rows, which are removed only afterwards.
			sql("DELETE FROM uaction.gd_manager_save_m WHERE title LIKE 'ConMod-%';"
					+ "DELETE FROM utranz.sj_tranz WHERE (id_shop, trannum) IN (SELECT id_shop, trannum FROM utranz.gj_log_d WHERE id_list = 1010021);"
					+ "DELETE FROM gj_log_m WHERE document_num LIKE 'ConMod-%';"
					+ "DELETE FROM utranz.gj_log_d WHERE id_list = 1010021; DELETE FROM gd_count WHERE id_list = 1010021");
		}
	}
}
