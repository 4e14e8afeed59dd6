-- Stand-in setup for the app's XMPP server: Debian's Prosody on 127.0.0.1:5222, virtual host
-- "localhost" with the MUC component conference.localhost. Smack 4.0 offers no SCRAM, so plain
-- authentication is allowed without TLS. Accounts are made by the API server (stubs/api).
-- Start: prosody --config stubs/prosody/prosody.cfg.lua (PROSODY_DATA sets the data folder).
local dir = os.getenv("PROSODY_DATA") or "/tmp/gogotalk-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "offline"; "posix" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = dir
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
VirtualHost "localhost"
Component "conference.localhost" "muc"
