// Stand-in for android.net.http.AndroidHttpClient (org.apache.http.legacy; not served by any
// registry): only the members this app calls.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpExecutionAware;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs requests with HttpURLConnection. Redirects are not followed: a 3xx response is returned
 * with its Location header. close() disconnects every connection this client opened.
 */
public final class AndroidHttpClient {

    private final String userAgent;
    private final List<HttpURLConnection> connections = new ArrayList<>();
    private boolean closed;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        if (request.isAborted()) {
            throw new IOException("Request aborted");
        }
        URL url;
        try {
            url = request.getURI().toURL();
        } catch (IllegalArgumentException e) {
            throw new IOException("Not an absolute URL: " + request.getURI(), e);
        }
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("Client is closed");
            }
            connections.add(connection);
        }
        if (request instanceof HttpExecutionAware) {
            ((HttpExecutionAware) request).setCancellable(() -> {
                connection.disconnect();
                return true;
            });
        }
        // Unlike the library's client, which sets 60-second connect and socket timeouts, no
        // timeout is set here, so each connection keeps HttpURLConnection's default of waiting
        // without limit.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(request.getMethod());
        for (Header header : request.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        if (userAgent != null && connection.getRequestProperty("User-Agent") == null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity body = ((HttpEntityEnclosingRequest) request).getEntity();
            if (body != null) {
                if (body.getContentType() != null && connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
        }

        int status = connection.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                connection.getResponseMessage());
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() == null) {
                continue; // the status line
            }
            for (String value : field.getValue()) {
                response.addHeader(field.getKey(), value);
            }
        }
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
        entity.setContentLength(in != null ? connection.getContentLength() : 0);
        entity.setContentType(connection.getContentType());
        entity.setContentEncoding(connection.getContentEncoding());
        response.setEntity(entity);
        return response;
    }

    public void close() {
        List<HttpURLConnection> open;
        synchronized (this) {
            closed = true;
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (HttpURLConnection connection : open) {
            connection.disconnect();
        }
    }
}
