-- Reports: the shifts the shift reports are chosen from, the goods state (stock and price), the list of posted documents.
SET client_min_messages = warning;

-- 1/0 of a condition (the list of posted documents multiplies sums with it)
CREATE OR REPLACE FUNCTION sf_func_bool2int(p_value boolean) RETURNS integer LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE WHEN p_value THEN 1 ELSE 0 END
$$;

-- The cash shifts of a shop, the newest first: id and number (the shift's place among the shop's shifts by their
-- start), start, end ('' while open). The shift reports name shifts by this id.
CREATE OR REPLACE FUNCTION sf_get_shift_list(p_shop integer)
	RETURNS TABLE (id_o integer, num_o integer, timebeg_o text, timeend_o text) LANGUAGE sql STABLE AS $$
	SELECT n, n, to_char(timebeg, 'DD/MM/YYYY HH24:MI'), COALESCE(to_char(timeend, 'DD/MM/YYYY HH24:MI'), '')
	FROM (SELECT row_number() OVER (ORDER BY timebeg, timeend NULLS LAST)::integer AS n, timebeg, timeend
	      FROM utranz.sj_shifts WHERE id_shop = p_shop) s
	ORDER BY n DESC
$$;

-- The stock of goods in a shop, in one internal store or in all (NULL): this shop keeps its stock lots; of another
-- shop only its journal is here, so its stock is the sum of the moves posted for it (sales take, an order and a
-- repricing move nothing)
CREATE OR REPLACE FUNCTION gf_get_shop_stock(p_shop integer, p_list bigint, p_instore integer) RETURNS numeric
	LANGUAGE sql STABLE AS $$
	SELECT CASE WHEN p_shop = sf_get_cur_id_shop() THEN
		(SELECT COALESCE(sum(count), 0) FROM gd_count WHERE id_list = p_list AND (p_instore IS NULL OR id_instore = p_instore))
	ELSE
		(SELECT COALESCE(sum(CASE WHEN t.trantyp IN (1, 7) THEN -abs(d.quantity) WHEN t.trantyp IN (15, 23) THEN 0 ELSE d.quantity END), 0)
		 FROM utranz.gj_log_d d JOIN utranz.sj_tranz t ON t.id_shop = d.id_shop AND t.trannum = d.trannum
		 WHERE d.id_shop = p_shop AND d.id_list = p_list AND (p_instore IS NULL OR d.id_instore = p_instore))
	END
$$;

-- "Состояние товара": the goods of the group or the search with their selling price and their stock in the shop
-- (in all its internal stores, or in one): article, name, group path, price, stock, sale allowed
CREATE OR REPLACE FUNCTION gf_get_list_for_status_instore(p_shop integer, p_instore integer, p_path text, p_find text,
	p_art boolean, p_bar boolean, p_name boolean, p_inside boolean)
	RETURNS TABLE (id_o bigint, title_o text, path_o text, price_o numeric, count_o numeric, uses_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT l.id, l.title, gf_get_grp_path(l.id_group), uaction.gf_manager_cur_price(l.id), gf_get_shop_stock(p_shop, l.id, p_instore),
	       l.uses
	FROM gd_list l
	WHERE l.id IN (SELECT uaction.gf_manager_find_list(p_path, p_find, p_art, p_bar, p_name, p_inside)) AND NOT l.deleted
	ORDER BY l.title, l.id
$$;

CREATE OR REPLACE FUNCTION gf_get_list_for_status(p_shop integer, p_path text, p_find text, p_art boolean, p_bar boolean,
	p_name boolean, p_inside boolean)
	RETURNS TABLE (id_o bigint, title_o text, path_o text, price_o numeric, count_o numeric, uses_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT * FROM gf_get_list_for_status_instore(p_shop, NULL, p_path, p_find, p_art, p_bar, p_name, p_inside)
$$;
