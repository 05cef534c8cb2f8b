-- Cafe keys: the tree of buttons of the cafe checkout (frmCafeKeys): group buttons (typ 0) and goods buttons (typ 1).
SET client_min_messages = warning;

-- num is the place of the key among the keys of its parent; isenable - the key is shown at the checkout
CREATE TABLE IF NOT EXISTS gd_cafe_keys (
	id serial PRIMARY KEY,
	id_parent integer REFERENCES gd_cafe_keys(id),
	num integer NOT NULL,
	typ integer NOT NULL CHECK (typ IN (0, 1)),
	title text NOT NULL,
	id_list bigint,
	isenable boolean NOT NULL DEFAULT true
);

-- The keys in tree order: level (0 = top), id, title, place in the parent, kind, article of a goods key, shown,
-- order of the row in the tree, parent (NULL at the top)
CREATE OR REPLACE FUNCTION gf_get_cafe_keys_list()
	RETURNS TABLE (in_o integer, id_o integer, title_o text, path_o integer, typ_o integer, id_list_o bigint,
	               isenable_o boolean, num_o bigint, id_parent_o integer)
	LANGUAGE sql STABLE AS $$
	WITH RECURSIVE t AS (
		SELECT k.id, 0 AS lvl, ARRAY[k.num, k.id] AS ord FROM gd_cafe_keys k WHERE k.id_parent IS NULL
		UNION ALL
		SELECT k.id, t.lvl + 1, t.ord || k.num || k.id FROM gd_cafe_keys k JOIN t ON k.id_parent = t.id
	)
	SELECT t.lvl, k.id, k.title, k.num, k.typ, k.id_list, k.isenable, row_number() OVER (ORDER BY t.ord), k.id_parent
	FROM t JOIN gd_cafe_keys k ON k.id = t.id
	ORDER BY t.ord
$$;

-- Adds a key (p_id NULL) or changes the key p_id: its parent group (NULL = top), kind, title and article.
-- A new key, or a key put into another group, comes after the last key of the group.
CREATE OR REPLACE FUNCTION gf_do_cafe_keys_add(p_id integer, p_parent integer, p_reserv integer, p_typ integer,
	p_title text, p_id_list text, p_remote boolean) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer := p_id;
	v_list bigint;
BEGIN
	IF COALESCE(trim(p_title), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF p_typ = 1 THEN
		IF trim(p_id_list) ~ '^[0-9]{1,13}$' THEN
			v_list := trim(p_id_list)::bigint;
		END IF;
		IF v_list IS NULL OR NOT EXISTS (SELECT 1 FROM gd_list WHERE id = v_list AND NOT full_del) THEN
			RAISE EXCEPTION 'Товар с артикулом % не найден.', COALESCE(trim(p_id_list), '');
		END IF;
	END IF;
	IF p_parent IS NOT NULL AND NOT EXISTS (SELECT 1 FROM gd_cafe_keys WHERE id = p_parent AND typ = 0) THEN
		RAISE EXCEPTION 'Вышестоящая группа % не найдена.', p_parent;
	END IF;
	IF v_id IS NULL THEN
		INSERT INTO gd_cafe_keys (id_parent, num, typ, title, id_list)
		VALUES (p_parent, (SELECT COALESCE(max(num), 0) + 1 FROM gd_cafe_keys WHERE id_parent IS NOT DISTINCT FROM p_parent),
		        p_typ, trim(p_title), v_list)
		RETURNING id INTO v_id;
		RETURN v_id;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM gd_cafe_keys WHERE id = v_id) THEN
		RAISE EXCEPTION 'Кнопка % не найдена.', v_id;
	END IF;
	-- the new parent may not be the key itself or a key inside it
	IF p_parent IS NOT NULL AND EXISTS (
		WITH RECURSIVE up AS (
			SELECT id, id_parent FROM gd_cafe_keys WHERE id = p_parent
			UNION ALL
			SELECT k.id, k.id_parent FROM gd_cafe_keys k JOIN up ON k.id = up.id_parent
		) SELECT 1 FROM up WHERE id = v_id) THEN
		RAISE EXCEPTION 'Группу нельзя перенести в саму себя или во вложенную в нее группу.';
	END IF;
	UPDATE gd_cafe_keys k SET
		num = CASE WHEN k.id_parent IS NOT DISTINCT FROM p_parent THEN k.num
		           ELSE (SELECT COALESCE(max(num), 0) + 1 FROM gd_cafe_keys WHERE id_parent IS NOT DISTINCT FROM p_parent) END,
		id_parent = p_parent, typ = p_typ, title = trim(p_title), id_list = v_list
	WHERE k.id = v_id;
	RETURN v_id;
END
$$;

-- Deletes a key that holds no other keys, with its image
CREATE OR REPLACE FUNCTION gf_do_cafe_keys_del(p_id integer, p_remote text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_cafe_keys WHERE id = p_id) THEN
		RAISE EXCEPTION 'Кнопка % не найдена.', p_id;
	END IF;
	IF EXISTS (SELECT 1 FROM gd_cafe_keys WHERE id_parent = p_id) THEN
		RAISE EXCEPTION 'Не возможно удалить объект, имеющий внутренние объекты.';
	END IF;
	DELETE FROM gd_cafe_keys_img WHERE id = p_id;
	DELETE FROM gd_cafe_keys WHERE id = p_id;
END
$$;

-- Moves a key one place up (p_up) or down among the keys of its parent; at the end it stays where it is
CREATE OR REPLACE FUNCTION gf_do_cafe_keys_move(p_id integer, p_up boolean, p_remote text) RETURNS void
	LANGUAGE plpgsql AS $$
DECLARE
	k gd_cafe_keys;
	n gd_cafe_keys;
BEGIN
	SELECT * INTO k FROM gd_cafe_keys WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Кнопка % не найдена.', p_id;
	END IF;
	IF p_up THEN
		SELECT * INTO n FROM gd_cafe_keys WHERE id_parent IS NOT DISTINCT FROM k.id_parent AND num < k.num
			ORDER BY num DESC LIMIT 1;
	ELSE
		SELECT * INTO n FROM gd_cafe_keys WHERE id_parent IS NOT DISTINCT FROM k.id_parent AND num > k.num
			ORDER BY num LIMIT 1;
	END IF;
	IF n.id IS NULL THEN
		RETURN;
	END IF;
	UPDATE gd_cafe_keys SET num = n.num WHERE id = k.id;
	UPDATE gd_cafe_keys SET num = k.num WHERE id = n.id;
END
$$;

-- Shows (true) or hides (false) a key at the checkout
CREATE OR REPLACE FUNCTION gf_do_cafe_keys_change_local(p_id integer, p_enable boolean) RETURNS void
	LANGUAGE plpgsql AS $$
BEGIN
	UPDATE gd_cafe_keys SET isenable = p_enable WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Кнопка % не найдена.', p_id;
	END IF;
END
$$;
