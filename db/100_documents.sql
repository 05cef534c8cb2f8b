-- Documents: the document being edited at a desk, its lists, saved documents.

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
	       COALESCE((SELECT tvalue FROM uaction.gd_manager_list_addinfo a
	                 WHERE a.id_desk = m.id_desk AND a.pos = m.pos AND a.typ = 1 AND a.subtyp = 2), ''),
	       COALESCE((SELECT tvalue FROM uaction.gd_manager_list_addinfo a
	                 WHERE a.id_desk = m.id_desk AND a.pos = m.pos AND a.typ = 1 AND a.subtyp = 3), '')
	FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
	     LEFT JOIN gd_list_addinfo u ON u.id_list = m.id_list AND u.id_addinfo = 6
	WHERE m.id_desk = p_desk
	ORDER BY m.pos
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
