-- Goods groups and VAT rates.

-- The group tree in pre-order: level (0 = top), id, title, num, discount %, parent id, VAT %
CREATE OR REPLACE FUNCTION gf_get_grp_list()
	RETURNS TABLE (level_o integer, id_o integer, title_o text, num_o integer, discount_o numeric, id_parent_o integer, tax_o numeric)
	LANGUAGE sql STABLE AS $$
	WITH RECURSIVE t AS (
		SELECT g.id, 0 AS lvl, ARRAY[g.num] AS ord FROM gd_group_list g WHERE g.id_parent IS NULL
		UNION ALL
		SELECT g.id, t.lvl + 1, t.ord || g.num FROM gd_group_list g JOIN t ON g.id_parent = t.id
	)
	SELECT t.lvl, g.id, g.title, g.num, g.discount, g.id_parent, COALESCE(x.percent, 0)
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
