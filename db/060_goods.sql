-- Goods.

-- The goods of this shop (deleted ones included, marked by the deleted flag)
CREATE OR REPLACE FUNCTION gf_get_list() RETURNS SETOF gd_list LANGUAGE sql STABLE AS $$
	SELECT * FROM gd_list WHERE NOT full_del
$$;
