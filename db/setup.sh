#!/bin/sh
# Creates the role goods_user (password pass) and the database ubuk on the local
# PostgreSQL if they are absent, then loads db/*.sql into ubuk in name order.
# Objects are created as goods_user; function bodies are checked when they run, so the files may use each
# other's functions. Run it as root or as a PostgreSQL superuser (as root it works as the postgres user).
set -e
cd "$(dirname "$0")"
as_pg() {
	if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}
PSQL="psql -X -q -v ON_ERROR_STOP=1"
if [ -z "$(as_pg $PSQL -d postgres -tAc "SELECT 1 FROM pg_roles WHERE rolname='goods_user'")" ]; then
	as_pg $PSQL -d postgres -c "CREATE ROLE goods_user LOGIN PASSWORD 'pass'"
fi
if [ -z "$(as_pg $PSQL -d postgres -tAc "SELECT 1 FROM pg_database WHERE datname='ubuk'")" ]; then
	as_pg $PSQL -d postgres -c "CREATE DATABASE ubuk OWNER goods_user ENCODING 'UTF8' TEMPLATE template0"
fi
for f in *.sql; do
	[ -e "$f" ] || continue
	echo "loading $f"
	{ echo "SET ROLE goods_user; SET check_function_bodies = false;"; cat "$f"; } | as_pg $PSQL -d ubuk -f -
done
