-- Recipes (production): the recipe, what it gives (count > 0) and its ingredients (count < 0).
SET client_min_messages = warning;

CREATE OR REPLACE FUNCTION gf_get_make_list() RETURNS TABLE (id_o integer, title_o text, showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT id, title, showing FROM gd_make ORDER BY title, id
$$;

-- Writes the lines of a recipe from the flat list (article, count, position, article, count, position, …)
CREATE OR REPLACE FUNCTION gf_do_make_lines_set(p_id integer, p_lines bigint[]) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	i integer;
BEGIN
	DELETE FROM gd_make_list WHERE id_make = p_id;
	FOR i IN 1 .. COALESCE(array_length(p_lines, 1), 0) / 3 LOOP
		IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_lines[i * 3 - 2]) THEN
			RAISE EXCEPTION 'Товар с артикулом % не найден.', p_lines[i * 3 - 2];
		END IF;
		IF p_lines[i * 3 - 1] = 0 THEN
			RAISE EXCEPTION 'Не указано количество товара с артикулом %.', p_lines[i * 3 - 2];
		END IF;
		INSERT INTO gd_make_list (id_make, num, id_list, count)
		VALUES (p_id, p_lines[i * 3], p_lines[i * 3 - 2], p_lines[i * 3 - 1]);
	END LOOP;
END
$$;

CREATE OR REPLACE FUNCTION gf_do_make_add(p_id integer, p_title text, p_showing boolean, p_lines bigint[], p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_make WHERE id = p_id) THEN
		RAISE EXCEPTION 'Рецепт с номером % уже существует.', p_id;
	END IF;
	INSERT INTO gd_make (id, title, showing) VALUES (p_id, p_title, p_showing);
	PERFORM setval(pg_get_serial_sequence('gd_make', 'id'), (SELECT max(id) FROM gd_make));
	PERFORM gf_do_make_lines_set(p_id, p_lines);
END
$$;

-- Changes a recipe (its number too); goods made by it automatically follow the new number
CREATE OR REPLACE FUNCTION gf_do_make_change(p_id integer, p_new_id integer, p_title text, p_showing boolean,
	p_lines bigint[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_make WHERE id = p_id) THEN
		RAISE EXCEPTION 'Рецепт с номером % не найден.', p_id;
	END IF;
	IF p_new_id <> p_id THEN
		IF EXISTS (SELECT 1 FROM gd_make WHERE id = p_new_id) THEN
			RAISE EXCEPTION 'Рецепт с номером % уже существует.', p_new_id;
		END IF;
		DELETE FROM gd_make_list WHERE id_make = p_id;
		UPDATE gd_make SET id = p_new_id WHERE id = p_id;
		UPDATE gd_list_addinfo SET value = p_new_id::text WHERE id_addinfo = 11 AND value = p_id::text;
		PERFORM setval(pg_get_serial_sequence('gd_make', 'id'), (SELECT max(id) FROM gd_make));
	END IF;
	UPDATE gd_make SET title = p_title, showing = p_showing WHERE id = p_new_id;
	PERFORM gf_do_make_lines_set(p_new_id, p_lines);
END
$$;

-- Deletes a recipe; goods made by it are no longer made automatically
CREATE OR REPLACE FUNCTION gf_do_make_del(p_id integer, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_make WHERE id = p_id;
	DELETE FROM gd_list_addinfo WHERE id_addinfo = 11 AND value = p_id::text;
END
$$;
