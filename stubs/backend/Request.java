// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: the path, its parameters (query string plus a form body, either
 * application/x-www-form-urlencoded or multipart/form-data) and its uploaded files.
 */
public class Request {

    /** An uploaded file part. */
    public static class Upload {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Upload(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)\"?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?",
            Pattern.CASE_INSENSITIVE);

    public final String method;
    /** The path without leading or trailing "/", e.g. "loginForPwd". */
    public final String path;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, Upload> files = new LinkedHashMap<String, Upload>();
    private final Store store;
    private final int localPort;

    /**
     * A request built directly, e.g. by a test calling a route without HTTP; links point at
     * localhost:port.
     */
    public Request(Store store, String path, Map<String, String> params, int port) {
        this.method = "POST";
        this.path = Backend.normalize(path);
        this.store = store;
        this.localPort = port;
        if (params != null) {
            this.params.putAll(params);
        }
    }

    Request(HttpExchange exchange, Store store) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = Backend.normalize(exchange.getRequestURI().getPath());
        this.store = store;
        this.localPort = exchange.getLocalAddress().getPort();
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseUrlEncoded(query, StandardCharsets.UTF_8);
        }
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0) {
            String type = header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type);
            } else {
                parseUrlEncoded(new String(body, charsetOf(type)), charsetOf(type));
            }
        }
    }

    /** A parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter, or the fallback when absent or empty. */
    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** A parameter that must be present and not blank; trimmed. Refuses with 1001 otherwise. */
    public String require(String name) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(Refusal.BAD_REQUEST, "缺少参数 " + name);
        }
        return value.trim();
    }

    /** An integer parameter, or the fallback when absent. Refuses with 1001 when malformed. */
    public int intParam(String name, int fallback) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(Refusal.BAD_REQUEST, "参数 " + name + " 不是整数");
        }
    }

    /** All parameters (read only). */
    public Map<String, String> params() {
        return Collections.unmodifiableMap(params);
    }

    /** An uploaded file, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    /** All uploaded files (read only). */
    public Map<String, Upload> files() {
        return Collections.unmodifiableMap(files);
    }

    /** A request header (name case-insensitive), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /**
     * The user owning the "token" parameter. Refuses with 1008 when it is missing or unknown.
     */
    public User user() {
        return store.requireUser(param("token"));
    }

    public Store store() {
        return store;
    }

    /**
     * The URL this server was reached at, ending in "/", from the Host header; for links in
     * responses (pages, documents, downloads).
     */
    public String baseUrl() {
        String host = header("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost:" + localPort;
        }
        return "http://" + host + "/";
    }

    /** An absolute link to a path of this server. */
    public String link(String path) {
        return baseUrl() + Backend.normalize(path);
    }

    // ------------------------------------------------------------------ parsing

    private void parseUrlEncoded(String text, Charset charset) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name, charset), decode(value, charset));
        }
    }

    private static String decode(String text, Charset charset) {
        try {
            return URLDecoder.decode(text, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return text; // not valid percent-encoding: keep as sent
        }
    }

    private void parseMultipart(byte[] body, String contentType) {
        Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            throw new Refusal(Refusal.BAD_REQUEST, "multipart 缺少 boundary");
        }
        byte[] first = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        int start = pos + first.length;
        while (start + 1 < body.length && !(body[start] == '-' && body[start + 1] == '-')) {
            if (body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int end = indexOf(body, next, start);
            if (end < 0) {
                break;
            }
            parsePart(body, start, end);
            start = end + next.length;
        }
    }

    private void parsePart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String disposition = null;
        String type = null;
        for (String line : partHeaders.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (name.equals("content-disposition")) {
                disposition = value;
            } else if (name.equals("content-type")) {
                type = value;
            }
        }
        if (disposition == null) {
            return;
        }
        Matcher nameMatcher = NAME.matcher(disposition);
        if (!nameMatcher.find()) {
            return;
        }
        String name = nameMatcher.group(1);
        int valueStart = headerEnd + 4;
        byte[] bytes = new byte[end - valueStart];
        System.arraycopy(body, valueStart, bytes, 0, bytes.length);
        Matcher fileMatcher = FILENAME.matcher(disposition);
        if (fileMatcher.find()) {
            files.put(name, new Upload(name, fileMatcher.group(1),
                    type == null ? "application/octet-stream" : type, bytes));
        } else {
            params.put(name, new String(bytes, charsetOf(type)));
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (RuntimeException e) {
                    // unknown charset: fall back to UTF-8
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
