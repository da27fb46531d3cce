package com.hm.eJobsUsers.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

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
            return new Connection(u, (HttpURLConnection) target(u).openConnection());
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return new Connection(u, (HttpURLConnection) target(u).openConnection(Proxy.NO_PROXY));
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

    /**
     * The JDK's connection to the stand-in, as Android's would behave: a chunked streaming mode set
     * on a request without a body (Facebook's Graph requests set it on every GET) is not used, where
     * the JDK's connection would refuse to read the answer of such a request.
     */
    private static final class Connection extends HttpURLConnection {
        private final HttpURLConnection target;
        private int chunkLength = -1;

        Connection(URL u, HttpURLConnection target) {
            super(u);
            this.target = target;
        }

        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public void setDoOutput(boolean doOutput) {
            target.setDoOutput(doOutput);
            // The recorded chunk length is passed on only when setDoOutput(true) comes after
            // setChunkedStreamingMode. If the calls come in the other order, the request is not
            // chunked, while the JDK's connection keeps the streaming mode whatever the order.
            if (doOutput && chunkLength != -1) target.setChunkedStreamingMode(chunkLength);
        }
        @Override public boolean getDoOutput() { return target.getDoOutput(); }
        @Override public void setFixedLengthStreamingMode(int length) { target.setFixedLengthStreamingMode(length); }
        @Override public void setFixedLengthStreamingMode(long length) { target.setFixedLengthStreamingMode(length); }
        @Override public void connect() throws IOException { target.connect(); }
        @Override public void disconnect() { target.disconnect(); }
        @Override public boolean usingProxy() { return target.usingProxy(); }
        @Override public void setRequestMethod(String method) throws ProtocolException { target.setRequestMethod(method); }
        @Override public String getRequestMethod() { return target.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { target.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { target.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return target.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return target.getRequestProperties(); }
        @Override public void setConnectTimeout(int timeout) { target.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return target.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { target.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return target.getReadTimeout(); }
        @Override public void setDoInput(boolean doInput) { target.setDoInput(doInput); }
        @Override public boolean getDoInput() { return target.getDoInput(); }
        @Override public void setUseCaches(boolean useCaches) { target.setUseCaches(useCaches); }
        @Override public boolean getUseCaches() { return target.getUseCaches(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { target.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return target.getInstanceFollowRedirects(); }
        @Override public OutputStream getOutputStream() throws IOException { return target.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return target.getInputStream(); }
        @Override public InputStream getErrorStream() { return target.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return target.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return target.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return target.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return target.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return target.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return target.getHeaderFields(); }
    }
}
