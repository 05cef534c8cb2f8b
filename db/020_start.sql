-- The start: users and login, rights, local settings, this shop and the shops the user may choose.

-- The shop this database belongs to
CREATE OR REPLACE FUNCTION sf_get_cur_id_shop() RETURNS integer LANGUAGE sql STABLE AS $$
	SELECT id FROM sd_ident WHERE id_shop_type = 0 AND NOT deleted ORDER BY id LIMIT 1
$$;

-- The active users of a kind (2 = shop manager)
CREATE OR REPLACE FUNCTION sf_get_active_user_list(p_kind integer) RETURNS TABLE (login_o text) LANGUAGE sql STABLE AS $$
	SELECT login FROM sd_user WHERE kind = p_kind AND active ORDER BY login
$$;

-- Checks the password; returns the user's id and keeps the login in the session for the history of changes
CREATE OR REPLACE FUNCTION sf_do_login_check(p_kind integer, p_login text, p_password text)
	RETURNS TABLE (id_o integer) LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
BEGIN
	SELECT id INTO v_id FROM sd_user
	WHERE kind = p_kind AND active AND login = p_login AND password = md5(p_password);
	IF v_id IS NULL THEN
		RAISE EXCEPTION 'Неверное имя пользователя или пароль.';
	END IF;
	PERFORM set_config('admgoods.user', p_login, false);
	PERFORM set_config('admgoods.id_user', v_id::text, false);
	RETURN QUERY SELECT v_id;
END
$$;

-- The login of the session's user ('' before the login)
CREATE OR REPLACE FUNCTION sf_get_cur_user() RETURNS text LANGUAGE sql STABLE AS $$
	SELECT COALESCE(current_setting('admgoods.user', true), '')
$$;

-- The rights of a user as (rule, value) pairs
CREATE OR REPLACE FUNCTION sf_get_user_list_rule(p_user integer) RETURNS TABLE (id_rule_o integer, value_o integer)
	LANGUAGE sql STABLE AS $$
	SELECT id_rule, value FROM sd_user_rule WHERE id_user = p_user ORDER BY id_rule
$$;

-- A local setting by its number
CREATE OR REPLACE FUNCTION sf_get_one_local_conf(p_id integer) RETURNS text LANGUAGE sql STABLE AS $$
	SELECT value FROM sd_local_conf WHERE id = p_id
$$;

-- The group path of a shop: "<group id>-<shop id>" for the first group that holds it, else "-<shop id>"
CREATE OR REPLACE FUNCTION sf_get_azsid(p_shop integer) RETURNS text LANGUAGE sql STABLE AS $$
	SELECT COALESCE((SELECT min(id_group_ident)::text FROM sd_group_ident_list WHERE id_shop = p_shop), '')
	       || '-' || p_shop::text
$$;

-- The shops (p_type 1) or the shop groups (p_type 2) a user may choose.
-- type_o 0 = this shop; for a group id_o lists its shops' ids and id_num_o is the group's id.
CREATE OR REPLACE FUNCTION sf_get_shop_list(p_user integer, p_type integer)
	RETURNS TABLE (id_o text, type_o integer, title_o text, id_num_o integer, reserv_o integer)
	LANGUAGE sql STABLE AS $$
	SELECT id::text, CASE WHEN id_shop_type = 0 THEN 0 ELSE 1 END, doc_num || '(' || title || ')', id, reserv
	FROM sd_ident
	WHERE p_type = 1 AND NOT deleted AND id_shop_type IN (0, 1, 2)
	UNION ALL
	SELECT string_agg(l.id_shop::text, ',' ORDER BY l.id_shop), 1, g.title, g.id, NULL::integer
	FROM sd_group_ident g JOIN sd_group_ident_list l ON l.id_group_ident = g.id
	     JOIN sd_ident s ON s.id = l.id_shop AND NOT s.deleted
	WHERE p_type = 2
	GROUP BY g.id, g.title
$$;

-- ---------------- Seed: this shop, the manager's desk, a manager with every right ----------------
INSERT INTO sd_ident (id, title, doc_num, id_shop_type) VALUES (1, 'Магазин', 1, 0) ON CONFLICT DO NOTHING;
INSERT INTO gd_instore (id_shop, id, title) VALUES (1, 0, 'Основной склад') ON CONFLICT DO NOTHING;
INSERT INTO sd_placelist (id_shop, place, typ, title, xmlval)
	VALUES (1, 100, 4, 'Рабочее место менеджера', '<data><inputsttype>1</inputsttype><inputtest>0</inputtest><tablemax>0</tablemax></data>')
	ON CONFLICT DO NOTHING;
INSERT INTO sd_user (login, password) VALUES ('admin', md5('admin')) ON CONFLICT DO NOTHING;
INSERT INTO sd_user_rule (id_user, id_rule, value)
	SELECT u.id, r, 1 FROM sd_user u,
	       unnest(ARRAY[6,11,12,13,14,15,16,17,18,20,21,22,25,26,27,29,30,33,34,35,36,37,38,39,40,41,42,56,58,65,66,70,80,81,82,88,89]) AS r
	WHERE u.login = 'admin'
	ON CONFLICT DO NOTHING;
-- The settings a plain shop starts with: no automatic numbers or extra checks; 30 days for returns
INSERT INTO sd_local_conf (id, value) VALUES
	(39, '0'), (45, '0'), (46, '0'), (47, '13'), (62, '0'), (79, '0'), (84, '0'), (110, '30'), (111, '30'),
	(85, '0'), (118, '0'), (119, '0'), (120, '0'), (136, '0'), (154, '30')
	ON CONFLICT DO NOTHING;
