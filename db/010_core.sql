-- The core tables: shops and desks, users and their rights, local settings, goods, stock, documents.
SET client_min_messages = warning;
CREATE SCHEMA IF NOT EXISTS utranz;
CREATE SCHEMA IF NOT EXISTS typdict;

-- Shops (АЗС). id_shop_type 0 = this shop, 1, 2 = other shops of the network (2 = sub-shop), 9 = auto-order system
CREATE TABLE IF NOT EXISTS sd_ident (
	id integer PRIMARY KEY,
	title text NOT NULL,
	doc_num integer NOT NULL,
	id_shop_type integer NOT NULL DEFAULT 1,
	deleted boolean NOT NULL DEFAULT false,
	reserv integer
);

-- Shop groups and the shops in them
CREATE TABLE IF NOT EXISTS sd_group_ident (
	id serial PRIMARY KEY,
	title text NOT NULL,
	num_modification bigint NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS sd_group_ident_list (
	id_group_ident integer NOT NULL REFERENCES sd_group_ident(id) ON DELETE CASCADE,
	id_shop integer NOT NULL REFERENCES sd_ident(id),
	PRIMARY KEY (id_group_ident, id_shop)
);

-- Workplaces of a shop: typ 4 = the manager's desk (place = the desk number of admgoods.cfg)
CREATE TABLE IF NOT EXISTS sd_placelist (
	id_shop integer NOT NULL REFERENCES sd_ident(id),
	place integer NOT NULL,
	typ integer NOT NULL,
	title text NOT NULL DEFAULT '',
	xmlval xml,
	PRIMARY KEY (id_shop, place, typ)
);

-- Per-shop remote settings and delivery marks
CREATE TABLE IF NOT EXISTS uremote.sd_remote_conf (
	id_shop integer NOT NULL,
	typ integer NOT NULL,
	tvalue text,
	PRIMARY KEY (id_shop, typ)
);
CREATE TABLE IF NOT EXISTS uremote.sd_transfer_code (
	id_shop integer PRIMARY KEY,
	num_modification bigint NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS uremote.sj_transfer_code (
	id_shop integer NOT NULL,
	num_modification bigint NOT NULL,
	timeop timestamp NOT NULL DEFAULT now()
);

-- Users: kind 2 = shop manager. The password is kept as its md5.
CREATE TABLE IF NOT EXISTS sd_user (
	id serial PRIMARY KEY,
	kind integer NOT NULL DEFAULT 2,
	login text NOT NULL UNIQUE,
	password text NOT NULL,
	active boolean NOT NULL DEFAULT true
);
-- Rights of a user: id_rule as myGetConfig reads them (6, 11..42, 56, 58, 65, 66, 70, 80..82, 88, 89), value 0/1
CREATE TABLE IF NOT EXISTS sd_user_rule (
	id_user integer NOT NULL REFERENCES sd_user(id) ON DELETE CASCADE,
	id_rule integer NOT NULL,
	value integer NOT NULL DEFAULT 1,
	PRIMARY KEY (id_user, id_rule)
);

-- Local settings of this shop by number (sf_get_one_local_conf)
CREATE TABLE IF NOT EXISTS sd_local_conf (
	id integer PRIMARY KEY,
	value text
);

-- Price tag kinds (ids 0..100, myGetConfig)
CREATE TABLE IF NOT EXISTS gd_cennic_type (
	id integer PRIMARY KEY CHECK (id BETWEEN 0 AND 100),
	title text NOT NULL,
	full_del boolean NOT NULL DEFAULT false
);

-- VAT rates
CREATE TABLE IF NOT EXISTS gd_tax (
	id serial PRIMARY KEY,
	percent numeric(5,2) NOT NULL,
	title text NOT NULL DEFAULT ''
);

-- Goods groups: a tree; num is the number of the group inside its parent, the path is "1.3."
CREATE TABLE IF NOT EXISTS gd_group_list (
	id serial PRIMARY KEY,
	id_parent integer REFERENCES gd_group_list(id),
	num integer NOT NULL,
	title text NOT NULL,
	discount numeric(5,2) NOT NULL DEFAULT 0,
	id_tax integer REFERENCES gd_tax(id)
);

-- Goods: id is the article
CREATE TABLE IF NOT EXISTS gd_list (
	id bigint PRIMARY KEY,
	title text NOT NULL,
	id_group integer NOT NULL REFERENCES gd_group_list(id),
	service boolean NOT NULL DEFAULT false,
	uses boolean NOT NULL DEFAULT true,
	deleted boolean NOT NULL DEFAULT false,
	full_del boolean NOT NULL DEFAULT false,
	ismulticount boolean NOT NULL DEFAULT false
);
-- Producer and short name of goods
CREATE TABLE IF NOT EXISTS gd_manager (
	id_list bigint PRIMARY KEY REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	producer text NOT NULL DEFAULT '',
	title_short text NOT NULL DEFAULT ''
);
-- Barcodes; param = the marking kind (0 none, 1..19)
CREATE TABLE IF NOT EXISTS gd_identification (
	id varchar(64) PRIMARY KEY,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	param integer NOT NULL DEFAULT 0
);
-- Extra attributes of goods: 6 unit, 11 recipe, 25 shelf life in days, 34 price tag name, 49 payment code
CREATE TABLE IF NOT EXISTS gd_list_addinfo_type (
	id integer PRIMARY KEY,
	title text NOT NULL,
	type_op text NOT NULL DEFAULT '',
	default_value text
);
CREATE TABLE IF NOT EXISTS gd_list_addinfo (
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	id_addinfo integer NOT NULL REFERENCES gd_list_addinfo_type(id),
	value text,
	PRIMARY KEY (id_list, id_addinfo)
);

-- Internal stores (warehouses) of a shop; 0 is the shop's main store
CREATE TABLE IF NOT EXISTS gd_instore (
	id_shop integer NOT NULL REFERENCES sd_ident(id),
	id integer NOT NULL,
	title text NOT NULL,
	showing boolean NOT NULL DEFAULT true,
	PRIMARY KEY (id_shop, id)
);

-- Stock: one row per lot of a good (the receipt that brought it), count may drop to 0
CREATE TABLE IF NOT EXISTS gd_count (
	id serial PRIMARY KEY,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	id_instore integer NOT NULL DEFAULT 0,
	count integer NOT NULL DEFAULT 0,
	price numeric(14,2) NOT NULL DEFAULT 0,
	purc_price numeric(14,2) NOT NULL DEFAULT 0,
	id_tranz_income integer,
	num_income integer
);
CREATE INDEX IF NOT EXISTS gd_count_list ON gd_count(id_list);

-- Stores: the other side of a document ("Кому/Откуда")
CREATE TABLE IF NOT EXISTS gd_store (
	id integer PRIMARY KEY,
	title text NOT NULL,
	address text NOT NULL DEFAULT '',
	phone text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	showing boolean NOT NULL DEFAULT true,
	kpp text NOT NULL DEFAULT '',
	gln text NOT NULL DEFAULT '',
	ownname text NOT NULL DEFAULT '',
	owntin text NOT NULL DEFAULT '',
	ownkpp text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL DEFAULT 0
);

-- Suppliers
CREATE TABLE IF NOT EXISTS gd_supplier (
	id integer PRIMARY KEY,
	title text NOT NULL,
	tin text NOT NULL DEFAULT '',
	phone text NOT NULL DEFAULT '',
	showing boolean NOT NULL DEFAULT true,
	address text NOT NULL DEFAULT '',
	real_address text NOT NULL DEFAULT '',
	bank text NOT NULL DEFAULT '',
	extra text NOT NULL DEFAULT '',
	contract text NOT NULL DEFAULT '',
	contract_date text NOT NULL DEFAULT '',
	gln text NOT NULL DEFAULT '',
	ownname text NOT NULL DEFAULT '',
	branch text NOT NULL DEFAULT '',
	num_modification bigint NOT NULL DEFAULT 0
);
-- The supplier's purchase price of a good (typ 1)
CREATE TABLE IF NOT EXISTS gd_supplier_price_local (
	id_supplier integer NOT NULL REFERENCES gd_supplier(id) ON DELETE CASCADE,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE ON DELETE CASCADE,
	typ integer NOT NULL DEFAULT 1,
	value numeric(14,2) NOT NULL,
	PRIMARY KEY (id_supplier, id_list, typ)
);

-- Recipes (production): the header and its lines, count > 0 product, < 0 ingredient; num = the position
CREATE TABLE IF NOT EXISTS gd_make (
	id serial PRIMARY KEY,
	title text NOT NULL,
	showing boolean NOT NULL DEFAULT true
);
CREATE TABLE IF NOT EXISTS gd_make_list (
	id_make integer NOT NULL REFERENCES gd_make(id) ON DELETE CASCADE,
	num integer NOT NULL,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	count integer NOT NULL
);

-- ---------------- Documents ----------------
-- The document being edited at a desk: its lines, its parameters (typ/subtyp) and the parameters of its lines
CREATE TABLE IF NOT EXISTS uaction.gd_manager_list (
	id_desk integer NOT NULL,
	pos integer NOT NULL,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	count integer NOT NULL DEFAULT 0,
	purc_price numeric(14,2) NOT NULL DEFAULT 0,
	purc_summ numeric(14,2) NOT NULL DEFAULT 0,
	tax_percent numeric(5,2) NOT NULL DEFAULT 0,
	tax numeric(14,2) NOT NULL DEFAULT 0,
	sell_price numeric(14,2) NOT NULL DEFAULT 0,
	realcount integer,
	timemod timestamp NOT NULL DEFAULT now(),
	PRIMARY KEY (id_desk, pos)
);
-- A line put in without its VAT rate (the return dialogs copy posted lines) takes the rate of its sums
CREATE OR REPLACE FUNCTION uaction.gf_manager_list_tax_percent() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
	IF NEW.tax_percent = 0 AND NEW.tax <> 0 AND NEW.purc_summ <> 0 THEN
		NEW.tax_percent := round(NEW.tax * 100 / NEW.purc_summ, 2);
	END IF;
	RETURN NEW;
END
$$;
CREATE OR REPLACE TRIGGER gd_manager_list_tax_percent BEFORE INSERT ON uaction.gd_manager_list
	FOR EACH ROW EXECUTE FUNCTION uaction.gf_manager_list_tax_percent();
CREATE TABLE IF NOT EXISTS uaction.gd_manager_addinfo (
	id_desk integer NOT NULL,
	typ integer NOT NULL,
	subtyp integer NOT NULL,
	value numeric,
	tvalue text
);
CREATE TABLE IF NOT EXISTS uaction.gd_manager_list_addinfo (
	id_desk integer NOT NULL,
	pos integer NOT NULL,
	typ integer NOT NULL,
	subtyp integer NOT NULL,
	value numeric,
	tvalue text
);
-- The header of the document at a desk (number, date, operation, store, supplier, posted document being edited)
CREATE TABLE IF NOT EXISTS uaction.gd_manager_caption (
	id_desk integer PRIMARY KEY,
	title text NOT NULL DEFAULT '',
	dt date NOT NULL DEFAULT current_date,
	id_operation integer NOT NULL DEFAULT 10,
	id_store integer NOT NULL DEFAULT -1,
	id_supplier integer NOT NULL DEFAULT -1,
	id_tranz integer NOT NULL DEFAULT -1
);
-- The counted quantities of an inventory at a desk (per internal store)
CREATE TABLE IF NOT EXISTS uaction.gd_manager_real_count (
	id_desk integer NOT NULL,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	id_instore integer NOT NULL DEFAULT 0,
	count integer NOT NULL,
	PRIMARY KEY (id_desk, id_list, id_instore)
);

-- Saved documents: kept without posting (timeact NULL) or to be posted later at timeact
CREATE TABLE IF NOT EXISTS uaction.gd_manager_save_m (
	id serial PRIMARY KEY,
	id_desk integer NOT NULL,
	shops integer[],
	id_user integer,
	timeact timestamp,
	title text NOT NULL DEFAULT '',
	dt date NOT NULL,
	id_operation integer NOT NULL,
	art integer NOT NULL DEFAULT 0,
	val numeric NOT NULL DEFAULT 0,
	id_store integer,
	id_target integer,
	timecreate timestamp NOT NULL DEFAULT now()
);
CREATE TABLE IF NOT EXISTS uaction.gd_manager_save_d (
	id_save integer NOT NULL REFERENCES uaction.gd_manager_save_m(id) ON DELETE CASCADE,
	pos integer NOT NULL,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	count integer NOT NULL,
	purc_price numeric(14,2) NOT NULL,
	purc_summ numeric(14,2) NOT NULL,
	tax_percent numeric(5,2) NOT NULL,
	tax numeric(14,2) NOT NULL,
	sell_price numeric(14,2) NOT NULL,
	PRIMARY KEY (id_save, pos)
);
CREATE TABLE IF NOT EXISTS uaction.gd_manager_save_a (
	id_save integer NOT NULL REFERENCES uaction.gd_manager_save_m(id) ON DELETE CASCADE,
	pos integer,
	typ integer NOT NULL,
	subtyp integer NOT NULL,
	value numeric,
	tvalue text
);

-- Posted documents (the journal): header, document data, lines, line attributes, header attributes
CREATE TABLE IF NOT EXISTS utranz.sj_tranz (
	id_shop integer NOT NULL,
	trannum integer NOT NULL,
	trantyp integer NOT NULL,
	timebeg timestamp NOT NULL DEFAULT now(),
	inf integer NOT NULL DEFAULT 0,
	reserv2 integer,
	shift integer NOT NULL DEFAULT 0,
	id_user integer,
	PRIMARY KEY (id_shop, trannum)
);
CREATE TABLE IF NOT EXISTS gj_log_m (
	id_shop integer NOT NULL,
	id_tranz integer NOT NULL,
	document_num text NOT NULL DEFAULT '',
	document_date date,
	document_data text NOT NULL DEFAULT '',
	id_supplier integer,
	id_store integer,
	PRIMARY KEY (id_shop, id_tranz)
);
CREATE TABLE IF NOT EXISTS utranz.gj_log_d (
	id_shop integer NOT NULL,
	trannum integer NOT NULL,
	num integer NOT NULL,
	id_list bigint NOT NULL REFERENCES gd_list(id) ON UPDATE CASCADE,
	quantity integer NOT NULL,
	purc_price numeric(14,2) NOT NULL DEFAULT 0,
	purc_summ numeric(14,2) NOT NULL DEFAULT 0,
	tax numeric(14,2) NOT NULL DEFAULT 0,
	price numeric(14,2) NOT NULL DEFAULT 0,
	sum_good numeric(14,2) NOT NULL DEFAULT 0,
	sum_discount numeric(14,2) NOT NULL DEFAULT 0,
	id_instore integer NOT NULL DEFAULT 0,
	PRIMARY KEY (id_shop, trannum, num)
);
CREATE TABLE IF NOT EXISTS utranz.gj_log_a (
	id_shop integer NOT NULL,
	trannum integer NOT NULL,
	id_list bigint NOT NULL,
	num integer NOT NULL,
	typ integer NOT NULL,
	subtyp integer NOT NULL,
	value numeric,
	tvalue text
);
CREATE TABLE IF NOT EXISTS sj_tranz_addinfo (
	id_shop integer NOT NULL,
	trannum integer NOT NULL,
	typ integer NOT NULL,
	sybtyp integer NOT NULL,
	value numeric,
	tvalue text
);
-- Sales checks and cash shifts of the shop
CREATE TABLE IF NOT EXISTS utranz.sj_checks (
	id_shop integer NOT NULL,
	trannum integer NOT NULL,
	docnpp integer NOT NULL,
	timeprn timestamp NOT NULL DEFAULT now(),
	summa numeric(14,2) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS utranz.sj_shifts (
	id_shop integer NOT NULL,
	timebeg timestamp NOT NULL,
	timeend timestamp
);
-- Orders (operation 23): 0 new, 1 sent, 2 confirmed, 3 received, 4 deleted
CREATE TABLE IF NOT EXISTS gd_order_list (
	id_tranz integer PRIMARY KEY,
	status integer NOT NULL DEFAULT 0,
	dt_sent timestamp,
	dt_sup_commit timestamp,
	dt_done timestamp
);

-- The journal under its public names, as the screens read it
CREATE OR REPLACE VIEW sj_tranz AS SELECT * FROM utranz.sj_tranz;
CREATE OR REPLACE VIEW gj_log_d AS
	SELECT id_shop, trannum AS id_tranz, num, id_list, quantity, abs(quantity) AS count, purc_price, purc_summ, tax,
	       price, sum_good, sum_discount, id_instore
	FROM utranz.gj_log_d;
CREATE OR REPLACE VIEW gj_log_a AS
	SELECT id_shop, trannum AS id_tranz, id_list, num, typ, subtyp AS sybtyp, value, tvalue FROM utranz.gj_log_a;
-- The lines of the desks' documents under their old name, with the goods counted at the desk without a line
CREATE OR REPLACE VIEW gd_actions_adm AS SELECT id_desk, pos, id_list, count FROM uaction.gd_manager_list
	UNION ALL SELECT id_desk, NULL, id_list, count FROM uaction.gd_manager_real_count;
