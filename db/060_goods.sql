-- Goods: the reference book of goods, their barcodes and extra parameters.
SET client_min_messages = warning;

-- Flags of goods: typ 3 = sale through the mobile payment app (МП) is forbidden
CREATE TABLE IF NOT EXISTS gd_list_status (
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	typ integer NOT NULL,
	PRIMARY KEY (id_list, typ)
);

-- The extra parameters the goods dialog lists: type_op 'paylist' = allowed payment types, 'sticker' = a sticker image
INSERT INTO gd_list_addinfo_type (id, title, type_op) VALUES
	(6, 'Единица измерения', ''),
	(11, 'Рецепт автоматического производства', ''),
	(25, 'Срок годности, дней', ''),
	(34, 'Наименование для ценника', ''),
	(49, 'Код товара в мобильном приложении', ''),
	(50, 'Допустимые типы оплаты', 'paylist'),
	(51, 'Стикер', 'sticker')
	ON CONFLICT DO NOTHING;

-- The goods of this shop (deleted ones included, marked by the deleted flag)
CREATE OR REPLACE FUNCTION gf_get_list() RETURNS SETOF gd_list LANGUAGE sql STABLE AS $$
	SELECT * FROM gd_list WHERE NOT full_del
$$;

-- The next free article
CREATE OR REPLACE FUNCTION gf_get_list_new_art() RETURNS bigint LANGUAGE sql STABLE AS $$
	SELECT COALESCE(max(id), 0) + 1 FROM gd_list
$$;

-- EAN-13: the 12 digits with their check digit
CREATE OR REPLACE FUNCTION gf_ean13(p_digits text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
	SELECT p_digits || ((10 - sum(substr(p_digits, i, 1)::integer * CASE WHEN i % 2 = 0 THEN 3 ELSE 1 END) % 10) % 10)::text
	FROM generate_series(1, 12) AS i
$$;

-- A free internal barcode: EAN-13 of prefix 20, the next number after the greatest one given so far
CREATE OR REPLACE FUNCTION gf_get_list_new_barcode() RETURNS text LANGUAGE sql STABLE AS $$
	SELECT gf_ean13('20' || lpad((COALESCE(max(substr(id, 3, 10)::bigint), 0) + 1)::text, 10, '0'))
	FROM gd_identification WHERE id ~ '^20[0-9]{11}$'
$$;

-- The barcodes of a good with their marking kind
CREATE OR REPLACE FUNCTION gf_get_list_ident_list(p_id bigint)
	RETURNS TABLE (gf_get_ident_list text, oparam integer) LANGUAGE sql STABLE AS $$
	SELECT id::text, param FROM gd_identification WHERE id_list = p_id ORDER BY id
$$;

-- Adds a barcode to a good; "<barcode>*N" gives its marking kind N. A shorter one is kept padded with zeros to 13
-- characters, as the loaders look barcodes up
CREATE OR REPLACE FUNCTION gf_do_bar_add(p_id bigint, p_bar text, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_bar text := trim(split_part(p_bar, '*', 1));
	v_param integer := COALESCE(NULLIF(split_part(p_bar, '*', 2), '')::integer, 0);
	v_owner bigint;
BEGIN
	IF v_bar = '' THEN
		RAISE EXCEPTION 'Не введен штрих-код.';
	END IF;
	v_bar := lpad(v_bar, greatest(length(v_bar), 13), '0');
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_id;
	END IF;
	SELECT id_list INTO v_owner FROM gd_identification WHERE id = v_bar;
	IF v_owner IS NOT NULL THEN
		RAISE EXCEPTION 'Штрих-код % уже есть у товара с артикулом %.', v_bar, v_owner;
	END IF;
	INSERT INTO gd_identification (id, id_list, param) VALUES (v_bar, p_id, v_param);
END
$$;

-- Removes a barcode of a good; the list shows it as "<barcode>*(N)"
CREATE OR REPLACE FUNCTION gf_do_bar_del(p_id bigint, p_bar text, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_bar text := regexp_replace(p_bar, '\*\([0-9]+\)$', '');
BEGIN
	DELETE FROM gd_identification WHERE id = v_bar AND id_list = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'У товара с артикулом % нет штрих-кода %.', p_id, v_bar;
	END IF;
END
$$;

-- The article typed in a card: a whole number of up to 13 digits
CREATE OR REPLACE FUNCTION gf_list_art(p_art text) RETURNS bigint LANGUAGE plpgsql IMMUTABLE AS $$
BEGIN
	IF trim(p_art) !~ '^[0-9]{1,13}$' OR trim(p_art)::bigint = 0 THEN
		RAISE EXCEPTION 'Неверный артикул "%".', p_art;
	END IF;
	RETURN trim(p_art)::bigint;
END
$$;

-- The group of a path, or a refusal
CREATE OR REPLACE FUNCTION gf_list_group(p_path text) RETURNS integer LANGUAGE plpgsql STABLE AS $$
DECLARE
	v_group integer := gf_get_grp_by_path(p_path);
BEGIN
	IF v_group IS NULL THEN
		RAISE EXCEPTION 'Группа товаров % не найдена.', p_path;
	END IF;
	RETURN v_group;
END
$$;

-- Creates the card of a good: article, name, short name, group path, 0 goods / 1 service, barcodes, producer
CREATE OR REPLACE FUNCTION gf_do_list_add(p_art text, p_title text, p_short text, p_path text, p_service integer,
	p_bars text[], p_producer text, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id bigint := gf_list_art(p_art);
	v_group integer := gf_list_group(p_path);
	v_bar text;
BEGIN
	IF trim(p_title) = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF EXISTS (SELECT 1 FROM gd_list WHERE id = v_id) THEN
		RAISE EXCEPTION 'Товар с артикулом % уже есть.', v_id;
	END IF;
	INSERT INTO gd_list (id, title, id_group, service) VALUES (v_id, trim(p_title), v_group, p_service <> 0);
	INSERT INTO gd_manager (id_list, producer, title_short) VALUES (v_id, trim(p_producer), trim(p_short));
	FOREACH v_bar IN ARRAY COALESCE(p_bars, '{}') LOOP
		PERFORM gf_do_bar_add(v_id, v_bar, p_flag);
	END LOOP;
END
$$;

-- Changes the card: article (may be a new one), name, short name, group path, 0 sale forbidden / 1 active, producer
CREATE OR REPLACE FUNCTION gf_do_list_change(p_id bigint, p_art text, p_title text, p_short text, p_path text,
	p_uses integer, p_producer text, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_id bigint := gf_list_art(p_art);
	v_group integer := gf_list_group(p_path);
BEGIN
	IF trim(p_title) = '' THEN
		RAISE EXCEPTION 'Не введено наименование.';
	END IF;
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_id;
	END IF;
	IF v_id <> p_id AND EXISTS (SELECT 1 FROM gd_list WHERE id = v_id) THEN
		RAISE EXCEPTION 'Товар с артикулом % уже есть.', v_id;
	END IF;
	UPDATE gd_list SET id = v_id, title = trim(p_title), id_group = v_group, uses = p_uses <> 0 WHERE id = p_id;
	INSERT INTO gd_manager (id_list, producer, title_short) VALUES (v_id, trim(p_producer), trim(p_short))
		ON CONFLICT (id_list) DO UPDATE SET producer = EXCLUDED.producer, title_short = EXCLUDED.title_short;
END
$$;

-- Moves a good to the group of the path
CREATE OR REPLACE FUNCTION gf_do_list_change_group(p_id bigint, p_path text, p_flag boolean DEFAULT false)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	UPDATE gd_list SET id_group = gf_list_group(p_path) WHERE id = p_id;
END
$$;

-- Marks a good deleted (1) or restores it (0)
CREATE OR REPLACE FUNCTION gf_do_list_del_param(p_id bigint, p_deleted integer, p_flag text DEFAULT 'true')
	RETURNS void LANGUAGE sql AS $$
	UPDATE gd_list SET deleted = p_deleted <> 0 WHERE id = p_id
$$;

-- Removes the card of a good; one that documents still refer to stays in them, out of the reference book
CREATE OR REPLACE FUNCTION gf_list_remove(p_id bigint) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	BEGIN
		DELETE FROM gd_list WHERE id = p_id;
	EXCEPTION WHEN foreign_key_violation THEN
		DELETE FROM gd_identification WHERE id_list = p_id;
		UPDATE gd_list SET full_del = true, deleted = true WHERE id = p_id;
	END;
END
$$;

-- Deletes the card of a good that has no stock
CREATE OR REPLACE FUNCTION gf_do_list_del(p_id bigint, p_flag text DEFAULT '0') RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_count bigint;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_id;
	END IF;
	SELECT COALESCE(sum(count), 0) INTO v_count FROM gd_count WHERE id_list = p_id;
	IF v_count <> 0 THEN
		RAISE EXCEPTION 'Товар с артикулом % есть на остатке (% шт.), удалить его нельзя.', p_id, v_count;
	END IF;
	PERFORM gf_list_remove(p_id);
END
$$;

-- Deletes the card of a good after moving its stock and the lines of its documents to another good
CREATE OR REPLACE FUNCTION gf_do_list_del_with_move(p_id bigint, p_to bigint, p_flag text DEFAULT '0')
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_id AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_id;
	END IF;
	IF p_to = p_id THEN
		RAISE EXCEPTION 'Товар нельзя перенести сам на себя.';
	END IF;
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_to AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % для переноса не найден.', p_to;
	END IF;
	UPDATE gd_count SET id_list = p_to WHERE id_list = p_id;
	UPDATE utranz.gj_log_d SET id_list = p_to WHERE id_list = p_id;
	UPDATE utranz.gj_log_a SET id_list = p_to WHERE id_list = p_id;
	UPDATE uaction.gd_manager_list SET id_list = p_to WHERE id_list = p_id;
	UPDATE uaction.gd_manager_save_d SET id_list = p_to WHERE id_list = p_id;
	UPDATE gd_make_list SET id_list = p_to WHERE id_list = p_id;
	PERFORM gf_list_remove(p_id);
END
$$;

-- The extra parameters of goods with the value they share ('' where they differ); a sticker shows its title
CREATE OR REPLACE FUNCTION gf_get_list_addinfo_list(p_ids bigint[])
	RETURNS TABLE (oid_addinfo integer, otitle text, otype_op text, oval text, oval_text text) LANGUAGE plpgsql STABLE AS $$
BEGIN
	FOR oid_addinfo, otitle, otype_op, oval IN
		SELECT t.id, t.title, t.type_op,
		       CASE WHEN count(a.id_list) = cardinality(p_ids) AND count(DISTINCT a.value) = 1 THEN min(a.value) END
		FROM gd_list_addinfo_type t LEFT JOIN gd_list_addinfo a ON a.id_addinfo = t.id AND a.id_list = ANY (p_ids)
		GROUP BY t.id, t.title, t.type_op ORDER BY t.id
	LOOP
		oval_text := oval;
		IF otype_op = 'sticker' AND oval IS NOT NULL THEN
			SELECT i.title INTO oval_text FROM sd_images i WHERE i.id::text = oval;
		END IF;
		RETURN NEXT;
	END LOOP;
END
$$;

-- Sets an extra parameter of a good; an empty value removes it
CREATE OR REPLACE FUNCTION gf_do_list_addinfo_change(p_id bigint, p_addinfo integer, p_value text, p_flag text DEFAULT '0')
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF COALESCE(p_value, '') = '' THEN
		DELETE FROM gd_list_addinfo WHERE id_list = p_id AND id_addinfo = p_addinfo;
	ELSE
		INSERT INTO gd_list_addinfo (id_list, id_addinfo, value) VALUES (p_id, p_addinfo, p_value)
			ON CONFLICT (id_list, id_addinfo) DO UPDATE SET value = EXCLUDED.value;
	END IF;
END
$$;

-- Forbids (first array) or allows again (second array) the sale of goods through the mobile payment app
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_setblock_mp(p_add numeric[], p_del numeric[]) RETURNS void LANGUAGE sql AS $$
	INSERT INTO gd_list_status (id_list, typ) SELECT DISTINCT unnest(p_add)::bigint, 3 ON CONFLICT DO NOTHING;
	DELETE FROM gd_list_status WHERE typ = 3 AND id_list = ANY (p_del::bigint[]);
$$;

-- Goods found by article, barcode or words of the name in a group ('' = all) for the goods picker (myListChoose)
CREATE OR REPLACE FUNCTION gf_get_list_for_list(p_path text, p_find text, p_art boolean, p_bar boolean, p_name boolean,
	p_inside boolean) RETURNS TABLE (id_o text, title_o text) LANGUAGE sql STABLE AS $$
	SELECT l.id::text, l.title FROM gd_list l
	WHERE l.id IN (SELECT uaction.gf_manager_find_list(p_path, p_find, p_art, p_bar, p_name, p_inside)) AND NOT l.deleted
	ORDER BY l.title, l.id
$$;
