-- Admin HTTP interface of the local XMPP server; stands in for the hosted service's provisioning side that the
-- cloud code drives. Base http://HOST:5280/monitor_admin, header "Authorization: Bearer <monitor_admin_secret>":
--   PUT/DELETE /user/<localpart>            {"password": "..."}
--   PUT/DELETE /roster/<owner>/<contact>    {"name": "...", "groups": ["..."]}  (subscription both, pushed)
--   PUT        /vcard/<localpart>           {"nickname": "..."}
-- <owner> and <contact> are localparts or JIDs of this host.
module:depends("http");
module:depends("vcard");

local usermanager = require "core.usermanager";
local rm = require "core.rostermanager";
local json = require "util.json";
local st = require "util.stanza";
local jid = require "util.jid";
local urldecode = require "util.http".urldecode;

local host = module.host;
local secret = module:get_option_string("monitor_admin_secret", "monitor-admin");
local vcards = module:open_store("vcard");
local bare_sessions = prosody.bare_sessions;

local function localpart(s)
	s = s and urldecode(s);
	if not s or s == "" then return nil; end
	local node, h = jid.split(jid.prep(s:find("@") and s or s .. "@" .. host));
	return h == host and node or nil;
end

-- Wraps a handler(event, path, data) with the secret check and JSON body parsing.
local function admin(handler)
	return function (event, path)
		if event.request.headers.authorization ~= "Bearer " .. secret then return 401; end
		local body = event.request.body;
		local data = (body and body ~= "") and json.decode(body) or {};
		if type(data) ~= "table" then return 400; end
		local code = handler(event, path, data);
		if code ~= 200 then return code; end
		event.response.headers.content_type = "application/json";
		return "{}";
	end
end

local function put_user(_, path, data)
	local user = localpart(path);
	if not user or type(data.password) ~= "string" then return 400; end
	local ok;
	if usermanager.user_exists(user, host) then
		ok = usermanager.set_password(user, data.password, host);
	else
		ok = usermanager.create_user(user, data.password, host);
	end
	return ok and 200 or 500;
end

local function delete_user(_, path)
	local user = localpart(path);
	if not user then return 400; end
	if usermanager.user_exists(user, host) and not usermanager.delete_user(user, host) then return 500; end
	return 200;
end

-- Sets (item) or removes (nil) the roster item of owner for contact and pushes it to owner's online resources.
local function set_item(path, item)
	local owner_s, contact_s = (path or ""):match("^([^/]+)/([^/]+)$");
	local owner, contact = localpart(owner_s), localpart(contact_s);
	if not owner or not contact then return 400; end
	if not usermanager.user_exists(owner, host) then return 404; end
	local owner_jid, contact_jid = owner .. "@" .. host, contact .. "@" .. host;
	local roster = rm.load_roster(owner, host);
	roster[contact_jid] = item;
	if not rm.save_roster(owner, host, roster, contact_jid) then return 500; end
	rm.roster_push(owner, host, contact_jid);
	-- A new contact that is online: its current presence goes to the owner's resources at once.
	local owner_user, contact_user = bare_sessions[owner_jid], bare_sessions[contact_jid];
	if item and owner_user and contact_user then
		for _, from in pairs(contact_user.sessions) do
			if from.presence then
				for _, to in pairs(owner_user.sessions) do
					if to.presence then
						local pres = st.clone(from.presence);
						pres.attr.from, pres.attr.to = from.full_jid, to.full_jid;
						to.send(pres);
					end
				end
			end
		end
	end
	return 200;
end

local function put_roster(_, path, data)
	local groups = {};
	for _, g in ipairs(type(data.groups) == "table" and data.groups or {}) do groups[tostring(g)] = true; end
	local name = type(data.name) == "string" and data.name ~= "" and data.name or nil;
	return set_item(path, { subscription = "both", name = name, groups = groups });
end

local function delete_roster(_, path)
	return set_item(path, nil);
end

local function put_vcard(_, path, data)
	local user = localpart(path);
	if not user or type(data.nickname) ~= "string" then return 400; end
	if not usermanager.user_exists(user, host) then return 404; end
	local vcard = st.stanza("vCard", { xmlns = "vcard-temp" })
		:text_tag("FN", data.nickname):text_tag("NICKNAME", data.nickname);
	return vcards:set(user, st.preserialize(vcard)) and 200 or 500;
end

module:provides("http", {
	route = {
		["PUT /user/*"] = admin(put_user);
		["DELETE /user/*"] = admin(delete_user);
		["PUT /roster/*"] = admin(put_roster);
		["DELETE /roster/*"] = admin(delete_roster);
		["PUT /vcard/*"] = admin(put_vcard);
	};
});
