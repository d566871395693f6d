#!/usr/bin/env bash
# Starts the local XMPP server (Prosody from Debian; stands in for the product's hosted XMPP service):
# domain monitor.local, c2s on 5222 without TLS, admin http on 5280. Runs as the "prosody" user when started
# as root; data, logs and pid in stubs/servers/run/xmpp (in /tmp/monitor-xmpp-<hash>, with a copy of the config and
# modules, when that user can't read the checkout). Idempotent; returns once port 5222 answers.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$(dirname "$here")/run/xmpp"
host="${MONITOR_SERVER_HOST:-localhost}"
command -v prosody >/dev/null || { echo "xmpp: prosody is not installed (apt-get install prosody)" >&2; exit 1; }
as=()
if [ "$(id -u)" = 0 ]; then as=(setpriv --reuid=prosody --regid=prosody --init-groups --); fi
mkdir -p "$run"
[ -f "$run/../.gitignore" ] || echo '*' > "$run/../.gitignore"
# a checkout the prosody user can't read keeps a copy of the config and modules, the data and logs in /tmp instead
if [ ${#as[@]} != 0 ] && ! "${as[@]}" test -r "$here/prosody.cfg.lua"; then
  run=/tmp/monitor-xmpp-$(echo "$run" | md5sum | cut -c1-8)
  mkdir -p "$run/conf"
  cp -r "$here/prosody.cfg.lua" "$here/modules" "$run/conf/"
  here="$run/conf"
fi
export MONITOR_XMPP_DIR="$here" MONITOR_XMPP_RUN="$run"
export XMPP_ADMIN_SECRET="${XMPP_ADMIN_SECRET:-monitor-admin}"
export PUSH_RELAY_URL="${PUSH_RELAY_URL:-http://$host:1337/push}"
mkdir -p "$run/data"

running() { pid="$(cat "$run/prosody.pid" 2>/dev/null || true)"; [ -n "$pid" ] && grep -qa prosody "/proc/$pid/cmdline" 2>/dev/null; }

if running; then
  echo "xmpp: already running (pid $pid)"
else
  rm -f "$run/prosody.pid"
  [ ${#as[@]} = 0 ] || chown -R prosody:prosody "$run"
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
