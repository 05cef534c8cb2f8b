// Stand-in for the shop's report web server ("pgdb"): the program opens its reports in a browser at
// http://WIP:WPORT/pgdb/BASE/report.cgi?... ([db] wip/wport of admgoods.cfg). This server answers each address with a
// page built from the request's parameters and from the database rows they name (the lines of a document, the moves
// and the stock of the shifts or of a day, the posted documents of a month, ...); excel.cgi gives the same table as a
// spreadsheet (CSV). Each request it gets is printed on its standard output as "GET <address>".
// Start: java -cp target/lib/postgresql-42.7.15.jar stubs/ReportServer.java PORT [CONFIG]
// CONFIG is the settings file whose [db] ip, dbname, user, password it connects with (default conf/jconmod.cfg).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportServer {
	static String url, user, password;

	public static void main(String[] args) throws Exception {
		Map<String, String> db = new HashMap<>();
		String section = "";
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "conf/jconmod.cfg"), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("["))
				section = line;
			else if (section.equals("[db]") && line.contains("=") && !line.startsWith(";"))
				db.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
		}
		url = "jdbc:postgresql://" + db.getOrDefault("ip", "localhost") + "/" + db.getOrDefault("dbname", "ubuk");
		user = db.getOrDefault("user", "goods_user");
		password = db.getOrDefault("password", "pass");
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", ReportServer::answer);
		server.start();
		System.out.println("report server on port " + args[0] + ", database " + url);
	}

	/** A report: a title, header lines, a table and its total line. */
	static class Page {
		String title;
		Map<String, String> head = new LinkedHashMap<>();
		List<String> columns = new ArrayList<>();
		List<List<Object>> rows = new ArrayList<>();
		List<Object> total;
		int status = 200;

		Page(String title) {
			this.title = title;
		}
	}

	static void answer(HttpExchange ex) {
		String raw = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
		synchronized (System.out) {
			System.out.println("GET " + raw);
			System.out.flush();
		}
		Page page;
		String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		boolean excel = path.endsWith("/excel.cgi");
		try (Connection c = DriverManager.getConnection(url, user, password)) {
			c.setReadOnly(true);
			page = route(c, path, p);
		} catch (IllegalArgumentException e) {
			page = new Page("Ошибка запроса");
			page.head.put("Адрес", raw);
			page.head.put("Ошибка", e.getMessage());
			page.status = 400;
		} catch (SQLException e) {
			page = new Page("Ошибка базы данных");
			page.head.put("Адрес", raw);
			page.head.put("Ошибка", e.getMessage());
			page.status = 500;
		}
		try {
			byte[] body = (excel && page.status == 200 ? csv(page) : html(page)).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", excel && page.status == 200 ? "text/csv; charset=utf-8" : "text/html; charset=utf-8");
			ex.sendResponseHeaders(page.status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<>();
		if (query != null)
			for (String part : query.split("&"))
				if (!part.isEmpty()) {
					int eq = part.indexOf('=');
					String k = eq < 0 ? part : part.substring(0, eq);
					p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
				}
		return p;
	}

	static Page route(Connection c, String path, Map<String, String> p) throws SQLException {
		if (!path.startsWith("/pgdb/"))
			return notFound(path);
		String rest = path.substring("/pgdb/".length());
		if (rest.isEmpty() || rest.equals("index.cgi"))
			return index(c);
		int slash = rest.lastIndexOf('/');
		if (slash < 0)
			return notFound(path);
		String base = rest.substring(0, slash), script = rest.substring(slash + 1);
		if (base.startsWith("doc/trade/") && (script.equals("report.cgi") || script.equals("excel.cgi")))
			return document(c, base.substring("doc/trade/".length()), p);
		if (base.equals("_generic_") && script.equals("excel.cgi") && p.containsKey("rep")) {
			String rep = p.get("rep");
			int u = rep.lastIndexOf('_');
			Map<String, String> q = new HashMap<>(p);
			if (u > 0)
				q.put("t", rep.substring(u + 1));
			return document(c, u > 0 ? rep.substring(0, u) : rep, q);
		}
		if (base.startsWith("smena/trade/") && script.equals("report.cgi"))
			return shifts(c, base.substring("smena/trade/".length()), p);
		if (base.equals("doc/listofinvoce") && (script.equals("report.cgi") || script.equals("excel.cgi")))
			return invoices(c, p);
		if ((base.equals("local/ldoc/dtostsale") || base.equals("local/ldoc/dtincome")) && script.equals("report.cgi"))
			return day(c, base.endsWith("dtostsale"), p);
		if (base.equals("local/ldoc/rem") && script.equals("report.cgi"))
			return stock(c, p);
		if (base.equals("local/ldoc/makelist") && script.equals("report.cgi"))
			return recipes(c, p);
		if (base.equals("local/dict/supplier") && (script.equals("report.cgi") || script.equals("excel.cgi")))
			return suppliers(c, p);
		if (base.equals("local/ldoc/cen2") && (script.equals("report2.cgi") || script.equals("report3.cgi")))
			return priceTags(c, script.equals("report3.cgi"), p);
		return notFound(path);
	}

	static Page notFound(String path) {
		Page page = new Page("Отчет не найден");
		page.head.put("Адрес", path);
		page.status = 404;
		return page;
	}

	// ---------------------------------------------------------------- parameters

	static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty())
			throw new IllegalArgumentException("не задан параметр " + name);
		return v;
	}

	static int number(String v, String what) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("неверное значение " + what + ": " + v);
		}
	}

	/** The first part of "a:b". */
	static int first(Map<String, String> p, String name) {
		String v = need(p, name);
		return number(v.contains(":") ? v.substring(0, v.indexOf(':')) : v, name);
	}

	static int optional(Map<String, String> p, String name, int dflt) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? dflt : number(v, name);
	}

	static final Map<Integer, String> OPERATIONS = new HashMap<>();
	static {
		Object[] ops = {1, "Продажа", 7, "Продажа", 10, "Поступление", 11, "Перемещение с другого склада", 12, "Списание",
				13, "Перемещение на другой склад", 14, "Возврат поставщику", 15, "Переоценка", 16, "Инвентаризация",
				17, "Пересортица", 20, "Списание по акции", 21, "Списание на собственные нужды", 22, "Производство", 23, "Заказ",
				24, "Внутреннее перемещение", 25, "Возврат от покупателя"};
		for (int i = 0; i < ops.length; i += 2)
			OPERATIONS.put((Integer) ops[i], (String) ops[i + 1]);
	}

	static String operation(int op) {
		return OPERATIONS.getOrDefault(op, String.valueOf(op));
	}

	// ---------------------------------------------------------------- database

	static List<Object[]> rows(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				s.setObject(i + 1, args[i]);
			List<Object[]> out = new ArrayList<>();
			try (ResultSet rs = s.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] r = new Object[n];
					for (int i = 0; i < n; i++)
						r[i] = rs.getObject(i + 1);
					out.add(r);
				}
			}
			return out;
		}
	}

	static Object[] row(Connection c, String sql, Object... args) throws SQLException {
		List<Object[]> r = rows(c, sql, args);
		return r.isEmpty() ? null : r.get(0);
	}

	static String shopTitle(Connection c, int shop) throws SQLException {
		Object[] r = row(c, "SELECT doc_num || ' (' || title || ')' FROM sd_ident WHERE id = ?", shop);
		if (r == null)
			throw new IllegalArgumentException("магазин " + shop + " не найден");
		return (String) r[0];
	}

	static BigDecimal dec(Object o) {
		if (o == null)
			return BigDecimal.ZERO;
		if (o instanceof BigDecimal)
			return (BigDecimal) o;
		return new BigDecimal(o.toString());
	}

	static BigDecimal money(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	/** Adds the row's numbers of the given columns to the total line. */
	static void total(Page page, String... columns) {
		page.total = new ArrayList<>();
		for (int i = 0; i < page.columns.size(); i++) {
			if (i == 0) {
				page.total.add("Итого");
				continue;
			}
			if (!Arrays.asList(columns).contains(page.columns.get(i))) {
				page.total.add("");
				continue;
			}
			BigDecimal sum = BigDecimal.ZERO;
			for (List<Object> r : page.rows)
				sum = sum.add(dec(r.get(i)));
			page.total.add(sum);
		}
	}

	// ---------------------------------------------------------------- documents (doc/trade/*)

	static final String N = "№", ART = "Артикул", TITLE = "Наименование", UNIT = "Ед.", KIND = "Вид", QTY = "Кол-во",
			PURC = "Цена без НДС", PSUM = "Сумма без НДС", TAXP = "Ставка НДС, %", TAX = "Сумма НДС", PTOT = "Сумма с НДС",
			PRICE = "Цена продажи", SSUM = "Сумма продажи", MARGIN = "Маржа", BOOK = "По учету", COUNTED = "Фактически",
			DIFF = "Разница", DSUM = "Сумма разницы";

	/** A report form of a document: its title, columns and whether it shows only lines with a difference. */
	static Object[] form(String kind, int t) {
		switch (kind) {
		case "note":
			switch (t) {
			case 2: return new Object[] {"Накладная в закупочных ценах", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT}};
			case 3: return new Object[] {"Полная накладная с маржой", new String[] {N, ART, TITLE, QTY, PURC, PTOT, PRICE, SSUM, MARGIN}};
			case 4: return new Object[] {"Полная накладная", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT, PRICE, SSUM}};
			default: return new Object[] {"Накладная в ценах продажи", new String[] {N, ART, TITLE, UNIT, QTY, PRICE, SSUM}};
			}
		case "note2": return new Object[] {"Накладная производства", new String[] {N, ART, TITLE, UNIT, KIND, QTY, PURC, PTOT}};
		case "note3": return new Object[] {"Акт заказа", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT}};
		case "note4": return new Object[] {"Полная накладная в ед. изм. поставщика", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT, PRICE, SSUM}};
		case "cen": return new Object[] {"Ценники", new String[] {ART, TITLE, UNIT, PRICE}};
		case "revaluationact": return new Object[] {"Акт переоценки", new String[] {N, ART, TITLE, QTY, PRICE, SSUM}};
		case "noteinside": return new Object[] {t == 2 ? "ТОРГ-13" : "ТОРГ-13 (до)", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, PRICE, SSUM}};
		case "rejectionreport":
			return new Object[] {t == 2 ? "Акт о порче (лист 1)" : t == 3 ? "Акт о порче (лист 2)" : "ТОРГ-16", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT}};
		case "inv":
			switch (t) {
			case 3: return new Object[] {"Лист несоответствия", new String[] {N, ART, TITLE, BOOK, COUNTED, DIFF}, true};
			case 4: return new Object[] {"Сличительная ведомость", new String[] {N, ART, TITLE, BOOK, COUNTED, DIFF, PRICE, DSUM}, true};
			default: return new Object[] {t == 2 ? "Инвентаризационная опись (2)" : "Инвентаризационная опись", new String[] {N, ART, TITLE, UNIT, COUNTED, PRICE, SSUM}};
			}
		case "invkz": return new Object[] {"Инвентаризационная опись (3)", new String[] {N, ART, TITLE, UNIT, BOOK, COUNTED, PRICE, SSUM}};
		case "factura": return new Object[] {"Счет-фактура", new String[] {N, TITLE, UNIT, QTY, PURC, PSUM, TAXP, TAX, PTOT}};
		case "waybill": return new Object[] {"Товарная накладная", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, TAX, PTOT}};
		case "remixact": return new Object[] {"Акт о пересортице", new String[] {N, ART, TITLE, BOOK, COUNTED, DIFF, PRICE, DSUM}, true};
		case "calccard": return new Object[] {t == 2 ? "Калькуляционная карточка (2)" : "Калькуляционная карточка", new String[] {N, ART, TITLE, KIND, QTY, PURC, PTOT}};
		case "instoremove": return new Object[] {"Акт внутреннего перемещения", new String[] {N, ART, TITLE, UNIT, QTY, PURC, PSUM, PRICE, SSUM}};
		default: return null;
		}
	}

	/**
	 * A document: doing 0 (or none) the posted document doc=TRANNUM of the shop node=SHOP; doing 1 the document being
	 * edited at desk doc=DESK; doing 2 the desk's last posted one (the newest of its operation in the shop).
	 */
	static Page document(Connection c, String kind, Map<String, String> p) throws SQLException {
		int t = optional(p, "t", 1);
		Object[] form = form(kind, t);
		if (form == null)
			return notFound("doc/trade/" + kind);
		int shop = first(p, "node"), id = first(p, "doc"), doing = optional(p, "doing", 0);
		Page page = new Page((String) form[0]);
		page.head.put("Магазин", shopTitle(c, shop));
		int op;
		// the lines: num, article, name, unit, quantity (signed), purchase price, its sum, VAT, selling price, counted
		List<Object[]> lines;
		String unit = "COALESCE((SELECT value FROM gd_list_addinfo u WHERE u.id_list = l.id AND u.id_addinfo = 6), 'шт.')";
		if (doing == 1) {
			Object[] cap = row(c, "SELECT title, to_char(dt, 'DD/MM/YYYY'), id_operation, id_store, id_supplier FROM uaction.gd_manager_caption WHERE id_desk = ?", id);
			op = cap == null ? 0 : (Integer) cap[2];
			page.head.put("Рабочее место", String.valueOf(id));
			if (cap != null) {
				page.head.put("Документ №", (String) cap[0]);
				page.head.put("Дата", (String) cap[1]);
				counterpart(c, page, ((Number) cap[4]).longValue(), (Integer) cap[3]);
			}
			if (op == 16 || op == 17)
				lines = rows(c, "SELECT row_number() OVER (ORDER BY r.id_list), l.id, l.title, " + unit + ","
						+ " r.count - gf_get_shop_stock(?, r.id_list, r.id_instore), uaction.gf_manager_last_purc_price(l.id), 0, 0,"
						+ " uaction.gf_manager_cur_price(l.id), r.count"
						+ " FROM uaction.gd_manager_real_count r JOIN gd_list l ON l.id = r.id_list WHERE r.id_desk = ? ORDER BY r.id_list", shop, id);
			else
				lines = rows(c, "SELECT m.pos, l.id, l.title, " + unit + ", m.count, m.purc_price, m.purc_summ, m.tax, m.sell_price, NULL"
						+ " FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list WHERE m.id_desk = ? ORDER BY m.pos", id);
		} else {
			if (doing == 2) {
				Object[] last = row(c, "SELECT t.trannum FROM uaction.gd_manager_caption c JOIN utranz.sj_tranz t ON t.trantyp = c.id_operation"
						+ " WHERE c.id_desk = ? AND t.id_shop = ? ORDER BY t.timebeg DESC, t.trannum DESC LIMIT 1", id, shop);
				if (last == null)
					throw new IllegalArgumentException("рабочее место " + id + " не провело накладных");
				id = (Integer) last[0];
			}
			Object[] head = row(c, "SELECT t.trantyp, to_char(t.timebeg, 'DD/MM/YYYY HH24:MI'), m.document_num, to_char(m.document_date, 'DD/MM/YYYY'),"
					+ " m.id_supplier, m.id_store, (SELECT tvalue FROM sj_tranz_addinfo a WHERE a.id_shop = t.id_shop AND a.trannum = t.trannum AND a.typ = 4 AND a.sybtyp = 7 LIMIT 1),"
					+ " (SELECT tvalue FROM sj_tranz_addinfo a WHERE a.id_shop = t.id_shop AND a.trannum = t.trannum AND a.typ = 4 AND a.sybtyp = 8 LIMIT 1)"
					+ " FROM utranz.sj_tranz t LEFT JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum WHERE t.id_shop = ? AND t.trannum = ?", shop, id);
			if (head == null)
				throw new IllegalArgumentException("накладная " + id + " магазина " + shop + " не найдена");
			op = (Integer) head[0];
			page.head.put("Номер в журнале", String.valueOf(id));
			page.head.put("Проведена", (String) head[1]);
			page.head.put("Документ №", head[2] == null ? "" : (String) head[2]);
			page.head.put("Дата", head[3] == null ? "" : (String) head[3]);
			counterpart(c, page, head[4] == null ? -1 : ((Number) head[4]).longValue(), head[5] == null ? -1 : (Integer) head[5]);
			if (op == 24) {
				page.head.put("Со склада", instore(c, shop, (String) head[6]));
				page.head.put("На склад", instore(c, shop, (String) head[7]));
			}
			lines = rows(c, "SELECT d.num, l.id, l.title, " + unit + ", CASE WHEN t.trantyp = 23 THEN d.sum_discount ELSE d.quantity END,"
					+ " d.purc_price, d.purc_summ, d.tax, d.price, CASE WHEN t.trantyp IN (16, 17) THEN d.sum_discount END"
					+ " FROM utranz.gj_log_d d JOIN utranz.sj_tranz t ON t.id_shop = d.id_shop AND t.trannum = d.trannum JOIN gd_list l ON l.id = d.id_list"
					+ " WHERE d.id_shop = ? AND d.trannum = ? AND (t.trantyp <> 24 OR d.quantity > 0) ORDER BY d.num", shop, id);
		}
		page.head.put("Операция", operation(op));
		if (kind.equals("cen")) {
			Object[] type = row(c, "SELECT title FROM gd_cennic_type WHERE id = ?", t);
			page.head.put("Вид ценника", type == null ? String.valueOf(t) : (String) type[0]);
			String ss = p.getOrDefault("ss", "0");
			page.head.put("Ценники", ss.equals("1") ? "только регулярные" : ss.equals("2") ? "только аукционные" : "все");
		}
		String[] columns = (String[]) form[1];
		boolean onlyDiff = form.length > 2;
		page.columns.addAll(Arrays.asList(columns));
		for (Object[] l : lines) {
			BigDecimal q = dec(l[4]), qty = q.abs(), purc = dec(l[5]), psum = dec(l[6]), tax = dec(l[7]), price = dec(l[8]);
			BigDecimal counted = l[9] == null ? qty : dec(l[9]), diff = l[9] == null ? BigDecimal.ZERO : q, book = counted.subtract(diff);
			if (onlyDiff && diff.signum() == 0)
				continue;
			List<Object> r = new ArrayList<>();
			for (String col : columns) {
				switch (col) {
				case N: r.add(l[0]); break;
				case ART: r.add(l[1]); break;
				case TITLE: r.add(l[2]); break;
				case UNIT: r.add(l[3]); break;
				case KIND: r.add(q.signum() < 0 ? "Сырье" : "Продукт"); break;
				case QTY: r.add(qty); break;
				case PURC: r.add(purc); break;
				case PSUM: r.add(psum); break;
				case TAXP: r.add(psum.signum() == 0 ? BigDecimal.ZERO : money(tax.multiply(BigDecimal.valueOf(100)).divide(psum, 4, RoundingMode.HALF_UP))); break;
				case TAX: r.add(tax); break;
				case PTOT: r.add(psum.add(tax)); break;
				case PRICE: r.add(price); break;
				case SSUM: r.add(money(price.multiply(l[9] == null ? qty : counted))); break;
				case MARGIN: r.add(money(price.multiply(qty)).subtract(psum.add(tax))); break;
				case BOOK: r.add(book); break;
				case COUNTED: r.add(counted); break;
				case DIFF: r.add(diff); break;
				case DSUM: r.add(money(price.multiply(diff))); break;
				default: r.add("");
				}
			}
			page.rows.add(r);
		}
		if (!kind.equals("cen"))
			total(page, QTY, PSUM, TAX, PTOT, SSUM, MARGIN, DIFF, DSUM);
		return page;
	}

	static void counterpart(Connection c, Page page, long supplier, int store) throws SQLException {
		Object[] s = supplier > 0 ? row(c, "SELECT title, tin FROM gd_supplier WHERE id = ?", (int) supplier) : null;
		if (s != null)
			page.head.put("Поставщик", s[0] + (((String) s[1]).isEmpty() ? "" : ", ИНН " + s[1]));
		Object[] w = store > 0 ? row(c, "SELECT title FROM gd_store WHERE id = ?", store) : null;
		if (w != null)
			page.head.put("Склад", (String) w[0]);
	}

	static String instore(Connection c, int shop, String id) throws SQLException {
		if (id == null)
			return "";
		Object[] r = id.matches("-?\\d+") ? row(c, "SELECT title FROM gd_instore WHERE id_shop = ? AND id = ?", shop, Integer.parseInt(id)) : null;
		return r == null ? id : (String) r[0];
	}

	// ---------------------------------------------------------------- shift reports (smena/trade/*)

	/** The journal's moves of goods in a shop: sales take, an order and a repricing move nothing. */
	static final String MOVES = "SELECT d.id_list, t.timebeg, CASE WHEN t.trantyp IN (1, 7) THEN -abs(d.quantity) WHEN t.trantyp IN (15, 23) THEN 0"
			+ " ELSE d.quantity END AS q FROM utranz.gj_log_d d JOIN utranz.sj_tranz t ON t.id_shop = d.id_shop AND t.trannum = d.trannum"
			+ " WHERE d.id_shop = ?";

	/**
	 * The goods of a shop over a period: article, name, stock at its start, in, out, stock at its end, selling price. The
	 * stock at the end is the stock now less the moves after the period.
	 */
	static List<Object[]> turnover(Connection c, int shop, Object from, Object to) throws SQLException {
		return rows(c, "WITH mv AS (" + MOVES + "),"
				+ " g AS (SELECT id_list FROM mv UNION SELECT id_list FROM gd_count WHERE ? = sf_get_cur_id_shop()),"
				+ " r AS (SELECT g.id_list,"
				+ "  COALESCE((SELECT sum(q) FROM mv WHERE mv.id_list = g.id_list AND mv.timebeg >= ? AND mv.timebeg <= ? AND q > 0), 0) AS inq,"
				+ "  COALESCE((SELECT -sum(q) FROM mv WHERE mv.id_list = g.id_list AND mv.timebeg >= ? AND mv.timebeg <= ? AND q < 0), 0) AS outq,"
				+ "  gf_get_shop_stock(?, g.id_list, NULL) - COALESCE((SELECT sum(q) FROM mv WHERE mv.id_list = g.id_list AND mv.timebeg > ?), 0) AS closing"
				+ "  FROM g)"
				+ " SELECT l.id, l.title, r.closing - r.inq + r.outq, r.inq, r.outq, r.closing, uaction.gf_manager_cur_price(l.id)"
				+ " FROM r JOIN gd_list l ON l.id = r.id_list WHERE r.inq <> 0 OR r.outq <> 0 OR r.closing <> 0 OR r.closing - r.inq + r.outq <> 0"
				+ " ORDER BY l.title, l.id", shop, shop, from, to, from, to, shop, to);
	}

	static Page shifts(Connection c, String kind, Map<String, String> p) throws SQLException {
		int shop = first(p, "node");
		String sm = need(p, "sm");
		String[] ids = sm.split(":");
		int a = number(ids[0], "sm"), b = ids.length > 1 ? number(ids[1], "sm") : a;
		Object[] period = row(c, "SELECT min(timebeg), max(COALESCE(timeend, now())), to_char(min(timebeg), 'DD/MM/YYYY HH24:MI'),"
				+ " to_char(max(COALESCE(timeend, now())), 'DD/MM/YYYY HH24:MI'), count(*)"
				+ " FROM (SELECT row_number() OVER (ORDER BY timebeg, timeend NULLS LAST) AS n, timebeg, timeend FROM utranz.sj_shifts WHERE id_shop = ?) s"
				+ " WHERE n BETWEEN least(?, ?) AND greatest(?, ?)", shop, a, b, a, b);
		if (((Number) period[4]).intValue() == 0)
			throw new IllegalArgumentException("смены " + sm + " магазина " + shop + " не найдены");
		Page page;
		switch (kind) {
		case "obved": page = new Page("Оборотная ведомость"); break;
		case "ost": page = new Page("Остатки товаров"); break;
		case "matved": page = new Page("Материальная ведомость"); break;
		case "listinfull": page = new Page("Список накладных"); break;
		default: return notFound("smena/trade/" + kind);
		}
		page.head.put("Магазин", shopTitle(c, shop));
		page.head.put("Смены", Math.min(a, b) == Math.max(a, b) ? String.valueOf(a) : Math.min(a, b) + " - " + Math.max(a, b));
		page.head.put("Период", period[2] + " - " + period[3]);
		if (kind.equals("listinfull")) {
			page.columns.addAll(Arrays.asList("Номер в журнале", "Проведена", "Операция", "Документ №", "Поставщик / склад", "Строк", PTOT, SSUM));
			for (Object[] r : rows(c, "SELECT t.trannum, to_char(t.timebeg, 'DD/MM/YYYY HH24:MI'), t.trantyp, COALESCE(m.document_num, ''),"
					+ " COALESCE(s.title, w.title, ''), count(d.num), COALESCE(sum(d.purc_summ + d.tax), 0), COALESCE(sum(d.price * abs(d.quantity)), 0)"
					+ " FROM utranz.sj_tranz t LEFT JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
					+ " LEFT JOIN gd_supplier s ON s.id = m.id_supplier LEFT JOIN gd_store w ON w.id = m.id_store"
					+ " LEFT JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum AND (t.trantyp <> 24 OR d.quantity > 0)"
					+ " WHERE t.id_shop = ? AND t.timebeg >= ? AND t.timebeg <= ? AND t.trantyp NOT IN (1, 7)"
					+ " GROUP BY t.trannum, t.timebeg, t.trantyp, m.document_num, s.title, w.title ORDER BY t.timebeg, t.trannum", shop, period[0], period[1]))
				page.rows.add(new ArrayList<>(Arrays.asList(r[0], r[1], operation((Integer) r[2]), r[3], r[4], r[5], r[6], money(dec(r[7])))));
			total(page, "Строк", PTOT, SSUM);
			return page;
		}
		List<Object[]> goods = turnover(c, shop, period[0], period[1]);
		if (kind.equals("obved")) {
			page.columns.addAll(Arrays.asList(ART, TITLE, "Остаток на начало", "Приход", "Расход", "Остаток на конец"));
			for (Object[] g : goods)
				page.rows.add(new ArrayList<>(Arrays.asList(g[0], g[1], g[2], g[3], g[4], g[5])));
			total(page, "Остаток на начало", "Приход", "Расход", "Остаток на конец");
		} else if (kind.equals("ost")) {
			page.columns.addAll(Arrays.asList(ART, TITLE, "Остаток", PRICE, "Сумма"));
			for (Object[] g : goods)
				if (dec(g[5]).signum() != 0)
					page.rows.add(new ArrayList<>(Arrays.asList(g[0], g[1], g[5], g[6], money(dec(g[5]).multiply(dec(g[6]))))));
			total(page, "Остаток", "Сумма");
		} else {
			page.head.put("Цены", "цены продажи");
			page.columns.addAll(Arrays.asList(ART, TITLE, PRICE, "Сумма на начало", "Приход на сумму", "Расход на сумму", "Сумма на конец"));
			for (Object[] g : goods) {
				BigDecimal price = dec(g[6]);
				page.rows.add(new ArrayList<>(Arrays.asList(g[0], g[1], price, money(dec(g[2]).multiply(price)), money(dec(g[3]).multiply(price)),
						money(dec(g[4]).multiply(price)), money(dec(g[5]).multiply(price)))));
			}
			total(page, "Сумма на начало", "Приход на сумму", "Расход на сумму", "Сумма на конец");
		}
		return page;
	}

	// ---------------------------------------------------------------- the posted documents of a month (doc/listofinvoce)

	static Page invoices(Connection c, Map<String, String> p) throws SQLException {
		int tp = number(need(p, "tp"), "tp");
		String month = need(p, "month");
		if (!month.matches("\\d{4}-\\d{2}"))
			throw new IllegalArgumentException("неверный месяц: " + month);
		Integer shop = p.containsKey("azs") ? first(p, "azs") : null, store = p.containsKey("store") ? first(p, "store") : null;
		Page page = new Page("Список накладных");
		page.head.put("Операция", operation(tp));
		page.head.put("Месяц", month.substring(5) + "." + month.substring(0, 4));
		page.head.put("Магазин", shop == null ? "все" : shopTitle(c, shop));
		if (store != null)
			page.head.put("Внутренний склад", instore(c, shop == null ? 0 : shop, String.valueOf(store)));
		page.columns.addAll(Arrays.asList("Магазин", "Номер в журнале", "Проведена", "Дата накладной", "Документ №", "Поставщик / склад", PTOT, SSUM));
		for (Object[] r : rows(c, "SELECT s.doc_num || ' (' || s.title || ')', t.trannum, to_char(t.timebeg, 'DD/MM/YYYY HH24:MI'),"
				+ " COALESCE(to_char(m.document_date, 'DD/MM/YYYY'), ''), COALESCE(m.document_num, ''), COALESCE(sp.title, w.title, ''),"
				+ " sum(d.purc_summ + d.tax), sum(d.price * abs(d.quantity))"
				+ " FROM utranz.sj_tranz t JOIN sd_ident s ON s.id = t.id_shop LEFT JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
				+ " LEFT JOIN gd_supplier sp ON sp.id = m.id_supplier LEFT JOIN gd_store w ON w.id = m.id_store"
				+ " JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum AND (t.trantyp <> 24 OR d.quantity > 0)"
				+ " WHERE t.trantyp = ? AND t.inf = 0 AND date_trunc('month', t.timebeg) = to_date(?, 'YYYY-MM')"
				+ " AND (?::integer IS NULL OR t.id_shop = ?::integer)"
				+ " AND (?::integer IS NULL OR EXISTS (SELECT 1 FROM utranz.gj_log_d x WHERE x.id_shop = t.id_shop AND x.trannum = t.trannum"
				+ "      AND x.id_instore = ?::integer AND x.quantity <> 0))"
				+ " AND NOT EXISTS (SELECT 1 FROM utranz.sj_tranz r WHERE r.id_shop = t.id_shop AND r.trantyp = t.trantyp + 1000 AND r.reserv2 = t.trannum)"
				+ " GROUP BY s.doc_num, s.title, t.id_shop, t.trannum, t.timebeg, m.document_date, m.document_num, sp.title, w.title"
				+ " ORDER BY t.timebeg, t.id_shop, t.trannum", tp, month, shop, shop, store, store))
			page.rows.add(new ArrayList<>(Arrays.asList(r[0], r[1], r[2], r[3], r[4], r[5], r[6], money(dec(r[7])))));
		total(page, PTOT, SSUM);
		return page;
	}

	// ---------------------------------------------------------------- a day of a shop (local/ldoc/dtostsale, dtincome)

	static Page day(Connection c, boolean sales, Map<String, String> p) throws SQLException {
		String sm = need(p, "sm");
		if (!sm.matches("\\d{2}/\\d{2}/\\d{4}"))
			throw new IllegalArgumentException("неверная дата: " + sm);
		int shop = first(p, "azs");
		Page page = new Page(sales ? "Продажи и остатки" : "Поступления");
		page.head.put("Магазин", shopTitle(c, shop));
		page.head.put("Дата", sm);
		Object[] day = row(c, "SELECT to_date(?, 'DD/MM/YYYY')::timestamp, to_date(?, 'DD/MM/YYYY')::timestamp + interval '1 day' - interval '1 microsecond'", sm, sm);
		if (sales) {
			page.columns.addAll(Arrays.asList(ART, TITLE, "Продано", "Сумма продаж", "Остаток на конец дня", PRICE));
			for (Object[] r : rows(c, "WITH mv AS (" + MOVES + "),"
					+ " s AS (SELECT d.id_list, sum(abs(d.quantity)) AS qty, sum(d.sum_good - d.sum_discount) AS summ"
					+ "  FROM utranz.gj_log_d d JOIN utranz.sj_tranz t ON t.id_shop = d.id_shop AND t.trannum = d.trannum"
					+ "  WHERE d.id_shop = ? AND t.trantyp IN (1, 7) AND t.timebeg BETWEEN ? AND ? GROUP BY d.id_list),"
					+ " k AS (SELECT id_list FROM mv UNION SELECT id_list FROM gd_count WHERE ? = sf_get_cur_id_shop()),"
					+ " g AS (SELECT k.id_list, gf_get_shop_stock(?, k.id_list, NULL)"
					+ "  - COALESCE((SELECT sum(q) FROM mv WHERE mv.id_list = k.id_list AND mv.timebeg > ?), 0) AS closing FROM k)"
					+ " SELECT l.id, l.title, COALESCE(s.qty, 0), COALESCE(s.summ, 0), g.closing, uaction.gf_manager_cur_price(l.id)"
					+ " FROM g JOIN gd_list l ON l.id = g.id_list LEFT JOIN s ON s.id_list = g.id_list"
					+ " WHERE s.qty IS NOT NULL OR g.closing <> 0 ORDER BY l.title, l.id", shop, shop, day[0], day[1], shop, shop, day[1]))
				page.rows.add(new ArrayList<>(Arrays.asList(r)));
			total(page, "Продано", "Сумма продаж");
		} else {
			page.columns.addAll(Arrays.asList("Номер в журнале", "Операция", "Документ №", "Поставщик / склад", ART, TITLE, QTY, PURC, PTOT));
			for (Object[] r : rows(c, "SELECT t.trannum, t.trantyp, COALESCE(m.document_num, ''), COALESCE(sp.title, w.title, ''), l.id, l.title,"
					+ " abs(d.quantity), d.purc_price, d.purc_summ + d.tax"
					+ " FROM utranz.sj_tranz t JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum JOIN gd_list l ON l.id = d.id_list"
					+ " LEFT JOIN gj_log_m m ON m.id_shop = t.id_shop AND m.id_tranz = t.trannum"
					+ " LEFT JOIN gd_supplier sp ON sp.id = m.id_supplier LEFT JOIN gd_store w ON w.id = m.id_store"
					+ " WHERE t.id_shop = ? AND t.trantyp IN (10, 11, 25) AND t.timebeg BETWEEN ? AND ? ORDER BY t.timebeg, t.trannum, d.num",
					shop, day[0], day[1])) {
				r[1] = operation((Integer) r[1]);
				page.rows.add(new ArrayList<>(Arrays.asList(r)));
			}
			total(page, QTY, PTOT);
		}
		return page;
	}

	// ---------------------------------------------------------------- goods and reference books

	/** The stock of goods list=ART[,ART...] in the internal stores of this shop. */
	static Page stock(Connection c, Map<String, String> p) throws SQLException {
		Page page = new Page("Остаток товара");
		page.head.put("Магазин", shopTitle(c, ((Number) row(c, "SELECT sf_get_cur_id_shop()")[0]).intValue()));
		page.columns.addAll(Arrays.asList(ART, TITLE, "Склад", "Остаток", PRICE, "Сумма"));
		for (String art : need(p, "list").split("[,:]")) {
			if (!art.trim().matches("\\d+"))
				throw new IllegalArgumentException("неверный артикул: " + art);
			for (Object[] r : rows(c, "SELECT l.id, l.title, COALESCE(i.title, c.id_instore::text), sum(c.count), max(c.price), sum(c.count * c.price)"
					+ " FROM gd_list l JOIN gd_count c ON c.id_list = l.id LEFT JOIN gd_instore i ON i.id_shop = sf_get_cur_id_shop() AND i.id = c.id_instore"
					+ " WHERE l.id = ? GROUP BY l.id, l.title, c.id_instore, i.title ORDER BY c.id_instore", Long.parseLong(art.trim())))
				page.rows.add(new ArrayList<>(Arrays.asList(r)));
		}
		total(page, "Остаток", "Сумма");
		return page;
	}

	/** The recipes num=ID[,ID...]: their products (count > 0) and ingredients. */
	static Page recipes(Connection c, Map<String, String> p) throws SQLException {
		Page page = new Page("Рецепты");
		page.columns.addAll(Arrays.asList("Рецепт", "Позиция", ART, TITLE, KIND, QTY));
		for (String id : need(p, "num").split(",")) {
			int make = number(id, "num");
			for (Object[] r : rows(c, "SELECT m.id || ' ' || m.title, ml.num, l.id, l.title, CASE WHEN ml.count > 0 THEN 'Продукт' ELSE 'Сырье' END, abs(ml.count)"
					+ " FROM gd_make m JOIN gd_make_list ml ON ml.id_make = m.id JOIN gd_list l ON l.id = ml.id_list WHERE m.id = ?"
					+ " ORDER BY ml.count < 0, ml.num, l.id", make))
				page.rows.add(new ArrayList<>(Arrays.asList(r)));
		}
		return page;
	}

	/** The suppliers as the reference book lists them: sql is the list's FROM part (run read-only). */
	static Page suppliers(Connection c, Map<String, String> p) throws SQLException {
		Page page = new Page("Поставщики");
		c.setAutoCommit(false);
		try (Statement s = c.createStatement()) {
			s.execute("SET TRANSACTION READ ONLY");
			s.execute("SET LOCAL statement_timeout = 10000");
			try (ResultSet rs = s.executeQuery("SELECT * FROM " + need(p, "sql"))) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++)
					page.columns.add(md.getColumnLabel(i));
				while (rs.next()) {
					List<Object> r = new ArrayList<>();
					for (int i = 1; i <= md.getColumnCount(); i++)
						r.add(rs.getObject(i));
					page.rows.add(r);
				}
			}
		} finally {
			c.rollback();
		}
		return page;
	}

	/** Price tags of goods lst=:ART:ART...: report2 with their price, report3 with the new price waiting for a repricing. */
	static Page priceTags(Connection c, boolean reprice, Map<String, String> p) throws SQLException {
		Page page = new Page(reprice ? "Ценники переоценки" : "Ценники");
		page.columns.addAll(reprice ? Arrays.asList(ART, TITLE, "Цена", "Новая цена") : Arrays.asList(ART, TITLE, "Цена"));
		for (String art : need(p, "lst").split(":")) {
			if (art.trim().isEmpty())
				continue;
			if (!art.trim().matches("\\d+"))
				throw new IllegalArgumentException("неверный артикул: " + art);
			Object[] r = row(c, "SELECT l.id, l.title, uaction.gf_manager_cur_price(l.id),"
					+ " COALESCE((SELECT price FROM uaction.gd_list_price_new n WHERE n.id_list = l.id), uaction.gf_manager_cur_price(l.id))"
					+ " FROM gd_list l WHERE l.id = ?", Long.parseLong(art.trim()));
			if (r != null)
				page.rows.add(new ArrayList<>(Arrays.asList(reprice ? r : Arrays.copyOf(r, 3))));
		}
		return page;
	}

	/** The index: the shops of the database with their documents of this month, their shifts and the reports on them. */
	static Page index(Connection c) throws SQLException {
		Page page = new Page("Отчеты");
		Object[] now = row(c, "SELECT to_char(now(), 'YYYY-MM'), to_char(now(), 'DD/MM/YYYY'), to_char(now(), 'DD/MM/YYYY HH24:MI')");
		page.head.put("Время", (String) now[2]);
		page.columns.addAll(Arrays.asList("Код", "Номер", "Магазин", "Накладных за месяц", "Смен", "Отчеты"));
		for (Object[] r : rows(c, "SELECT s.id, s.doc_num, s.title,"
				+ " (SELECT count(*) FROM utranz.sj_tranz t WHERE t.id_shop = s.id AND t.trantyp NOT IN (1, 7) AND date_trunc('month', t.timebeg) = date_trunc('month', now())),"
				+ " (SELECT count(*) FROM utranz.sj_shifts h WHERE h.id_shop = s.id)"
				+ " FROM sd_ident s WHERE NOT s.deleted AND s.id_shop_type IN (0, 1, 2) ORDER BY s.id")) {
			String links = "<a href=\"/pgdb/doc/listofinvoce/report.cgi?tp=10&amp;month=" + now[0] + "&amp;azs=" + r[0] + "\">Поступления за месяц</a> "
					+ "<a href=\"/pgdb/local/ldoc/dtostsale/report.cgi?sm=" + now[1] + "&amp;azs=" + r[0] + "&amp;t=1\">Продажи и остатки за день</a>";
			if (((Number) r[4]).intValue() > 0)
				links += " <a href=\"/pgdb/smena/trade/ost/report.cgi?node=" + r[0] + ":1&amp;sm=" + r[4] + ":" + r[4] + "&amp;t=1&amp;doing=0\">Остатки на конец последней смены</a>";
			page.rows.add(new ArrayList<>(Arrays.asList(r[0], r[1], r[2], r[3], r[4], new Html(links))));
		}
		return page;
	}

	// ---------------------------------------------------------------- output

	/** Text that goes into the page as it is. */
	static class Html {
		final String text;

		Html(String text) {
			this.text = text;
		}
	}

	static String text(Object o) {
		if (o == null)
			return "";
		if (o instanceof BigDecimal)
			return ((BigDecimal) o).toPlainString();
		if (o instanceof Html)
			return ((Html) o).text.replaceAll("<[^>]*>", " ").trim();
		return o.toString();
	}

	static String esc(Object o) {
		if (o instanceof Html)
			return ((Html) o).text;
		return text(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String html(Page page) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(page.title))
				.append("</title></head>\n<body>\n<h1>").append(esc(page.title)).append("</h1>\n");
		for (Map.Entry<String, String> h : page.head.entrySet())
			sb.append("<p>").append(esc(h.getKey())).append(": ").append(esc(h.getValue())).append("</p>\n");
		if (!page.columns.isEmpty()) {
			sb.append("<table border=\"1\">\n<tr>");
			for (String col : page.columns)
				sb.append("<th>").append(esc(col)).append("</th>");
			sb.append("</tr>\n");
			for (List<Object> r : page.rows)
				sb.append(htmlRow(r));
			if (page.total != null)
				sb.append(htmlRow(page.total));
			sb.append("</table>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	static String htmlRow(List<Object> r) {
		StringBuilder sb = new StringBuilder("<tr>");
		for (Object o : r)
			sb.append("<td>").append(esc(o)).append("</td>");
		return sb.append("</tr>\n").toString();
	}

	static String csv(Page page) {
		StringBuilder sb = new StringBuilder(csvRow(new ArrayList<>(page.columns)));
		for (List<Object> r : page.rows)
			sb.append(csvRow(r));
		if (page.total != null)
			sb.append(csvRow(page.total));
		return sb.toString();
	}

	static String csvRow(List<?> r) {
		StringBuilder sb = new StringBuilder();
		for (Object o : r) {
			if (sb.length() > 0)
				sb.append(';');
			String t = text(o);
			sb.append(t.contains(";") || t.contains("\"") || t.contains("\n") ? "\"" + t.replace("\"", "\"\"") + "\"" : t);
		}
		return sb.append("\r\n").toString();
	}
}
