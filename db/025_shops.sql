-- The shop choice of the reference books and the log of the exports to the auto-order systems.
SET client_min_messages = warning;

-- The shops (p_type 1) or shop groups (p_type 2) a user may choose in the access dialog of a reference book.
-- p_dicttype names the book: 1 goods specifications, 2 suppliers and their specifications, 3 stores (and write-off
-- reasons), 5 promotions, 8 payment goods lists and the assortment matrix, 9 price tags. A book gives its records to
-- any of the user's shops, so the choice is the user's shops or groups (sf_get_shop_list) for every book.
CREATE OR REPLACE FUNCTION sf_get_shop_list_dict(p_user integer, p_type integer, p_dicttype integer)
	RETURNS TABLE (id_o text, type_o integer, title_o text, id_num_o integer, reserv_o integer)
	LANGUAGE plpgsql STABLE AS $$
BEGIN
	IF p_dicttype NOT IN (1, 2, 3, 5, 8, 9) THEN
		RAISE EXCEPTION 'Неизвестный вид справочника %.', p_dicttype;
	END IF;
	RETURN QUERY SELECT * FROM sf_get_shop_list(p_user, p_type);
END
$$;

-- Exports of a shop's data for a day (subtyp 0 sales and stock, 1 receipts) to an auto-order system (a shop of type 9)
CREATE TABLE IF NOT EXISTS uremote.sj_dataout_history (
	id_shop integer NOT NULL,
	id_shop_system integer NOT NULL,
	subtyp integer NOT NULL,
	dt date NOT NULL,
	timeop timestamp NOT NULL DEFAULT now()
);
CREATE INDEX IF NOT EXISTS sj_dataout_history_shop ON uremote.sj_dataout_history(id_shop, dt);
