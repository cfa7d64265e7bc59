#!/usr/bin/env bash
# Starts, seeds and stops the local stand-in for the app's Parse backend (see README):
# a PostgreSQL cluster under target/backend on port 5439 (a system cluster may hold 5432) and
# parse-server in the background.
#   backend.sh start   fresh database, server up, sample data loaded
#   backend.sh seed    sample data loaded again into the running server
#   backend.sh stop    server and database down
set -eu
here=$(cd "$(dirname "$0")" && pwd)
work=$(cd "$here/../.." && pwd)/target/backend
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

start() {
  stop >/dev/null 2>&1 || true
  rm -rf "$work"
  mkdir -p "$work/sock"
  [ "$(id -u)" = 0 ] && chown -R postgres "$work"
  as_postgres "$pg_bin/initdb" -D "$work/db" -U postgres --auth=trust >"$work/initdb.log"
  as_postgres "$pg_bin/pg_ctl" -D "$work/db" -l "$work/postgres.log" -w \
    -o "-c listen_addresses=127.0.0.1 -p 5439 -k $work/sock" start >/dev/null
  "$pg_bin/psql" -h 127.0.0.1 -p 5439 -U postgres -qc 'CREATE DATABASE parse'
  [ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund >/dev/null)
  # run from target/backend: the files adapter writes its files/ under the working directory
  cd "$work"
  nohup node "$here/index.js" >server.log 2>&1 &
  echo $! >server.pid
  for _ in $(seq 60); do
    grep -q ready "$work/server.log" && break
    kill -0 "$(cat "$work/server.pid")" 2>/dev/null || { cat "$work/server.log"; exit 1; }
    sleep 0.5
  done
  node "$here/seed.js"
}

stop() {
  [ -f "$work/server.pid" ] && kill "$(cat "$work/server.pid")" 2>/dev/null && rm -f "$work/server.pid"
  [ -d "$work/db" ] && as_postgres "$pg_bin/pg_ctl" -D "$work/db" -w stop -m fast >/dev/null
}

case "${1:-}" in
  start) start ;;
  seed) node "$here/seed.js" ;;
  stop) stop ;;
  *) echo "usage: $0 start|seed|stop" >&2; exit 2 ;;
esac
