#!/bin/bash
# Starts the local stand-in for the Parse service and the Spotify tracks endpoint (index.js) on 127.0.0.1:1337,
# on PostgreSQL 15 + PostGIS. Idempotent: installs what is missing, starts what is not running, returns when it answers.
# Usage (as root): stubs/parse-server/start.sh [data dir]   (default: src/test/resources/music)
set -e
cd "$(dirname "$0")"
WORK_DIR=${PARSE_WORK_DIR:-${TMPDIR:-/tmp}/instantify-parse-server}
mkdir -p "$WORK_DIR"

if [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-15 postgresql-15-postgis-3
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

service postgresql start >/dev/null
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
psql_pg() { runuser -u postgres -- env PGOPTIONS=--client-min-messages=warning psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(psql_pg -c "SELECT 1 FROM pg_roles WHERE rolname='instantify'")" = 1 ] \
    || psql_pg -c "CREATE ROLE instantify LOGIN PASSWORD 'instantify'"
[ "$(psql_pg -c "SELECT 1 FROM pg_database WHERE datname='instantify_parse'")" = 1 ] \
    || psql_pg -c "CREATE DATABASE instantify_parse OWNER instantify"
psql_pg -d instantify_parse -c "CREATE EXTENSION IF NOT EXISTS postgis"

health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
    nohup node index.js "$@" >"$WORK_DIR/server.log" 2>&1 &
    echo $! >"$WORK_DIR/server.pid"
    for i in $(seq 60); do health && break; sleep 1; done
fi
health || { cat "$WORK_DIR/server.log"; exit 1; }
echo "parse-server answers on http://127.0.0.1:1337/parse (log $WORK_DIR/server.log)"
