-- User directory of the chat server (XEP-0055, jabber:iq:search) for the component
-- "search.chat.example" in prosody.cfg.lua. Written for this project from what the chat's
-- ContactsScreen asks: a search form with the text field "search" and the booleans "Username",
-- "Name" and "Email"; results with the columns userName, Name and email. "*" matches every
-- user of the host; other text matches the user names that contain it.

local st = require "util.stanza";
local usermanager = require "core.usermanager";

local users_host = module:get_option_string("user_search_host", (module.host:gsub("^search%.", "")));

module:add_identity("directory", "user", "Usuarios");
module:add_feature("jabber:iq:search");

local function search_form(reply)
	return reply:tag("x", { xmlns = "jabber:x:data", type = "form" })
		:text_tag("title", "Búsqueda de usuarios")
		:text_tag("instructions", "Texto a buscar (* para todos) y dónde buscarlo")
		:tag("field", { var = "FORM_TYPE", type = "hidden" }):text_tag("value", "jabber:iq:search"):up()
		:tag("field", { var = "search", type = "text-single", label = "Buscar" }):up()
		:tag("field", { var = "Username", type = "boolean", label = "Usuario" }):text_tag("value", "1"):up()
		:tag("field", { var = "Name", type = "boolean", label = "Nombre" }):text_tag("value", "1"):up()
		:tag("field", { var = "Email", type = "boolean", label = "Email" }):text_tag("value", "1"):up()
		:up();
end

-- The text of the "search" field of a submitted form; "*" (or nothing) matches every user. Names
-- are the user names and no emails are kept, so only the user names are searched.
local function matcher(x)
	local text = "";
	for field in x:childtags("field") do
		if field.attr.var == "search" then
			text = (field:get_child_text("value") or ""):gsub("%*", ""):lower();
		end
	end
	return function (username)
		return text == "" or username:lower():find(text, 1, true) ~= nil;
	end
end

module:hook("iq-get/host/jabber:iq:search:query", function (event)
	event.origin.send(search_form(st.reply(event.stanza):query("jabber:iq:search")));
	return true;
end);

module:hook("iq-set/host/jabber:iq:search:query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local x = stanza.tags[1]:get_child("x", "jabber:x:data");
	if not x then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "Falta el formulario"));
		return true;
	end
	local matches = matcher(x);

	local usernames = {};
	for username in usermanager.users(users_host) do
		if matches(username) then
			usernames[#usernames + 1] = username;
		end
	end
	table.sort(usernames);

	local reply = st.reply(stanza):query("jabber:iq:search")
		:tag("x", { xmlns = "jabber:x:data", type = "result" })
		:tag("field", { var = "FORM_TYPE", type = "hidden" }):text_tag("value", "jabber:iq:search"):up()
		:tag("reported")
			:tag("field", { var = "userName", type = "text-single", label = "Usuario" }):up()
			:tag("field", { var = "Name", type = "text-single", label = "Nombre" }):up()
			:tag("field", { var = "email", type = "text-single", label = "Email" }):up()
		:up();
	for _, username in ipairs(usernames) do
		reply:tag("item")
			:tag("field", { var = "userName" }):text_tag("value", username):up()
			:tag("field", { var = "Name" }):text_tag("value", username):up()
			:tag("field", { var = "email" }):text_tag("value", ""):up()
		:up();
	end
	origin.send(reply);
	return true;
end);
