-- Stand-in for the app's chat server (an Openfire at URLMacro.SERVER_HOST, service name
-- URLMacro.SERVER_NAME): Debian's prosody, on this machine only. A template: the test support
-- (src/test/java/com/allemex/P/XmppTestServer.java) fills in @PORT@ and @DIR@ (a temp folder of
-- its own) and runs `prosody --config <filled copy> -F`.

run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
plugin_paths = { "@DIR@/plugins" }
log = { info = "@DIR@/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { @PORT@ }

-- Plain XMPP on the local port: no STARTTLS, no server-to-server.
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix" }
modules_disabled = { "s2s"; "s2s_auth_certs"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

-- Sign-in is not rebuilt: any password for any numeric user id, and every user exists, so a
-- message to someone away is stored (mod_offline) and handed over at the next sign-in.
authentication = "insecure"
insecure_open_authentication = "Yes please, I know what I'm doing!"

VirtualHost "im-openfire"
