-- Shop (AZS) groups: the groups, their shops, their purposes and the user groups that may use them.
SET client_min_messages = warning;

-- The legal entity (a row of sd_ident with reserv = 2) a group belongs to
ALTER TABLE sd_group_ident ADD COLUMN IF NOT EXISTS id_proprietor integer REFERENCES sd_ident(id);

-- Who changed a group and when
CREATE TABLE IF NOT EXISTS sd_group_ident_history (
	id_group_ident integer NOT NULL,
	timeop timestamp NOT NULL DEFAULT clock_timestamp(),
	username text NOT NULL DEFAULT ''
);
CREATE INDEX IF NOT EXISTS sd_group_ident_history_group ON sd_group_ident_history(id_group_ident, timeop);

-- Purposes of a group: the reference books whose access can be given to it (the numbers the shop pickers use)
CREATE TABLE IF NOT EXISTS sd_group_ident_rule_type (
	id integer PRIMARY KEY,
	title text NOT NULL
);
INSERT INTO sd_group_ident_rule_type (id, title) VALUES
	(1, 'Спецификации товаров'), (2, 'Поставщики'), (3, 'Склады и причины списания'), (5, 'Акции'),
	(8, 'Товары на оплату и матрица'), (9, 'Ценники')
	ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS sd_group_ident_rule (
	id_group_ident integer NOT NULL REFERENCES sd_group_ident(id) ON DELETE CASCADE ON UPDATE CASCADE,
	id_rule integer NOT NULL REFERENCES sd_group_ident_rule_type(id),
	PRIMARY KEY (id_group_ident, id_rule)
);

-- User groups of a shop, and which shop groups each of them may use
CREATE TABLE IF NOT EXISTS sd_group_user (
	id integer PRIMARY KEY,
	title text NOT NULL,
	id_shop integer NOT NULL REFERENCES sd_ident(id)
);
CREATE TABLE IF NOT EXISTS sd_group_user_azsgrouplist (
	id integer NOT NULL REFERENCES sd_group_user(id) ON DELETE CASCADE,
	id_shop integer NOT NULL REFERENCES sd_ident(id),
	id_shopgroupaccess integer NOT NULL REFERENCES sd_group_ident(id) ON DELETE CASCADE,
	PRIMARY KEY (id, id_shop, id_shopgroupaccess)
);

CREATE OR REPLACE FUNCTION sf_do_group_ident_history(p_group integer) RETURNS void LANGUAGE sql AS $$
	INSERT INTO sd_group_ident_history (id_group_ident, username) VALUES (p_group, sf_get_cur_user())
$$;

-- The groups whose name holds the text searched for (or whose number it is), with their legal entity (-1 = none)
CREATE OR REPLACE FUNCTION sf_get_group_ident(p_find text)
	RETURNS TABLE (id_o integer, title_o text, id_proprietor_o integer, proprietor_title_o text) LANGUAGE sql STABLE AS $$
	SELECT g.id, g.title, COALESCE(g.id_proprietor, -1), COALESCE(p.title, '')
	FROM sd_group_ident g LEFT JOIN sd_ident p ON p.id = g.id_proprietor
	WHERE p_find = '' OR g.title ILIKE '%' || p_find || '%' OR g.id::text = p_find
	ORDER BY g.id
$$;

CREATE OR REPLACE FUNCTION sf_check_proprietor(p_proprietor integer) RETURNS integer LANGUAGE plpgsql STABLE AS $$
BEGIN
	IF p_proprietor IS NULL OR p_proprietor <= 0 THEN
		RETURN NULL;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM sd_ident WHERE id = p_proprietor AND reserv = 2 AND NOT deleted) THEN
		RAISE EXCEPTION 'Юридическое лицо % не найдено.', p_proprietor;
	END IF;
	RETURN p_proprietor;
END
$$;

CREATE OR REPLACE FUNCTION sf_do_group_ident_add(p_id integer, p_title text, p_proprietor integer)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM sd_group_ident WHERE id = p_id) THEN
		RAISE EXCEPTION 'Группа АЗС с номером % уже существует.', p_id;
	END IF;
	IF EXISTS (SELECT 1 FROM sd_group_ident WHERE title = p_title) THEN
		RAISE EXCEPTION 'Группа АЗС с наименованием ''%'' уже существует.', p_title;
	END IF;
	INSERT INTO sd_group_ident (id, title, id_proprietor) VALUES (p_id, p_title, sf_check_proprietor(p_proprietor));
	PERFORM setval(pg_get_serial_sequence('sd_group_ident', 'id'), (SELECT max(id) FROM sd_group_ident));
	PERFORM sf_do_group_ident_history(p_id);
END
$$;

CREATE OR REPLACE FUNCTION sf_do_group_ident_change(p_id integer, p_title text, p_proprietor integer)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM sd_group_ident WHERE title = p_title AND id <> p_id) THEN
		RAISE EXCEPTION 'Группа АЗС с наименованием ''%'' уже существует.', p_title;
	END IF;
	UPDATE sd_group_ident SET title = p_title, id_proprietor = sf_check_proprietor(p_proprietor) WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Группа АЗС с номером % не найдена.', p_id;
	END IF;
	PERFORM sf_do_group_ident_history(p_id);
END
$$;

-- Deletes a group that no longer holds shops
CREATE OR REPLACE FUNCTION sf_do_group_ident_del(p_id integer) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM sd_group_ident_list WHERE id_group_ident = p_id) THEN
		RAISE EXCEPTION 'Невозможно удалить группу АЗС, в которой есть АЗС.';
	END IF;
	DELETE FROM sd_group_ident WHERE id = p_id;
	DELETE FROM sd_group_ident_history WHERE id_group_ident = p_id;
END
$$;

-- Puts a shop into the group (p_add) or takes it out
CREATE OR REPLACE FUNCTION sf_do_group_ident_list_change(p_id integer, p_add boolean, p_shop integer)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_add THEN
		INSERT INTO sd_group_ident_list (id_group_ident, id_shop) VALUES (p_id, p_shop) ON CONFLICT DO NOTHING;
	ELSE
		DELETE FROM sd_group_ident_list WHERE id_group_ident = p_id AND id_shop = p_shop;
	END IF;
	PERFORM sf_do_group_ident_history(p_id);
END
$$;

-- The purposes with a mark ('1') for those the group has
CREATE OR REPLACE FUNCTION sf_get_group_ident_rule(p_id integer)
	RETURNS TABLE (id_o integer, title_o text, value_o integer) LANGUAGE sql STABLE AS $$
	SELECT t.id, t.title, CASE WHEN r.id_rule IS NULL THEN 0 ELSE 1 END
	FROM sd_group_ident_rule_type t LEFT JOIN sd_group_ident_rule r ON r.id_rule = t.id AND r.id_group_ident = p_id
	ORDER BY t.id
$$;

-- Sets the purposes of a group to the ones given
CREATE OR REPLACE FUNCTION sf_do_group_ident_rule_change(p_id integer, p_rules integer[]) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM sd_group_ident_rule WHERE id_group_ident = p_id AND id_rule <> ALL (p_rules);
	INSERT INTO sd_group_ident_rule (id_group_ident, id_rule) SELECT p_id, unnest(p_rules) ON CONFLICT DO NOTHING;
	PERFORM sf_do_group_ident_history(p_id);
END
$$;

-- Sets the user groups of this shop that may use the group to the ones given
CREATE OR REPLACE FUNCTION sf_do_group_ident_access_change(p_id integer, p_users integer[]) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM sd_group_user_azsgrouplist
	WHERE id_shopgroupaccess = p_id AND id_shop = sf_get_cur_id_shop() AND id <> ALL (p_users);
	INSERT INTO sd_group_user_azsgrouplist (id, id_shop, id_shopgroupaccess)
	SELECT u, sf_get_cur_id_shop(), p_id FROM unnest(p_users) AS u ON CONFLICT DO NOTHING;
	PERFORM sf_do_group_ident_history(p_id);
END
$$;
