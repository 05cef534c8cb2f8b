-- Messages from the network: documents sent to this shop (gj_send) and notices such as new prices (gj_messages).

-- A document another shop (id_this_shop) sent to shop id_shop: query is what "Выполнить" runs (%DESK% = the desk);
-- mark = answered, done = carried out (false with mark = refused); ask = waits for an answer
CREATE TABLE IF NOT EXISTS gj_send (
	id integer NOT NULL,
	id_this_shop integer NOT NULL,
	id_shop integer NOT NULL,
	title text NOT NULL,
	query text NOT NULL DEFAULT '',
	timeact timestamp,
	mark boolean NOT NULL DEFAULT false,
	done boolean NOT NULL DEFAULT false,
	ask boolean NOT NULL DEFAULT true,
	op_time timestamp NOT NULL DEFAULT now(),
	PRIMARY KEY (id, id_this_shop)
);
CREATE TABLE IF NOT EXISTS gj_send_old (LIKE gj_send INCLUDING ALL);

-- The query of a message and its data: query, id, sender, title, mark, done, time of its automatic start
CREATE OR REPLACE FUNCTION gf_get_msg_query(p_id integer, p_shop integer)
	RETURNS TABLE (query_o text, id_o integer, id_this_shop_o integer, title_o text, mark_o boolean, done_o boolean, timeact_o text)
	LANGUAGE sql STABLE AS $$
	SELECT query, id, id_this_shop, title, mark, done, to_char(timeact, 'HH24:MI DD/MM/YYYY')
	FROM gj_send WHERE id = p_id AND id_this_shop = p_shop
$$;

-- Marks a message answered: carried out (gf_do_msg_done) or refused (gf_do_msg_del)
CREATE OR REPLACE FUNCTION gf_do_msg_mark(p_id integer, p_shop integer, p_done boolean) RETURNS void LANGUAGE plpgsql AS $$
BEGIN
	UPDATE gj_send SET mark = true, done = p_done, op_time = now() WHERE id = p_id AND id_this_shop = p_shop AND NOT mark;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Сообщение % не найдено или уже обработано.', p_id;
	END IF;
END
$$;

CREATE OR REPLACE FUNCTION gf_do_msg_done(p_id integer, p_shop integer) RETURNS void LANGUAGE sql AS $$
	SELECT gf_do_msg_mark(p_id, p_shop, true)
$$;

CREATE OR REPLACE FUNCTION gf_do_msg_del(p_id integer, p_shop integer) RETURNS void LANGUAGE sql AS $$
	SELECT gf_do_msg_mark(p_id, p_shop, false)
$$;

-- Notices for the manager (new prices and others): query holds ';'-separated commands (BROWSER:…, UPDATE …, or a
-- function call); income = from when it is shown; toread 5 = hidden
CREATE TABLE IF NOT EXISTS gj_messages (
	id serial PRIMARY KEY,
	title text NOT NULL,
	toread integer NOT NULL DEFAULT 0,
	query text NOT NULL DEFAULT '',
	income timestamp NOT NULL DEFAULT now()
);
-- Notices already taken in; status 2 = done
CREATE TABLE IF NOT EXISTS gj_messages_old (
	id integer PRIMARY KEY,
	title text NOT NULL,
	toread integer NOT NULL DEFAULT 0,
	query text NOT NULL DEFAULT '',
	income timestamp NOT NULL,
	status integer NOT NULL DEFAULT 0
);
