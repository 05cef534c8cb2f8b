-- Write-off reasons and the shops or shop groups they are for (no access row = every shop).
SET client_min_messages = warning;

CREATE TABLE IF NOT EXISTS gd_cancellation_reason (
	id serial PRIMARY KEY,
	description text NOT NULL,
	full_del boolean NOT NULL DEFAULT false
);
-- A reason given to one shop (id_shop, id_matrix = -1) or to a shop group (id_shop = -1, id_matrix)
CREATE TABLE IF NOT EXISTS gd_cancellation_reason_access (
	id_cancellation_reason integer NOT NULL REFERENCES gd_cancellation_reason(id) ON UPDATE CASCADE,
	id_shop integer NOT NULL DEFAULT -1,
	id_matrix integer NOT NULL DEFAULT -1,
	PRIMARY KEY (id_cancellation_reason, id_shop, id_matrix)
);

CREATE OR REPLACE FUNCTION gf_do_cancellation_reason_check(p_id integer, p_description text) RETURNS void
	LANGUAGE plpgsql STABLE AS $$
BEGIN
	IF EXISTS (SELECT 1 FROM gd_cancellation_reason
	           WHERE NOT full_del AND lower(description) = lower(p_description) AND id IS DISTINCT FROM p_id) THEN
		RAISE EXCEPTION 'Причина списания ''%'' уже есть в справочнике.', p_description;
	END IF;
END
$$;

-- A new reason (its number given, or the next one)
CREATE OR REPLACE FUNCTION gf_do_cancellation_reason_add(p_id integer, p_description text, p_flag boolean)
	RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
BEGIN
	PERFORM gf_do_cancellation_reason_check(NULL, p_description);
	IF p_id IS NULL THEN
		INSERT INTO gd_cancellation_reason (description) VALUES (p_description) RETURNING id INTO v_id;
	ELSE
		IF EXISTS (SELECT 1 FROM gd_cancellation_reason WHERE id = p_id) THEN
			RAISE EXCEPTION 'Причина списания с номером % уже существует.', p_id;
		END IF;
		INSERT INTO gd_cancellation_reason (id, description) VALUES (p_id, p_description) RETURNING id INTO v_id;
		PERFORM setval(pg_get_serial_sequence('gd_cancellation_reason', 'id'), (SELECT max(id) FROM gd_cancellation_reason));
	END IF;
	RETURN v_id;
END
$$;

CREATE OR REPLACE FUNCTION gf_do_cancellation_reason_change(p_id integer, p_new_id integer, p_description text, p_flag text)
	RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM gf_do_cancellation_reason_check(p_id, p_description);
	IF p_new_id <> p_id AND EXISTS (SELECT 1 FROM gd_cancellation_reason WHERE id = p_new_id) THEN
		RAISE EXCEPTION 'Причина списания с номером % уже существует.', p_new_id;
	END IF;
	UPDATE gd_cancellation_reason SET id = p_new_id, description = p_description WHERE id = p_id AND NOT full_del;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Причина списания с номером % не найдена.', p_id;
	END IF;
END
$$;

-- Marks a reason deleted (the documents keep its text)
CREATE OR REPLACE FUNCTION gf_do_cancellation_reason_del(p_id integer, p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	UPDATE gd_cancellation_reason SET full_del = true WHERE id = p_id;
	DELETE FROM gd_cancellation_reason_access WHERE id_cancellation_reason = p_id;
END
$$;

-- Gives ('1') or takes ('0') the reason to the shops and the shop groups listed (NULL = none)
CREATE OR REPLACE FUNCTION gf_do_cancellation_reason_access_change(p_id integer, p_give integer, p_shops integer[],
	p_groups integer[], p_flag text) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	PERFORM sf_do_shop_access_change('gd_cancellation_reason_access', ARRAY['id_cancellation_reason'], ARRAY[p_id], p_give = 1,
		p_shops, p_groups);
END
$$;
