-- Internal stores (warehouses) of the shops: their history and extra parameters.
SET client_min_messages = warning;

-- Who changed an internal store and when
CREATE TABLE IF NOT EXISTS gd_instore_history (
	id_shop integer NOT NULL,
	id_instore integer NOT NULL,
	timeop timestamp NOT NULL DEFAULT now(),
	username text NOT NULL DEFAULT '',
	FOREIGN KEY (id_shop, id_instore) REFERENCES gd_instore(id_shop, id) ON DELETE CASCADE
);
CREATE INDEX IF NOT EXISTS gd_instore_history_store ON gd_instore_history(id_shop, id_instore, timeop);

-- Kinds of extra parameters of an internal store (type_op 'b' = yes/no, kept as '1'/'0'; local_data = not shown)
CREATE TABLE IF NOT EXISTS typdict.gd_instore_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	default_value text,
	type_op text NOT NULL DEFAULT '',
	local_data boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS gd_instore_addinfo (
	id_shop integer NOT NULL,
	id_instore integer NOT NULL,
	id_addinfo integer NOT NULL REFERENCES typdict.gd_instore_addinfo_type(id),
	value text,
	PRIMARY KEY (id_shop, id_instore, id_addinfo),
	FOREIGN KEY (id_shop, id_instore) REFERENCES gd_instore(id_shop, id) ON DELETE CASCADE
);
INSERT INTO typdict.gd_instore_addinfo_type (id, title, default_value, type_op) VALUES
	(1, 'Продажа со склада', '1', 'b'),
	(2, 'Участвует в инвентаризации', '1', 'b'),
	(3, 'Ответственное лицо', '', ''),
	(4, 'Адрес склада', '', '')
	ON CONFLICT DO NOTHING;

-- The legal entity (a shop with reserv 2) that owns a shop group, and so the shops in it
ALTER TABLE sd_group_ident ADD COLUMN IF NOT EXISTS id_proprietor integer REFERENCES sd_ident(id);

-- The internal stores of all shops whose number, name or shop name holds the text searched for, with the legal
-- entity of the shop (that of its first group that has one)
CREATE OR REPLACE FUNCTION gf_get_instore_list(p_find text DEFAULT '')
	RETURNS TABLE (id_shop_o integer, title_shop_o text, proprietor_title_o text, id_o integer, title_o text, showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT i.id_shop, s.title,
	       COALESCE((SELECT p.title FROM sd_group_ident_list l JOIN sd_group_ident g ON g.id = l.id_group_ident
	                 JOIN sd_ident p ON p.id = g.id_proprietor
	                 WHERE l.id_shop = i.id_shop ORDER BY g.id LIMIT 1), ''),
	       i.id, i.title, i.showing
	FROM gd_instore i JOIN sd_ident s ON s.id = i.id_shop
	WHERE NOT s.deleted
	  AND (COALESCE(p_find, '') = '' OR i.id::text = p_find OR i.title ILIKE '%' || p_find || '%'
	       OR s.title ILIKE '%' || p_find || '%')
	ORDER BY i.id_shop, i.id
$$;

-- A new internal store p_id of the shop p_shop; p_user is the login of who makes it
CREATE OR REPLACE FUNCTION gf_do_instore_add(p_shop integer, p_id integer, p_title text, p_showing boolean, p_user text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_ident WHERE id = p_shop AND NOT deleted) THEN
		RAISE EXCEPTION 'АЗС с кодом % не найдена.', p_shop;
	END IF;
	IF COALESCE(trim(p_title), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_instore WHERE id_shop = p_shop AND id = p_id) THEN
		RAISE EXCEPTION 'Внутренний склад с номером % на этой АЗС уже есть.', p_id;
	END IF;
	INSERT INTO gd_instore (id_shop, id, title, showing) VALUES (p_shop, p_id, p_title, p_showing);
	INSERT INTO gd_instore_history (id_shop, id_instore, username) VALUES (p_shop, p_id, COALESCE(p_user, ''));
END
$$;

-- Changes the name and the state of an internal store
CREATE OR REPLACE FUNCTION gf_do_instore_change(p_shop integer, p_id integer, p_title text, p_showing boolean, p_user text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_instore WHERE id_shop = p_shop AND id = p_id) THEN
		RAISE EXCEPTION 'Внутренний склад с номером % на АЗС % не найден.', p_id, p_shop;
	END IF;
	IF COALESCE(trim(p_title), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	UPDATE gd_instore SET title = p_title, showing = p_showing WHERE id_shop = p_shop AND id = p_id;
	INSERT INTO gd_instore_history (id_shop, id_instore, username) VALUES (p_shop, p_id, COALESCE(p_user, ''));
END
$$;

-- Deletes an internal store that holds no stock and that no posted document names; the main store 0 stays
CREATE OR REPLACE FUNCTION gf_do_instore_del(p_shop integer, p_id integer, p_user text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_instore WHERE id_shop = p_shop AND id = p_id) THEN
		RAISE EXCEPTION 'Внутренний склад с номером % на АЗС % не найден.', p_id, p_shop;
	END IF;
	IF p_id = 0 THEN
		RAISE EXCEPTION 'Основной склад АЗС удалить нельзя.';
	END IF;
	IF EXISTS (SELECT 1 FROM utranz.gj_log_d WHERE id_shop = p_shop AND id_instore = p_id)
	   OR (p_shop = sf_get_cur_id_shop() AND EXISTS (SELECT 1 FROM gd_count WHERE id_instore = p_id AND count <> 0)) THEN
		RAISE EXCEPTION 'На внутреннем складе есть товар или документы, удалить его нельзя. Сделайте его неактивным.';
	END IF;
	DELETE FROM gd_instore WHERE id_shop = p_shop AND id = p_id;
END
$$;

-- Sets extra parameters of an internal store: their kinds and the values, in the same order
CREATE OR REPLACE FUNCTION gf_do_instore_addinfo_change(p_shop integer, p_id integer, p_ids numeric[], p_values text[],
	p_user text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_bad numeric;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_instore WHERE id_shop = p_shop AND id = p_id) THEN
		RAISE EXCEPTION 'Внутренний склад с номером % на АЗС % не найден.', p_id, p_shop;
	END IF;
	SELECT i INTO v_bad FROM unnest(p_ids) AS i WHERE NOT EXISTS (SELECT 1 FROM typdict.gd_instore_addinfo_type t WHERE t.id = i) LIMIT 1;
	IF v_bad IS NOT NULL THEN
		RAISE EXCEPTION 'Нет параметра внутреннего склада с кодом %.', v_bad;
	END IF;
	PERFORM sf_do_addinfo_change('gd_instore_addinfo', ARRAY['id_shop', 'id_instore'], ARRAY[p_shop, p_id], p_ids, p_values);
	INSERT INTO gd_instore_history (id_shop, id_instore, username) VALUES (p_shop, p_id, COALESCE(p_user, ''));
END
$$;
