-- Push side of the local XMPP server; stands in for the hosted service's push gateway (APNs/FCM).
-- The IQ set <data xmlns="eldalix:iq:setpushid">base64 RegisterPushNotificationId</data> is answered with a
-- result and its deviceIdentifier stored as the sender's push id. A message with subject "pushnotification"
-- is not delivered; it is POSTed as {"pushId", "from", "body"} to monitor_push_relay_url for the recipient's
-- push id.
local st = require "util.stanza";
local json = require "util.json";
local http = require "net.http";
local base64 = require "util.encodings".base64;
local jid_split = require "util.jid".split;

local relay_url = module:get_option_string("monitor_push_relay_url", "http://localhost:1337/push");
local pushids = module:open_store("pushid");

-- Protobuf fields by number: varints and length-delimited only, enough for RegisterPushNotificationId
-- (1 deviceIdentifier string, 2 type enum: 0 IOS, 1 ANDROID).
local function decode_fields(bytes)
	local fields, i = {}, 1;
	local function varint()
		local v, m, b = 0, 1, nil;
		repeat b = assert(bytes:byte(i)); i = i + 1; v = v + (b % 128) * m; m = m * 128; until b < 128;
		return v;
	end
	while i <= #bytes do
		local key = varint();
		local field, wire = key // 8, key % 8;
		if wire == 0 then
			fields[field] = varint();
		elseif wire == 2 then
			local len = varint();
			fields[field] = bytes:sub(i, i + len - 1);
			i = i + len;
		else
			error("unsupported wire type");
		end
	end
	return fields;
end

local function set_push_id(event)
	local origin, stanza = event.origin, event.stanza;
	local text = (stanza.tags[1]:get_text() or ""):gsub("%s", "");
	local data = base64.decode(text);
	local ok, fields = pcall(decode_fields, data or "");
	if not ok or type(fields[1]) ~= "string" or fields[1] == "" then
		origin.send(st.error_reply(stanza, "modify", "bad-request"));
		return true;
	end
	pushids:set(origin.username, { pushId = fields[1], type = fields[2] == 1 and "ANDROID" or "IOS" });
	origin.send(st.reply(stanza));
	return true;
end
module:hook("iq-set/self/eldalix:iq:setpushid:data", set_push_id);
module:hook("iq-set/host/eldalix:iq:setpushid:data", set_push_id);

local function relay(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza:get_child_text("subject") ~= "pushnotification" then return; end
	local node = jid_split(stanza.attr.to);
	local record = node and pushids:get(node);
	if not record then
		module:log("info", "No push id for %s, push notification dropped", tostring(stanza.attr.to));
		return true;
	end
	local body = json.encode({ pushId = record.pushId, from = origin.full_jid, body = stanza:get_child_text("body") or "" });
	http.request(relay_url, { method = "POST", body = body, headers = { ["Content-Type"] = "application/json" } },
		function (_, code)
			if code ~= 200 and code ~= 201 then module:log("warn", "Push relay %s answered %s", relay_url, tostring(code)); end
		end);
	return true;
end
module:hook("pre-message/bare", relay);
module:hook("pre-message/full", relay);
