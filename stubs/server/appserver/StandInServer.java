/*
 * Stand-in for the app's own servers, which are not reachable here: the font list and font files
 * (download.fonts.example), feedback (app.example), the update check, the ad settings and the network probe
 * (www.appvendor.example) and the pay check (pay.appvendor.example). It works from one folder:
 *   fonts/          font files (*.ttf, *.otf), each with its preview picture <font name>.png
 *   feedback.txt    every feedback text, one a line (appended)
 *   update.json     the answer of update.php; guanggao.json the answer of guanggao.php (404 while missing)
 * The pay check stands in for billing: it answers unpaid, unless a test's own call to recordPayment has recorded
 * a payment for that openid in this server object; no file and no start option makes it answer paid.
 * The app keeps its http URLs: Java's proxy settings (http.proxyHost / http.proxyPort) send its plain-http
 * requests here, and this server reads the host and path from the full URL of each request.
 *
 * Run: java appserver.StandInServer <port> <folder>
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private static final String FONTS = "http://download.fonts.example/font/files/";
    private final HttpServer server;
    private final File folder;
    private final Map<String, String> payments = new ConcurrentHashMap<>();

    public StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Records a payment: from now on ispay.php answers {@code answer} (its JSON) for {@code openid}. */
    public void recordPayment(String openid, String answer) {
        payments.put(openid, answer);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = host + uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        if (path.equals("download.fonts.example/font/downfont.php")) {
            send(exchange, 200, fontList().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("download.fonts.example/font/files/")) {
            sendFile(exchange, new File(folder, "fonts/" + new File(uri.getPath()).getName()));
        } else if (path.equals("app.example/fankui/fankui.php")) {
            String text = parameter(query, "fankui");
            Files.write(new File(folder, "feedback.txt").toPath(), (text + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("www.appvendor.example/update/update.php")) {
            sendFile(exchange, new File(folder, "update.json"));
        } else if (path.equals("www.appvendor.example/guanggao/guanggao.php")) {
            sendFile(exchange, new File(folder, "guanggao.json"));
        } else if (path.equals("pay.appvendor.example/wxpay/ispay.php")) {
            String payment = payments.getOrDefault(parameter(query, "openid"), "{\"paynote\":0,\"year\":0,\"month\":0,\"istimeout\":\"no\"}");
            send(exchange, 200, payment.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("www.appvendor.example/")) {
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /** downfont.php: three parallel arrays, the preview and file URLs and each size in MB. */
    private String fontList() {
        StringBuilder images = new StringBuilder(), fonts = new StringBuilder(), sizes = new StringBuilder();
        File[] files = new File(folder, "fonts").listFiles((dir, name) -> name.matches("(?i).*\\.(ttf|otf)"));
        if (files != null) {
            Arrays.sort(files);
            for (File font : files) {
                String sep = fonts.length() == 0 ? "" : ",";
                images.append(sep).append('"').append(FONTS).append(font.getName()).append(".png\"");
                fonts.append(sep).append('"').append(FONTS).append(font.getName()).append('"');
                sizes.append(sep).append('"').append(String.format(Locale.ROOT, "%.2f", font.length() / 1048576.0)).append('"');
            }
        }
        return "{\"fontImageDownloadUrls\":[" + images + "],\"fontDownloadUrls\":[" + fonts + "],\"fontSizes\":[" + sizes + "]}";
    }

    private static String parameter(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
    }
}
