-- The assortment matrix: lists of the goods the shops may keep, the shops they are for, their history.
SET client_min_messages = warning;

-- Each change of a matrix gets the next modification number (the shops compare it with the number they have)
CREATE SEQUENCE IF NOT EXISTS gd_listmatrix_modification_seq;

CREATE TABLE IF NOT EXISTS gd_listmatrix (
	id integer PRIMARY KEY,
	title text NOT NULL,
	id_proprietor integer NOT NULL DEFAULT -1,
	showing boolean NOT NULL DEFAULT true,
	num_modification bigint NOT NULL DEFAULT 0
);

-- Who changed a matrix and when: typ 1 added, 2 changed, 3 deleted, 4 shops, 5 goods
CREATE TABLE IF NOT EXISTS gd_listmatrix_history (
	id serial PRIMARY KEY,
	id_listmatrix integer NOT NULL,
	typ integer NOT NULL,
	timeop timestamp NOT NULL DEFAULT now(),
	username text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL
);
CREATE INDEX IF NOT EXISTS gd_listmatrix_history_matrix ON gd_listmatrix_history(id_listmatrix, timeop);

-- The shops (id_matrix -1) or shop groups (id_shop -1) a matrix is for; no row = every shop
CREATE TABLE IF NOT EXISTS gd_listmatrix_access (
	id_listmatrix integer NOT NULL REFERENCES gd_listmatrix(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_listmatrix, id_shop, id_matrix)
);

-- The goods of a matrix
CREATE TABLE IF NOT EXISTS gd_listmatrix_list (
	id_listmatrix integer NOT NULL REFERENCES gd_listmatrix(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	PRIMARY KEY (id_listmatrix, id_list)
);

-- Matrices whose name holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_listmatrix_list(p_find text)
	RETURNS TABLE (id_o integer, title_o text, id_proprietor_o integer, proprietor_title_o text, list_access_o text,
	               showing_o boolean)
	LANGUAGE sql STABLE AS $$
	SELECT m.id, m.title, m.id_proprietor, COALESCE(o.title, ''),
	       COALESCE((SELECT string_agg(COALESCE(g.title, i.title || ' ' || i.doc_num), ', ' ORDER BY a.id_matrix, a.id_shop)
	                 FROM gd_listmatrix_access a
	                      LEFT JOIN sd_group_ident g ON g.id = a.id_matrix
	                      LEFT JOIN sd_ident i ON i.id = a.id_shop
	                 WHERE a.id_listmatrix = m.id), 'Все'),
	       m.showing
	FROM gd_listmatrix m LEFT JOIN sd_ident o ON o.id = m.id_proprietor
	WHERE COALESCE(p_find, '') = '' OR m.title ILIKE '%' || p_find || '%'
	ORDER BY m.id
$$;

-- Marks a change of a matrix: a new modification number and a line of history
CREATE OR REPLACE FUNCTION gf_do_listmatrix_history(p_id integer, p_typ integer) RETURNS void LANGUAGE sql AS $$
	SELECT sf_do_history('gd_listmatrix_history', 'id_listmatrix', p_id, p_typ, 'gd_listmatrix_modification_seq', 'gd_listmatrix')
$$;

-- A new matrix: number, name, proprietor (-1 none), active (0/1)
CREATE OR REPLACE FUNCTION gf_do_listmatrix_add(p_id integer, p_title text, p_proprietor text, p_enable text,
	p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_listmatrix WHERE id = p_id) THEN
		RAISE EXCEPTION 'Ассортиментная матрица с номером % уже существует.', p_id;
	END IF;
	INSERT INTO gd_listmatrix (id, title, id_proprietor, showing)
	VALUES (p_id, p_title, p_proprietor::integer, p_enable = '1');
	PERFORM gf_do_listmatrix_history(p_id, 1);
END
$$;

-- Changes the card of matrix p_id; p_num is its number
CREATE OR REPLACE FUNCTION gf_do_listmatrix_change(p_id integer, p_num integer, p_title text, p_proprietor text,
	p_enable text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_num <> p_id AND EXISTS (SELECT 1 FROM gd_listmatrix WHERE id = p_num) THEN
		RAISE EXCEPTION 'Ассортиментная матрица с номером % уже существует.', p_num;
	END IF;
	UPDATE gd_listmatrix SET id = p_num, title = p_title, id_proprietor = p_proprietor::integer, showing = p_enable = '1'
	WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Ассортиментная матрица % не найдена.', p_id;
	END IF;
	UPDATE gd_listmatrix_history SET id_listmatrix = p_num WHERE id_listmatrix = p_id;
	PERFORM gf_do_listmatrix_history(p_num, 2);
END
$$;

-- Deletes the matrix with its goods and shops
CREATE OR REPLACE FUNCTION gf_do_listmatrix_del(p_id integer, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_listmatrix WHERE id = p_id;
	PERFORM gf_do_listmatrix_history(p_id, 3);
END
$$;

-- Gives ('1') or takes ('0') the matrix to/from the shops and shop groups listed
CREATE OR REPLACE FUNCTION gf_do_listmatrix_access_change(p_id text, p_give text, p_shops integer[], p_groups integer[],
	p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('gd_listmatrix_access', ARRAY['id_listmatrix'], ARRAY[p_id::integer], p_give = '1',
		p_shops, p_groups);
	PERFORM gf_do_listmatrix_history(p_id::integer, 4);
END
$$;

-- Puts the goods p_in into the matrix and takes the goods p_out out of it
CREATE OR REPLACE FUNCTION gf_do_listmatrix_list_change(p_id text, p_in numeric[], p_out numeric[], p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	DELETE FROM gd_listmatrix_list WHERE id_listmatrix = p_id::integer AND id_list = ANY (p_out);
	INSERT INTO gd_listmatrix_list (id_listmatrix, id_list)
	SELECT p_id::integer, g FROM unnest(p_in) g
	ON CONFLICT DO NOTHING;
	PERFORM gf_do_listmatrix_history(p_id::integer, 5);
END
$$;
