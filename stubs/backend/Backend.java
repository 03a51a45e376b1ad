// Backend stand-in: a small local replacement for the app's server, which can't be had.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The backend stand-in: a small HTTP server (JDK com.sun.net.httpserver) answering the app's
 * API from in-memory state.
 * <p>
 * Every API path answers HTTP 200 with the JSON envelope {code, msg, data} (see {@link Reply}).
 * Routes are registered per area ({@link Area}, e.g. {@link AccountRoutes}) with
 * {@link #route(String, Route)}; plain files and HTML pages with {@link #page}. An unknown path
 * answers code 404.
 * <p>
 * Usage: {@code Backend b = new Backend(); int port = b.start(0); ... b.stop();}
 */
public class Backend {

    /** A fixed response body served at a path (HTML page, PDF, image...). */
    public static class Page {
        public final String contentType;
        public final byte[] body;

        public Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final List<Area> areas = new ArrayList<Area>();
    private final Map<String, Page> pages = new ConcurrentHashMap<String, Page>();
    private HttpServer server;
    private ExecutorService executor;

    public Backend() {
        this(new Store());
    }

    public Backend(Store store) {
        this.store = store;
        install(new AccountRoutes());
        install(new AuthRoutes());
        install(new VisionRoutes());
        install(new LoanRoutes());
        install(new RecycleRoutes());
    }

    /** Lets an area register its routes and pages. */
    public void install(Area area) {
        areas.add(area);
        area.register(this);
    }

    /** The installed area of that class (tests reach an area's state through it). */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    public Store store() {
        return store;
    }

    // ------------------------------------------------------------------ registration

    /** Registers the route answering a path, e.g. "loginForPwd". A path is registered once. */
    public void route(String path, Route route) {
        String key = normalize(path);
        if (routes.containsKey(key) || pages.containsKey(key)) {
            throw new IllegalStateException("path registered twice: /" + key);
        }
        routes.put(key, route);
    }

    /** Serves fixed bytes at a path, e.g. a PDF. Registering the path again replaces them. */
    public void page(String path, String contentType, byte[] body) {
        String key = normalize(path);
        if (routes.containsKey(key)) {
            throw new IllegalStateException("path is an API route: /" + key);
        }
        pages.put(key, new Page(contentType, body));
    }

    /** Serves an HTML page (UTF-8) at a path, e.g. "agreement/register.html". */
    public void html(String path, String html) {
        page(path, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a plain HTML page with a heading and paragraphs at a path. */
    public void htmlPage(String path, String title, String... paragraphs) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>");
        for (String paragraph : paragraphs) {
            html.append("<p>").append(paragraph).append("</p>");
        }
        html(path, html.append("</body></html>").toString());
    }

    /** Serves a one-page PDF (Helvetica) with the lines of text at a path; other than ASCII shows as "?". */
    public void pdf(String path, String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replaceAll("([()\\\\])", "\\\\$1"))
                    .append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        page(path, "application/pdf", out.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Serves a file's current bytes at a path; the type is guessed from the file name. */
    public void file(String path, File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] body = new byte[(int) in.length()];
            in.readFully(body);
            page(path, contentTypeOf(file.getName()), body);
        } finally {
            in.close();
        }
    }

    /** A guess at the content type of a file name. */
    public static String contentTypeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (lower.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    /** A path without leading or trailing "/". */
    public static String normalize(String path) {
        String p = path == null ? "" : path.trim();
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    // ------------------------------------------------------------------ running

    /** Starts listening on localhost at the port (0 = any free port); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started on port " + port());
        }
        HttpServer s = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return port();
    }

    /** The bound port; -1 when not started. */
    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The base URL to give the app (-Dxyhs.api.base), ending in "/". */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * Answers one request without HTTP: the envelope for the path and parameters. For tests and
     * for routes that build on others.
     */
    public Reply call(String path, Map<String, String> params) {
        return answer(new Request(store, path, params, port()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = normalize(exchange.getRequestURI().getPath());
            Page page = pages.get(path);
            if (page != null) {
                send(exchange, page.contentType, page.body);
                System.out.println("[http] " + exchange.getRequestMethod() + " /" + path
                        + " -> page");
                return;
            }
            Reply reply;
            try {
                reply = answer(new Request(exchange, store));
            } catch (Refusal refusal) { // a request that could not be parsed
                reply = Reply.refuse(refusal.code, refusal.getMessage());
            }
            System.out.println("[http] " + exchange.getRequestMethod() + " /" + path
                    + " -> code " + reply.code + (reply.code == 0 ? "" : " " + reply.msg));
            send(exchange, "application/json; charset=utf-8",
                    reply.toJson().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Reply answer(Request req) {
        Route route = routes.get(req.path);
        if (route == null) {
            return Reply.refuse(Refusal.NOT_FOUND, "接口不存在: /" + req.path);
        }
        try {
            Object out;
            synchronized (store) {
                out = route.handle(req);
            }
            return out instanceof Reply ? (Reply) out : Reply.ok(out);
        } catch (Refusal refusal) {
            return Reply.refuse(refusal.code, refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.refuse(Refusal.SERVER_ERROR, "服务器异常: " + e);
        }
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // One request per connection: no pooled connection outlives a stopped stand-in.
        exchange.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    /** Starts the stand-in on the port given as first argument, or 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = new Backend();
        int bound = backend.start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + bound + "/"
                + " (point the app at it with -Dxyhs.api.base=http://localhost:" + bound + "/)");
    }
}
