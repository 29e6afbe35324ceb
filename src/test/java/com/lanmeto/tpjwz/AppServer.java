package com.lanmeto.tpjwz;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import appserver.StandInServer;

/** Starts the stand-in server on a free port and points the app's plain-http calls at it. */
public class AppServer extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        // The folder must exist before the server takes its root. It is created and deleted here
        // by hand because it is a plain field, not a rule.
        folder.create();
        // Port 0 lets the system pick a free port, so repeated runs never collide. getPort returns
        // the port actually bound.
        server = new StandInServer(0, folder.getRoot());
        proxy(server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that later tests in the same JVM do not send plain-http calls to a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        folder.delete();
    }

    /** Stops the server, closing the connections that clients keep, and points the proxy at a port where nothing answers. */
    public void down() throws IOException {
        server.stop();
        int port;
        // Binds a free port and closes it at once, so calls to that port are refused rather than
        // answered.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        proxy(port);
    }

    /** Records a payment on the stand-in server: ispay.php answers {@code answer} for {@code openid}. */
    public void recordPayment(String openid, String answer) {
        server.recordPayment(openid, answer);
    }

    public File file(String name) {
        return new File(folder.getRoot(), name);
    }

    private static void proxy(int port) {
        // Only the http.* properties are set, so only plain-http URLs go through this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
