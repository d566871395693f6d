#!/usr/bin/env bash
# Stops the local XMPP server started by start.sh (pid in stubs/servers/run/xmpp/prosody.pid).
set -euo pipefail
run="$(cd "$(dirname "$0")/.." && pwd)/run/xmpp"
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
