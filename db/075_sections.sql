-- Sections (departments of the cash register) and the goods in them. The description may end with the kind of a
-- special section: "(discount[shops])" a discount, "(checkpart[count])" a lot size, "(block[time])" a sale block.
SET client_min_messages = warning;

CREATE TABLE IF NOT EXISTS gd_section (
	id integer PRIMARY KEY,
	section text NOT NULL,
	rate numeric(7,2) NOT NULL DEFAULT 0,
	description text NOT NULL DEFAULT ''
);
CREATE TABLE IF NOT EXISTS gd_list_section (
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_sections integer NOT NULL REFERENCES gd_section(id) ON UPDATE CASCADE ON DELETE CASCADE,
	PRIMARY KEY (id_list, id_sections)
);

CREATE OR REPLACE FUNCTION gf_get_section_list()
	RETURNS TABLE (id_o integer, section_o text, rate_o numeric, description_o text) LANGUAGE sql STABLE AS $$
	SELECT id, section, rate, description FROM gd_section ORDER BY id
$$;

CREATE OR REPLACE FUNCTION gf_do_section_add(p_id integer, p_section text, p_rate numeric, p_description text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_section WHERE id = p_id) THEN
		RAISE EXCEPTION 'Секция с номером % уже существует.', p_id;
	END IF;
	INSERT INTO gd_section (id, section, rate, description) VALUES (p_id, p_section, p_rate, p_description);
END
$$;

CREATE OR REPLACE FUNCTION gf_do_section_change(p_id integer, p_new_id integer, p_section text, p_rate numeric,
	p_description text, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_new_id <> p_id AND EXISTS (SELECT 1 FROM gd_section WHERE id = p_new_id) THEN
		RAISE EXCEPTION 'Секция с номером % уже существует.', p_new_id;
	END IF;
	UPDATE gd_section SET id = p_new_id, section = p_section, rate = p_rate, description = p_description WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Секция с номером % не найдена.', p_id;
	END IF;
END
$$;

-- Deletes a section; its goods leave it
CREATE OR REPLACE FUNCTION gf_do_section_del(p_id integer, p_flag text) RETURNS void LANGUAGE sql AS $$
	DELETE FROM gd_section WHERE id = p_id
$$;

-- Puts a good into a section (p_link) or takes it out
CREATE OR REPLACE FUNCTION gf_do_section_role_add(p_list bigint, p_section integer, p_link boolean, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF p_link THEN
		INSERT INTO gd_list_section (id_list, id_sections) VALUES (p_list, p_section) ON CONFLICT DO NOTHING;
	ELSE
		DELETE FROM gd_list_section WHERE id_list = p_list AND id_sections = p_section;
	END IF;
END
$$;
