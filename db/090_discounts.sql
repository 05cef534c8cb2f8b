-- Promotions (frmDiscount): the promotion with its conditions, its goods sets, extra parameters and the shops it is for.
SET client_min_messages = warning;

-- A promotion. typ: 1 unconditional, 2 set, 3 conditional. NULL in a condition = no restriction by it.
-- id_group / id_list: included groups / goods as they are, excluded ones negated.
-- discounttyp: the 1-based index of the discount kind of the screen; deleted = switched off; full_del = deleted.
CREATE TABLE IF NOT EXISTS sd_discount (
	id serial PRIMARY KEY,
	title text NOT NULL,
	typ integer NOT NULL,
	timebeg timestamp,
	timeend timestamp,
	daysw integer[],
	daysm integer[],
	daytime text[],
	payments integer[],
	includediscount integer[],
	oilprods smallint[],
	id_group integer[],
	id_list numeric(13,0)[],
	discounttyp integer NOT NULL DEFAULT 1,
	discount numeric NOT NULL DEFAULT 0,
	deleted boolean NOT NULL DEFAULT false,
	full_del boolean NOT NULL DEFAULT false,
	ordernum integer NOT NULL DEFAULT 0
);

-- The goods sets of set and conditional promotions: typ 0 the set, typ 1 the goods the discount is for.
-- A line is a fuel product (prodcod), a good (id_list) or else a goods group (id_group), with its count and place.
CREATE TABLE IF NOT EXISTS sd_discount_list (
	id serial PRIMARY KEY,
	id_discount integer NOT NULL REFERENCES sd_discount(id) ON DELETE CASCADE,
	typ integer NOT NULL,
	prodcod integer NOT NULL DEFAULT 0,
	id_list bigint NOT NULL DEFAULT 0,
	id_group integer NOT NULL DEFAULT 0,
	count integer NOT NULL DEFAULT 1,
	pos integer NOT NULL DEFAULT 1
);

-- Extra parameters: typ 0 once a check, 3 discount on the set's own goods, 4 set not marked used,
-- 5 only one line of the check (flags, value 1); 1 count and 2 sum of matches, 6 user title, 7 user description,
-- 8 desk types the button is hidden on (tvalue)
CREATE TABLE IF NOT EXISTS sd_discount_addinfo (
	id_discount integer NOT NULL REFERENCES sd_discount(id) ON DELETE CASCADE,
	typ integer NOT NULL,
	value numeric,
	tvalue text,
	PRIMARY KEY (id_discount, typ)
);

-- The shops (id_matrix -1) and shop groups (id_shop -1) a promotion is for; none = every shop
CREATE TABLE IF NOT EXISTS sd_discount_access (
	id_discount integer NOT NULL REFERENCES sd_discount(id) ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_discount, id_shop, id_matrix)
);

-- Writes the conditions of a promotion (for sf_do_discount_add and _change)
CREATE OR REPLACE FUNCTION sf_discount_write(p_id integer, p_title text, p_timebeg timestamp, p_timeend timestamp,
	p_daysw integer[], p_daysm integer[], p_daytime text[], p_payments integer[], p_includediscount integer[],
	p_oilprods smallint[], p_list_in numeric[], p_list_out numeric[], p_group_in integer[], p_group_out integer[],
	p_typ integer, p_discounttyp integer, p_discount text, p_status integer, p_set1 text[], p_set2 text[],
	p_addinfo text[]) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_discount numeric;
	v_set text[];
	v_settyp integer;
	v_item text;
	v_typ integer;
	v_rest text;
BEGIN
	IF p_timeend < p_timebeg THEN
		RAISE EXCEPTION 'Окончание акции раньше её начала.';
	END IF;
	IF replace(trim(p_discount), ',', '.') !~ '^-?[0-9]+(\.[0-9]*)?$' THEN
		RAISE EXCEPTION 'Неверно введена скидка: %.', p_discount;
	END IF;
	v_discount := replace(trim(p_discount), ',', '.')::numeric;
	IF v_discount > 100 AND ((p_typ = 1 AND p_discounttyp IN (1, 3)) OR (p_typ IN (2, 3) AND p_discounttyp IN (1, 4))) THEN
		RAISE EXCEPTION 'Процентная скидка не может быть больше 100.';
	END IF;
	IF p_typ IN (2, 3) AND COALESCE(cardinality(p_set1), 0) = 0 THEN
		RAISE EXCEPTION 'Не задан набор товаров промоакции.';
	END IF;

	UPDATE sd_discount SET title = p_title, typ = p_typ, timebeg = p_timebeg, timeend = p_timeend,
		daysw = p_daysw, daysm = p_daysm, daytime = p_daytime, payments = p_payments,
		includediscount = p_includediscount, oilprods = p_oilprods,
		id_group = CASE WHEN p_group_in IS NULL AND COALESCE(cardinality(p_group_out), 0) = 0 THEN NULL
			ELSE COALESCE(p_group_in, '{}') || ARRAY(SELECT -g FROM unnest(p_group_out) AS g) END,
		id_list = CASE WHEN p_list_in IS NULL AND COALESCE(cardinality(p_list_out), 0) = 0 THEN NULL
			ELSE COALESCE(p_list_in, '{}') || ARRAY(SELECT -l FROM unnest(p_list_out) AS l) END,
		discounttyp = p_discounttyp, discount = v_discount, deleted = (p_status = 1)
	WHERE id = p_id;

	-- the sets: lines "kind-id-count-place", kind 0 fuel, 1 good, 2 group
	FOR v_settyp IN 0..1 LOOP
		v_set := CASE v_settyp WHEN 0 THEN p_set1 ELSE p_set2 END;
		CONTINUE WHEN v_set IS NULL;
		DELETE FROM sd_discount_list WHERE id_discount = p_id AND typ = v_settyp;
		FOREACH v_item IN ARRAY v_set LOOP
			INSERT INTO sd_discount_list (id_discount, typ, prodcod, id_list, id_group, count, pos)
			SELECT p_id, v_settyp,
				CASE WHEN k = '0' THEN n::integer ELSE 0 END,
				CASE WHEN k = '1' THEN n::bigint ELSE 0 END,
				CASE WHEN k = '2' THEN n::integer ELSE 0 END,
				COALESCE(NULLIF(split_part(v_item, '-', 3), '')::integer, 1),
				COALESCE(NULLIF(split_part(v_item, '-', 4), '')::integer, 1)
			FROM (SELECT split_part(v_item, '-', 1) AS k, split_part(v_item, '-', 2) AS n) AS t;
		END LOOP;
	END LOOP;

	-- extra parameters: "typ-value"
	IF p_addinfo IS NOT NULL THEN
		FOREACH v_item IN ARRAY p_addinfo LOOP
			v_typ := split_part(v_item, '-', 1)::integer;
			v_rest := substr(v_item, strpos(v_item, '-') + 1);
			INSERT INTO sd_discount_addinfo (id_discount, typ, value, tvalue)
			VALUES (p_id, v_typ, CASE WHEN v_rest ~ '^[0-9]+(\.[0-9]+)?$' THEN v_rest::numeric END, v_rest)
			ON CONFLICT (id_discount, typ) DO UPDATE SET value = EXCLUDED.value, tvalue = EXCLUDED.tvalue;
		END LOOP;
	END IF;
END
$$;

-- A new promotion (p_source: the promotion it is a copy of, whose shops it gets); returns its id
CREATE OR REPLACE FUNCTION sf_do_discount_add(p_id integer, p_title text, p_timebeg timestamp, p_timeend timestamp,
	p_daysw integer[], p_daysm integer[], p_daytime text[], p_payments integer[], p_includediscount integer[],
	p_oilprods smallint[], p_list_in numeric[], p_list_out numeric[], p_group_in integer[], p_group_out integer[],
	p_typ integer, p_discounttyp integer, p_discount text, p_reserv text, p_status integer, p_set1 text[],
	p_set2 text[], p_addinfo text[], p_flag text, p_ver integer, p_source integer) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
BEGIN
	INSERT INTO sd_discount (title, typ, ordernum)
	VALUES (p_title, p_typ, (SELECT COALESCE(max(ordernum), 0) + 1 FROM sd_discount))
	RETURNING id INTO v_id;
	PERFORM sf_discount_write(v_id, p_title, p_timebeg, p_timeend, p_daysw, p_daysm, p_daytime, p_payments,
		p_includediscount, p_oilprods, p_list_in, p_list_out, p_group_in, p_group_out, p_typ, p_discounttyp,
		p_discount, p_status, p_set1, p_set2, p_addinfo);
	IF p_source IS NOT NULL THEN
		INSERT INTO sd_discount_access (id_discount, id_shop, id_matrix)
		SELECT v_id, id_shop, id_matrix FROM sd_discount_access WHERE id_discount = p_source;
	END IF;
	RETURN v_id;
END
$$;

-- Changes a promotion
CREATE OR REPLACE FUNCTION sf_do_discount_change(p_id integer, p_title text, p_timebeg timestamp, p_timeend timestamp,
	p_daysw integer[], p_daysm integer[], p_daytime text[], p_payments integer[], p_includediscount integer[],
	p_oilprods smallint[], p_list_in numeric[], p_list_out numeric[], p_group_in integer[], p_group_out integer[],
	p_typ integer, p_discounttyp integer, p_discount text, p_reserv text, p_status integer, p_set1 text[],
	p_set2 text[], p_addinfo text[], p_flag text, p_ver integer) RETURNS integer LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_discount WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Промоакция % не найдена.', p_id;
	END IF;
	PERFORM sf_discount_write(p_id, p_title, p_timebeg, p_timeend, p_daysw, p_daysm, p_daytime, p_payments,
		p_includediscount, p_oilprods, p_list_in, p_list_out, p_group_in, p_group_out, p_typ, p_discounttyp,
		p_discount, p_status, p_set1, p_set2, p_addinfo);
	RETURN p_id;
END
$$;

-- Deletes a promotion
CREATE OR REPLACE FUNCTION sf_do_discount_del(p_id integer, p_flag text) RETURNS integer LANGUAGE plpgsql AS $$
BEGIN
	UPDATE sd_discount SET full_del = true WHERE id = p_id AND NOT full_del;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Промоакция % не найдена.', p_id;
	END IF;
	RETURN p_id;
END
$$;

-- Moves a promotion one place up or down in the list
CREATE OR REPLACE FUNCTION sf_do_discount_move(p_id integer, p_up boolean, p_flag text) RETURNS integer
	LANGUAGE plpgsql AS $$
DECLARE
	v_num integer;
	v_other integer;
	v_other_num integer;
BEGIN
	-- every promotion its own place, in the order of the list
	UPDATE sd_discount d SET ordernum = r.n
	FROM (SELECT id, row_number() OVER (ORDER BY ordernum, id)::integer AS n FROM sd_discount WHERE NOT full_del) AS r
	WHERE d.id = r.id AND d.ordernum <> r.n;
	SELECT ordernum INTO v_num FROM sd_discount WHERE id = p_id AND NOT full_del;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Промоакция % не найдена.', p_id;
	END IF;
	IF p_up THEN
		SELECT id, ordernum INTO v_other, v_other_num FROM sd_discount
		WHERE NOT full_del AND ordernum < v_num ORDER BY ordernum DESC LIMIT 1;
	ELSE
		SELECT id, ordernum INTO v_other, v_other_num FROM sd_discount
		WHERE NOT full_del AND ordernum > v_num ORDER BY ordernum LIMIT 1;
	END IF;
	IF v_other IS NOT NULL THEN
		UPDATE sd_discount SET ordernum = v_other_num WHERE id = p_id;
		UPDATE sd_discount SET ordernum = v_num WHERE id = v_other;
	END IF;
	RETURN p_id;
END
$$;

-- Gives (p_typ 1) or takes (0) the promotion to or from the shops and shop groups
CREATE OR REPLACE FUNCTION sf_do_discount_access_change(p_id integer, p_typ integer, p_shops integer[],
	p_groups integer[], p_flag text) RETURNS integer LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_discount WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Промоакция % не найдена.', p_id;
	END IF;
	PERFORM sf_do_shop_access_change('sd_discount_access', ARRAY['id_discount'], ARRAY[p_id], p_typ = 1, p_shops, p_groups);
	RETURN p_id;
END
$$;
