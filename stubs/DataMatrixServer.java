// Stand-in for the shop's DataMatrix server, the check of marked goods that "Сканировать DataMatrix код" in the popup of
// a document line asks (settings 172 host:port, 173 timeout). It reads one line, "test_for_income:CODE" or
// "test_for_return:CODE" (a shop number may stand right before the code), checks the code and answers one line as the
// program parses it: "OK#0#CODE" for a unit, "OK#1#UNIT#UNIT…" for a package (the units it holds), "ERR#0#TEXT" for a
// refusal. The checks: the structure of the code (GS1 with or without the GS separators: 00 SSCC of a package; 01 GTIN
// with its check digit, 21 serial and the further parts 91/92/93/17/10…; or the 29 characters of a cigarette pack),
// the goods of the GTIN among the shop's barcodes, and what the shop's journal knows of the code: received (documents
// 10, 11, 25) or gone (sales 1, 7; documents 12, 13, 14, 20, 21), cancelled documents left out. A code already received
// is refused for income, a code already gone for a return; a package is known by the document that brought it.
// Start: java -cp target/lib/postgresql-42.7.15.jar stubs/DataMatrixServer.java PORT [CONFDIR]
// (the database of [db] in CONFDIR/admgoods.cfg, conf/ by default).
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataMatrixServer {
	static final char GS = 29;
	static final String CHARS = "!\"%&'()*+,-./0123456789:;<=>?ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
	static final List<Integer> IN = Arrays.asList(10, 11, 25);
	static final List<Integer> OUT = Arrays.asList(1, 7, 12, 13, 14, 20, 21);
	static String url, user, password;

	public static void main(String[] args) throws Exception {
		Map<String, String> db = new HashMap<>();
		String section = "";
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "conf", "admgoods.cfg"), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("["))
				section = line;
			else if (section.equals("[db]") && line.contains("="))
				db.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		url = "jdbc:postgresql://" + db.getOrDefault("ip", "localhost") + "/" + db.getOrDefault("dbname", "ubuk");
		user = db.getOrDefault("user", "goods_user");
		password = db.getOrDefault("password", "pass");
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]))) {
			while (true) {
				try (Socket s = server.accept()) {
					s.setSoTimeout(10000);
					String request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					String answer;
					try {
						answer = answer(request);
					} catch (Exception e) {
						answer = "ERR#0#Ошибка сервера DataMatrix: " + e.getMessage();
					}
					OutputStream out = s.getOutputStream();
					out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		}
	}

	static String err(String text) {
		return "ERR#0#" + text;
	}

	/** The answer to one request line. */
	static String answer(String request) throws Exception {
		if (request == null || !request.matches("test_for_(income|return):.*"))
			return err("Неизвестный запрос.");
		boolean income = request.startsWith("test_for_income:");
		// the program doubles the apostrophes of the code it sends
		String text = request.substring(request.indexOf(':') + 1).replace("''", "'");
		try (Connection c = DriverManager.getConnection(url, user, password)) {
			int shop = Integer.parseInt(one(c, "SELECT sf_get_cur_id_shop()"));
			Code code = null;
			for (int k = 0; k <= Math.min(6, text.length()) && code == null; k++) {
				String prefix = text.substring(0, k);
				if (k > 0 && (!prefix.matches("[0-9]+") || one(c, "SELECT id FROM sd_ident WHERE id = " + Integer.parseInt(prefix)) == null))
					continue;
				code = Code.parse(text.substring(k));
				if (code != null && k > 0)
					shop = Integer.parseInt(prefix);
			}
			if (code == null)
				return err("Код " + text + " не соответствует формату DataMatrix.");
			if (code.sscc != null)
				return box(c, shop, code, income);
			if (!checkDigit(code.gtin))
				return err("Неверная контрольная цифра GTIN " + code.gtin + ".");
			if (one(c, "SELECT i.id_list FROM gd_identification i WHERE i.id ~ '^[0-9]+$' AND ltrim(i.id, '0') = ltrim('" + code.gtin
					+ "', '0') LIMIT 1") == null)
				return err("Товар с GTIN " + code.gtin + " не найден.");
			String[] last = last(c, shop, code);
			if (income && last != null && IN.contains(Integer.parseInt(last[0])))
				return err("Код " + code.text + " уже оприходован: " + doc(last) + ".");
			if (!income && last != null && OUT.contains(Integer.parseInt(last[0])))
				return err("Код " + code.text + " выбыл: " + doc(last) + ".");
			return "OK#0#" + code.text;
		}
	}

	/** A package: the units of the last document of the shop that brought or sent it. */
	static String box(Connection c, int shop, Code box, boolean income) throws Exception {
		List<String[]> rows = rows(c, "SELECT p.tvalue, t.trantyp, t.trannum, to_char(t.timebeg, 'DD.MM.YYYY'), u.tvalue"
				+ " FROM utranz.gj_log_a p JOIN utranz.gj_log_a u ON u.id_shop = p.id_shop AND u.trannum = p.trannum AND u.num = p.num"
				+ "  AND u.subtyp = p.subtyp AND u.typ = 2"
				+ " JOIN utranz.sj_tranz t ON t.id_shop = p.id_shop AND t.trannum = p.trannum"
				+ " WHERE p.typ = 3 AND p.id_shop = ? AND strpos(p.tvalue, ?) > 0" + NOT_CANCELLED
				+ " ORDER BY t.timebeg DESC, t.trannum DESC, u.subtyp", shop, box.sscc);
		List<String> units = new ArrayList<>();
		String[] doc = null;
		for (String[] r : rows) {
			Code p = Code.parse(r[0]);
			if (p == null || !box.id().equals(p.id()))
				continue;
			if (doc == null)
				doc = r;
			else if (!doc[2].equals(r[2]))
				break;
			units.add(r[4]);
		}
		if (doc == null)
			return err("Состав упаковки " + box.text + " неизвестен.");
		int op = Integer.parseInt(doc[1]);
		if (income && IN.contains(op))
			return err("Упаковка " + box.text + " уже оприходована: " + doc(new String[] {doc[1], doc[2], doc[3]}) + ".");
		StringBuilder answer = new StringBuilder("OK#1");
		for (String unit : units) {
			Code u = Code.parse(unit);
			String[] last = u == null ? null : last(c, shop, u);
			boolean gone = last != null && OUT.contains(Integer.parseInt(last[0]));
			boolean here = last != null && IN.contains(Integer.parseInt(last[0]));
			if (income ? !here : !gone)
				answer.append('#').append(unit);
		}
		if (answer.length() == 4)
			return err("Все коды упаковки " + box.text + (income ? " уже оприходованы." : " выбыли."));
		return answer.toString();
	}

	static final String NOT_CANCELLED = " AND t.trantyp IN (1, 7, 10, 11, 12, 13, 14, 20, 21, 25)"
			+ " AND NOT EXISTS (SELECT 1 FROM utranz.sj_tranz x WHERE x.id_shop = t.id_shop AND x.trantyp = t.trantyp + 1000"
			+ "  AND x.reserv2 = t.trannum)";

	/** The last document of the shop that carried the unit: operation, number, date. */
	static String[] last(Connection c, int shop, Code code) throws Exception {
		for (String[] r : rows(c, "SELECT a.tvalue, t.trantyp, t.trannum, to_char(t.timebeg, 'DD.MM.YYYY')"
				+ " FROM utranz.gj_log_a a JOIN utranz.sj_tranz t ON t.id_shop = a.id_shop AND t.trannum = a.trannum"
				+ " WHERE a.typ = 2 AND a.id_shop = ? AND strpos(a.tvalue, ?) > 0 AND strpos(a.tvalue, ?) > 0" + NOT_CANCELLED
				+ " ORDER BY t.timebeg DESC, t.trannum DESC", shop, code.gtin, code.serial)) {
			Code known = Code.parse(r[0]);
			if (known != null && code.id().equals(known.id()))
				return new String[] {r[1], r[2], r[3]};
		}
		return null;
	}

	static String doc(String[] last) {
		String what;
		switch (Integer.parseInt(last[0])) {
			case 1: case 7: return "продан, чек " + last[1] + " от " + last[2];
			case 10: what = "поступление"; break;
			case 11: what = "перемещение с другого склада"; break;
			case 25: what = "возврат от покупателя"; break;
			case 13: what = "перемещение на другой склад"; break;
			case 14: what = "возврат поставщику"; break;
			default: what = "списание";
		}
		return what + ", документ " + last[1] + " от " + last[2];
	}

	static String one(Connection c, String sql) throws Exception {
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static List<String[]> rows(Connection c, String sql, Object... args) throws Exception {
		List<String[]> out = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String[] r = new String[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < r.length; i++)
						r[i] = rs.getString(i + 1);
					out.add(r);
				}
			}
		}
		return out;
	}

	/** The GS1 check digit of a GTIN or an SSCC (the last digit). */
	static boolean checkDigit(String digits) {
		int sum = 0;
		for (int i = digits.length() - 2, w = 3; i >= 0; i--, w = 4 - w)
			sum += (digits.charAt(i) - '0') * w;
		return (10 - sum % 10) % 10 == digits.charAt(digits.length() - 1) - '0';
	}

	/** A code taken apart: a unit (GTIN and serial) or a package (SSCC). */
	static class Code {
		String text, gtin, serial, sscc;

		String id() {
			return sscc != null ? "00" + sscc : "01" + gtin + "21" + serial;
		}

		// application identifiers: fixed length (> 0) or the longest variable one (< 0)
		static final Map<String, Integer> AI = new LinkedHashMap<>();
		// the lengths the marking gives the variable parts when the scanner drops the GS separators
		static final Map<String, int[]> MARKING = new HashMap<>();
		static {
			for (String a : new String[] {"8005", "3100", "3101", "3102", "3103", "3104", "3105", "3300", "3301", "3302", "3303"})
				AI.put(a, 6);
			AI.put("8008", -12);
			AI.put("240", -30);
			for (String a : new String[] {"11", "12", "13", "15", "16", "17"})
				AI.put(a, 6);
			AI.put("00", 18);
			AI.put("01", 14);
			AI.put("02", 14);
			AI.put("10", -20);
			AI.put("21", -20);
			AI.put("22", -20);
			for (int a = 91; a <= 99; a++)
				AI.put(String.valueOf(a), -90);
			MARKING.put("21", new int[] {13, 7, 6, 8, 11, 20});
			MARKING.put("91", new int[] {4});
			MARKING.put("92", new int[] {44, 88});
			MARKING.put("93", new int[] {4});
		}

		static Code parse(String s) {
			String text = s;
			if (s.startsWith("]d2") || s.startsWith("]C1") || s.startsWith("]Q3"))
				s = s.substring(3);
			while (!s.isEmpty() && s.charAt(0) == GS)
				s = s.substring(1);
			if (s.isEmpty())
				return null;
			Map<String, String> f = new HashMap<>();
			if (fields(s, 0, f)) {
				Code c = new Code();
				c.text = text;
				if (f.containsKey("00") && f.size() == 1 && checkDigit(f.get("00"))) {
					c.sscc = f.get("00");
					return c;
				}
				if (f.containsKey("01") && f.containsKey("21")) {
					c.gtin = f.get("01");
					c.serial = f.get("21");
					return c;
				}
			}
			// a cigarette pack: GTIN 14, serial 7, price code 4, check code 4
			if (s.length() == 29 && s.substring(0, 14).matches("[0-9]{14}") && allowed(s.substring(14))) {
				Code c = new Code();
				c.text = text;
				c.gtin = s.substring(0, 14);
				c.serial = s.substring(14, 21);
				return c;
			}
			return null;
		}

		/** Takes the parts from position i on; true when the whole rest is parts. */
		static boolean fields(String s, int i, Map<String, String> f) {
			if (i == s.length())
				return true;
			if (s.charAt(i) == GS)
				return i + 1 < s.length() && fields(s, i + 1, f);
			for (Map.Entry<String, Integer> ai : AI.entrySet()) {
				String a = ai.getKey();
				if (!s.startsWith(a, i) || f.containsKey(a))
					continue;
				int from = i + a.length(), len = ai.getValue();
				List<Integer> ends = new ArrayList<>();
				if (len > 0) {
					ends.add(from + len);
				} else {
					int gs = s.indexOf(GS, from);
					if (gs >= 0) {
						ends.add(gs);
					} else {
						if (MARKING.containsKey(a))
							for (int n : MARKING.get(a))
								ends.add(from + n);
						ends.add(s.length());
					}
				}
				for (int end : ends) {
					if (end > s.length() || end <= from || (len < 0 && end - from > -len))
						continue;
					String value = s.substring(from, end);
					if (len > 0 && !value.matches("[0-9]+") || !allowed(value))
						continue;
					f.put(a, value);
					if (fields(s, end, f))
						return true;
					f.remove(a);
				}
			}
			return false;
		}

		static boolean allowed(String value) {
			for (char ch : value.toCharArray())
				if (CHARS.indexOf(ch) < 0)
					return false;
			return true;
		}
	}
}
