-- Images (frmImages) and the images of goods, cafe group keys and promotions (frmListImage).
SET client_min_messages = warning;

CREATE TABLE IF NOT EXISTS sd_images (
	id       serial PRIMARY KEY,
	title    varchar(128) NOT NULL,
	img      bytea NOT NULL,
	full_del boolean NOT NULL DEFAULT false
);

-- Uses of an image: param_id 9 = a sticker (ButtonEditorSticker).
CREATE TABLE IF NOT EXISTS sd_images_param (
	id_image integer NOT NULL REFERENCES sd_images(id),
	param_id integer NOT NULL,
	PRIMARY KEY (id_image, param_id)
);

-- The image of a good (typ 1).
CREATE TABLE IF NOT EXISTS gd_list_img (
	id_list  bigint PRIMARY KEY,
	id_image integer NOT NULL REFERENCES sd_images(id),
	full_del boolean NOT NULL DEFAULT false
);

-- The image of a cafe group key (typ 0).
CREATE TABLE IF NOT EXISTS gd_cafe_keys_img (
	id       integer PRIMARY KEY,
	id_image integer NOT NULL REFERENCES sd_images(id),
	full_del boolean NOT NULL DEFAULT false
);

-- The image of a promotion (typ 2).
CREATE TABLE IF NOT EXISTS sd_discount_img (
	id       integer PRIMARY KEY,
	id_image integer NOT NULL REFERENCES sd_images(id),
	full_del boolean NOT NULL DEFAULT false
);

CREATE OR REPLACE FUNCTION gf_do_images_add(ptitle varchar, pimg bytea, psticker boolean)
RETURNS integer AS $$
DECLARE
	nid integer;
BEGIN
	IF COALESCE(trim(ptitle), '') = '' THEN
		RAISE EXCEPTION 'Не введено наименование изображения.';
	END IF;
	IF pimg IS NULL OR length(pimg) = 0 THEN
		RAISE EXCEPTION 'Файл изображения пуст.';
	END IF;
	INSERT INTO sd_images (title, img) VALUES (trim(ptitle), pimg) RETURNING id INTO nid;
	IF psticker THEN
		INSERT INTO sd_images_param (id_image, param_id) VALUES (nid, 9);
	END IF;
	RETURN nid;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION gf_do_images_del(pid integer)
RETURNS void AS $$
DECLARE
	stitle varchar;
	nlist integer;
	nkeys integer;
	ndisc integer;
BEGIN
	SELECT title INTO stitle FROM sd_images WHERE id = pid AND full_del = false;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Изображение % не найдено.', pid;
	END IF;
	SELECT count(*) INTO nlist FROM gd_list_img WHERE id_image = pid AND full_del = false;
	SELECT count(*) INTO nkeys FROM gd_cafe_keys_img WHERE id_image = pid AND full_del = false;
	SELECT count(*) INTO ndisc FROM sd_discount_img WHERE id_image = pid AND full_del = false;
	IF nlist + nkeys + ndisc > 0 THEN
		RAISE EXCEPTION 'Изображение "%" назначено (товаров: %, кнопок кафе: %, промоакций: %), удаление невозможно.',
			stitle, nlist, nkeys, ndisc;
	END IF;
	UPDATE sd_images SET full_del = true WHERE id = pid;
END;
$$ LANGUAGE plpgsql;

-- ptyp: 0 cafe group key, 1 good, 2 promotion.
CREATE OR REPLACE FUNCTION gf_do_images_link(ptyp integer, pid varchar, pid_image integer)
RETURNS void AS $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM sd_images WHERE id = pid_image AND full_del = false) THEN
		RAISE EXCEPTION 'Изображение % не найдено.', pid_image;
	END IF;
	IF ptyp = 0 THEN
		INSERT INTO gd_cafe_keys_img (id, id_image) VALUES (pid::integer, pid_image)
			ON CONFLICT (id) DO UPDATE SET id_image = EXCLUDED.id_image, full_del = false;
	ELSIF ptyp = 1 THEN
		INSERT INTO gd_list_img (id_list, id_image) VALUES (pid::bigint, pid_image)
			ON CONFLICT (id_list) DO UPDATE SET id_image = EXCLUDED.id_image, full_del = false;
	ELSIF ptyp = 2 THEN
		INSERT INTO sd_discount_img (id, id_image) VALUES (pid::integer, pid_image)
			ON CONFLICT (id) DO UPDATE SET id_image = EXCLUDED.id_image, full_del = false;
	ELSE
		RAISE EXCEPTION 'Неизвестный тип объекта изображения %.', ptyp;
	END IF;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION gf_do_images_unlink(ptyp integer, pid varchar)
RETURNS void AS $$
BEGIN
	IF ptyp = 0 THEN
		UPDATE gd_cafe_keys_img SET full_del = true WHERE id = pid::integer AND full_del = false;
	ELSIF ptyp = 1 THEN
		UPDATE gd_list_img SET full_del = true WHERE id_list = pid::bigint AND full_del = false;
	ELSIF ptyp = 2 THEN
		UPDATE sd_discount_img SET full_del = true WHERE id = pid::integer AND full_del = false;
	ELSE
		RAISE EXCEPTION 'Неизвестный тип объекта изображения %.', ptyp;
	END IF;
	IF NOT FOUND THEN
		RAISE EXCEPTION 'Изображение не назначено.';
	END IF;
END;
$$ LANGUAGE plpgsql;
