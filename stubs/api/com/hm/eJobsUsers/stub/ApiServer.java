package com.hm.eJobsUsers.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.hm.eJobsUsers.stub.ApiJson.fold;
import static com.hm.eJobsUsers.stub.ApiJson.s;

/**
 * Stand-in for the app's API server, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the app's RPC calls from its own state (ApiState: seed.json plus what the requests
 * change). Used by the tests and by StartApp; LocalRedirect sends the app's https:// URLs here.
 *
 * - /RPC/apijson.php?c=CLASS&f=FUNCTION (also class=...&function=...): the JSON document comes
 *   from the query parameter json (GET) or the form field json (POST; GET_APLICARI uses data).
 *   Dispatch is on the last f in the query.
 * - /user/autocomplete-home.php?term=T: job titles containing T, as ["a","b"].
 * - /user/termeni-conditii/json/LANG: ["&lt;html of the terms&gt;"].
 * - /searchjobs?q=WORDS: 301 to /locuri-de-munca/words-as-slug/ (the site's short search link).
 * - /vX.Y/me?fields=F&access_token=T: Facebook's Graph profile request (GraphStandIn).
 * - anything else: 404.
 * Replies are application/json; charset=utf-8.
 */
public final class ApiServer {

    /** System property holding the port of the running stand-in (read by LocalRedirect). */
    public static final String PORT_PROPERTY = "stub.api.port";

    private static ApiServer shared;

    private final ApiState state = new ApiState();
    private HttpServer http;
    private ExecutorService executor;

    /**
     * The one stand-in of this JVM, started on first use; its port goes to System property
     * stub.api.port. (AppTestBase's runner keeps this class out of Robolectric's sandboxes, so
     * every sandbox sees the same instance.)
     */
    public static synchronized ApiServer shared() {
        if (shared == null) {
            shared = new ApiServer();
            shared.start();
        }
        // Set on every call: should a test load a second copy of this class (another class
        // loader), the redirect goes back to this instance as soon as this one is asked for.
        System.setProperty(PORT_PROPERTY, String.valueOf(shared.port()));
        return shared;
    }

    public ApiState state() {
        return state;
    }

    /** Binds a free port on 127.0.0.1 and starts answering. */
    public synchronized ApiServer start() {
        if (http != null) return this;
        // The server's dispatcher thread inherits the daemon flag of the thread that starts it,
        // so it is started from a daemon thread: a running stand-in never keeps the JVM alive.
        Thread t = new Thread(() -> {
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread w = new Thread(r, "api-stand-in");
                w.setDaemon(true);
                return w;
            });
            http.setExecutor(executor);
            http.createContext("/", this::handle);
            http.start();
        }, "api-stand-in-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http == null) throw new IllegalStateException("the API stand-in could not start");
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            List<String[]> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String[]> fields = "POST".equalsIgnoreCase(ex.getRequestMethod()) ? form(body) : new ArrayList<>();
            if (path.endsWith("/RPC/apijson.php")) {
                String f = last(query, "f", last(query, "function", ""));
                String json = last(fields, "json", last(fields, "data", last(query, "json", last(query, "data", null))));
                JsonObject in;
                try {
                    in = ApiJson.parse(json);
                } catch (RuntimeException e) {
                    reply(ex, 200, ApiState.err(400, "JSON invalid: " + e.getMessage()).toString());
                    return;
                }
                if (state.failing(f)) {
                    reply(ex, 500, ApiState.err(500, "Eroare server").toString());
                    return;
                }
                reply(ex, 200, state.call(f, in, last(query, "token", null)).toString());
            } else if (path.endsWith("/user/autocomplete-home.php")) {
                reply(ex, 200, autocomplete(last(query, "term", "")));
            } else if (path.matches(".*/user/termeni-conditii/json/[a-z]+")) {
                JsonArray a = new JsonArray();
                synchronized (state) {
                    a.add(state.termsHtml);
                }
                reply(ex, 200, a.toString());
            } else if (path.endsWith("/searchjobs") && !last(query, "q", "").trim().isEmpty()) {
                // The site's short search link: one redirect to the search page of its words.
                String slug = fold(last(query, "q", "").trim()).replaceAll("[^a-z0-9]+", "-");
                ex.getResponseHeaders().set("Location", "/locuri-de-munca/" + slug + "/");
                reply(ex, 301, "");
            } else if (path.matches("/v[0-9.]+/me")) {
                JsonObject me = GraphStandIn.me(state, last(query, "access_token", ""), last(query, "fields", ""));
                reply(ex, me.has("error") ? 400 : 200, me.toString());
            } else {
                reply(ex, 404, ApiState.err(404, "Not found: " + path).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, ApiState.err(500, String.valueOf(e)).toString());
        } finally {
            ex.close();
        }
    }

    /** Seed job titles containing the term (any case, with or without diacritics), at most 10. */
    private String autocomplete(String term) {
        Set<String> titles = new TreeSet<>();
        String t = fold(term.trim());
        synchronized (state) {
            for (JsonObject j : state.jobs.values()) {
                if (!t.isEmpty() && fold(s(j, "titlu")).contains(t) && titles.size() < 10) titles.add(s(j, "titlu"));
            }
        }
        return ApiJson.GSON.toJson(titles);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static List<String[]> form(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.add(new String[]{URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)});
            } catch (IllegalArgumentException e) {
                out.add(new String[]{k, v});
            }
        }
        return out;
    }

    private static String last(List<String[]> pairs, String key, String def) {
        String v = def;
        for (String[] p : pairs) if (p[0].equals(key)) v = p[1];
        return v;
    }
}
