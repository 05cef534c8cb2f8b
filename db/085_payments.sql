-- Payment types, fuel products and the payment goods lists (frmPaymentList): the goods and fuels sold for a payment
-- type, kept in groups inside each list, with the shops each of them is given to.
SET client_min_messages = warning;

-- Payment types of the checkout (paycod) and the payment means they belong to (typ 1 = the mobile app)
CREATE TABLE IF NOT EXISTS sd_payments (
	paycod integer PRIMARY KEY,
	title text NOT NULL
);
CREATE TABLE IF NOT EXISTS sd_payments_main (
	id integer PRIMARY KEY,
	title text NOT NULL,
	typ integer NOT NULL DEFAULT 0,
	prodtyp integer NOT NULL DEFAULT 0,
	full_del boolean NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS sd_payments_merge (
	paycod integer NOT NULL REFERENCES sd_payments(paycod),
	id_payment integer NOT NULL REFERENCES sd_payments_main(id),
	PRIMARY KEY (paycod, id_payment)
);

-- Fuel products
CREATE TABLE IF NOT EXISTS pd_products (
	prodcod integer PRIMARY KEY,
	title text NOT NULL,
	full_del boolean NOT NULL DEFAULT false
);

-- Payment goods lists: id_payments are the payment means (sd_payments_main) the list is for
CREATE TABLE IF NOT EXISTS sd_payments_listsale (
	id serial PRIMARY KEY,
	title text NOT NULL,
	id_payments integer[] NOT NULL,
	showing boolean NOT NULL DEFAULT true,
	full_del boolean NOT NULL DEFAULT false
);
-- The groups of a list: a tree; num is the number of the group inside its parent, the path is "1.3."
CREATE TABLE IF NOT EXISTS sd_payments_listsale_group_list (
	id serial PRIMARY KEY,
	id_payments_listsale integer NOT NULL REFERENCES sd_payments_listsale(id),
	id_parent integer REFERENCES sd_payments_listsale_group_list(id),
	num integer NOT NULL,
	title text NOT NULL
);
-- The goods (typ 1, id_list) and fuels (typ 0, prodcod) of a group of a list
CREATE TABLE IF NOT EXISTS sd_payments_listsale_list (
	id_payments_listsale integer NOT NULL REFERENCES sd_payments_listsale(id),
	id_group integer NOT NULL REFERENCES sd_payments_listsale_group_list(id),
	typ integer NOT NULL CHECK (typ IN (0, 1)),
	prodcod integer NOT NULL DEFAULT 0,
	id_list bigint NOT NULL DEFAULT 0,
	full_del boolean NOT NULL DEFAULT false,
	PRIMARY KEY (id_payments_listsale, id_group, typ, prodcod, id_list)
);
-- The shops (id_shop, id_matrix -1) and shop groups (id_shop -1, id_matrix) a good or fuel of a list is given to
CREATE TABLE IF NOT EXISTS sd_payments_listsale_list_access (
	id_payments_listsale integer NOT NULL,
	typ integer NOT NULL,
	prodcod integer NOT NULL,
	id_list bigint NOT NULL,
	id_shop integer NOT NULL,
	id_matrix integer NOT NULL,
	PRIMARY KEY (id_payments_listsale, typ, prodcod, id_list, id_shop, id_matrix)
);

-- The payment types and fuels a shop has
INSERT INTO sd_payments (paycod, title) VALUES (1, 'Наличные'), (2, 'Банковская карта'), (3, 'Мобильное приложение')
	ON CONFLICT DO NOTHING;
INSERT INTO sd_payments_main (id, title, typ, prodtyp) VALUES
	(1, 'Наличные', 0, 0), (2, 'Банковская карта', 0, 0), (3, 'Мобильное приложение', 1, 0)
	ON CONFLICT DO NOTHING;
INSERT INTO sd_payments_merge (paycod, id_payment) VALUES (1, 1), (2, 2), (3, 3) ON CONFLICT DO NOTHING;
INSERT INTO pd_products (prodcod, title) VALUES (1, 'АИ-92'), (2, 'АИ-95'), (3, 'ДТ') ON CONFLICT DO NOTHING;

-- ---------------- Lists ----------------
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_add(p_id integer, p_title text, p_payments integer[], p_reserv text,
	p_showing boolean, p_remote boolean) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
BEGIN
	INSERT INTO sd_payments_listsale (title, id_payments, showing) VALUES (trim(p_title), p_payments, p_showing)
	RETURNING id INTO v_id;
	RETURN v_id;
END
$$;

CREATE OR REPLACE FUNCTION sf_do_payments_listsale_change(p_id integer, p_title text, p_payments integer[], p_reserv text,
	p_showing boolean, p_remote boolean) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	UPDATE sd_payments_listsale SET title = trim(p_title), id_payments = p_payments, showing = p_showing
	WHERE id = p_id AND NOT full_del;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Список % не найден.', p_id;
	END IF;
END
$$;

CREATE OR REPLACE FUNCTION sf_do_payments_listsale_del(p_id integer, p_remote boolean) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	UPDATE sd_payments_listsale SET full_del = true WHERE id = p_id AND NOT full_del;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Список % не найден.', p_id;
	END IF;
END
$$;

-- ---------------- Groups of a list ----------------
-- The groups of a list in tree order: level (0 = top), id, title, number
CREATE OR REPLACE FUNCTION sf_get_payments_listsale_group_list_list(p_list integer)
	RETURNS TABLE (level_o integer, id_o integer, title_o text, num_o integer) LANGUAGE sql STABLE AS $$
	WITH RECURSIVE t AS (
		SELECT g.id, 0 AS lvl, ARRAY[g.num] AS ord FROM sd_payments_listsale_group_list g
		WHERE g.id_payments_listsale = p_list AND g.id_parent IS NULL
		UNION ALL
		SELECT g.id, t.lvl + 1, t.ord || g.num FROM sd_payments_listsale_group_list g JOIN t ON g.id_parent = t.id
	)
	SELECT t.lvl, g.id, g.title, g.num FROM t JOIN sd_payments_listsale_group_list g ON g.id = t.id ORDER BY t.ord
$$;

-- The group of a list with the path ("1.3."); NULL for the path '' (the top); an error when there is none
CREATE OR REPLACE FUNCTION sf_get_payments_listsale_group_by_path(p_list integer, p_path text) RETURNS integer
	LANGUAGE plpgsql STABLE AS $$
DECLARE
	v_id integer;
BEGIN
	IF COALESCE(p_path, '') = '' THEN
		RETURN NULL;
	END IF;
	WITH RECURSIVE t AS (
		SELECT g.id, g.num::text || '.' AS path FROM sd_payments_listsale_group_list g
		WHERE g.id_payments_listsale = p_list AND g.id_parent IS NULL
		UNION ALL
		SELECT g.id, t.path || g.num::text || '.' FROM sd_payments_listsale_group_list g JOIN t ON g.id_parent = t.id
	)
	SELECT id INTO v_id FROM t WHERE path = p_path;
	IF v_id IS NULL THEN
		RAISE EXCEPTION 'Группа % не найдена.', p_path;
	END IF;
	RETURN v_id;
END
$$;

CREATE OR REPLACE FUNCTION sf_do_payments_listsale_group_list_add(p_list integer, p_reserv integer, p_parent_path text,
	p_title text, p_remote text) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_parent integer;
	v_id integer;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_payments_listsale WHERE id = p_list AND NOT full_del) THEN
		RAISE EXCEPTION 'Список % не найден.', p_list;
	END IF;
	v_parent := sf_get_payments_listsale_group_by_path(p_list, p_parent_path);
	INSERT INTO sd_payments_listsale_group_list (id_payments_listsale, id_parent, num, title)
	VALUES (p_list, v_parent,
	        (SELECT COALESCE(max(num), 0) + 1 FROM sd_payments_listsale_group_list
	         WHERE id_payments_listsale = p_list AND id_parent IS NOT DISTINCT FROM v_parent),
	        trim(p_title))
	RETURNING id INTO v_id;
	RETURN v_id;
END
$$;

-- Renames the group of the path and puts it into the group of p_parent_path ('' = the top)
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_group_list_change(p_list integer, p_path text, p_parent_path text,
	p_title text, p_remote text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := sf_get_payments_listsale_group_by_path(p_list, p_path);
	v_parent integer;
BEGIN
	IF v_id IS NULL THEN
		RAISE EXCEPTION 'Не выбрана группа из списка.';
	END IF;
	IF COALESCE(p_parent_path, '') LIKE p_path || '%' THEN
		RAISE EXCEPTION 'Группу нельзя перенести в саму себя или во вложенную в нее группу.';
	END IF;
	v_parent := sf_get_payments_listsale_group_by_path(p_list, p_parent_path);
	UPDATE sd_payments_listsale_group_list g SET
		title = trim(p_title),
		num = CASE WHEN g.id_parent IS NOT DISTINCT FROM v_parent THEN g.num
		           ELSE (SELECT COALESCE(max(num), 0) + 1 FROM sd_payments_listsale_group_list
		                 WHERE id_payments_listsale = p_list AND id_parent IS NOT DISTINCT FROM v_parent) END,
		id_parent = v_parent
	WHERE g.id = v_id;
END
$$;

-- Deletes an empty group
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_group_list_del(p_list integer, p_path text, p_remote text)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := sf_get_payments_listsale_group_by_path(p_list, p_path);
BEGIN
	IF v_id IS NULL THEN
		RAISE EXCEPTION 'Не выбрана группа из списка.';
	END IF;
	IF EXISTS (SELECT 1 FROM sd_payments_listsale_group_list WHERE id_parent = v_id) THEN
		RAISE EXCEPTION 'Не возможно удалить объект, имеющий внутренние объекты.';
	END IF;
	IF EXISTS (SELECT 1 FROM sd_payments_listsale_list WHERE id_group = v_id AND NOT full_del) THEN
		RAISE EXCEPTION 'В группе есть товары или топливо, удаление невозможно.';
	END IF;
	DELETE FROM sd_payments_listsale_list WHERE id_group = v_id;
	DELETE FROM sd_payments_listsale_group_list WHERE id = v_id;
END
$$;

-- Moves a group one place up (p_up) or down inside its parent; at the end it stays where it is
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_group_list_move(p_list integer, p_path text, p_up boolean,
	p_remote text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	g sd_payments_listsale_group_list;
	n sd_payments_listsale_group_list;
BEGIN
	SELECT * INTO g FROM sd_payments_listsale_group_list WHERE id = sf_get_payments_listsale_group_by_path(p_list, p_path);
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Не выбрана группа из списка.';
	END IF;
	IF p_up THEN
		SELECT * INTO n FROM sd_payments_listsale_group_list
		WHERE id_payments_listsale = p_list AND id_parent IS NOT DISTINCT FROM g.id_parent AND num < g.num
		ORDER BY num DESC LIMIT 1;
	ELSE
		SELECT * INTO n FROM sd_payments_listsale_group_list
		WHERE id_payments_listsale = p_list AND id_parent IS NOT DISTINCT FROM g.id_parent AND num > g.num
		ORDER BY num LIMIT 1;
	END IF;
	IF n.id IS NULL THEN
		RETURN;
	END IF;
	UPDATE sd_payments_listsale_group_list SET num = n.num WHERE id = g.id;
	UPDATE sd_payments_listsale_group_list SET num = g.num WHERE id = n.id;
END
$$;

-- ---------------- Goods and fuels of a group ----------------
-- Puts the goods p_in and fuels p_prod_in into the group of the list and takes p_out and p_prod_out out of it
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_list_save(p_list integer, p_group integer, p_in numeric[],
	p_out numeric[], p_prod_in integer[], p_prod_out integer[], p_remote boolean) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v numeric;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_payments_listsale_group_list WHERE id = p_group AND id_payments_listsale = p_list) THEN
		RAISE EXCEPTION 'Группа % списка % не найдена.', p_group, p_list;
	END IF;
	FOREACH v IN ARRAY COALESCE(p_in, '{}') LOOP
		IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = v AND NOT full_del) THEN
			RAISE EXCEPTION 'Товар % не найден.', v;
		END IF;
		INSERT INTO sd_payments_listsale_list (id_payments_listsale, id_group, typ, prodcod, id_list)
		VALUES (p_list, p_group, 1, 0, v)
		ON CONFLICT (id_payments_listsale, id_group, typ, prodcod, id_list) DO UPDATE SET full_del = false;
	END LOOP;
	FOREACH v IN ARRAY COALESCE(p_prod_in, '{}') LOOP
		IF NOT EXISTS (SELECT 1 FROM pd_products WHERE prodcod = v AND NOT full_del) THEN
			RAISE EXCEPTION 'Топливо % не найдено.', v;
		END IF;
		INSERT INTO sd_payments_listsale_list (id_payments_listsale, id_group, typ, prodcod, id_list)
		VALUES (p_list, p_group, 0, v, 0)
		ON CONFLICT (id_payments_listsale, id_group, typ, prodcod, id_list) DO UPDATE SET full_del = false;
	END LOOP;
	UPDATE sd_payments_listsale_list SET full_del = true
	WHERE id_payments_listsale = p_list AND id_group = p_group
	  AND ((typ = 1 AND id_list = ANY (COALESCE(p_out, '{}'))) OR (typ = 0 AND prodcod = ANY (COALESCE(p_prod_out, '{}'))));
END
$$;

-- Gives ('1') or takes ('0') a good or fuel of a list to or from the shops and shop groups
CREATE OR REPLACE FUNCTION sf_do_payments_listsale_list_access_change(p_list numeric, p_typ integer, p_prodcod integer,
	p_id_list numeric, p_access text, p_shops integer[], p_groups integer[], p_remote text) RETURNS void
	LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('sd_payments_listsale_list_access', ARRAY['id_payments_listsale', 'typ', 'prodcod', 'id_list'],
		ARRAY[p_list, p_typ, p_prodcod, p_id_list], p_access = '1', p_shops, p_groups);
END
$$;
