#!/bin/bash
# Stops what start.sh started: the XMPP server (xmpp/stop.sh, when present), the Parse + upload
# server and PostgreSQL. Data stays in run/.
cd "$(dirname "$0")"
RUN=$PWD/run
if [ -f xmpp/stop.sh ]; then bash xmpp/stop.sh; fi
if [ -f "$RUN/parse.pid" ]; then
  kill "$(cat "$RUN/parse.pid")" 2> /dev/null
  rm -f "$RUN/parse.pid"
fi
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
AS=()
if [ "$(id -u)" = 0 ]; then AS=(runuser -u postgres --); fi
PGDATA=$RUN/pg PGLOG=$RUN/postgres.log
# a checkout the postgres user can't reach keeps the data dir in /tmp instead
if [ ${#AS[@]} != 0 ] && ! "${AS[@]}" test -x "$RUN"; then
  PGDATA=/tmp/monitor-pg-$(echo "$RUN" | md5sum | cut -c1-8) PGLOG=$PGDATA.log
fi
pg() { (cd / && "${AS[@]}" "$PGBIN/$@"); }
if [ -f "$PGDATA/PG_VERSION" ]; then pg pg_ctl -D "$PGDATA" -m fast -w stop > /dev/null 2>&1; fi
exit 0
