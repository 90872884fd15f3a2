#!/usr/bin/env bash
# Installs PostgreSQL if missing, starts its cluster, creates the project's user and database and
# loads src/main/resources/db/schema.sql into a new database. Safe to run again: an existing
# database is left as it is, unless --reset is given, which drops and recreates it.
# Settings (environment): TSDB_DB_USER (tsdb), TSDB_DB_PASSWORD (tsdb), TSDB_DB_NAME (tsdb),
# TSDB_DB_PORT (5432).
set -euo pipefail
cd "$(dirname "$0")/.."

DB_USER=${TSDB_DB_USER:-tsdb}
DB_PASSWORD=${TSDB_DB_PASSWORD:-tsdb}
DB_NAME=${TSDB_DB_NAME:-tsdb}
DB_PORT=${TSDB_DB_PORT:-5432}
SCHEMA=$PWD/src/main/resources/db/schema.sql
RESET=false
for a in "$@"; do
	case "$a" in
		--reset) RESET=true ;;
		*) echo "usage: $0 [--reset]" >&2; exit 2 ;;
	esac
done

as_root() { if [ "$(id -u)" -eq 0 ]; then "$@"; else sudo "$@"; fi; }
# psql as the postgres superuser, through the local socket of the cluster.
pg_psql() { (cd / && as_root runuser -u postgres -- psql -X -q -v ON_ERROR_STOP=1 -p "$DB_PORT" "$@"); }

if ! command -v pg_lsclusters >/dev/null 2>&1; then
	as_root apt-get update -qq
	as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi

# The cluster on DB_PORT; one is created with the newest installed server if there is none.
CLUSTER=$(pg_lsclusters -h | awk -v p="$DB_PORT" '$3 == p { print $1 " " $2 " " $4; exit }')
if [ -z "$CLUSTER" ]; then
	VER=$(ls /usr/lib/postgresql | sort -V | tail -1)
	as_root pg_createcluster -p "$DB_PORT" "$VER" main >/dev/null
	CLUSTER="$VER main down"
fi
read -r VER NAME STATUS <<< "$CLUSTER"
if [ "$STATUS" != online ]; then
	as_root pg_ctlcluster "$VER" "$NAME" start
fi

# The user, with the configured password.
pg_psql -d postgres -v u="$DB_USER" -v p="$DB_PASSWORD" <<'SQL'
SELECT NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'u') AS need_role \gset
\if :need_role
CREATE ROLE :"u" LOGIN;
\endif
ALTER ROLE :"u" LOGIN PASSWORD :'p';
SQL

if $RESET; then
	pg_psql -d postgres -v d="$DB_NAME" <<'SQL'
DROP DATABASE IF EXISTS :"d" WITH (FORCE);
SQL
fi

NEW=$(pg_psql -d postgres -tA -v d="$DB_NAME" <<'SQL'
SELECT count(*) = 0 FROM pg_database WHERE datname = :'d';
SQL
)
if [ "$NEW" = t ]; then
	pg_psql -d postgres -v d="$DB_NAME" -v u="$DB_USER" <<'SQL'
CREATE DATABASE :"d" OWNER :"u" ENCODING 'UTF8' TEMPLATE template0;
SQL
	# Loaded as the user, over TCP as the programs connect, so the user owns every object.
	if ! PGPASSWORD=$DB_PASSWORD PGOPTIONS='-c client_min_messages=warning' \
		psql -X -q -v ON_ERROR_STOP=1 -h localhost -p "$DB_PORT" -U "$DB_USER" -d "$DB_NAME" \
			-f "$SCHEMA" >/dev/null
	then
		pg_psql -d postgres -v d="$DB_NAME" <<'SQL'
DROP DATABASE IF EXISTS :"d" WITH (FORCE);
SQL
		echo "Loading $SCHEMA failed; database $DB_NAME dropped." >&2
		exit 1
	fi
	echo "Database $DB_NAME created for user $DB_USER on port $DB_PORT."
fi
