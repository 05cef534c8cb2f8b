-- Inventory: its start time, the goods blocked for sale while it goes on, the counted quantities of a desk's inventory
-- sheet; the settings of the DataMatrix server that the popup of a document line asks.
SET client_min_messages = warning;

-- The start of the shop's inventory (the time from which the counted quantities hold)
CREATE TABLE IF NOT EXISTS gd_inv_time (
	id_shop integer PRIMARY KEY REFERENCES sd_ident(id),
	timebeg timestamp NOT NULL
);

-- The goods blocked for sale during the inventory: one row with their articles; an empty array blocks every good,
-- no row blocks none
CREATE TABLE IF NOT EXISTS gd_inv_block (
	id_list bigint[] NOT NULL
);

-- Registers the start of the inventory at the time given (now when NULL); a new start replaces the earlier one
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_start_inv(p_time timestamp) RETURNS void LANGUAGE sql AS $$
	INSERT INTO gd_inv_time (id_shop, timebeg) VALUES (sf_get_cur_id_shop(), COALESCE(p_time, now()))
	ON CONFLICT (id_shop) DO UPDATE SET timebeg = EXCLUDED.timebeg
$$;

-- Blocks the goods for sale (an empty array: every good) or, with NULL, removes the block
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_setblock_inv(p_list numeric[]) RETURNS void LANGUAGE sql AS $$
	DELETE FROM gd_inv_block;
	INSERT INTO gd_inv_block (id_list) SELECT p_list::bigint[] WHERE p_list IS NOT NULL;
$$;

-- Cancels the inventory: its start and the block of the goods
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_stop_inv() RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_inv_time WHERE id_shop = sf_get_cur_id_shop()) AND NOT EXISTS (SELECT 1 FROM gd_inv_block) THEN
		RAISE EXCEPTION 'Инвентаризация не начата.';
	END IF;
	DELETE FROM gd_inv_time WHERE id_shop = sf_get_cur_id_shop();
	DELETE FROM gd_inv_block;
END
$$;

-- The counted quantity of goods in an internal store on the desk's inventory sheet; an empty text clears it
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_real_count_instore(p_list numeric, p_count text, p_desk integer,
	p_instore integer) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_count numeric;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_list) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_list;
	END IF;
	IF COALESCE(trim(p_count), '') = '' THEN
		DELETE FROM uaction.gd_manager_real_count
		WHERE id_desk = p_desk AND id_list = p_list AND id_instore = COALESCE(p_instore, 0);
		RETURN;
	END IF;
	IF trim(p_count) !~ '^-?[0-9]+([.,][0-9]*)?$' THEN
		RAISE EXCEPTION 'Фактическое количество должно быть числом.';
	END IF;
	v_count := replace(trim(p_count), ',', '.')::numeric;
	IF v_count <> trunc(v_count) THEN
		RAISE EXCEPTION 'Фактическое количество должно быть целым числом.';
	END IF;
	IF v_count < 0 THEN
		RAISE EXCEPTION 'Фактическое количество не может быть меньше нуля.';
	END IF;
	INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count)
	VALUES (p_desk, p_list, COALESCE(p_instore, 0), v_count)
	ON CONFLICT (id_desk, id_list, id_instore) DO UPDATE SET count = EXCLUDED.count;
END
$$;

-- The same in the main internal store (0)
CREATE OR REPLACE FUNCTION uaction.gf_manager_mod_real_count(p_list numeric, p_count text, p_desk integer) RETURNS void
	LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_real_count_instore(p_list, p_count, p_desk, 0)
$$;

-- The same under its old name (the reset of the goods the data collector did not count)
CREATE OR REPLACE FUNCTION gf_mod_real_count(p_list numeric, p_count text, p_desk integer) RETURNS void LANGUAGE sql AS $$
	SELECT uaction.gf_manager_mod_real_count_instore(p_list, p_count, p_desk, 0)
$$;

-- The DataMatrix server (stubs/DataMatrixServer.java on this machine): 171 the line popup offers the scan,
-- 172 host:port, 173 the answer timeout in seconds, 272 a failed check stops the scan (0) or asks (1)
INSERT INTO sd_local_conf (id, value) VALUES (171, '1'), (172, '127.0.0.1:50172'), (173, '5'), (272, '0')
	ON CONFLICT DO NOTHING;
