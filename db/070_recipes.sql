-- Recipes (production).

CREATE OR REPLACE FUNCTION gf_get_make_list() RETURNS TABLE (id_o integer, title_o text, showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT id, title, showing FROM gd_make ORDER BY title, id
$$;
