-- Prosody configuration of the local XMPP server; stands in for the product's hosted XMPP service.
-- Domain monitor.local, c2s on 5222 without TLS (SASL PLAIN allowed unencrypted), http on 5280 for the
-- admin interface (mod_monitor_admin). Paths and settings come from the environment that start.sh sets.

plugin_paths = { ENV_MONITOR_XMPP_DIR .. "/modules" }
data_path = ENV_MONITOR_XMPP_RUN .. "/data"
pidfile = ENV_MONITOR_XMPP_RUN .. "/prosody.pid"
log = { info = ENV_MONITOR_XMPP_RUN .. "/prosody.log" }
certificates = ENV_MONITOR_XMPP_RUN .. "/data"

modules_enabled = {
	"roster"; "saslauth"; "disco"; "vcard"; "ping"; "posix"; "http";
	"monitor_admin"; "monitor_push";
}
-- No server-to-server; no offline storage, so a message to a device that is not online bounces with
-- service-unavailable, which the app reads as an undeliverable device.
modules_disabled = { "s2s"; "offline" }

authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { 5222 }
http_ports = { 5280 }
http_interfaces = { "*", "::" }
https_ports = { }
http_default_host = "monitor.local"

monitor_admin_secret = ENV_XMPP_ADMIN_SECRET
monitor_push_relay_url = ENV_PUSH_RELAY_URL

VirtualHost "monitor.local"
