-- Posting of documents: the checks asked before it, the journal and the stock, saved documents posted later (ConMod),
-- orders, production and repricing drafts.
SET client_min_messages = warning;

-- The counted quantities of an inventory kept with a saved document
CREATE TABLE IF NOT EXISTS uaction.gd_manager_save_r (
	id_save integer NOT NULL REFERENCES uaction.gd_manager_save_m(id) ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	id_instore integer NOT NULL,
	count integer NOT NULL,
	PRIMARY KEY (id_save, id_list, id_instore)
);

-- Operations by their effect on the stock: 1 comes in, -1 goes out, 0 other (15, 16, 17, 22, 23, 24)
CREATE OR REPLACE FUNCTION uaction.gf_manager_op_sign(p_op integer) RETURNS integer LANGUAGE sql IMMUTABLE AS $$
	SELECT CASE WHEN p_op IN (10, 11, 25) THEN 1 WHEN p_op IN (12, 13, 14, 20, 21) THEN -1 ELSE 0 END
$$;

-- ---------------- Stock lots ----------------
-- Puts a lot into an internal store
CREATE OR REPLACE FUNCTION uaction.gf_manager_stock_put(p_list bigint, p_instore integer, p_count integer, p_price numeric,
	p_purc numeric, p_tranz integer, p_num integer) RETURNS void LANGUAGE sql AS $$
	INSERT INTO gd_count (id_list, id_instore, count, price, purc_price, id_tranz_income, num_income)
	VALUES (p_list, p_instore, p_count, p_price, p_purc, p_tranz, p_num)
$$;

-- Takes a quantity of goods from an internal store, the oldest lots first; what the lots lack is taken from the newest
-- lot (or a new one), whose count then goes below zero. Returns the parts taken with the lot each came from.
CREATE OR REPLACE FUNCTION uaction.gf_manager_stock_take(p_list bigint, p_instore integer, p_count integer)
	RETURNS TABLE (taken_o integer, id_tranz_income_o integer, num_income_o integer, purc_price_o numeric, price_o numeric)
	LANGUAGE plpgsql AS $$
DECLARE
	r gd_count;
	v_left integer := p_count;
	v_part integer;
BEGIN
	FOR r IN SELECT * FROM gd_count WHERE id_list = p_list AND id_instore = p_instore AND count > 0 ORDER BY id FOR UPDATE LOOP
		EXIT WHEN v_left <= 0;
		v_part := least(v_left, r.count);
		UPDATE gd_count SET count = count - v_part WHERE id = r.id;
		v_left := v_left - v_part;
		RETURN QUERY SELECT v_part, r.id_tranz_income, r.num_income, r.purc_price, r.price;
	END LOOP;
	IF v_left > 0 THEN
		SELECT * INTO r FROM gd_count WHERE id_list = p_list AND id_instore = p_instore ORDER BY id DESC LIMIT 1 FOR UPDATE;
		IF FOUND THEN
			UPDATE gd_count SET count = count - v_left WHERE id = r.id;
		ELSE
			r.purc_price := uaction.gf_manager_last_purc_price(p_list);
			r.price := uaction.gf_manager_cur_price(p_list);
			INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (p_list, p_instore, -v_left, r.price, r.purc_price);
		END IF;
		RETURN QUERY SELECT v_left, r.id_tranz_income, r.num_income, r.purc_price, r.price;
	END IF;
END
$$;

-- Sets the selling price of goods (every lot of it; a lot without goods keeps the price when it has none)
CREATE OR REPLACE FUNCTION uaction.gf_manager_set_price(p_list bigint, p_price numeric, p_instore integer) RETURNS void
	LANGUAGE plpgsql AS $$
BEGIN
	UPDATE gd_count SET price = p_price WHERE id_list = p_list;
	IF NOT FOUND THEN
		INSERT INTO gd_count (id_list, id_instore, count, price, purc_price) VALUES (p_list, p_instore, 0, p_price, 0);
	END IF;
END
$$;

-- A line of the journal
CREATE OR REPLACE FUNCTION uaction.gf_manager_log_line(p_shop integer, p_tranz integer, p_num integer, p_list bigint,
	p_quantity integer, p_purc_price numeric, p_purc_summ numeric, p_tax numeric, p_price numeric, p_sum_discount numeric,
	p_instore integer) RETURNS void LANGUAGE sql AS $$
	INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, purc_price, purc_summ, tax, price, sum_good,
		sum_discount, id_instore)
	VALUES (p_shop, p_tranz, p_num, p_list, p_quantity, p_purc_price, p_purc_summ, p_tax, p_price, p_price * abs(p_quantity),
		p_sum_discount, p_instore)
$$;

-- ---------------- Checks asked before posting ----------------
-- The goods the document takes out of a store and the quantities (per goods)
CREATE OR REPLACE FUNCTION uaction.gf_manager_act_need(p_desk integer, p_op integer)
	RETURNS TABLE (id_list_o bigint, need_o integer) LANGUAGE sql STABLE AS $$
	SELECT id_list, sum(abs(count))::integer FROM uaction.gd_manager_list
	WHERE id_desk = p_desk
	  AND (uaction.gf_manager_op_sign(p_op) = -1 OR p_op = 24 OR (p_op = 22 AND count < 0))
	GROUP BY id_list
$$;

-- Goods the store lacks for the document: a notice before posting (the user may go on), a refusal when only checked
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_check_minus(p_check boolean, p_desk integer, p_op integer, p_store integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_text text;
BEGIN
	SELECT string_agg(n.id_list_o || ' ' || l.title || ': требуется ' || n.need_o || ', остаток '
	                  || uaction.gf_manager_stock(n.id_list_o, CASE WHEN p_store >= 0 THEN p_store END), chr(10) ORDER BY l.title)
	INTO v_text
	FROM uaction.gf_manager_act_need(p_desk, p_op) n JOIN gd_list l ON l.id = n.id_list_o
	WHERE n.need_o > uaction.gf_manager_stock(n.id_list_o, CASE WHEN p_store >= 0 THEN p_store END);
	IF v_text IS NULL THEN
		RETURN;
	END IF;
	IF p_check THEN
		RAISE EXCEPTION 'Недостаточно товара на складе:%', chr(10) || v_text;
	END IF;
	RAISE NOTICE 'Недостаточно товара на складе:%', chr(10) || v_text;
END
$$;

-- Purchase prices of a receipt that differ from the last purchase price of the goods (a refusal the user may overrule;
-- the caller shows the text from its third character on)
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_check_purcprice(p_check boolean, p_desk integer, p_op integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_text text;
BEGIN
	IF p_op <> 10 THEN
		RETURN;
	END IF;
	SELECT string_agg(m.id_list || ' ' || l.title || ': было ' || p.purc_price || ', стало ' || m.purc_price, chr(10) ORDER BY m.pos)
	INTO v_text
	FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
	     JOIN LATERAL (SELECT d.purc_price FROM utranz.gj_log_d d JOIN utranz.sj_tranz t ON t.id_shop = d.id_shop AND t.trannum = d.trannum
	                   WHERE d.id_shop = sf_get_cur_id_shop() AND t.trantyp = 10 AND d.id_list = m.id_list
	                   ORDER BY d.trannum DESC, d.num LIMIT 1) p ON true
	WHERE m.id_desk = p_desk AND m.purc_price <> p.purc_price;
	IF v_text IS NOT NULL THEN
		RAISE EXCEPTION '%Закупочная цена изменилась:%', chr(10) || chr(10), chr(10) || v_text;
	END IF;
END
$$;

-- The goods of the document against the supplier's specification chosen for it (frmSelectSupplierSpecification): goods
-- the specification lacks are a notice (the user may go on); a specification that is gone is refused. Without a
-- specification there is nothing to check.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_check_sup(p_desk integer, p_op integer, p_spec integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_sup text;
	v_text text;
BEGIN
	IF p_spec IS NULL OR p_spec <= 0 OR p_op NOT IN (10, 14, 23) THEN
		RETURN;
	END IF;
	SELECT p.title INTO v_sup FROM gd_supplier_specification s JOIN gd_supplier p ON p.id = s.id_supplier
	WHERE s.id_specification = p_spec AND NOT s.full_del;
	IF v_sup IS NULL THEN
		RAISE EXCEPTION 'Спецификация поставщика не найдена.';
	END IF;
	SELECT string_agg(m.id_list || ' ' || l.title, chr(10) ORDER BY m.pos) INTO v_text
	FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
	WHERE m.id_desk = p_desk
	  AND NOT EXISTS (SELECT 1 FROM gd_supplier_specification_param sp
	                  WHERE sp.id_specification = p_spec AND sp.id_list = m.id_list AND sp.id_param = 0 AND sp.value <> 0);
	IF v_text IS NOT NULL THEN
		RAISE NOTICE 'Товар отсутствует в спецификации поставщика "%":%', v_sup, chr(10) || v_text;
	END IF;
END
$$;

-- ---------------- Posting ----------------
-- Posts the desk's document: for each shop a journal entry (header, lines, their parameters); in this shop the stock
-- moves: receipts (10, 11, 25) add lots, expenses (12, 13, 14, 20, 21) take from the chosen internal store, 15 sets the
-- new selling prices, 16 and 17 set the counted quantities, 22 makes the products of the recipe from its ingredients,
-- 23 is an order (no stock), 24 moves goods between two internal stores. Then the desk is cleared.
-- art = store (11, 13) or recipe (22); val = supplier (10, 14, 23); store/target = internal stores (-2 = not chosen).
-- Returns the number of the document in this shop.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_create(p_desk integer, p_shops integer[], p_user integer, p_title text,
	p_date text, p_op integer, p_art integer, p_val numeric, p_store integer, p_target integer)
	RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_local integer := sf_get_cur_id_shop();
	v_store integer := CASE WHEN p_store >= 0 THEN p_store ELSE 0 END;
	v_shop integer;
	v_tranz integer;
	v_result integer := 0;
	v_num integer;
	v_here boolean;
	v_sign integer := uaction.gf_manager_op_sign(p_op);
	v_title text;
	v_book integer;
	v_diff integer;
	v_price numeric;
	v_purc numeric;
	r record;
	t record;
BEGIN
	IF p_op NOT IN (10, 11, 12, 13, 14, 15, 16, 17, 20, 21, 22, 23, 24, 25) THEN
		RAISE EXCEPTION 'Неизвестный тип операции %.', p_op;
	END IF;
	IF p_op IN (10, 14, 23) AND COALESCE(p_val, 0) <= 0 THEN
		RAISE EXCEPTION 'Необходимо выбрать поставщика.';
	END IF;
	IF p_op IN (11, 13) AND COALESCE(p_art, 0) <= 0 THEN
		RAISE EXCEPTION 'Необходимо выбрать склад.';
	END IF;
	IF p_op = 22 AND COALESCE(p_art, 0) <= 0 THEN
		RAISE EXCEPTION 'Необходимо выбрать рецепт.';
	END IF;
	IF p_op = 24 AND (p_store < 0 OR p_target < 0 OR p_store = p_target) THEN
		RAISE EXCEPTION 'Необходимо выбрать 2 разных склада.';
	END IF;
	IF p_op IN (16, 17) THEN
		IF NOT EXISTS (SELECT 1 FROM uaction.gd_manager_real_count WHERE id_desk = p_desk AND id_instore = v_store) THEN
			RAISE EXCEPTION 'Не введено фактическое количество товара.';
		END IF;
	ELSIF NOT EXISTS (SELECT 1 FROM uaction.gd_manager_list WHERE id_desk = p_desk) THEN
		RAISE EXCEPTION 'Накладная не содержит товаров.';
	END IF;
	IF p_op NOT IN (15, 16, 17) THEN
		SELECT l.title INTO v_title FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
		WHERE m.id_desk = p_desk AND m.count = 0 ORDER BY m.pos LIMIT 1;
		IF FOUND THEN
			RAISE EXCEPTION 'Не указано количество товара "%".', v_title;
		END IF;
		IF p_op <> 22 AND EXISTS (SELECT 1 FROM uaction.gd_manager_list WHERE id_desk = p_desk AND count < 0) THEN
			RAISE EXCEPTION 'Количество товара должно быть больше нуля.';
		END IF;
	END IF;
	IF p_op = 15 THEN
		SELECT l.title INTO v_title FROM uaction.gd_manager_list m JOIN gd_list l ON l.id = m.id_list
		WHERE m.id_desk = p_desk AND m.sell_price <= 0 ORDER BY m.pos LIMIT 1;
		IF FOUND THEN
			RAISE EXCEPTION 'Не указана новая цена товара "%".', v_title;
		END IF;
	END IF;

	IF p_op = 22 THEN
		PERFORM uaction.gf_manager_do_act_param(p_desk, 4, 6, 0, p_art::text);
	END IF;

	FOREACH v_shop IN ARRAY COALESCE(p_shops, ARRAY[v_local]) LOOP
		v_here := v_shop = v_local;
		SELECT COALESCE(max(trannum), 0) + 1 INTO v_tranz FROM utranz.sj_tranz WHERE id_shop = v_shop;
		IF v_here THEN
			v_result := v_tranz;
		END IF;
		INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg, inf, shift, id_user)
		VALUES (v_shop, v_tranz, p_op, now(), 0, 0, p_user);
		INSERT INTO gj_log_m (id_shop, id_tranz, document_num, document_date, document_data, id_supplier, id_store)
		VALUES (v_shop, v_tranz, COALESCE(p_title, ''), COALESCE(NULLIF(p_date, '')::date, current_date),
		        CASE WHEN p_op = 24 THEN p_store || ',' || p_target ELSE '' END,
		        CASE WHEN p_op IN (10, 14, 23) THEN p_val END, CASE WHEN p_op IN (11, 13) THEN p_art END);
		INSERT INTO sj_tranz_addinfo (id_shop, trannum, typ, sybtyp, value, tvalue)
		SELECT v_shop, v_tranz, typ, subtyp, value, tvalue FROM uaction.gd_manager_addinfo WHERE id_desk = p_desk;
		IF p_op = 24 THEN
			INSERT INTO sj_tranz_addinfo (id_shop, trannum, typ, sybtyp, value, tvalue)
			VALUES (v_shop, v_tranz, 4, 7, p_store, p_store::text), (v_shop, v_tranz, 4, 8, p_target, p_target::text);
		END IF;
		IF p_op = 23 AND v_here THEN
			INSERT INTO gd_order_list (id_tranz, status) VALUES (v_tranz, 0);
		END IF;

		IF p_op IN (16, 17) THEN
			-- the counted quantities become the stock of the store; the difference is the document
			v_num := 0;
			FOR r IN SELECT c.id_list, c.count FROM uaction.gd_manager_real_count c
			         WHERE c.id_desk = p_desk AND c.id_instore = v_store ORDER BY c.id_list LOOP
				v_num := v_num + 1;
				v_book := CASE WHEN v_here THEN uaction.gf_manager_stock(r.id_list, v_store) ELSE 0 END;
				v_diff := r.count - v_book;
				v_price := uaction.gf_manager_cur_price(r.id_list);
				v_purc := uaction.gf_manager_last_purc_price(r.id_list);
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, v_diff, v_purc, abs(v_diff) * v_purc, 0,
					v_price, r.count, v_store);
				IF v_here AND v_diff > 0 THEN
					PERFORM uaction.gf_manager_stock_put(r.id_list, v_store, v_diff, v_price, v_purc, v_tranz, v_num);
				ELSIF v_here AND v_diff < 0 THEN
					PERFORM uaction.gf_manager_stock_take(r.id_list, v_store, -v_diff);
				END IF;
			END LOOP;
			CONTINUE;
		END IF;

		v_num := 0;
		FOR r IN SELECT m.* FROM uaction.gd_manager_list m WHERE m.id_desk = p_desk ORDER BY m.pos LOOP
			v_num := v_num + 1;
			v_price := CASE WHEN r.sell_price > 0 THEN r.sell_price ELSE uaction.gf_manager_cur_price(r.id_list) END;
			IF v_sign = 1 OR (p_op = 22 AND r.count > 0) THEN
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, abs(r.count), r.purc_price, r.purc_summ,
					r.tax, v_price, 0, v_store);
				IF v_here THEN
					PERFORM uaction.gf_manager_stock_put(r.id_list, v_store, abs(r.count), v_price, r.purc_price, v_tranz, v_num);
					IF r.sell_price > 0 THEN
						PERFORM uaction.gf_manager_set_price(r.id_list, r.sell_price, v_store);
					END IF;
				END IF;
			ELSIF v_sign = -1 OR p_op = 22 THEN
				v_price := uaction.gf_manager_cur_price(r.id_list);
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, -abs(r.count), r.purc_price, r.purc_summ,
					r.tax, v_price, 0, v_store);
				IF v_here THEN
					PERFORM uaction.gf_manager_stock_take(r.id_list, v_store, abs(r.count));
				END IF;
			ELSIF p_op = 15 THEN
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list,
					CASE WHEN v_here THEN uaction.gf_manager_stock(r.id_list, NULL) ELSE 0 END, r.purc_price, r.purc_summ, r.tax,
					r.sell_price, 0, v_store);
				IF v_here THEN
					PERFORM uaction.gf_manager_set_price(r.id_list, r.sell_price, v_store);
					DELETE FROM uaction.gd_list_price_new WHERE id_list = r.id_list;
				END IF;
			ELSIF p_op = 23 THEN
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, 0, r.purc_price, r.purc_summ, r.tax,
					v_price, r.count, v_store);
			ELSIF p_op = 24 THEN
				v_price := uaction.gf_manager_cur_price(r.id_list);
				PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, -abs(r.count), r.purc_price, r.purc_summ,
					r.tax, v_price, 0, p_store);
			END IF;
			INSERT INTO utranz.gj_log_a (id_shop, trannum, id_list, num, typ, subtyp, value, tvalue)
			SELECT v_shop, v_tranz, r.id_list, v_num, a.typ, a.subtyp, a.value, a.tvalue
			FROM uaction.gd_manager_list_addinfo a WHERE a.id_desk = p_desk AND a.pos = r.pos;
		END LOOP;

		IF p_op = 24 THEN
			-- what left the first store comes into the second, a line per lot it came from; the lot keeps its origin
			FOR r IN SELECT m.* FROM uaction.gd_manager_list m WHERE m.id_desk = p_desk ORDER BY m.pos LOOP
				IF v_here THEN
					FOR t IN SELECT * FROM uaction.gf_manager_stock_take(r.id_list, p_store, abs(r.count)) LOOP
						v_num := v_num + 1;
						PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, t.taken_o, t.purc_price_o,
							round(t.purc_price_o * t.taken_o, 2), 0, t.price_o, 0, p_target);
						PERFORM uaction.gf_manager_stock_put(r.id_list, p_target, t.taken_o, t.price_o, t.purc_price_o, v_tranz, v_num);
						IF t.id_tranz_income_o IS NOT NULL THEN
							INSERT INTO utranz.gj_log_a (id_shop, trannum, id_list, num, typ, subtyp, value)
							SELECT v_shop, v_tranz, r.id_list, v_num, 0, 3,
							       COALESCE((SELECT a.value FROM utranz.gj_log_a a WHERE a.id_shop = v_shop AND a.trannum = t.id_tranz_income_o
							                 AND a.num = t.num_income_o AND a.typ = 0 AND a.subtyp = 3 LIMIT 1), t.id_tranz_income_o)
							UNION ALL
							SELECT v_shop, v_tranz, r.id_list, v_num, 0, 4,
							       COALESCE((SELECT a.value FROM utranz.gj_log_a a WHERE a.id_shop = v_shop AND a.trannum = t.id_tranz_income_o
							                 AND a.num = t.num_income_o AND a.typ = 0 AND a.subtyp = 4 LIMIT 1), t.num_income_o);
						END IF;
					END LOOP;
				ELSE
					v_num := v_num + 1;
					PERFORM uaction.gf_manager_log_line(v_shop, v_tranz, v_num, r.id_list, abs(r.count), r.purc_price, r.purc_summ,
						r.tax, uaction.gf_manager_cur_price(r.id_list), 0, p_target);
				END IF;
			END LOOP;
		END IF;
	END LOOP;

	PERFORM uaction.gf_manager_clear_desk(p_desk, false);
	IF p_op IN (16, 17) THEN
		DELETE FROM uaction.gd_manager_real_count WHERE id_desk = p_desk AND id_instore = v_store;
	END IF;
	RETURN v_result;
END
$$;

-- Rewrites the purchase prices of a posted document (loaded on the desk for that) from the desk's lines, in the journal
-- and in the lots it brought
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_change_purcprice(p_desk integer, p_shops integer[], p_user integer,
	p_tranz integer) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_shop integer;
	r record;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM uaction.gd_manager_list WHERE id_desk = p_desk) THEN
		RAISE EXCEPTION 'Накладная не содержит товаров.';
	END IF;
	FOREACH v_shop IN ARRAY COALESCE(p_shops, ARRAY[sf_get_cur_id_shop()]) LOOP
		IF NOT EXISTS (SELECT 1 FROM utranz.sj_tranz WHERE id_shop = v_shop AND trannum = p_tranz) THEN
			RAISE EXCEPTION 'Накладная % не найдена.', p_tranz;
		END IF;
		FOR r IN SELECT m.*, d.num FROM uaction.gd_manager_list m
		         JOIN LATERAL (SELECT num FROM utranz.gj_log_d WHERE id_shop = v_shop AND trannum = p_tranz AND id_list = m.id_list
		                       ORDER BY num OFFSET (SELECT count(*) FROM uaction.gd_manager_list m2
		                                            WHERE m2.id_desk = p_desk AND m2.id_list = m.id_list AND m2.pos < m.pos) LIMIT 1) d ON true
		         WHERE m.id_desk = p_desk LOOP
			UPDATE utranz.gj_log_d SET purc_price = r.purc_price, purc_summ = r.purc_summ, tax = r.tax
			WHERE id_shop = v_shop AND trannum = p_tranz AND num = r.num;
			IF v_shop = sf_get_cur_id_shop() THEN
				UPDATE gd_count SET purc_price = r.purc_price WHERE id_tranz_income = p_tranz AND num_income = r.num;
			END IF;
		END LOOP;
	END LOOP;
	PERFORM uaction.gf_manager_clear_desk(p_desk, false);
END
$$;

-- ---------------- Saved documents ----------------
-- Saves the desk's document: to be posted later at the activation time (text 'YYYY-MM-DD HHMM00'), or, without it,
-- kept without posting. The desk is cleared. Returns the number of the saved document.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_line_save(p_desk integer, p_shops integer[], p_user integer, p_timeact text,
	p_title text, p_date text, p_op integer, p_art integer, p_val numeric, p_store integer, p_target integer)
	RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
	v_counts boolean := p_op IN (16, 17);
BEGIN
	IF NOT EXISTS (SELECT 1 FROM uaction.gd_manager_list WHERE id_desk = p_desk)
	   AND NOT (v_counts AND EXISTS (SELECT 1 FROM uaction.gd_manager_real_count WHERE id_desk = p_desk)) THEN
		RAISE EXCEPTION 'Накладная не содержит товаров.';
	END IF;
	INSERT INTO uaction.gd_manager_save_m (id_desk, shops, id_user, timeact, title, dt, id_operation, art, val, id_store, id_target)
	VALUES (p_desk, p_shops, p_user, NULLIF(trim(p_timeact), '')::timestamp, COALESCE(p_title, ''),
	        COALESCE(NULLIF(p_date, '')::date, current_date), p_op, COALESCE(p_art, 0), COALESCE(p_val, 0), p_store, p_target)
	RETURNING id INTO v_id;
	INSERT INTO uaction.gd_manager_save_d (id_save, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
	SELECT v_id, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price
	FROM uaction.gd_manager_list WHERE id_desk = p_desk;
	INSERT INTO uaction.gd_manager_save_a (id_save, pos, typ, subtyp, value, tvalue)
	SELECT v_id, NULL, typ, subtyp, value, tvalue FROM uaction.gd_manager_addinfo WHERE id_desk = p_desk
	UNION ALL
	SELECT v_id, pos, typ, subtyp, value, tvalue FROM uaction.gd_manager_list_addinfo WHERE id_desk = p_desk;
	IF v_counts THEN
		INSERT INTO uaction.gd_manager_save_r (id_save, id_list, id_instore, count)
		SELECT v_id, id_list, id_instore, count FROM uaction.gd_manager_real_count WHERE id_desk = p_desk;
	END IF;
	PERFORM uaction.gf_manager_clear_desk(p_desk, v_counts);
	RETURN v_id;
END
$$;

-- Puts a saved document on a desk (the desk's document is replaced); with p_remove it leaves the saved list.
-- Returns the operation, the store (11, 13), the supplier (10, 14, 23), the date and the number.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_line_load(p_desk integer, p_user integer, p_id integer, p_remove boolean)
	RETURNS TABLE (id_operation_o integer, id_store_o integer, id_supplier_o bigint, dt_o text, title_o text)
	LANGUAGE plpgsql AS $$
DECLARE
	m uaction.gd_manager_save_m;
BEGIN
	SELECT * INTO m FROM uaction.gd_manager_save_m WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Сохраненная накладная % не найдена.', p_id;
	END IF;
	PERFORM uaction.gf_manager_clear_desk(p_desk, true);
	INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
	SELECT p_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price
	FROM uaction.gd_manager_save_d WHERE id_save = p_id;
	INSERT INTO uaction.gd_manager_addinfo (id_desk, typ, subtyp, value, tvalue)
	SELECT p_desk, typ, subtyp, value, tvalue FROM uaction.gd_manager_save_a WHERE id_save = p_id AND pos IS NULL
	  AND NOT (typ = 3 AND subtyp = 9 AND EXISTS (SELECT 1 FROM uaction.gd_manager_addinfo WHERE id_desk = p_desk AND typ = 3 AND subtyp = 9));
	INSERT INTO uaction.gd_manager_list_addinfo (id_desk, pos, typ, subtyp, value, tvalue)
	SELECT p_desk, pos, typ, subtyp, value, tvalue FROM uaction.gd_manager_save_a WHERE id_save = p_id AND pos IS NOT NULL;
	INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count)
	SELECT p_desk, id_list, id_instore, count FROM uaction.gd_manager_save_r WHERE id_save = p_id;
	IF p_remove THEN
		DELETE FROM uaction.gd_manager_save_m WHERE id = p_id;
	END IF;
	RETURN QUERY SELECT m.id_operation, CASE WHEN m.id_operation IN (11, 13) AND m.art > 0 THEN m.art ELSE -1 END,
		CASE WHEN m.id_operation IN (10, 14, 23) AND m.val > 0 THEN m.val::bigint ELSE -1 END, to_char(m.dt, 'YYYY-MM-DD'), m.title;
END
$$;

-- Deletes a saved document
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_line_del(p_id integer) RETURNS void LANGUAGE sql AS $$
	DELETE FROM uaction.gd_manager_save_m WHERE id = p_id
$$;

-- Posts saved document N now (on a desk of its own, -N) and removes it from the saved list
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_line_create_one(p_id integer) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	m uaction.gd_manager_save_m;
	v_tranz integer;
BEGIN
	SELECT * INTO m FROM uaction.gd_manager_save_m WHERE id = p_id;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Сохраненная накладная % не найдена.', p_id;
	END IF;
	PERFORM uaction.gf_manager_do_act_line_load(-p_id, m.id_user, p_id, true);
	v_tranz := uaction.gf_manager_do_act_create(-p_id, m.shops, m.id_user, m.title, to_char(m.dt, 'YYYY-MM-DD'), m.id_operation,
		m.art, m.val, COALESCE(m.id_store, -2), COALESCE(m.id_target, -2));
	PERFORM uaction.gf_manager_clear_desk(-p_id, true);
	RETURN v_tranz;
END
$$;

-- ConMod: posts every document saved to post later whose activation time has come; one that cannot be posted stays
-- saved. Returns how many were posted.
CREATE OR REPLACE FUNCTION gf_do_act_line_create() RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	v_id integer;
	v_done integer := 0;
BEGIN
	FOR v_id IN SELECT id FROM uaction.gd_manager_save_m WHERE timeact IS NOT NULL AND timeact <= now() ORDER BY timeact, id LOOP
		BEGIN
			PERFORM uaction.gf_manager_do_act_line_create_one(v_id);
			v_done := v_done + 1;
		EXCEPTION WHEN others THEN
			NULL;
		END;
	END LOOP;
	RETURN v_done;
END
$$;

-- ---------------- Drafts made by the database ----------------
-- An order proposal for a supplier's goods (those with the supplier's price or received from the supplier): what sold in
-- the last p_sale days, per day, for p_buy days, less the stock. Replaces the desk's lines.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_count_order(p_desk integer, p_supplier numeric, p_sale integer, p_buy integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	r record;
	v_pos integer := 0;
	v_rate numeric;
BEGIN
	IF p_sale <= 0 OR p_buy <= 0 THEN
		RAISE EXCEPTION 'Период должен быть больше нуля.';
	END IF;
	PERFORM uaction.gf_manager_clear_desk(p_desk, false);
	FOR r IN
		WITH goods AS (
			SELECT id_list FROM gd_supplier_price_local WHERE id_supplier = p_supplier AND typ = 1
			UNION
			SELECT d.id_list FROM gj_log_m m JOIN utranz.sj_tranz t ON t.id_shop = m.id_shop AND t.trannum = m.id_tranz
			     JOIN utranz.gj_log_d d ON d.id_shop = m.id_shop AND d.trannum = m.id_tranz
			WHERE m.id_shop = sf_get_cur_id_shop() AND m.id_supplier = p_supplier AND t.trantyp = 10
		), sold AS (
			SELECT d.id_list, sum(abs(d.quantity))::numeric AS qty
			FROM utranz.sj_tranz t JOIN utranz.gj_log_d d ON d.id_shop = t.id_shop AND d.trannum = t.trannum
			WHERE t.id_shop = sf_get_cur_id_shop() AND t.trantyp IN (1, 7) AND t.timebeg >= now() - p_sale * interval '1 day'
			GROUP BY d.id_list
		)
		SELECT g.id_list, ceil(s.qty * p_buy / p_sale)::integer - uaction.gf_manager_stock(g.id_list, NULL) AS need,
		       COALESCE(p.value, uaction.gf_manager_last_purc_price(g.id_list)) AS price
		FROM goods g JOIN gd_list l ON l.id = g.id_list AND NOT l.deleted AND NOT l.full_del
		     JOIN sold s ON s.id_list = g.id_list
		     LEFT JOIN gd_supplier_price_local p ON p.id_supplier = p_supplier AND p.id_list = g.id_list AND p.typ = 1
		ORDER BY l.title, g.id_list
	LOOP
		CONTINUE WHEN r.need <= 0;
		v_pos := v_pos + 1;
		v_rate := uaction.gf_manager_tax_percent(r.id_list);
		INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
		VALUES (p_desk, v_pos, r.id_list, r.need, r.price, round(r.price * r.need, 2), v_rate,
		        round(round(r.price * r.need, 2) * v_rate / 100, 2), uaction.gf_manager_cur_price(r.id_list));
	END LOOP;
END
$$;

-- A line of a production draft for goods and a count (products > 0, ingredients < 0)
CREATE OR REPLACE FUNCTION uaction.gf_manager_make_line(p_desk integer, p_pos integer, p_list bigint, p_count integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	v_price numeric := uaction.gf_manager_last_purc_price(p_list);
	v_rate numeric := uaction.gf_manager_tax_percent(p_list);
	v_summ numeric := round(v_price * abs(p_count), 2);
BEGIN
	INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
	VALUES (p_desk, p_pos, p_list, p_count, v_price, v_summ, v_rate, round(v_summ * v_rate / 100, 2), uaction.gf_manager_cur_price(p_list));
END
$$;

-- Fills the desk with a recipe times a count: for each position of the recipe its first goods
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_make_new(p_desk integer, p_make integer, p_count integer)
	RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	r record;
	v_pos integer := 0;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM gd_make_list WHERE id_make = p_make) THEN
		RAISE EXCEPTION 'Рецепт не содержит товаров.';
	END IF;
	IF p_count <= 0 THEN
		RAISE EXCEPTION 'Количество производства должно быть больше нуля.';
	END IF;
	PERFORM uaction.gf_manager_clear_desk(p_desk, false);
	FOR r IN SELECT * FROM (SELECT DISTINCT ON (num, sign(count)) num, id_list, count FROM gd_make_list WHERE id_make = p_make
	                        ORDER BY num, sign(count), id_list) f
	         ORDER BY sign(count) DESC, num LOOP
		v_pos := v_pos + 1;
		PERFORM uaction.gf_manager_make_line(p_desk, v_pos, r.id_list, r.count * p_count);
	END LOOP;
END
$$;

-- Puts another goods of the same recipe position in place of a line's goods
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_make_change(p_desk integer, p_old numeric, p_new numeric, p_make integer,
	p_count integer) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	m uaction.gd_manager_list;
	v_count integer;
BEGIN
	SELECT * INTO m FROM uaction.gd_manager_list WHERE id_desk = p_desk AND id_list = p_old ORDER BY pos LIMIT 1;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Товар % отсутствует в накладной.', p_old;
	END IF;
	SELECT n.count INTO v_count FROM gd_make_list o JOIN gd_make_list n ON n.id_make = o.id_make AND n.num = o.num
	       AND sign(n.count) = sign(o.count)
	WHERE o.id_make = p_make AND o.id_list = p_old AND n.id_list = p_new LIMIT 1;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Товар % не заменяет товар % в рецепте.', p_new, p_old;
	END IF;
	DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk = p_desk AND pos = m.pos;
	DELETE FROM uaction.gd_manager_list WHERE id_desk = p_desk AND pos = m.pos;
	PERFORM uaction.gf_manager_make_line(p_desk, m.pos, p_new::bigint, v_count * p_count);
END
$$;

-- Puts the goods waiting for a new selling price on the desk as a repricing (operation 15)
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_list_price_apply(p_desk integer) RETURNS void LANGUAGE plpgsql AS $$
DECLARE
	r record;
	v_pos integer := 0;
BEGIN
	IF NOT EXISTS (SELECT 1 FROM uaction.gd_list_price_new) THEN
		RAISE EXCEPTION 'Товар для переоценки отсутствует.';
	END IF;
	PERFORM uaction.gf_manager_clear_desk(p_desk, false);
	FOR r IN SELECT n.id_list, n.price FROM uaction.gd_list_price_new n JOIN gd_list l ON l.id = n.id_list ORDER BY l.title, n.id_list LOOP
		v_pos := v_pos + 1;
		PERFORM uaction.gf_manager_make_line(p_desk, v_pos, r.id_list, 1);
		UPDATE uaction.gd_manager_list SET sell_price = r.price WHERE id_desk = p_desk AND pos = v_pos;
	END LOOP;
END
$$;
