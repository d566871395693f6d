#!/usr/bin/env bash
# Starts the local XMPP server (Prosody from Debian; stands in for the product's hosted XMPP service):
# domain monitor.local, c2s on 5222 without TLS, admin http on 5280. Runs as the "prosody" user when started
# as root; data, logs and pid in stubs/servers/run/xmpp. Idempotent; returns once port 5222 answers.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$(dirname "$here")/run/xmpp"
host="${MONITOR_SERVER_HOST:-localhost}"
export MONITOR_XMPP_DIR="$here" MONITOR_XMPP_RUN="$run"
export XMPP_ADMIN_SECRET="${XMPP_ADMIN_SECRET:-monitor-admin}"
export PUSH_RELAY_URL="${PUSH_RELAY_URL:-http://$host:1337/push}"
command -v prosody >/dev/null || { echo "xmpp: prosody is not installed (apt-get install prosody)" >&2; exit 1; }
mkdir -p "$run/data"
[ -f "$run/../.gitignore" ] || echo '*' > "$run/../.gitignore"

running() { pid="$(cat "$run/prosody.pid" 2>/dev/null || true)"; [ -n "$pid" ] && grep -qa prosody "/proc/$pid/cmdline" 2>/dev/null; }

if running; then
  echo "xmpp: already running (pid $pid)"
else
  rm -f "$run/prosody.pid"
  as=()
  if [ "$(id -u)" = 0 ]; then
    chown -R prosody:prosody "$run"
    as=(setpriv --reuid=prosody --regid=prosody --init-groups --)
  fi
  setsid nohup "${as[@]}" prosody -F --config "$here/prosody.cfg.lua" >>"$run/prosody.out" 2>&1 < /dev/null &
fi
for _ in $(seq 1 100); do
  if running && (exec 3<>"/dev/tcp/$host/5222") 2>/dev/null; then
    echo "xmpp: up on $host:5222 (pid $pid)"
    exit 0
  fi
  sleep 0.2
done
echo "xmpp: port 5222 did not answer; see $run/prosody.log and $run/prosody.out" >&2
exit 1
