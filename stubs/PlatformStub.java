// Stand-in for the platform (config server, content pages, image optimizer) used for local runs and
// Robolectric tests. It is not the real platform: it serves files from stubs/files/ and resizes images.
// Start from the project's root with: java stubs/PlatformStub.java [contentPort imagePort]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import javax.imageio.ImageIO;

public class PlatformStub {
    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json; charset=utf-8", "xml", "text/xml; charset=utf-8",
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "html", "text/html; charset=utf-8", "txt", "text/plain; charset=utf-8");
    private static HttpServer[] servers;

    public static void main(String[] args) throws IOException {
        int contentPort = args.length > 0 ? Integer.parseInt(args[0]) : 8471;
        int imagePort = args.length > 1 ? Integer.parseInt(args[1]) : 8472;
        start(contentPort, imagePort);
        System.out.println("PlatformStub: content on http://localhost:" + contentPort
                + "/ (root " + root() + "), image optimizer on http://localhost:" + imagePort + "/img/");
    }

    /** Starts both servers on the loopback address; returns the running ones if already started. */
    public static synchronized HttpServer[] start(int contentPort, int imagePort) throws IOException {
        if (servers != null) return servers;
        System.setProperty("java.awt.headless", "true");
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpServer content = HttpServer.create(new InetSocketAddress(lo, contentPort), 0);
        content.createContext("/", PlatformStub::serveFile);
        HttpServer images = HttpServer.create(new InetSocketAddress(lo, imagePort), 0);
        images.createContext("/img/", PlatformStub::optimize);
        content.start();
        images.start();
        return servers = new HttpServer[] {content, images};
    }

    private static Path root() {
        return Paths.get(System.getProperty("stub.root", "stubs/files")).toAbsolutePath().normalize();
    }

    private static void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path root = root(), file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", "method not allowed");
        } else if (path.contains("..") || !file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "not found: " + path);
        } else {
            String name = file.getFileName().toString();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            send(ex, 200, TYPES.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file));
        }
    }

    /** GET /img/<key_value,...>/<original-url>; keys used: w, h (others ignored). */
    private static void optimize(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getRawPath().substring("/img/".length());
        String query = ex.getRequestURI().getRawQuery();
        int slash = rest.indexOf('/');
        if (slash < 0) { send(ex, 404, "text/plain", "expected /img/<options>/<url>"); return; }
        int w = 0, h = 0;
        for (String opt : rest.substring(0, slash).split(",")) {
            int u = opt.indexOf('_');
            if (u <= 0) continue;
            try {
                String k = opt.substring(0, u);
                if (k.equals("w")) w = Integer.parseInt(opt.substring(u + 1));
                if (k.equals("h")) h = Integer.parseInt(opt.substring(u + 1));
            } catch (NumberFormatException ignored) { }
        }
        String url = rest.substring(slash + 1);
        if (url.regionMatches(true, 0, "http", 0, 4) && url.matches("(?i)https?%3A.*")) url = URLDecoder.decode(url, StandardCharsets.UTF_8);
        url = url.replaceFirst("^(https?):/(?!/)", "$1://") + (query != null ? "?" + query : "");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            send(ex, 404, "text/plain", "not an http url: " + url);
            return;
        }
        BufferedImage src;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) {
                send(ex, 502, "text/plain", "origin answered " + c.getResponseCode() + " for " + url);
                return;
            }
            try (InputStream in = c.getInputStream()) { src = ImageIO.read(in); }
        } catch (IOException e) {
            send(ex, 502, "text/plain", "cannot fetch " + url + ": " + e);
            return;
        }
        if (src == null) { send(ex, 502, "text/plain", "not a decodable image: " + url); return; }
        int sw = src.getWidth(), sh = src.getHeight();
        if (w == 1 || w <= 0 && h <= 0) { w = sw; h = sh; }
        else if (h <= 0) h = Math.max(1, Math.round((float) sh * w / sw));
        else if (w <= 0) w = Math.max(1, Math.round((float) sw * h / sh));
        BufferedImage out = src;
        if (w != sw || h != sh) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { if (!head) os.write(body); }
    }
}
