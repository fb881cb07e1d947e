-- Configures the chat server for this machine: Debian's prosody (a real XMPP server, not a
-- stand-in) on 127.0.0.1:5222 for the chat domain "chat.example", without TLS, with the shared
-- roster group "Dravavel" and the user directory "search.chat.example" that the chat screens ask.
-- Started by start.sh beside this file (which also registers the users); data in a temp dir.

-- start.sh runs prosody from a test or CI machine, often as root: no switch to the prosody user.
run_as_root = true

local data = ENV_FLEETTRACK_CHAT_DATA or "/tmp/fleettrack-chat"
data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }

-- the directory of this file (absolute, as start.sh gives it): mod_user_search
plugin_paths = { CFG_CONFIGDIR }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- clients only; no server-to-server
modules_disabled = { "s2s" }

authentication = "internal_hashed"
-- no certificates, so no TLS is offered: clients log in over plain TCP (SCRAM-SHA-1)
certificates = data
c2s_require_encryption = false
allow_registration = false

modules_enabled = {
    "roster";
    "saslauth";
    "disco";
    "groups";
}

VirtualHost "chat.example"
    -- every user in the roster group "Dravavel"; start.sh writes it from the backend seed
    groups_file = data .. "/groups.txt"

Component "search.chat.example" "user_search"
    user_search_host = "chat.example"
