-- Stores: the other side of a document ("Кому/Откуда"), their history, access per shop and extra parameters.
SET client_min_messages = warning;

-- The number of the last change of any store (compared with what the shops have received)
CREATE SEQUENCE IF NOT EXISTS gd_store_modification_seq;

-- Who changed a store and when
CREATE TABLE IF NOT EXISTS gd_store_history (
	id_store integer NOT NULL REFERENCES gd_store(id) ON UPDATE CASCADE ON DELETE CASCADE,
	timeop timestamp NOT NULL DEFAULT now(),
	username text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS gd_store_history_store ON gd_store_history(id_store, timeop);

-- The shops (id_shop, id_matrix -1) or shop groups (id_shop -1, id_matrix) a store is given to; no row: every shop
CREATE TABLE IF NOT EXISTS gd_store_access (
	id_store integer NOT NULL REFERENCES gd_store(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_store, id_shop, id_matrix)
);

-- Kinds of extra parameters of a store and their values
CREATE TABLE IF NOT EXISTS typdict.gd_store_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	default_value text,
	type_op text NOT NULL DEFAULT '',
	local_data boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS gd_store_addinfo (
	id_store integer NOT NULL REFERENCES gd_store(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES typdict.gd_store_addinfo_type(id),
	value text,
	PRIMARY KEY (id_store, id_addinfo)
);
-- The parameters that the list of stores shows (КПП, GLN and the legal entity that owns the store)
INSERT INTO typdict.gd_store_addinfo_type (id, title, default_value) VALUES
	(1, 'КПП', ''), (2, 'GLN', ''), (3, 'Наименование ЮЛ', ''), (4, 'ИНН ЮЛ', ''), (5, 'КПП ЮЛ', '')
	ON CONFLICT DO NOTHING;

-- Marks a change of a store: a new modification number and a line of history
CREATE OR REPLACE FUNCTION gf_do_str_history(p_id integer) RETURNS void LANGUAGE sql AS $$
	SELECT sf_do_history('gd_store_history', 'id_store', p_id, NULL, 'gd_store_modification_seq', 'gd_store')
$$;

-- Stores whose number, name, address or phone holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_str_list(p_find text DEFAULT '')
	RETURNS TABLE (id_o integer, title_o text, phone_o text, showing_o boolean, address_o text, extra_o text,
	               kpp_o text, gln_o text, ownname_o text, owntin_o text, ownkpp_o text, num_modification_o bigint)
	LANGUAGE sql STABLE AS $$
	SELECT s.id, s.title, s.phone, s.showing, s.address, s.extra,
	       COALESCE(a1.value, s.kpp), COALESCE(a2.value, s.gln), COALESCE(a3.value, s.ownname),
	       COALESCE(a4.value, s.owntin), COALESCE(a5.value, s.ownkpp), s.num_modification
	FROM gd_store s
	     LEFT JOIN gd_store_addinfo a1 ON a1.id_store = s.id AND a1.id_addinfo = 1
	     LEFT JOIN gd_store_addinfo a2 ON a2.id_store = s.id AND a2.id_addinfo = 2
	     LEFT JOIN gd_store_addinfo a3 ON a3.id_store = s.id AND a3.id_addinfo = 3
	     LEFT JOIN gd_store_addinfo a4 ON a4.id_store = s.id AND a4.id_addinfo = 4
	     LEFT JOIN gd_store_addinfo a5 ON a5.id_store = s.id AND a5.id_addinfo = 5
	WHERE COALESCE(p_find, '') = '' OR s.id::text = p_find OR s.title ILIKE '%' || p_find || '%'
	      OR s.address ILIKE '%' || p_find || '%' OR s.phone ILIKE '%' || p_find || '%'
	ORDER BY s.title, s.id
$$;

-- A new store: number, name, address, phone, remark, active (0/1); the last argument is not used
CREATE OR REPLACE FUNCTION gf_do_str_add(p_id integer, p_title text, p_address text, p_phone text, p_extra text,
	p_showing boolean, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_id <= 0 THEN
		RAISE EXCEPTION 'Номер склада должен быть больше нуля.';
	END IF;
	IF COALESCE(trim(p_title), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_store WHERE id = p_id) THEN
		RAISE EXCEPTION 'Склад с номером % уже существует.', p_id;
	END IF;
	INSERT INTO gd_store (id, title, address, phone, extra, showing)
	VALUES (p_id, p_title, COALESCE(p_address, ''), COALESCE(p_phone, ''), COALESCE(p_extra, ''), p_showing);
	PERFORM gf_do_str_history(p_id);
END
$$;

-- Whether a store is named by a posted or a saved document
CREATE OR REPLACE FUNCTION gf_get_str_used(p_id integer) RETURNS boolean LANGUAGE sql STABLE AS $$
	SELECT EXISTS (SELECT 1 FROM gj_log_m WHERE id_store = p_id)
	    OR EXISTS (SELECT 1 FROM uaction.gd_manager_save_m WHERE id_store = p_id)
$$;

-- Changes the store p_id: its number (p_newid), name, address, phone, remark, active (0/1)
CREATE OR REPLACE FUNCTION gf_do_str_change(p_id integer, p_newid integer, p_title text, p_address text, p_phone text,
	p_extra text, p_showing boolean, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_store WHERE id = p_id) THEN
		RAISE EXCEPTION 'Склад с номером % не найден.', p_id;
	END IF;
	IF COALESCE(trim(p_title), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF p_newid <> p_id THEN
		IF p_newid <= 0 THEN
			RAISE EXCEPTION 'Номер склада должен быть больше нуля.';
		END IF;
		IF EXISTS (SELECT 1 FROM gd_store WHERE id = p_newid) THEN
			RAISE EXCEPTION 'Склад с номером % уже существует.', p_newid;
		END IF;
		IF gf_get_str_used(p_id) THEN
			RAISE EXCEPTION 'Склад указан в документах, его номер изменить нельзя.';
		END IF;
	END IF;
	UPDATE gd_store SET id = p_newid, title = p_title, address = COALESCE(p_address, ''), phone = COALESCE(p_phone, ''),
	       extra = COALESCE(p_extra, ''), showing = p_showing
	WHERE id = p_id;
	PERFORM gf_do_str_history(p_newid);
END
$$;

-- Deletes a store that no document names
CREATE OR REPLACE FUNCTION gf_do_str_del(p_id integer, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_store WHERE id = p_id) THEN
		RAISE EXCEPTION 'Склад с номером % не найден.', p_id;
	END IF;
	IF gf_get_str_used(p_id) THEN
		RAISE EXCEPTION 'Склад указан в документах, удалить его нельзя. Сделайте его неактивным.';
	END IF;
	DELETE FROM gd_store WHERE id = p_id;
END
$$;

-- Gives (p_give 1) or takes (0) the store to/from the shops p_shops and the shop groups p_groups (either may be NULL)
CREATE OR REPLACE FUNCTION gf_do_str_access_change(p_id integer, p_give integer, p_shops integer[], p_groups integer[],
	p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_store WHERE id = p_id) THEN
		RAISE EXCEPTION 'Склад с номером % не найден.', p_id;
	END IF;
	IF p_give IS DISTINCT FROM 1 AND NOT EXISTS (SELECT 1 FROM gd_store_access WHERE id_store = p_id) THEN
		RAISE NOTICE 'Склад доступен всем АЗС, пока доступ к нему не дан отдельным АЗС или группам АЗС.';
	END IF;
	PERFORM sf_do_shop_access_change('gd_store_access', ARRAY['id_store'], ARRAY[p_id], p_give = 1, p_shops, p_groups);
	PERFORM gf_do_str_history(p_id);
END
$$;

-- Sets extra parameters of a store: their kinds and the values, in the same order
CREATE OR REPLACE FUNCTION gf_do_str_addinfo_change(p_id integer, p_ids numeric[], p_values text[], p_flag text DEFAULT '0')
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_bad numeric;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_store WHERE id = p_id) THEN
		RAISE EXCEPTION 'Склад с номером % не найден.', p_id;
	END IF;
	SELECT i INTO v_bad FROM unnest(p_ids) AS i WHERE NOT EXISTS (SELECT 1 FROM typdict.gd_store_addinfo_type t WHERE t.id = i) LIMIT 1;
	IF v_bad IS NOT NULL THEN
		RAISE EXCEPTION 'Нет параметра склада с кодом %.', v_bad;
	END IF;
	PERFORM sf_do_addinfo_change('gd_store_addinfo', ARRAY['id_store'], ARRAY[p_id], p_ids, p_values);
	PERFORM gf_do_str_history(p_id);
END
$$;
