-- The shop choice of the reference books, what their functions share (access per shop, extra parameters, goods
-- parameters, history, the period of a specification) and the log of the exports to the auto-order systems.
SET client_min_messages = warning;

-- The shops (p_type 1) or shop groups (p_type 2) a user may choose in the access dialog of a reference book.
-- p_dicttype names the book: 1 goods specifications, 2 suppliers and their specifications, 3 stores (and write-off
-- reasons), 5 promotions, 8 payment goods lists and the assortment matrix, 9 price tags. A book gives its records to
-- any of the user's shops, so the choice is the user's shops or groups (sf_get_shop_list) for every book.
CREATE OR REPLACE FUNCTION sf_get_shop_list_dict(p_user integer, p_type integer, p_dicttype integer)
	RETURNS TABLE (id_o text, type_o integer, title_o text, id_num_o integer, reserv_o integer)
	LANGUAGE plpgsql STABLE AS $$
BEGIN
	IF p_dicttype NOT IN (1, 2, 3, 5, 8, 9) THEN
		RAISE EXCEPTION 'Неизвестный вид справочника %.', p_dicttype;
	END IF;
	RETURN QUERY SELECT * FROM sf_get_shop_list(p_user, p_type);
END
$$;

-- Gives (p_give) or takes a record of a reference book to/from the shops p_shops and the shop groups p_groups (either
-- may be NULL): p_table holds its rows (p_keys = p_ids, id_shop, id_matrix), a shop's with id_matrix -1, a group's
-- with id_shop -1; no row: every shop
CREATE OR REPLACE FUNCTION sf_do_shop_access_change(p_table text, p_keys text[], p_ids numeric[], p_give boolean,
	p_shops integer[], p_groups integer[]) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_cols text;
	v_vals text;
	v_where text;
BEGIN
	SELECT string_agg(format('%I', k), ', ' ORDER BY i), string_agg(format('$1[%s]', i), ', ' ORDER BY i),
	       string_agg(format('%I = $1[%s]', k, i), ' AND ' ORDER BY i)
	INTO v_cols, v_vals, v_where FROM unnest(p_keys) WITH ORDINALITY AS x(k, i);
	IF p_give THEN
		EXECUTE format('INSERT INTO %I (%s, id_shop, id_matrix) SELECT %s, s, -1 FROM unnest($2) AS s'
			' UNION SELECT %s, -1, g FROM unnest($3) AS g ON CONFLICT DO NOTHING', p_table, v_cols, v_vals, v_vals)
		USING p_ids, p_shops, p_groups;
	ELSE
		EXECUTE format('DELETE FROM %I WHERE %s'
			' AND ((id_matrix = -1 AND id_shop = ANY ($2)) OR (id_shop = -1 AND id_matrix = ANY ($3)))', p_table, v_where)
		USING p_ids, p_shops, p_groups;
	END IF;
END
$$;

-- Sets extra parameters of a record: p_table (p_keys = p_ids, id_addinfo, value) gets the values p_values of the
-- parameters p_addinfo (in the same order), a value already there replaced
CREATE OR REPLACE FUNCTION sf_do_addinfo_change(p_table text, p_keys text[], p_ids numeric[], p_addinfo numeric[],
	p_values text[]) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_cols text;
	v_vals text;
BEGIN
	SELECT string_agg(format('%I', k), ', ' ORDER BY i), string_agg(format('$1[%s]', i), ', ' ORDER BY i)
	INTO v_cols, v_vals FROM unnest(p_keys) WITH ORDINALITY AS x(k, i);
	EXECUTE format('INSERT INTO %I (%s, id_addinfo, value) SELECT %s, a, v FROM unnest($2, $3) AS x(a, v)'
		' ON CONFLICT (%s, id_addinfo) DO UPDATE SET value = EXCLUDED.value', p_table, v_cols, v_vals, v_cols)
	USING p_ids, p_addinfo, p_values;
END
$$;

-- Changes the items (goods or goods groups) of a record and their parameters: p_table (p_key = p_id, p_item, id_param,
-- value) from (item, parameter, value) triples; parameter 0 with value 1 puts the item in, with NULL takes it out;
-- another parameter with NULL clears that parameter
CREATE OR REPLACE FUNCTION sf_do_param_change(p_table text, p_key text, p_id integer, p_item text, p_ids numeric[],
	p_params numeric[], p_values numeric[]) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	EXECUTE format('DELETE FROM %1$I p USING unnest($2, $3, $4) AS v(id, param, value)'
		' WHERE p.%2$I = $1 AND p.%3$I = v.id AND v.value IS NULL AND (v.param = 0 OR p.id_param = v.param)',
		p_table, p_key, p_item)
	USING p_id, p_ids, p_params, p_values;
	EXECUTE format('INSERT INTO %1$I (%2$I, %3$I, id_param, value) SELECT $1, v.id, v.param, v.value'
		' FROM unnest($2, $3, $4) AS v(id, param, value) WHERE v.value IS NOT NULL'
		' ON CONFLICT (%2$I, %3$I, id_param) DO UPDATE SET value = EXCLUDED.value', p_table, p_key, p_item)
	USING p_id, p_ids, p_params, p_values;
END
$$;

-- A line of the history of the record p_id of a reference book: p_history (p_column = p_id, typ = p_typ unless it is
-- NULL, the login of the session, the next number of the sequence p_seq); the record in p_table, if given, gets that
-- number as its num_modification
CREATE OR REPLACE FUNCTION sf_do_history(p_history text, p_column text, p_id integer, p_typ integer, p_seq text,
	p_table text DEFAULT NULL) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_num bigint := nextval(p_seq);
BEGIN
	IF p_table IS NOT NULL THEN
		EXECUTE format('UPDATE %I SET num_modification = $1 WHERE id = $2', p_table) USING v_num, p_id;
	END IF;
	IF p_typ IS NULL THEN
		EXECUTE format('INSERT INTO %I (%I, username, num_modification) VALUES ($1, sf_get_cur_user(), $2)', p_history,
			p_column) USING p_id, v_num;
	ELSE
		EXECUTE format('INSERT INTO %I (%I, typ, username, num_modification) VALUES ($1, $2, sf_get_cur_user(), $3)',
			p_history, p_column) USING p_id, p_typ, v_num;
	END IF;
END
$$;

-- The dates of a specification: '' = none, the end after the start
CREATE OR REPLACE FUNCTION sf_check_specification_period(p_timebeg text, p_timeend text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_timebeg <> '' AND p_timeend <> '' AND p_timeend::timestamp <= p_timebeg::timestamp THEN
		RAISE EXCEPTION 'Дата окончания спецификации должна быть позже даты активации.';
	END IF;
END
$$;

-- Exports of a shop's data for a day (subtyp 0 sales and stock, 1 receipts) to an auto-order system (a shop of type 9)
CREATE TABLE IF NOT EXISTS uremote.sj_dataout_history (
	id_shop integer NOT NULL,
	id_shop_system integer NOT NULL,
	subtyp integer NOT NULL,
	dt date NOT NULL,
	timeop timestamp NOT NULL DEFAULT now()
);
CREATE INDEX IF NOT EXISTS sj_dataout_history_shop ON uremote.sj_dataout_history(id_shop, dt);
