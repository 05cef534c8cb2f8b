-- Goods groups and VAT rates.
SET client_min_messages = warning;

-- Extra parameters of a group (frmInputGroupListConf): the kinds and the values
CREATE TABLE IF NOT EXISTS gd_group_list_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL
);
CREATE TABLE IF NOT EXISTS gd_group_list_addinfo (
	id_group integer NOT NULL REFERENCES gd_group_list(id) ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES gd_group_list_addinfo_type(id),
	tvalue text NOT NULL,
	PRIMARY KEY (id_group, id_addinfo)
);
-- The parameters a group gives its goods by default (the numbers of the goods' own attributes)
INSERT INTO gd_group_list_addinfo_type (id, title) VALUES
	(6, 'Единица измерения'), (25, 'Срок годности, дней'), (34, 'Наименование для ценника')
	ON CONFLICT DO NOTHING;

-- The group tree in pre-order: level (0 = top), id, title, num, discount %, parent id, VAT %
CREATE OR REPLACE FUNCTION gf_get_grp_list()
	RETURNS TABLE (level_o integer, id_o integer, title_o text, num_o integer, discount_o numeric, id_parent_o integer, tax_o numeric)
	LANGUAGE sql STABLE AS $$
	WITH RECURSIVE t AS (
		SELECT g.id, 0 AS lvl, ARRAY[g.num] AS ord FROM gd_group_list g WHERE g.id_parent IS NULL
		UNION ALL
		SELECT g.id, t.lvl + 1, t.ord || g.num FROM gd_group_list g JOIN t ON g.id_parent = t.id
	)
	SELECT t.lvl, g.id, g.title, g.num, g.discount, g.id_parent, COALESCE(x.percent, 0::numeric(5,2))
	FROM t JOIN gd_group_list g ON g.id = t.id LEFT JOIN gd_tax x ON x.id = g.id_tax
	ORDER BY t.ord
$$;

-- The path of a group: the numbers of its levels, "1.3."
CREATE OR REPLACE FUNCTION gf_get_grp_path(p_id integer) RETURNS text LANGUAGE sql STABLE AS $$
	WITH RECURSIVE t AS (
		SELECT id_parent, num::text || '.' AS path FROM gd_group_list WHERE id = p_id
		UNION ALL
		SELECT g.id_parent, g.num::text || '.' || t.path FROM gd_group_list g JOIN t ON g.id = t.id_parent
	)
	SELECT path FROM t WHERE id_parent IS NULL
$$;

-- The group of a path ("1.3."), NULL when there is none
CREATE OR REPLACE FUNCTION gf_get_grp_by_path(p_path text) RETURNS integer LANGUAGE sql STABLE AS $$
	SELECT id FROM gd_group_list WHERE gf_get_grp_path(id) = p_path
$$;

-- VAT rates: id, rate, description
CREATE OR REPLACE FUNCTION gf_get_tax_list() RETURNS TABLE (id_o integer, percent_o numeric, title_o text)
	LANGUAGE sql STABLE AS $$
	SELECT id, percent, title FROM gd_tax ORDER BY percent, id
$$;

-- The VAT rate of a group: the first tax card with that rate (none for a rate no card has)
CREATE OR REPLACE FUNCTION gf_get_tax_by_percent(p_percent numeric) RETURNS integer LANGUAGE sql STABLE AS $$
	SELECT id FROM gd_tax WHERE percent = p_percent ORDER BY id LIMIT 1
$$;

-- A group by its path, or the error the screens show
CREATE OR REPLACE FUNCTION gf_get_grp_by_path_check(p_path text) RETURNS integer LANGUAGE plpgsql STABLE AS $$
DECLARE
	v_id integer := gf_get_grp_by_path(p_path);
BEGIN
	IF v_id IS NULL THEN
		RAISE EXCEPTION 'Группа % не найдена.', p_path;
	END IF;
	RETURN v_id;
END
$$;

-- A new group, the last one inside the parent ('' = the top level)
CREATE OR REPLACE FUNCTION gf_do_grp_add(p_parent text, p_title text, p_discount numeric, p_tax numeric, p_flag text)
	RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_parent integer;
	v_id integer;
BEGIN
	IF p_parent <> '' THEN
		v_parent := gf_get_grp_by_path_check(p_parent);
	END IF;
	INSERT INTO gd_group_list (id_parent, num, title, discount, id_tax)
	VALUES (v_parent,
	        (SELECT COALESCE(max(num), 0) + 1 FROM gd_group_list WHERE id_parent IS NOT DISTINCT FROM v_parent),
	        p_title, p_discount, gf_get_tax_by_percent(p_tax))
	RETURNING id INTO v_id;
	RETURN v_id;
END
$$;

-- Changes the name, markup and VAT of a group; a new parent moves it there as the last one
CREATE OR REPLACE FUNCTION gf_do_grp_change(p_path text, p_parent text, p_title text, p_discount numeric, p_tax numeric,
	p_flag text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := gf_get_grp_by_path_check(p_path);
	v_parent integer;
BEGIN
	IF p_parent <> '' THEN
		v_parent := gf_get_grp_by_path_check(p_parent);
		IF p_parent LIKE p_path || '%' THEN
			RAISE EXCEPTION 'Невозможно перенести группу в саму себя или в свою подгруппу.';
		END IF;
	END IF;
	UPDATE gd_group_list SET title = p_title, discount = p_discount, id_tax = gf_get_tax_by_percent(p_tax) WHERE id = v_id;
	IF (SELECT id_parent FROM gd_group_list WHERE id = v_id) IS DISTINCT FROM v_parent THEN
		UPDATE gd_group_list
		SET id_parent = v_parent,
		    num = (SELECT COALESCE(max(num), 0) + 1 FROM gd_group_list WHERE id_parent IS NOT DISTINCT FROM v_parent)
		WHERE id = v_id;
	END IF;
END
$$;

-- Deletes an empty group
CREATE OR REPLACE FUNCTION gf_do_grp_del(p_path text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := gf_get_grp_by_path_check(p_path);
BEGIN
	IF EXISTS (SELECT 1 FROM gd_group_list WHERE id_parent = v_id) THEN
		RAISE EXCEPTION 'Невозможно удалить группу, в которой есть подгруппы.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_list WHERE id_group = v_id) THEN
		RAISE EXCEPTION 'Невозможно удалить группу, в которой есть товары.';
	END IF;
	DELETE FROM gd_group_list WHERE id = v_id;
END
$$;

-- Swaps a group with the one above it (p_up) or below it inside the same parent
CREATE OR REPLACE FUNCTION gf_do_grp_move(p_path text, p_up boolean, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := gf_get_grp_by_path_check(p_path);
	v_parent integer;
	v_num integer;
	v_other integer;
	v_other_num integer;
BEGIN
	SELECT id_parent, num INTO v_parent, v_num FROM gd_group_list WHERE id = v_id;
	SELECT id, num INTO v_other, v_other_num FROM gd_group_list
	WHERE id_parent IS NOT DISTINCT FROM v_parent AND CASE WHEN p_up THEN num < v_num ELSE num > v_num END
	ORDER BY CASE WHEN p_up THEN -num ELSE num END LIMIT 1;
	IF v_other IS NULL THEN
		RAISE NOTICE '%', CASE WHEN p_up THEN 'Группа уже первая в своей группе.' ELSE 'Группа уже последняя в своей группе.' END;
		RETURN;
	END IF;
	UPDATE gd_group_list SET num = CASE WHEN id = v_id THEN v_other_num ELSE v_num END WHERE id IN (v_id, v_other);
END
$$;

-- Sets an extra parameter of a group ('' removes it)
CREATE OR REPLACE FUNCTION gf_do_grp_addinfo_change(p_group integer, p_addinfo integer, p_value text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_value = '' THEN
		DELETE FROM gd_group_list_addinfo WHERE id_group = p_group AND id_addinfo = p_addinfo;
	ELSE
		INSERT INTO gd_group_list_addinfo (id_group, id_addinfo, tvalue) VALUES (p_group, p_addinfo, p_value)
		ON CONFLICT (id_group, id_addinfo) DO UPDATE SET tvalue = EXCLUDED.tvalue;
	END IF;
END
$$;

-- ---------------- VAT rates (frmTax): the number is given by the user ----------------
CREATE OR REPLACE FUNCTION gf_do_tax_add(p_id integer, p_percent numeric, p_title text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_tax WHERE id = p_id) THEN
		RAISE EXCEPTION 'Налог с номером % уже существует.', p_id;
	END IF;
	INSERT INTO gd_tax (id, percent, title) VALUES (p_id, p_percent, p_title);
	PERFORM setval(pg_get_serial_sequence('gd_tax', 'id'), (SELECT max(id) FROM gd_tax));
END
$$;

CREATE OR REPLACE FUNCTION gf_do_tax_change(p_id integer, p_new_id integer, p_percent numeric, p_title text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_tax WHERE id = p_id) THEN
		RAISE EXCEPTION 'Налог с номером % не найден.', p_id;
	END IF;
	IF p_new_id = p_id THEN
		UPDATE gd_tax SET percent = p_percent, title = p_title WHERE id = p_id;
		RETURN;
	END IF;
	IF EXISTS (SELECT 1 FROM gd_tax WHERE id = p_new_id) THEN
		RAISE EXCEPTION 'Налог с номером % уже существует.', p_new_id;
	END IF;
	INSERT INTO gd_tax (id, percent, title) VALUES (p_new_id, p_percent, p_title);
	UPDATE gd_group_list SET id_tax = p_new_id WHERE id_tax = p_id;
	DELETE FROM gd_tax WHERE id = p_id;
	PERFORM setval(pg_get_serial_sequence('gd_tax', 'id'), (SELECT max(id) FROM gd_tax));
END
$$;

CREATE OR REPLACE FUNCTION gf_do_tax_del(p_id integer, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_group_list WHERE id_tax = p_id) THEN
		RAISE EXCEPTION 'Невозможно удалить налог, назначенный группам товаров.';
	END IF;
	DELETE FROM gd_tax WHERE id = p_id;
END
$$;
