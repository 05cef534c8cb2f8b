-- Suppliers.

-- Suppliers whose name, INN, address or phone holds the text searched for
CREATE OR REPLACE FUNCTION gf_get_sup_list(p_find text DEFAULT '')
	RETURNS TABLE (id_o integer, title_o text, phone_o text, showing_o boolean, tin_o text, address_o text,
	               real_address_o text, bank_o text, extra_o text, contract_o text, contract_date_o text, gln_o text,
	               ownname_o text, branch_o text, num_modification_o bigint)
	LANGUAGE sql STABLE AS $$
	SELECT id, title, phone, showing, tin, address, real_address, bank, extra, contract, contract_date, gln, ownname,
	       branch, num_modification
	FROM gd_supplier
	WHERE p_find = '' OR title ILIKE '%' || p_find || '%' OR tin ILIKE '%' || p_find || '%'
	      OR address ILIKE '%' || p_find || '%' OR phone ILIKE '%' || p_find || '%'
	ORDER BY title, id
$$;
