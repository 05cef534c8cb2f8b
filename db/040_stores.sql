-- Stores: the other side of a document.

-- Stores whose name, address or phone holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_str_list(p_find text DEFAULT '')
	RETURNS TABLE (id_o integer, title_o text, phone_o text, showing_o boolean, address_o text, extra_o text,
	               kpp_o text, gln_o text, ownname_o text, owntin_o text, ownkpp_o text, num_modification_o bigint)
	LANGUAGE sql STABLE AS $$
	SELECT id, title, phone, showing, address, extra, kpp, gln, ownname, owntin, ownkpp, num_modification
	FROM gd_store
	WHERE p_find = '' OR title ILIKE '%' || p_find || '%' OR address ILIKE '%' || p_find || '%' OR phone ILIKE '%' || p_find || '%'
	ORDER BY title, id
$$;
