package com.allemex.P;

import com.allemex.P.utils.URLMacro;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The chat server of the tests: Debian's prosody with stubs/xmpp/prosody.cfg.lua, on a free port of
 * 127.0.0.1, its data, pid file and log in a temp folder of its own; stopped by its pid. While it
 * runs, URLMacro's chat address (and AppTestSupport.install()) point at it; the service name stays
 * URLMacro.SERVER_NAME, the config's VirtualHost.
 */
public final class XmppTestServer {
    private static Path dir;
    private static long pid = -1;
    private static int port = -1;
    private static boolean hooked;

    private XmppTestServer() {
    }

    /** Starts a fresh prosody (no stored messages) unless one runs; returns its port. */
    public static synchronized int start() throws Exception {
        if (pid > 0)
            return port;
        dir = Files.createTempDirectory("prosody");
        for (String sub : new String[] {"data", "plugins", "certs"})
            Files.createDirectories(dir.resolve(sub));
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String cfg = new String(Files.readAllBytes(Paths.get("stubs/xmpp/prosody.cfg.lua")), StandardCharsets.UTF_8)
                .replace("@DIR@", dir.toString()).replace("@PORT@", String.valueOf(port));
        Path cfgFile = dir.resolve("prosody.cfg.lua");
        Files.write(cfgFile, cfg.getBytes(StandardCharsets.UTF_8));
        Process p = new ProcessBuilder("prosody", "--config", cfgFile.toString(), "-F")
                .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        pid = p.pid();
        if (!hooked) {
            Runtime.getRuntime().addShutdownHook(new Thread(XmppTestServer::stop));
            hooked = true;
        }
        Path log = dir.resolve("prosody.log");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String text = log.toFile().exists() ? new String(Files.readAllBytes(log), StandardCharsets.UTF_8) : "";
            if (text.matches("(?s).*(Unable to load module|Error initializing module|Refusing to run as root|Failed to open server port).*")
                    || !p.isAlive()) {
                stop();
                throw new IllegalStateException("prosody did not start:\n" + text);
            }
            if (text.contains("Activated service 'c2s' on [127.0.0.1]:" + port)) {
                URLMacro.SERVER_HOST = "127.0.0.1";
                URLMacro.SERVER_PORT = port;
                return port;
            }
            Thread.sleep(50);
        }
        stop();
        throw new IllegalStateException("prosody did not open port " + port + " in 10 s");
    }

    /** The running server's port, or -1. */
    public static synchronized int port() {
        return pid > 0 ? port : -1;
    }

    /** Stops it by its pid (SIGTERM, then SIGKILL after 5 s) and removes its folder. */
    public static synchronized void stop() {
        if (pid > 0) {
            ProcessHandle.of(pid).ifPresent(h -> {
                h.destroy();
                try {
                    h.onExit().get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    h.destroyForcibly();
                }
            });
            pid = -1;
            port = -1;
        }
        if (dir != null) {
            AppTestSupport.deleteAll(dir.toFile());
            dir = null;
        }
    }

    /** The server's log so far, for failure messages. */
    public static synchronized String log() {
        try {
            return dir == null ? "" : new String(Files.readAllBytes(dir.resolve("prosody.log")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
