package com.hm.eJobsUsers.stub;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The run setting that points the app at the API stand-in (ApiServer): installs, once per JVM,
 * a URLStreamHandlerFactory that sends every https:// URL, whatever its host, to
 * http://127.0.0.1:PORT with the same path and query. PORT is read from System property
 * stub.api.port at each connection. Other protocols keep the JDK's handlers.
 */
public final class LocalRedirect {

    private static final String INSTALLED = "stub.redirect.installed";

    private LocalRedirect() {
    }

    public static synchronized void install() {
        // A System property rather than a static field: a copy of this class loaded by another
        // class loader must not try a second time (the JVM allows one factory).
        if (System.getProperty(INSTALLED) != null) return;
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadyDefined) {
            throw new IllegalStateException("another URLStreamHandlerFactory is already installed", alreadyDefined);
        }
        System.setProperty(INSTALLED, "true");
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return target(u).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }

        private static URL target(URL u) throws IOException {
            String port = System.getProperty(ApiServer.PORT_PROPERTY);
            if (port == null) throw new IOException("API stand-in not running (no " + ApiServer.PORT_PROPERTY + ")");
            // The "http" protocol is answered by the JDK's own handler (the factory returns null).
            return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile());
        }
    }
}
