/*
 * Stand-in for the Google+ profile service (people/me), which is retired and can't be had here.
 * Host side, compiled with the tests: a plain HTTP server on this machine at the address of the app's
 * setting R.string.plus_profile_url. It issues access tokens for people, and answers
 * GET <path>?access_token=<token> with the profile of the token's owner as JSON (its url only for a
 * person with a profile page), or 401 with an error body for a token it did not issue.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileService implements Closeable {

    private final HttpServer server;
    private final Map<String, String> namesByToken = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> pagesByToken = new ConcurrentHashMap<String, Boolean>();

    /** Starts serving at the given address, e.g. http://127.0.0.1:47811/plus/v1/people/me. */
    public ProfileService(String address) throws IOException {
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::answer);
        server.start();
    }

    /** Issues an access token for the person with the given name, with or without a profile page. */
    public String issueToken(String name, boolean hasPage) {
        String token = UUID.randomUUID().toString();
        namesByToken.put(token, name);
        pagesByToken.put(token, hasPage);
        return token;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = null;
        boolean hasPage = false;
        // Only the access_token query parameter is read, so a token sent in an Authorization
        // header, which Google's APIs also accept, gets a 401 here.
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("access_token=")) {
                    String token = pair.substring("access_token=".length());
                    name = namesByToken.get(token);
                    hasPage = Boolean.TRUE.equals(pagesByToken.get(token));
                }
            }
        }
        int status;
        String body;
        if (name == null) {
            status = 401;
            body = "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}";
        } else {
            status = 200;
            String quoted = name.replace("\\", "\\\\").replace("\"", "\\\"");
            body = "{\"kind\":\"plus#person\",\"displayName\":\"" + quoted + "\","
                    + (hasPage ? "\"url\":\"https://plus.google.com/" + quoted + "\"," : "") + "\"isPlusUser\":" + hasPage + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
