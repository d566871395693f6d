#!/bin/bash
# Starts the local servers that stand in for the app's hosted backend (see README.md here):
# PostgreSQL (private data dir run/pg, created on a new machine), the Parse server with its cloud
# code and push relay (:1337) and the media upload server (:1338) from parse/, then the XMPP server
# (xmpp/start.sh, when present). Idempotent: what already runs is left running. Logs and pids: run/.
set -e
cd "$(dirname "$0")"
RUN=$PWD/run
PG_PORT=${PG_PORT:-5433}
export MONITOR_SERVER_HOST=${MONITOR_SERVER_HOST:-localhost}
export DATABASE_URI=${DATABASE_URI:-postgres://postgres@localhost:$PG_PORT/parse}
mkdir -p "$RUN"
# servers that another checkout on this machine started answer here as well: they are left running
curl -sf "http://$MONITOR_SERVER_HOST:1337/parse/health" > /dev/null && (exec 3<>"/dev/tcp/$MONITOR_SERVER_HOST/5222") 2>/dev/null && exit 0

# waits up to $2 seconds until TCP port $1 on this machine answers
wait_port() {
  for _ in $(seq $(( $2 * 5 ))); do
    (exec 3<>"/dev/tcp/$MONITOR_SERVER_HOST/$1") 2>/dev/null && return 0
    sleep 0.2
  done
  echo "port $1 did not open in $2 s" >&2
  return 1
}

# --- PostgreSQL (Debian's postgresql package; run as the postgres user when started as root) ---
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
AS=()
if [ "$(id -u)" = 0 ]; then AS=(runuser -u postgres --); fi
PGDATA=$RUN/pg PGLOG=$RUN/postgres.log
# a checkout the postgres user can't reach keeps the data dir in /tmp instead
if [ ${#AS[@]} != 0 ] && ! "${AS[@]}" test -x "$RUN"; then
  PGDATA=/tmp/monitor-pg-$(echo "$RUN" | md5sum | cut -c1-8) PGLOG=$PGDATA.log
fi
pg() { (cd / && "${AS[@]}" "$PGBIN/$@"); }
if [ ! -f "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA"
  [ ${#AS[@]} = 0 ] || chown postgres: "$PGDATA"
  chmod 700 "$PGDATA"
  pg initdb -D "$PGDATA" -U postgres --auth=trust -E UTF8 > "$RUN/initdb.log" 2>&1
fi
if ! pg pg_ctl -D "$PGDATA" status > /dev/null 2>&1; then
  touch "$PGLOG"
  [ ${#AS[@]} = 0 ] || chown postgres: "$PGLOG"
  pg pg_ctl -D "$PGDATA" -l "$PGLOG" -w \
    -o "-p $PG_PORT -c listen_addresses=localhost -c unix_socket_directories=''" start > /dev/null
fi
psql "postgres://postgres@localhost:$PG_PORT/postgres" -tAc "select 1 from pg_database where datname = 'parse'" | grep -q 1 ||
  psql "postgres://postgres@localhost:$PG_PORT/postgres" -qc "create database parse"

# --- Parse server, push relay and upload server (node, npm packages in parse/package.json) ---
if ! { [ -f "$RUN/parse.pid" ] && kill -0 "$(cat "$RUN/parse.pid")" 2> /dev/null; }; then
  [ -d parse/node_modules ] || npm ci --prefix parse --no-audit --no-fund > "$RUN/npm.log" 2>&1
  RUN_DIR=$RUN setsid node parse/index.js > "$RUN/parse.log" 2>&1 < /dev/null &
  echo $! > "$RUN/parse.pid"
fi
wait_port 1337 60
wait_port 1338 10
curl -sf "http://$MONITOR_SERVER_HOST:1337/parse/health" > /dev/null

# --- XMPP server (its own script, xmpp/start.sh) ---
if [ -f xmpp/start.sh ]; then bash xmpp/start.sh; fi
echo "servers up: parse http://$MONITOR_SERVER_HOST:1337/parse, upload ws://$MONITOR_SERVER_HOST:1338/upload"
