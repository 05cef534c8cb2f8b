package com.selbetor.connect;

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
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts ConMod as its own program and returns what it printed. */
	static String runConMod(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				Main.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	static String readLogs(File dir) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (File f : dir.listFiles())
			sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return sb.toString();
	}

	@Test
	public void withoutArgumentsPrintsUsage() throws Exception {
		String out = runConMod();
		assertTrue(out, out.contains("Ошибка входных параметров."));
		assertTrue(out, out.contains("ConMod -l"));
	}

	@Test
	public void connectsAndPostsTheSavedDocuments() throws Exception {
		File log = tmp.newFolder("log");
		runConMod("-l", log.getPath(), "-c", "conf");
		String text = readLogs(log);
		assertTrue(text, text.contains("Подключение к базе прошло успешно"));
		assertTrue(text, text.contains("SELECT gf_do_act_line_create()"));
	}
}
