-- Suppliers and supplier specifications.
SET client_min_messages = warning;

-- Each change of a supplier or a specification gets the next modification number (the shops compare it with
-- the number they have received)
CREATE SEQUENCE IF NOT EXISTS gd_supplier_modification_seq;

-- The history of changes: typ < 10 a supplier (1 added, 2 changed, 3 deleted, 4 shops, 5 extra parameters),
-- typ >= 10 a specification (10 added, 11 changed, 12 deleted, 13 shops, 14 extra parameters, 15 goods)
CREATE TABLE IF NOT EXISTS gd_supplier_history (
	id serial PRIMARY KEY,
	id_supplier integer,
	id_specification integer,
	typ integer NOT NULL,
	timeop timestamp NOT NULL DEFAULT now(),
	username text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL
);

-- The shops (id_matrix -1) or shop groups (id_shop -1) a supplier is for; none = for every shop
CREATE TABLE IF NOT EXISTS gd_supplier_access (
	id_supplier integer NOT NULL REFERENCES gd_supplier(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_supplier, id_shop, id_matrix)
);

-- Extra parameters of a supplier; type_op 'd' a date (DD.MM.YYYY), 'b' yes/no ('1'/'0'), '' text
CREATE TABLE IF NOT EXISTS typdict.gd_supplier_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	default_value text,
	type_op text NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gd_supplier_addinfo (
	id_supplier integer NOT NULL REFERENCES gd_supplier(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES typdict.gd_supplier_addinfo_type(id),
	value text NOT NULL,
	PRIMARY KEY (id_supplier, id_addinfo)
);
INSERT INTO typdict.gd_supplier_addinfo_type (id, title, default_value, type_op) VALUES
	(1, 'Дата окончания договора', NULL, 'd'),
	(2, 'Плательщик НДС', '1', 'b'),
	(3, 'Отсрочка платежа, дней', '0', '')
	ON CONFLICT DO NOTHING;

-- Specifications of a supplier: the goods it delivers and at what purchase price, for which shops, from when to when
CREATE TABLE IF NOT EXISTS gd_supplier_specification (
	id_specification integer PRIMARY KEY,
	id_supplier integer NOT NULL REFERENCES gd_supplier(id) ON UPDATE CASCADE,
	title text NOT NULL,
	id_proprietor integer NOT NULL DEFAULT -1,
	timebeg timestamp,
	timeend timestamp,
	showing boolean NOT NULL DEFAULT true,
	full_del boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS gd_supplier_specification_access (
	id_specification integer NOT NULL REFERENCES gd_supplier_specification(id_specification) ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_specification, id_shop, id_matrix)
);
CREATE TABLE IF NOT EXISTS typdict.gd_supplier_specification_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	default_value text,
	type_op text NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gd_supplier_specification_addinfo (
	id_specification integer NOT NULL REFERENCES gd_supplier_specification(id_specification) ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES typdict.gd_supplier_specification_addinfo_type(id),
	value text NOT NULL,
	PRIMARY KEY (id_specification, id_addinfo)
);
INSERT INTO typdict.gd_supplier_specification_addinfo_type (id, title, default_value) VALUES
	(1, 'Минимальная сумма заказа', '0'),
	(2, 'Срок поставки, дней', '')
	ON CONFLICT DO NOTHING;
-- Goods of a specification: id_param 0 = the good is in it (value 1), 1 = purchase price with VAT
CREATE TABLE IF NOT EXISTS gd_supplier_specification_param (
	id_specification integer NOT NULL REFERENCES gd_supplier_specification(id_specification) ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_param integer NOT NULL,
	value numeric NOT NULL,
	PRIMARY KEY (id_specification, id_list, id_param)
);

-- ---------------- Suppliers ----------------

-- Suppliers whose name, INN, address or phone holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_sup_list(p_find text DEFAULT '')
	RETURNS TABLE (id_o integer, title_o text, phone_o text, showing_o boolean, tin_o text, address_o text,
	               real_address_o text, bank_o text, extra_o text, contract_o text, contract_date_o text, gln_o text,
	               ownname_o text, branch_o text, num_modification_o bigint)
	LANGUAGE sql STABLE AS $$
	SELECT id, title, phone, showing, tin, address, real_address, bank, extra, contract, contract_date, gln, ownname,
	       branch, num_modification
	FROM gd_supplier
	WHERE p_find = '' OR title ILIKE '%' || p_find || '%' OR tin ILIKE '%' || p_find || '%'
	      OR address ILIKE '%' || p_find || '%' OR phone ILIKE '%' || p_find || '%'
	ORDER BY title, id
$$;

-- Writes a line of the history and gives the supplier the new modification number
CREATE OR REPLACE FUNCTION gf_do_sup_history(p_id integer, p_typ integer) RETURNS void LANGUAGE sql AS $$
	SELECT sf_do_history('gd_supplier_history', 'id_supplier', p_id, p_typ, 'gd_supplier_modification_seq', 'gd_supplier')
$$;

-- The supplier's number must be a positive whole number not taken by another supplier
CREATE OR REPLACE FUNCTION gf_do_sup_check_num(p_num text) RETURNS integer LANGUAGE plpgsql AS $$
BEGIN
	IF p_num !~ '^0*[1-9][0-9]{0,8}$' THEN
		RAISE EXCEPTION 'Номер поставщика должен быть целым положительным числом.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_supplier WHERE id = p_num::integer) THEN
		RAISE EXCEPTION 'Поставщик с номером % уже существует.', p_num::integer;
	END IF;
	RETURN p_num::integer;
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_add(p_num text, p_title text, p_tin text, p_bank text, p_address text,
	p_real_address text, p_phone text, p_extra text, p_contract text, p_enable text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := gf_do_sup_check_num(p_num);
BEGIN
	INSERT INTO gd_supplier (id, title, tin, bank, address, real_address, phone, extra, contract, showing)
	VALUES (v_id, p_title, p_tin, p_bank, p_address, p_real_address, p_phone, p_extra, p_contract, p_enable = '1');
	PERFORM gf_do_sup_history(v_id, 1);
END
$$;

-- Changes the card; a new number renumbers the supplier unless documents already name it
CREATE OR REPLACE FUNCTION gf_do_sup_change(p_id text, p_num integer, p_title text, p_tin text, p_bank text,
	p_address text, p_real_address text, p_phone text, p_extra text, p_contract text, p_enable text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_supplier WHERE id = p_id::integer) THEN
		RAISE EXCEPTION 'Поставщик % не найден.', p_id;
	END IF;
	IF p_num <> p_id::integer THEN
		PERFORM gf_do_sup_check_num(p_num::text);
		IF EXISTS (SELECT 1 FROM gj_log_m WHERE id_supplier = p_id::integer)
		   OR EXISTS (SELECT 1 FROM gd_supplier_price_local WHERE id_supplier = p_id::integer) THEN
			RAISE EXCEPTION 'Поставщик уже указан в накладных, его номер изменить нельзя.';
		END IF;
	END IF;
	UPDATE gd_supplier SET id = p_num, title = p_title, tin = p_tin, bank = p_bank, address = p_address,
		real_address = p_real_address, phone = p_phone, extra = p_extra, contract = p_contract, showing = p_enable = '1'
	WHERE id = p_id::integer;
	UPDATE gd_supplier_history SET id_supplier = p_num WHERE id_supplier = p_id::integer AND typ < 10;
	PERFORM gf_do_sup_history(p_num, 2);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_del(p_id text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gj_log_m WHERE id_supplier = p_id::integer) THEN
		RAISE EXCEPTION 'Поставщик уже указан в накладных, удалить его нельзя. Сделайте его не активным.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_supplier_specification WHERE id_supplier = p_id::integer) THEN
		RAISE EXCEPTION 'У поставщика есть спецификации, сначала удалите их.';
	END IF;
	DELETE FROM gd_supplier WHERE id = p_id::integer;
	PERFORM gf_do_sup_history(p_id::integer, 3);
END
$$;

-- Gives ('1') or takes ('0') the supplier to/from the shops and shop groups listed
CREATE OR REPLACE FUNCTION gf_do_sup_access_change(p_id text, p_give text, p_shops integer[], p_groups integer[],
	p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('gd_supplier_access', ARRAY['id_supplier'], ARRAY[p_id::integer], p_give = '1', p_shops,
		p_groups);
	PERFORM gf_do_sup_history(p_id::integer, 4);
END
$$;

-- Sets the supplier's extra parameters; an empty date ('-') removes the value
CREATE OR REPLACE FUNCTION gf_do_sup_addinfo_change(p_id text, p_ids numeric[], p_values text[], p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_supplier_addinfo a
	USING unnest(p_ids, p_values) AS v(id, value), typdict.gd_supplier_addinfo_type t
	WHERE a.id_supplier = p_id::integer AND a.id_addinfo = v.id AND t.id = v.id AND t.type_op = 'd' AND v.value = '-';
	INSERT INTO gd_supplier_addinfo (id_supplier, id_addinfo, value)
	SELECT p_id::integer, v.id, v.value
	FROM unnest(p_ids, p_values) AS v(id, value) JOIN typdict.gd_supplier_addinfo_type t ON t.id = v.id
	WHERE NOT (t.type_op = 'd' AND v.value = '-')
	ON CONFLICT (id_supplier, id_addinfo) DO UPDATE SET value = EXCLUDED.value;
	PERFORM gf_do_sup_history(p_id::integer, 5);
END
$$;

-- ---------------- Supplier specifications ----------------

-- Specifications (of one supplier, or of all with NULL) whose name or supplier's name holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_sup_specification_list(p_supplier integer, p_find text)
	RETURNS TABLE (id_o integer, title_o text, id_supplier_o integer, supplier_title_o text, id_proprietor_o integer,
	               proprietor_title_o text, list_access_o text, timebeg_o text, timeend_o text, showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT s.id_specification, s.title, s.id_supplier, p.title, s.id_proprietor, COALESCE(o.title, ''),
	       COALESCE((SELECT string_agg(COALESCE(g.title, i.title || ' ' || i.doc_num), ', ' ORDER BY a.id_matrix, a.id_shop)
	                 FROM gd_supplier_specification_access a
	                      LEFT JOIN sd_group_ident g ON g.id = a.id_matrix
	                      LEFT JOIN sd_ident i ON i.id = a.id_shop
	                 WHERE a.id_specification = s.id_specification), 'Все'),
	       COALESCE(to_char(s.timebeg, 'YYYY-MM-DD HH24:MI'), ''), COALESCE(to_char(s.timeend, 'YYYY-MM-DD HH24:MI'), ''),
	       s.showing
	FROM gd_supplier_specification s JOIN gd_supplier p ON p.id = s.id_supplier
	     LEFT JOIN sd_ident o ON o.id = s.id_proprietor
	WHERE NOT s.full_del AND (p_supplier IS NULL OR s.id_supplier = p_supplier)
	  AND (p_find = '' OR s.title ILIKE '%' || p_find || '%' OR p.title ILIKE '%' || p_find || '%')
	ORDER BY s.title, s.id_specification
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_history(p_id integer, p_typ integer) RETURNS void LANGUAGE sql AS $$
	SELECT sf_do_history('gd_supplier_history', 'id_specification', p_id, p_typ, 'gd_supplier_modification_seq')
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_add(p_id text, p_supplier text, p_title text, p_proprietor text,
	p_timebeg text, p_timeend text, p_enable text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_supplier_specification WHERE id_specification = p_id::integer) THEN
		RAISE EXCEPTION 'Спецификация с номером % уже существует.', p_id;
	END IF;
	PERFORM sf_check_specification_period(p_timebeg, p_timeend);
	INSERT INTO gd_supplier_specification (id_specification, id_supplier, title, id_proprietor, timebeg, timeend, showing)
	VALUES (p_id::integer, p_supplier::integer, p_title, p_proprietor::integer, NULLIF(p_timebeg, '')::timestamp,
	        NULLIF(p_timeend, '')::timestamp, p_enable = '1');
	PERFORM gf_do_sup_specification_history(p_id::integer, 10);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_change(p_id text, p_supplier text, p_title text, p_proprietor text,
	p_timebeg text, p_timeend text, p_enable text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_check_specification_period(p_timebeg, p_timeend);
	UPDATE gd_supplier_specification SET id_supplier = p_supplier::integer, title = p_title,
		id_proprietor = p_proprietor::integer, timebeg = NULLIF(p_timebeg, '')::timestamp,
		timeend = NULLIF(p_timeend, '')::timestamp, showing = p_enable = '1'
	WHERE id_specification = p_id::integer;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Спецификация % не найдена.', p_id;
	END IF;
	PERFORM gf_do_sup_specification_history(p_id::integer, 11);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_del(p_id text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_supplier_specification WHERE id_specification = p_id::integer;
	PERFORM gf_do_sup_specification_history(p_id::integer, 12);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_access_change(p_id text, p_give text, p_shops integer[],
	p_groups integer[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('gd_supplier_specification_access', ARRAY['id_specification'], ARRAY[p_id::integer],
		p_give = '1', p_shops, p_groups);
	PERFORM gf_do_sup_specification_history(p_id::integer, 13);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_sup_specification_addinfo_change(p_id text, p_ids numeric[], p_values text[],
	p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_addinfo_change('gd_supplier_specification_addinfo', ARRAY['id_specification'], ARRAY[p_id::integer], p_ids,
		p_values);
	PERFORM gf_do_sup_specification_history(p_id::integer, 14);
END
$$;

-- Changes the goods of a specification and their parameters: (good, parameter, value) triples (sf_do_param_change)
CREATE OR REPLACE FUNCTION gf_do_sup_specification_param_change(p_id text, p_ids numeric[], p_params numeric[],
	p_values numeric[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_param_change('gd_supplier_specification_param', 'id_specification', p_id::integer, 'id_list', p_ids,
		p_params, p_values);
	PERFORM gf_do_sup_specification_history(p_id::integer, 15);
END
$$;
