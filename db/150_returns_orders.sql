-- Posted documents back on a desk (the list of documents, the orders) and their removal (storno).
SET client_min_messages = warning;

-- Puts a posted document of a shop on a desk (the desk's document is replaced): its lines with their parameters (an
-- order's lines with the counts ordered, a move's lines out of the first store, an inventory's counted quantities) and
-- the parameters of the document. An order of this shop loaded counts as received. Returns the operation, the store
-- (11, 13), the supplier (10, 14, 23), the date and the number of the document.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_load_from_done(p_tranz integer, p_desk integer, p_shop integer)
	RETURNS TABLE (id_operation_o integer, id_store_o integer, id_supplier_o bigint, dt_o text, title_o text)
	LANGUAGE plpgsql AS $$
DECLARE
	t utranz.sj_tranz;
	m gj_log_m;
BEGIN
	SELECT * INTO t FROM utranz.sj_tranz WHERE id_shop = p_shop AND trannum = p_tranz AND trantyp < 1000;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Накладная % не найдена.', p_tranz;
	END IF;
	SELECT * INTO m FROM gj_log_m WHERE id_shop = p_shop AND id_tranz = p_tranz;
	PERFORM uaction.gf_manager_clear_desk(p_desk, true);

	IF t.trantyp IN (16, 17) THEN
		INSERT INTO uaction.gd_manager_real_count (id_desk, id_list, id_instore, count)
		SELECT p_desk, id_list, id_instore, sum_discount::integer FROM utranz.gj_log_d
		WHERE id_shop = p_shop AND trannum = p_tranz
		ON CONFLICT DO NOTHING;
	ELSE
		INSERT INTO uaction.gd_manager_list (id_desk, pos, id_list, count, purc_price, purc_summ, tax_percent, tax, sell_price)
		SELECT p_desk, n.pos, d.id_list,
		       CASE t.trantyp WHEN 23 THEN d.sum_discount::integer WHEN 22 THEN d.quantity ELSE abs(d.quantity) END,
		       d.purc_price, d.purc_summ,
		       CASE WHEN d.purc_summ <> 0 THEN round(d.tax / d.purc_summ * 100, 2) ELSE uaction.gf_manager_tax_percent(d.id_list) END,
		       d.tax, d.price
		FROM (SELECT num, row_number() OVER (ORDER BY num)::integer AS pos FROM utranz.gj_log_d
		      WHERE id_shop = p_shop AND trannum = p_tranz AND (t.trantyp <> 24 OR quantity < 0)) n
		     JOIN utranz.gj_log_d d ON d.id_shop = p_shop AND d.trannum = p_tranz AND d.num = n.num;
		-- the parameters of the lines, without the origin of the lots that posting wrote
		INSERT INTO uaction.gd_manager_list_addinfo (id_desk, pos, typ, subtyp, value, tvalue)
		SELECT p_desk, n.pos, a.typ, a.subtyp, a.value, a.tvalue
		FROM (SELECT num, row_number() OVER (ORDER BY num)::integer AS pos FROM utranz.gj_log_d
		      WHERE id_shop = p_shop AND trannum = p_tranz AND (t.trantyp <> 24 OR quantity < 0)) n
		     JOIN utranz.gj_log_a a ON a.id_shop = p_shop AND a.trannum = p_tranz AND a.num = n.num
		WHERE NOT (a.typ = 0 AND a.subtyp IN (3, 4));
	END IF;

	-- the parameters of the document, but the desk's internal store and the stores of a move (posting writes them)
	INSERT INTO uaction.gd_manager_addinfo (id_desk, typ, subtyp, value, tvalue)
	SELECT p_desk, typ, sybtyp, value, tvalue FROM sj_tranz_addinfo
	WHERE id_shop = p_shop AND trannum = p_tranz AND NOT (typ = 3 AND sybtyp = 9) AND NOT (typ = 4 AND sybtyp IN (7, 8));

	IF t.trantyp = 23 AND p_shop = sf_get_cur_id_shop() THEN
		UPDATE gd_order_list SET status = 3, dt_done = now() WHERE id_tranz = p_tranz AND status < 3;
	END IF;

	RETURN QUERY SELECT t.trantyp, COALESCE(m.id_store, -1), COALESCE(m.id_supplier, -1)::bigint,
		to_char(COALESCE(m.document_date, t.timebeg::date), 'YYYY-MM-DD'), COALESCE(m.document_num, '');
END
$$;

-- Removes (reverses) a posted document of a shop: a storno entry (operation + 1000, reserv2 = the document) with the
-- lines of the document negated; in this shop the stock goes back: what came in is taken out of its store, the lots
-- the document brought first, and what went out is put back. Unless forced, a document whose goods are no longer in the
-- store is refused. Receipts, expenses, returns and production can be removed, once. Returns the number of the storno.
CREATE OR REPLACE FUNCTION uaction.gf_manager_do_act_remove(p_desk integer, p_shop integer, p_user integer, p_tranz integer,
	p_force boolean) RETURNS integer LANGUAGE plpgsql AS $$
DECLARE
	t utranz.sj_tranz;
	v_here boolean := p_shop = sf_get_cur_id_shop();
	v_storno integer;
	v_text text;
	v_left integer;
	v_part integer;
	r record;
	c gd_count;
BEGIN
	SELECT * INTO t FROM utranz.sj_tranz WHERE id_shop = p_shop AND trannum = p_tranz AND trantyp < 1000 FOR UPDATE;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Накладная % не найдена.', p_tranz;
	END IF;
	IF t.trantyp NOT IN (10, 11, 12, 13, 14, 20, 21, 22, 25) THEN
		RAISE EXCEPTION 'Документ "%" не может быть удален.', uaction.gf_manager_get_op_title(t.trantyp);
	END IF;
	IF EXISTS (SELECT 1 FROM utranz.sj_tranz WHERE id_shop = p_shop AND trantyp = t.trantyp + 1000 AND reserv2 = p_tranz) THEN
		RAISE EXCEPTION 'Накладная % уже удалена.', p_tranz;
	END IF;
	IF v_here AND NOT COALESCE(p_force, false) THEN
		SELECT string_agg(n.id_list || ' ' || l.title || ': требуется ' || n.q || ', остаток '
		                  || uaction.gf_manager_stock(n.id_list, n.id_instore), chr(10) ORDER BY l.title)
		INTO v_text
		FROM (SELECT id_list, id_instore, sum(quantity)::integer AS q FROM utranz.gj_log_d
		      WHERE id_shop = p_shop AND trannum = p_tranz AND quantity > 0 GROUP BY id_list, id_instore) n
		     JOIN gd_list l ON l.id = n.id_list
		WHERE n.q > uaction.gf_manager_stock(n.id_list, n.id_instore);
		IF v_text IS NOT NULL THEN
			RAISE EXCEPTION 'Недостаточно товара на складе для удаления накладной:%', chr(10) || v_text;
		END IF;
	END IF;

	SELECT COALESCE(max(trannum), 0) + 1 INTO v_storno FROM utranz.sj_tranz WHERE id_shop = p_shop;
	INSERT INTO utranz.sj_tranz (id_shop, trannum, trantyp, timebeg, inf, reserv2, shift, id_user)
	VALUES (p_shop, v_storno, t.trantyp + 1000, now(), 0, p_tranz, 0, p_user);
	INSERT INTO gj_log_m (id_shop, id_tranz, document_num, document_date, document_data, id_supplier, id_store)
	SELECT id_shop, v_storno, document_num, document_date, document_data, id_supplier, id_store
	FROM gj_log_m WHERE id_shop = p_shop AND id_tranz = p_tranz;
	INSERT INTO utranz.gj_log_d (id_shop, trannum, num, id_list, quantity, purc_price, purc_summ, tax, price, sum_good,
		sum_discount, id_instore)
	SELECT id_shop, v_storno, num, id_list, -quantity, purc_price, purc_summ, tax, price, sum_good, sum_discount, id_instore
	FROM utranz.gj_log_d WHERE id_shop = p_shop AND trannum = p_tranz;

	IF v_here THEN
		FOR r IN SELECT * FROM utranz.gj_log_d WHERE id_shop = p_shop AND trannum = p_tranz ORDER BY num LOOP
			IF r.quantity > 0 THEN
				v_left := r.quantity;
				FOR c IN SELECT * FROM gd_count WHERE id_tranz_income = p_tranz AND num_income = r.num AND id_list = r.id_list
				         AND id_instore = r.id_instore AND count > 0 ORDER BY id FOR UPDATE LOOP
					EXIT WHEN v_left <= 0;
					v_part := least(v_left, c.count);
					UPDATE gd_count SET count = count - v_part WHERE id = c.id;
					v_left := v_left - v_part;
				END LOOP;
				IF v_left > 0 THEN
					PERFORM uaction.gf_manager_stock_take(r.id_list, r.id_instore, v_left);
				END IF;
			ELSIF r.quantity < 0 THEN
				PERFORM uaction.gf_manager_stock_put(r.id_list, r.id_instore, -r.quantity, uaction.gf_manager_cur_price(r.id_list),
					r.purc_price, v_storno, r.num);
			END IF;
		END LOOP;
	END IF;
	RETURN v_storno;
END
$$;
