-- Price tags: lists of goods that get a price tag of a kind, for chosen shops, in a period.
SET client_min_messages = warning;

-- The kind of price tag the dialog offers to start with
INSERT INTO gd_cennic_type (id, title) VALUES (1, 'Ценник стандартный') ON CONFLICT DO NOTHING;

-- A price tag list: its legal entity (-1 none), kind of price tag, 0 regular / 1 promotional prices, period, active
CREATE TABLE IF NOT EXISTS gd_list_cennic (
	id_list_cennic integer PRIMARY KEY,
	title text NOT NULL,
	id_proprietor integer NOT NULL DEFAULT -1,
	id_cennic_type integer NOT NULL REFERENCES gd_cennic_type(id),
	typ integer NOT NULL DEFAULT 0,
	timebeg timestamp,
	timeend timestamp,
	showing boolean NOT NULL DEFAULT true
);
-- The shops (id_matrix -1) or shop groups (id_shop -1) a list is for; none = every shop
CREATE TABLE IF NOT EXISTS gd_list_cennic_access (
	id_list_cennic integer NOT NULL REFERENCES gd_list_cennic(id_list_cennic) ON DELETE CASCADE,
	id_shop integer NOT NULL,
	id_matrix integer NOT NULL,
	PRIMARY KEY (id_list_cennic, id_shop, id_matrix)
);
-- The goods of a list
CREATE TABLE IF NOT EXISTS gd_list_cennic_in (
	id_list_cennic integer NOT NULL REFERENCES gd_list_cennic(id_list_cennic) ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	PRIMARY KEY (id_list_cennic, id_list)
);
-- Who changed a list and when
CREATE TABLE IF NOT EXISTS gd_list_cennic_history (
	id_list_cennic integer NOT NULL REFERENCES gd_list_cennic(id_list_cennic) ON DELETE CASCADE,
	timeop timestamp NOT NULL DEFAULT clock_timestamp(),
	username text NOT NULL,
	num_modification bigserial
);

-- The lists whose number or name holds the text
CREATE OR REPLACE FUNCTION udict.gf_get_list_cennic_list(p_find text)
	RETURNS TABLE (id_o integer, title_o text, id_proprietor_o integer, proprietor_title_o text, cennic_typ_id_o integer,
		cennic_typ_title_o text, list_access_o text, typ_id_o integer, typ_title_o text, timebeg_o text, timeend_o text,
		showing_o boolean) LANGUAGE sql STABLE AS $$
	SELECT c.id_list_cennic, c.title, c.id_proprietor, COALESCE(p.title, ''), c.id_cennic_type, t.title,
	       COALESCE((SELECT string_agg(COALESCE(g.title, s.title || ' ' || s.doc_num), ', ' ORDER BY a.id_matrix, a.id_shop)
	                 FROM gd_list_cennic_access a LEFT JOIN sd_group_ident g ON a.id_shop = -1 AND g.id = a.id_matrix
	                      LEFT JOIN sd_ident s ON a.id_matrix = -1 AND s.id = a.id_shop
	                 WHERE a.id_list_cennic = c.id_list_cennic), ''),
	       c.typ, CASE c.typ WHEN 1 THEN 'Акционные цены' ELSE 'Регулярные цены' END,
	       COALESCE(to_char(c.timebeg, 'YYYY-MM-DD HH24:MI'), ''), COALESCE(to_char(c.timeend, 'YYYY-MM-DD HH24:MI'), ''),
	       c.showing
	FROM gd_list_cennic c JOIN gd_cennic_type t ON t.id = c.id_cennic_type
	     LEFT JOIN sd_ident p ON p.id = c.id_proprietor
	WHERE p_find = '' OR c.id_list_cennic::text = p_find OR upper(c.title) LIKE '%' || upper(p_find) || '%'
	ORDER BY c.id_list_cennic
$$;

-- Records a change of a list
CREATE OR REPLACE FUNCTION gf_list_cennic_changed(p_id integer) RETURNS void LANGUAGE sql AS $$
	INSERT INTO gd_list_cennic_history (id_list_cennic, username) VALUES (p_id, sf_get_cur_user())
$$;

-- Checks the fields of a list and returns its period
CREATE OR REPLACE FUNCTION gf_list_cennic_check(p_title text, p_cennic_type integer, p_timebeg text, p_timeend text,
	OUT o_beg timestamp, OUT o_end timestamp) LANGUAGE plpgsql AS $$
BEGIN
	IF trim(p_title) = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF NOT EXISTS (SELECT 1 FROM gd_cennic_type WHERE id = p_cennic_type AND NOT full_del) THEN
		RAISE EXCEPTION 'Тип ценника % не найден.', p_cennic_type;
	END IF;
	o_beg := NULLIF(p_timebeg, '')::timestamp;
	o_end := NULLIF(p_timeend, '')::timestamp;
	IF o_beg >= o_end THEN
		RAISE EXCEPTION 'Дата окончания должна быть позже даты активации.';
	END IF;
END
$$;

-- Creates a list: number, name, legal entity, kind of price tag, period ('' = open), 0/1 regular/promotional, active
CREATE OR REPLACE FUNCTION gf_do_list_cennic_add(p_id integer, p_title text, p_proprietor integer, p_cennic_type integer,
	p_timebeg text, p_timeend text, p_typ integer, p_showing integer, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v record := gf_list_cennic_check(p_title, p_cennic_type, p_timebeg, p_timeend);
BEGIN
	IF EXISTS (SELECT 1 FROM gd_list_cennic WHERE id_list_cennic = p_id) THEN
		RAISE EXCEPTION 'Ценник товаров с номером % уже есть.', p_id;
	END IF;
	INSERT INTO gd_list_cennic (id_list_cennic, title, id_proprietor, id_cennic_type, typ, timebeg, timeend, showing)
		VALUES (p_id, trim(p_title), p_proprietor, p_cennic_type, p_typ, v.o_beg, v.o_end, p_showing <> 0);
	PERFORM gf_list_cennic_changed(p_id);
END
$$;

-- Changes a list (the same fields)
CREATE OR REPLACE FUNCTION gf_do_list_cennic_change(p_id integer, p_title text, p_proprietor integer, p_cennic_type integer,
	p_timebeg text, p_timeend text, p_typ integer, p_showing integer, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v record := gf_list_cennic_check(p_title, p_cennic_type, p_timebeg, p_timeend);
BEGIN
	UPDATE gd_list_cennic SET title = trim(p_title), id_proprietor = p_proprietor, id_cennic_type = p_cennic_type, typ = p_typ,
		timebeg = v.o_beg, timeend = v.o_end, showing = p_showing <> 0
	WHERE id_list_cennic = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Ценник товаров с номером % не найден.', p_id;
	END IF;
	PERFORM gf_list_cennic_changed(p_id);
END
$$;

-- Deletes a list with its goods and shops
CREATE OR REPLACE FUNCTION gf_do_list_cennic_del(p_id integer, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_list_cennic WHERE id_list_cennic = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Ценник товаров с номером % не найден.', p_id;
	END IF;
END
$$;

-- Gives (1) or takes (0) the list to the shops and the shop groups
CREATE OR REPLACE FUNCTION gf_do_list_cennic_access_change(p_id integer, p_give integer, p_shops integer[], p_groups integer[],
	p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list_cennic WHERE id_list_cennic = p_id) THEN
		RAISE EXCEPTION 'Ценник товаров с номером % не найден.', p_id;
	END IF;
	PERFORM sf_do_shop_access_change('gd_list_cennic_access', ARRAY['id_list_cennic'], ARRAY[p_id], p_give <> 0, p_shops, p_groups);
	PERFORM gf_list_cennic_changed(p_id);
END
$$;

-- Adds goods to a list and takes goods out of it
CREATE OR REPLACE FUNCTION gf_do_list_cennic_in_change(p_id integer, p_add numeric[], p_del numeric[], p_flag text DEFAULT '0')
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list_cennic WHERE id_list_cennic = p_id) THEN
		RAISE EXCEPTION 'Ценник товаров с номером % не найден.', p_id;
	END IF;
	INSERT INTO gd_list_cennic_in (id_list_cennic, id_list) SELECT p_id, unnest(p_add)::bigint ON CONFLICT DO NOTHING;
	DELETE FROM gd_list_cennic_in WHERE id_list_cennic = p_id AND id_list = ANY (p_del::bigint[]);
	PERFORM gf_list_cennic_changed(p_id);
END
$$;
