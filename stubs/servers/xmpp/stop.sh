#!/usr/bin/env bash
# Stops the local XMPP server started by start.sh (pid in stubs/servers/run/xmpp/prosody.pid, or in /tmp as start.sh puts it).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="$(dirname "$here")/run/xmpp"
if [ "$(id -u)" = 0 ] && ! setpriv --reuid=prosody --regid=prosody --init-groups -- test -r "$here/prosody.cfg.lua"; then
  run=/tmp/monitor-xmpp-$(echo "$run" | md5sum | cut -c1-8)
fi
pid="$(cat "$run/prosody.pid" 2>/dev/null || true)"
if [ -n "$pid" ] && grep -qa prosody "/proc/$pid/cmdline" 2>/dev/null; then
  kill "$pid"
  for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  echo "xmpp: stopped"
else
  echo "xmpp: not running"
fi
rm -f "$run/prosody.pid"
