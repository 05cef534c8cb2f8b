-- Documents: the document being edited at a desk, its lists, saved documents.
SET client_min_messages = warning;

-- Name of an operation code
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_op_title(p_op integer) RETURNS text LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE p_op
		WHEN 10 THEN 'Поступление' WHEN 11 THEN 'Перемещение с другого склада' WHEN 25 THEN 'Возврат от покупателя'
		WHEN 12 THEN 'Списание' WHEN 13 THEN 'Перемещение на другой склад' WHEN 14 THEN 'Возврат поставщику'
		WHEN 20 THEN 'Списание по акции' WHEN 21 THEN 'Списание на собственные нужды'
		WHEN 15 THEN 'Переоценка' WHEN 16 THEN 'Инвентаризация' WHEN 17 THEN 'Пересортица' WHEN 22 THEN 'Производство'
		WHEN 23 THEN 'Заказ' WHEN 24 THEN 'Внутреннее перемещение'
		ELSE p_op::text END
$$;

-- The header of the desk's document: operation, store, supplier, date, number, posted document being edited
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_caption_load(p_desk integer)
	RETURNS TABLE (id_operation_o integer, id_store_o integer, id_supplier_o integer, dt_o text, title_o text, id_tranz_o integer)
	LANGUAGE sql STABLE AS $$
	SELECT id_operation, id_store, id_supplier, to_char(dt, 'YYYY-MM-DD'), title, id_tranz
	FROM uaction.gd_manager_caption WHERE id_desk = p_desk
$$;

CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_caption_save(p_desk integer, p_title text, p_dt text, p_op integer,
	p_store integer, p_supplier numeric, p_tranz integer) RETURNS void LANGUAGE sql AS $$
	INSERT INTO uaction.gd_manager_caption (id_desk, title, dt, id_operation, id_store, id_supplier, id_tranz)
	VALUES (p_desk, COALESCE(p_title, ''), COALESCE(NULLIF(p_dt, '')::date, current_date), p_op, p_store, p_supplier, p_tranz)
	ON CONFLICT (id_desk) DO UPDATE SET title = EXCLUDED.title, dt = EXCLUDED.dt, id_operation = EXCLUDED.id_operation,
		id_store = EXCLUDED.id_store, id_supplier = EXCLUDED.id_supplier, id_tranz = EXCLUDED.id_tranz
$$;

-- The lines of the desk's document with their sums:
-- 1 line, 2 article, 3 name, 4 count, 5 sum with VAT, 6 VAT %, 7 VAT sum, 8 sum without VAT, 9 price without VAT,
-- 10 sell price, 11 markup %, 12 sell sum, 13 expiry date, 14 pos, 15, 16 unit, 17 position in ЭСФ, 18 in СНТ
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_act_list(p_desk integer)
	RETURNS TABLE (num_o bigint, id_list_o bigint, title_o text, count_o integer, sumwtax_o numeric, tax_percent_o numeric,
	               tax_o numeric, purc_summ_o numeric, purc_price_o numeric, sell_price_o numeric, extra_o numeric,
	               sell_summ_o numeric, realisation_o text, pos_o integer, unit_o text, unit2_o text, pos_esf_o text, pos_snt_o text)
	LANGUAGE sql STABLE AS $$
	SELECT row_number() OVER (ORDER BY m.pos), m.id_list, l.title, m.count, m.purc_summ + m.tax, m.tax_percent, m.tax,
	       m.purc_summ, m.purc_price, m.sell_price,
	       CASE WHEN m.purc_price = 0 THEN 0
	            ELSE round((m.sell_price / (m.purc_price * (1 + m.tax_percent / 100)) - 1) * 100, 2) END,
	       m.sell_price * m.count,
	       COALESCE((SELECT tvalue FROM uaction.gd_manager_list_addinfo a
	                 WHERE a.id_desk = m.id_desk AND a.pos = m.pos AND a.typ = 1 AND a.subtyp = 0), ''),
	       m.pos, COALESCE(u.value, 'шт.'), COALESCE(u.value, 'шт.'),
	       COALESCE((SELECT COALESCE(NULLIF(tvalue, ''), trim_scale(value)::text) FROM uaction.gd_manager_list_addinfo a
	                 WHERE a.id_desk = m.id_desk AND a.pos = m.pos AND a.typ = 1 AND a.subtyp = 2), ''),
	       COALESCE((SELECT COALESCE(NULLIF(tvalue, ''), trim_scale(value)::text) FROM uaction.gd_manager_list_addinfo a
	                 WHERE a.id_desk = m.id_desk AND a.pos = m.pos AND a.typ = 1 AND a.subtyp = 3), '')
	FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
	     LEFT JOIN gd_list_addinfo u ON u.id_list = m.id_list AND u.id_addinfo = 6
	WHERE m.id_desk = p_desk
	ORDER BY m.pos
$$;

-- ---------------- Prices and stock of goods as the document lines take them ----------------
-- The selling price of goods: the price of its stock lots (one price per good), 0 when it never had one
CREATE OR REPLACE FUNCTION uaction.gf_manager_cur_price(p_list bigint) RETURNS numeric LANGUAGE sql STABLE AS $$
	SELECT COALESCE(max(price), 0) FROM gd_count WHERE id_list = p_list
$$;

-- The last purchase price (without VAT) of goods: that of its newest lot
CREATE OR REPLACE FUNCTION uaction.gf_manager_last_purc_price(p_list bigint) RETURNS numeric LANGUAGE sql STABLE AS $$
	SELECT COALESCE((SELECT purc_price FROM gd_count WHERE id_list = p_list ORDER BY id DESC LIMIT 1), 0)
$$;

-- The VAT rate of goods: that of its group or of the nearest parent group that has one
CREATE OR REPLACE FUNCTION uaction.gf_manager_tax_percent(p_list bigint) RETURNS numeric LANGUAGE sql STABLE AS $$
	WITH RECURSIVE g AS (
		SELECT gr.id, gr.id_parent, gr.id_tax, 0 AS lvl FROM gd_list l JOIN gd_group_list gr ON gr.id = l.id_group WHERE l.id = p_list
		UNION ALL
		SELECT gr.id, gr.id_parent, gr.id_tax, g.lvl + 1 FROM gd_group_list gr JOIN g ON gr.id = g.id_parent WHERE g.id_tax IS NULL
	)
	SELECT COALESCE((SELECT t.percent FROM g JOIN gd_tax t ON t.id = g.id_tax ORDER BY g.lvl LIMIT 1), 0)
$$;

-- The stock of goods in an internal store (all stores when NULL)
CREATE OR REPLACE FUNCTION uaction.gf_manager_stock(p_list bigint, p_instore integer) RETURNS integer LANGUAGE sql STABLE AS $$
	SELECT COALESCE(sum(count), 0)::integer FROM gd_count WHERE id_list = p_list AND (p_instore IS NULL OR id_instore = p_instore)
$$;

-- ---------------- Editing the desk's document ----------------
-- Clears the desk's document: its lines, their parameters, the document parameters (the chosen internal store of the
-- desk, 3/9, stays) and, when asked, the counted quantities of an inventory
CREATE OR REPLACE FUNCTION uaction.gf_manager_clear_desk(p_desk integer, p_counts boolean) RETURNS void LANGUAGE sql AS $$
	DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = p_desk;
	DELETE FROM uaction.gd_manager_list WHERE id_desk = p_desk;
	DELETE FROM uaction.gd_manager_addinfo WHERE id_desk = p_desk AND NOT (typ = 3 AND subtyp = 9);
	DELETE FROM uaction.gd_manager_real_count WHERE id_desk = p_desk AND p_counts;
$$;

CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_del_all(p_desk integer) RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_clear_desk(p_desk, true)
$$;

-- Adds goods as a new line of the desk's document: count 1, the supplier's price (or the last purchase price),
-- the VAT of its group, the current selling price
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_add(p_desk integer, p_list numeric, p_op integer, p_supplier numeric)
	RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_pos integer;
	v_price numeric;
	v_rate numeric;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_list AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_list;
	END IF;
	SELECT COALESCE(max(pos), 0) + 1 INTO v_pos FROM uaction.gd_manager_list WHERE id_desk = p_desk;
	v_price := COALESCE((SELECT value FROM gd_supplier_price_local WHERE id_supplier = p_supplier AND id_list = p_list AND typ = 1),
	                    uaction.gf_manager_last_purc_price(p_list::bigint));
	v_rate := uaction.gf_manager_tax_percent(p_list::bigint);
	INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
	VALUES (p_desk, v_pos, p_list, 1, v_price, v_price, v_rate, round(v_price * v_rate / 100, 2),
	        uaction.gf_manager_cur_price(p_list::bigint));
	RETURN v_pos;
END
$$;

-- Deletes a line (pos first, then the desk)
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_del(p_pos integer, p_desk integer) RETURNS void LANGUAGE sql AS $$
	DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = p_desk AND pos = p_pos;
	DELETE FROM uaction.gd_manager_list WHERE id_desk = p_desk AND pos = p_pos;
$$;

-- The line being edited; refuses a line that is gone
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_line(p_desk integer, p_pos integer) RETURNS uaction.gd_manager_list
	LANGUAGE plpgsql AS $$
DECLARE
	r uaction.gd_manager_list;
BEGIN
	SELECT * INTO r FROM uaction.gd_manager_list WHERE id_desk = p_desk AND pos = p_pos FOR UPDATE;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Строка накладной не найдена.';
	END IF;
	RETURN r;
END
$$;

-- Writes a line's purchase figures back: price, sum without VAT, VAT sum follow from them
CREATE OR REPLACE FUNCTION uaction.gf_manager_set_line(p_desk integer, p_pos integer, p_count integer, p_price numeric,
	p_summ numeric, p_rate numeric, p_tax numeric, p_sell numeric) RETURNS void LANGUAGE sql AS $$
	UPDATE uaction.gd_manager_list SET count = p_count, purc_price = p_price, purc_summ = p_summ, tax_percent = p_rate,
		tax = p_tax, sell_price = p_sell, timemod = now()
	WHERE id_desk = p_desk AND pos = p_pos
$$;

-- Keeps the supplier's price of the goods, where the supplier has one, at the price just entered
CREATE OR REPLACE FUNCTION uaction.gf_manager_keep_sup_price(p_supplier numeric, p_list bigint, p_price numeric)
	RETURNS void LANGUAGE sql AS $$
	UPDATE gd_supplier_price_local SET value = p_price WHERE id_supplier = p_supplier AND id_list = p_list AND typ = 1
$$;

-- A number entered in a cell; an empty one is refused
CREATE OR REPLACE FUNCTION uaction.gf_manager_num(p_value text, p_what text) RETURNS numeric LANGUAGE plpgsql IMMUTABLE AS $$
BEGIN
	IF COALESCE(trim(p_value), '') = '' THEN
		RAISE EXCEPTION 'Не указано значение: %.', p_what;
	END IF;
	IF trim(p_value) !~ '^-?[0-9]+([.][0-9]*)?$' THEN
		RAISE EXCEPTION 'Значение "%" должно быть числом.', p_what;
	END IF;
	RETURN trim(p_value)::numeric;
END
$$;

-- Edits a line: the figure named (count, purcprice, purcsum, sumwtax, tax_percent, tax, newextra, newprice, newsum) takes
-- the value and the others follow it: the sum without VAT the count and the price, the price a sum entered, the VAT sum
-- the sum and the rate; the supplier's price of the goods, where a supplier is given, is kept at the price
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_line(p_desk integer, p_pos integer, p_figure text, p_value numeric,
	p_supplier numeric) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	r uaction.gd_manager_list;
	v_count numeric;
	v_price numeric;
	v_summ numeric;
	v_rate numeric;
	v_tax numeric;
	v_sell numeric;
BEGIN
	r := uaction.gf_manager_get_line(p_desk, p_pos);
	v_count := r.count;
	v_price := r.purc_price;
	v_summ := r.purc_summ;
	v_rate := r.tax_percent;
	v_tax := r.tax;
	v_sell := r.sell_price;
	CASE p_figure
	WHEN 'count' THEN
		IF p_value IS NULL THEN
			RAISE EXCEPTION 'Не указано количество товара.';
		END IF;
		IF p_value <> trunc(p_value) THEN
			RAISE EXCEPTION 'Количество товара должно быть целым числом.';
		END IF;
		v_count := p_value;
	WHEN 'purcprice' THEN
		v_price := p_value;
	WHEN 'purcsum' THEN
		v_summ := p_value;
	WHEN 'sumwtax' THEN
		v_summ := round(p_value / (1 + v_rate / 100), 2);
		v_tax := p_value - v_summ;
	WHEN 'tax_percent' THEN
		IF p_value < 0 OR p_value >= 1000 THEN
			RAISE EXCEPTION 'Неверная ставка НДС.';
		END IF;
		v_rate := p_value;
	WHEN 'tax' THEN
		v_tax := p_value;
	WHEN 'newextra' THEN
		v_sell := round(v_price * (1 + v_rate / 100) * (1 + p_value / 100), 2);
	WHEN 'newprice' THEN
		v_sell := p_value;
	WHEN 'newsum' THEN
		IF v_count = 0 THEN
			RAISE EXCEPTION 'Не указано количество товара.';
		END IF;
		v_sell := round(p_value / v_count, 2);
	END CASE;
	IF p_figure IN ('count', 'purcprice') THEN
		v_summ := round(v_price * v_count, 2);
	ELSIF p_figure IN ('purcsum', 'sumwtax') AND v_count <> 0 THEN
		v_price := round(v_summ / v_count, 2);
	END IF;
	IF p_figure IN ('count', 'purcprice', 'purcsum', 'tax_percent') THEN
		v_tax := round(v_summ * v_rate / 100, 2);
	END IF;
	PERFORM uaction.gf_manager_set_line(p_desk, p_pos, v_count::integer, v_price, v_summ, v_rate, v_tax, v_sell);
	PERFORM uaction.gf_manager_keep_sup_price(p_supplier, r.id_list, v_price);
END
$$;

-- The count of a line: a whole number; the sums follow it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_count(p_desk integer, p_pos integer, p_count numeric) RETURNS void
	LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'count', p_count, NULL)
$$;

-- The count as the cell gives it: an empty cell is refused
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_count(p_desk integer, p_pos integer, p_count text) RETURNS void
	LANGUAGE plpgsql AS $$
BEGIN
	IF COALESCE(trim(p_count), '') = '' THEN
		RAISE EXCEPTION 'Не указано количество товара.';
	END IF;
	IF trim(p_count) !~ '^-?[0-9]+([.][0-9]*)?$' THEN
		RAISE EXCEPTION 'Количество товара должно быть числом.';
	END IF;
	PERFORM uaction.gf_manager_mod_count(p_desk, p_pos, trim(p_count)::numeric);
END
$$;

-- Purchase price without VAT
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_purcprice(p_desk integer, p_pos integer, p_value text, p_supplier numeric)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'purcprice', round(uaction.gf_manager_num(p_value, 'цена без НДС'), 2), p_supplier)
$$;

-- Sum without VAT: the price follows it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_purcsum(p_desk integer, p_pos integer, p_value text, p_supplier numeric)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'purcsum', round(uaction.gf_manager_num(p_value, 'сумма без НДС'), 2), p_supplier)
$$;

-- VAT rate: the VAT sum follows it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_tax_percent(p_desk integer, p_pos integer, p_value text)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'tax_percent', uaction.gf_manager_num(p_value, 'ставка НДС'), NULL)
$$;

-- VAT sum as the supplier's document gives it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_tax(p_desk integer, p_pos integer, p_value text)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'tax', round(uaction.gf_manager_num(p_value, 'сумма НДС'), 2), NULL)
$$;

-- Sum with VAT: split into the sum without VAT and the VAT by the line's rate; the price follows
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_sumwtax(p_desk integer, p_pos integer, p_value text, p_supplier numeric)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'sumwtax', round(uaction.gf_manager_num(p_value, 'сумма с НДС'), 2), p_supplier)
$$;

-- Markup %: the selling price (with VAT) follows from the purchase price with VAT
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_newextra(p_desk integer, p_pos integer, p_value text)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'newextra', uaction.gf_manager_num(p_value, 'наценка'), NULL)
$$;

-- New selling price with VAT
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_newprice(p_desk integer, p_pos integer, p_value text)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'newprice', round(uaction.gf_manager_num(p_value, 'цена продажи'), 2), NULL)
$$;

-- Selling sum: the selling price follows
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_newsum(p_desk integer, p_pos integer, p_value text)
	RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_line(p_desk, p_pos, 'newsum', uaction.gf_manager_num(p_value, 'сумма продажи'), NULL)
$$;

-- A parameter of a line (1/0 expiry date, 1/2 ЭСФ position, 1/3 СНТ position, 0/0 ГТД number, 0/1 country name,
-- 0/2 country code); NULL value and text remove it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_art_param(p_desk integer, p_pos integer, p_typ integer, p_subtyp integer,
	p_value numeric, p_tvalue text) RETURNS void LANGUAGE sql AS $$
	DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = p_desk AND pos = p_pos AND typ = p_typ AND subtyp = p_subtyp;
	INSERT INTO uaction.gd_manager_list_addinfo (id_desk, pos, typ, subtyp, value, tvalue)
	SELECT p_desk, p_pos, p_typ, p_subtyp, p_value, p_tvalue WHERE p_value IS NOT NULL OR p_tvalue IS NOT NULL;
$$;

-- The same with the value as the cell gives it (an empty cell keeps no number)
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_art_param(p_desk integer, p_pos integer, p_typ integer, p_subtyp integer,
	p_value text, p_tvalue text) RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_art_param(p_desk, p_pos, p_typ, p_subtyp,
		CASE WHEN COALESCE(trim(p_value), '') = '' THEN NULL ELSE uaction.gf_manager_num(p_value, 'значение') END, p_tvalue)
$$;

-- A parameter of the document (3/5 write-off reason, 3/6 delivery date, 3/8 planned return date, 4/0..5 the supplier's
-- document names and dates, 4/6 recipe, 4/10 СНТ number, 4/12 order number); NULL value and text remove it
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_param(p_desk integer, p_typ integer, p_subtyp integer, p_value numeric,
	p_tvalue text) RETURNS void LANGUAGE sql AS $$
	DELETE FROM uaction.gd_manager_addinfo WHERE id_desk = p_desk AND typ = p_typ AND subtyp = p_subtyp;
	INSERT INTO uaction.gd_manager_addinfo (id_desk, typ, subtyp, value, tvalue)
	SELECT p_desk, p_typ, p_subtyp, p_value, p_tvalue WHERE p_value IS NOT NULL OR p_tvalue IS NOT NULL;
$$;

-- The same with a number as the text (the recipe of a production)
CREATE OR REPLACE FUNCTION uaction.gf_manager_act_param(p_desk integer, p_typ integer, p_subtyp integer, p_value numeric,
	p_tvalue numeric) RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_do_act_param(p_desk, p_typ, p_subtyp, p_value, p_tvalue::text)
$$;

-- Goods of a group (with its subgroups when asked) found by article, barcode or words of the name;
-- with a supplier only the goods that supplier has a price for
CREATE OR REPLACE FUNCTION uaction.gf_manager_find_list(p_path text, p_find text, p_art boolean, p_bar boolean,
	p_name boolean, p_inside boolean) RETURNS SETOF bigint LANGUAGE sql STABLE AS $$
	SELECT l.id FROM gd_list l
	WHERE NOT l.full_del
	  AND (p_path = '' OR gf_get_grp_path(l.id_group) = p_path OR (p_inside AND gf_get_grp_path(l.id_group) LIKE p_path || '%'))
	  AND (p_find = ''
	       OR (p_art AND l.id::text = p_find)
	       OR (p_bar AND EXISTS (SELECT 1 FROM gd_identification i WHERE i.id_list = l.id AND (i.id = p_find OR i.id = lpad(p_find, 13, '0'))))
	       OR (p_name AND l.title ILIKE '%' || p_find || '%'))
$$;

CREATE OR REPLACE FUNCTION uaction.gf_manager_get_list_for_invoce(p_path text, p_find text, p_art boolean, p_bar boolean,
	p_name boolean, p_inside boolean, p_active boolean, p_supplier numeric)
	RETURNS TABLE (id_o bigint, title_o text) LANGUAGE sql STABLE AS $$
	SELECT l.id, l.title FROM gd_list l
	WHERE l.id IN (SELECT uaction.gf_manager_find_list(p_path, p_find, p_art, p_bar, p_name, p_inside))
	  AND (NOT p_active OR NOT l.deleted)
	  AND (p_supplier IS NULL OR EXISTS (SELECT 1 FROM gd_supplier_price_local s WHERE s.id_supplier = p_supplier AND s.id_list = l.id)
	       OR NOT EXISTS (SELECT 1 FROM gd_supplier_price_local s WHERE s.id_supplier = p_supplier))
	ORDER BY l.title, l.id
$$;

-- The inventory sheet of the desk: article, name, service, group path, book stock, counted quantity ('' = not counted)
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_act_list_for_edit_instore(p_desk integer, p_path text, p_find text,
	p_art boolean, p_bar boolean, p_name boolean, p_inside boolean, p_instore integer)
	RETURNS TABLE (id_o bigint, title_o text, service_o boolean, path_o text, count_o text, newcount_o text)
	LANGUAGE sql STABLE AS $$
	SELECT l.id, l.title, l.service, gf_get_grp_path(l.id_group),
	       COALESCE((SELECT sum(c.count) FROM gd_count c WHERE c.id_list = l.id AND (p_instore IS NULL OR c.id_instore = p_instore)), 0)::text,
	       COALESCE((SELECT r.count::text FROM uaction.gd_manager_real_count r
	                 WHERE r.id_desk = p_desk AND r.id_list = l.id AND r.id_instore = COALESCE(p_instore, 0)), '')
	FROM gd_list l
	WHERE l.id IN (SELECT uaction.gf_manager_find_list(p_path, p_find, p_art, p_bar, p_name, p_inside)) AND NOT l.deleted
	ORDER BY l.title, l.id
$$;

CREATE OR REPLACE FUNCTION uaction.gf_manager_get_act_list_for_edit(p_desk integer, p_path text, p_find text,
	p_art boolean, p_bar boolean, p_name boolean, p_inside boolean)
	RETURNS TABLE (id_o bigint, title_o text, service_o boolean, path_o text, count_o text, newcount_o text)
	LANGUAGE sql STABLE AS $$
	SELECT * FROM uaction.gf_manager_get_act_list_for_edit_instore(p_desk, p_path, p_find, p_art, p_bar, p_name, p_inside, NULL)
$$;

-- The internal stores of a shop (the first argument is the desk or the user; every store of the shop is open to them)
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_user_instore(p_who integer, p_shop integer)
	RETURNS TABLE (id_o integer, title_o text) LANGUAGE sql STABLE AS $$
	SELECT id, title FROM gd_instore WHERE id_shop = p_shop AND showing ORDER BY id
$$;

-- Saved documents: to be posted later (true) or kept without posting (false)
CREATE OR REPLACE FUNCTION uaction.gf_manager_get_line_list(p_later boolean)
	RETURNS TABLE (id_o integer, title_o text, dt_o text, typ_o text, timecreate_o text) LANGUAGE sql STABLE AS $$
	SELECT id, title, to_char(dt, 'DD/MM/YYYY'), uaction.gf_manager_get_op_title(id_operation),
	       to_char(timecreate, 'DD/MM/YYYY HH24:MI')
	FROM uaction.gd_manager_save_m WHERE (timeact IS NOT NULL) = p_later
	ORDER BY id
$$;

-- New selling prices waiting for a repricing
CREATE TABLE IF NOT EXISTS uaction.gd_list_price_new (
	id_list bigint PRIMARY KEY REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	price numeric(14,2) NOT NULL,
	timeop timestamp NOT NULL DEFAULT now()
);

CREATE OR REPLACE FUNCTION uaction.gf_manager_do_list_price_check() RETURNS boolean LANGUAGE sql STABLE AS $$
	SELECT EXISTS (SELECT 1 FROM uaction.gd_list_price_new)
$$;
