-- Goods specifications: the prices the office sets for the goods and goods groups of its shops, the shops they are for,
-- their extra parameters and history.
SET client_min_messages = warning;

-- Each change of a specification gets the next modification number (the shops compare it with the number they have)
CREATE SEQUENCE IF NOT EXISTS gd_list_specification_modification_seq;

-- id_priority: 0 low, 1 middle, 2 high; timebeg/timeend NULL = no limit
CREATE TABLE IF NOT EXISTS gd_list_specification (
	id integer PRIMARY KEY,
	title text NOT NULL,
	id_proprietor integer NOT NULL DEFAULT -1,
	id_priority integer NOT NULL DEFAULT 1,
	timebeg timestamp,
	timeend timestamp,
	showing boolean NOT NULL DEFAULT true
);

-- Who changed a specification and when: typ 1 added, 2 changed, 3 deleted, 4 shops, 5 extra parameters, 6 goods,
-- 7 goods groups
CREATE TABLE IF NOT EXISTS gd_list_specification_history (
	id serial PRIMARY KEY,
	id_specification integer NOT NULL,
	typ integer NOT NULL,
	timeop timestamp NOT NULL DEFAULT now(),
	username text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL
);
CREATE INDEX IF NOT EXISTS gd_list_specification_history_spec ON gd_list_specification_history(id_specification, timeop);

-- The shops (id_matrix -1) or shop groups (id_shop -1) a specification is for; no row = every shop
CREATE TABLE IF NOT EXISTS gd_list_specification_access (
	id_specification integer NOT NULL REFERENCES gd_list_specification(id) ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_specification, id_shop, id_matrix)
);

-- Extra parameters of a specification; type_op 'b' yes/no ('1'/'0'), '' text
CREATE TABLE IF NOT EXISTS typdict.gd_list_specification_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	default_value text,
	type_op text NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gd_list_specification_addinfo (
	id_specification integer NOT NULL REFERENCES gd_list_specification(id) ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES typdict.gd_list_specification_addinfo_type(id),
	value text NOT NULL,
	PRIMARY KEY (id_specification, id_addinfo)
);
INSERT INTO typdict.gd_list_specification_addinfo_type (id, title, default_value, type_op) VALUES
	(1, 'Запретить изменение цен на АЗС', '1', 'b'),
	(2, 'Разрешить продажу ниже цены закупки', '0', 'b'),
	(3, 'Основание', '', '')
	ON CONFLICT DO NOTHING;

-- Goods (groups) of a specification and their parameters: id_param 0 = in the specification (value 1),
-- 1 purchase price without VAT, 2 purchase price with VAT, 3 markup %, 4 selling price
CREATE TABLE IF NOT EXISTS gd_list_specification_param (
	id_specification integer NOT NULL REFERENCES gd_list_specification(id) ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_param integer NOT NULL,
	value numeric NOT NULL,
	PRIMARY KEY (id_specification, id_list, id_param)
);
CREATE TABLE IF NOT EXISTS gd_list_specification_group_param (
	id_specification integer NOT NULL REFERENCES gd_list_specification(id) ON DELETE CASCADE,
	id_group integer NOT NULL REFERENCES gd_group_list(id) ON DELETE CASCADE,
	id_param integer NOT NULL,
	value numeric NOT NULL,
	PRIMARY KEY (id_specification, id_group, id_param)
);

-- Specifications whose name holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_list_specification_list(p_find text)
	RETURNS TABLE (id_o integer, title_o text, id_proprietor_o integer, proprietor_title_o text, id_priority_o integer,
	               priority_title_o text, list_access_o text, timebeg_o text, timeend_o text, showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT s.id, s.title, s.id_proprietor, COALESCE(o.title, ''), s.id_priority,
	       (ARRAY['Низкий', 'Средний', 'Высокий'])[s.id_priority + 1],
	       COALESCE((SELECT string_agg(COALESCE(g.title, i.title || ' ' || i.doc_num), ', ' ORDER BY a.id_matrix, a.id_shop)
	                 FROM gd_list_specification_access a
	                      LEFT JOIN sd_group_ident g ON g.id = a.id_matrix
	                      LEFT JOIN sd_ident i ON i.id = a.id_shop
	                 WHERE a.id_specification = s.id), 'Все'),
	       COALESCE(to_char(s.timebeg, 'YYYY-MM-DD HH24:MI'), ''), COALESCE(to_char(s.timeend, 'YYYY-MM-DD HH24:MI'), ''),
	       s.showing
	FROM gd_list_specification s LEFT JOIN sd_ident o ON o.id = s.id_proprietor
	WHERE COALESCE(p_find, '') = '' OR s.title ILIKE '%' || p_find || '%'
	ORDER BY s.id
$$;

CREATE OR REPLACE FUNCTION gf_do_list_specification_history(p_id integer, p_typ integer) RETURNS void LANGUAGE sql AS $$
	SELECT sf_do_history('gd_list_specification_history', 'id_specification', p_id, p_typ, 'gd_list_specification_modification_seq')
$$;

-- A new specification: number, name, proprietor (-1 none), priority (0..2), start and end ('' none), active (0/1)
CREATE OR REPLACE FUNCTION gf_do_list_specification_add(p_id text, p_title text, p_proprietor text, p_priority text,
	p_timebeg text, p_timeend text, p_enable text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_list_specification WHERE id = p_id::integer) THEN
		RAISE EXCEPTION 'Спецификация товаров с номером % уже существует.', p_id;
	END IF;
	PERFORM sf_check_specification_period(p_timebeg, p_timeend);
	INSERT INTO gd_list_specification (id, title, id_proprietor, id_priority, timebeg, timeend, showing)
	VALUES (p_id::integer, p_title, p_proprietor::integer, p_priority::integer, NULLIF(p_timebeg, '')::timestamp,
	        NULLIF(p_timeend, '')::timestamp, p_enable = '1');
	PERFORM gf_do_list_specification_history(p_id::integer, 1);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_list_specification_change(p_id text, p_title text, p_proprietor text, p_priority text,
	p_timebeg text, p_timeend text, p_enable text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_check_specification_period(p_timebeg, p_timeend);
	UPDATE gd_list_specification SET title = p_title, id_proprietor = p_proprietor::integer,
		id_priority = p_priority::integer, timebeg = NULLIF(p_timebeg, '')::timestamp,
		timeend = NULLIF(p_timeend, '')::timestamp, showing = p_enable = '1'
	WHERE id = p_id::integer;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Спецификация товаров % не найдена.', p_id;
	END IF;
	PERFORM gf_do_list_specification_history(p_id::integer, 2);
END
$$;

-- Deletes the specification with its goods, groups, shops and parameters
CREATE OR REPLACE FUNCTION gf_do_list_specification_del(p_id text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_list_specification WHERE id = p_id::integer;
	PERFORM gf_do_list_specification_history(p_id::integer, 3);
END
$$;

-- Gives ('1') or takes ('0') the specification to/from the shops and shop groups listed
CREATE OR REPLACE FUNCTION gf_do_list_specification_access_change(p_id text, p_give text, p_shops integer[],
	p_groups integer[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('gd_list_specification_access', ARRAY['id_specification'], ARRAY[p_id::integer],
		p_give = '1', p_shops, p_groups);
	PERFORM gf_do_list_specification_history(p_id::integer, 4);
END
$$;

-- Sets the extra parameters of a specification (parameter ids and their values)
CREATE OR REPLACE FUNCTION gf_do_list_specification_addinfo_change(p_id text, p_ids numeric[], p_values text[],
	p_flag boolean) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_addinfo_change('gd_list_specification_addinfo', ARRAY['id_specification'], ARRAY[p_id::integer], p_ids,
		p_values);
	PERFORM gf_do_list_specification_history(p_id::integer, 5);
END
$$;

-- Changes the goods of a specification and their parameters: (good, parameter, value) triples (sf_do_param_change)
CREATE OR REPLACE FUNCTION gf_do_list_specification_param_change(p_id text, p_ids numeric[], p_params numeric[],
	p_values numeric[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_param_change('gd_list_specification_param', 'id_specification', p_id::integer, 'id_list', p_ids, p_params,
		p_values);
	PERFORM gf_do_list_specification_history(p_id::integer, 6);
END
$$;

-- The same for the goods groups of a specification: (group, parameter, value) triples
CREATE OR REPLACE FUNCTION gf_do_list_specification_group_param_change(p_id text, p_ids numeric[], p_params numeric[],
	p_values numeric[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_param_change('gd_list_specification_group_param', 'id_specification', p_id::integer, 'id_group', p_ids,
		p_params, p_values);
	PERFORM gf_do_list_specification_history(p_id::integer, 7);
END
$$;
