-- Loading: the goods files for the data collector (DataMobile) and the notices that put new selling prices in the
-- repricing.
SET client_min_messages = warning;

-- The export of barcodes for DataMobile: how many leading zeros to put before the number of a barcode whose text
-- (with its own leading zeros) is l digits short of 14, so that the barcode goes out as the 13 digits the data
-- collector's file is read back with (lpad to 13)
CREATE OR REPLACE FUNCTION sf_do_int_gen(p_len integer) RETURNS integer LANGUAGE sql IMMUTABLE AS $$
	SELECT greatest(COALESCE(p_len, 0) - 1, 0)
$$;

-- The command of a notice of a new selling price ("Изменение цены продажи для товара N с значением P"): the goods
-- wait with the price for the repricing that "Загрузка переоценки" puts on the desk; a later notice replaces the price
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_list_price_new(p_list numeric, p_price numeric) RETURNS void
	LANGUAGE plpgsql AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_list WHERE id = p_list AND NOT full_del) THEN
		RAISE EXCEPTION 'Товар с артикулом % не найден.', p_list;
	END IF;
	IF p_price IS NULL OR p_price < 0 THEN
		RAISE EXCEPTION 'Неверная цена продажи товара %.', p_list;
	END IF;
	INSERT INTO uaction.gd_list_price_new (id_list, price) VALUES (p_list, round(p_price, 2))
	ON CONFLICT (id_list) DO UPDATE SET price = EXCLUDED.price, timeop = now();
END
$$;
