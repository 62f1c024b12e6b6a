/*
 * Stand-in for the app's outside servers, for runs and tests here:
 * - the long-text image site: POST /taichangle.php renders the posted text in the posted colours
 *   (bjcolor background, wzcolor text, bkcolor border) into a PNG kept in the folder, and answers
 *   {"image_url":"<file>"}; the app reaches it through the JVM's http.proxyHost/http.proxyPort;
 * - the SDK's config server: GET /json/client.jsp?cid=..&sid=.. answers the folder's <cid>.json,
 *   or an empty body when there is none;
 * - GET of any other path serves that file from the folder (the images, an update .apk).
 * Run: java stubs/StandIn.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class StandIn {
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/taichangle.php", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            File image = File.createTempFile("letter", ".png", folder);
            ImageIO.write(render(form.getOrDefault("text", ""), color(form.get("bjcolor")),
                    color(form.get("wzcolor")), color(form.get("bkcolor"))), "png", image);
            answer(exchange, 200, ("{\"image_url\":\"" + image.getName() + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/json/client.jsp", exchange -> {
            File config = new File(folder, parse(exchange.getRequestURI().getRawQuery()).get("cid") + ".json");
            answer(exchange, 200, config.isFile() ? Files.readAllBytes(config.toPath()) : new byte[0]);
        });
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        server.start();
        System.out.println("stand-in on port " + args[0] + ", folder " + folder);
    }

    static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (form == null ? "" : form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static Color color(String hex) {
        return new Color(Integer.parseInt(hex == null || hex.isEmpty() ? "000000" : hex, 16));
    }

    /** The text wrapped to 400 px, on the background, inside a border. */
    static BufferedImage render(String text, Color background, Color foreground, Color border) {
        Font font = new Font(Font.DIALOG, Font.PLAIN, 18);
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (int i = 0; i < paragraph.length(); i = paragraph.offsetByCodePoints(i, 1)) {
                String next = line + new String(Character.toChars(paragraph.codePointAt(i)));
                if (metrics.stringWidth(next) > 400 && !line.isEmpty()) {
                    lines.add(line);
                    next = next.substring(line.length());
                }
                line = next;
            }
            lines.add(line);
        }
        int lineHeight = metrics.getHeight();
        BufferedImage image = new BufferedImage(440, 40 + lines.size() * lineHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(border);
        g.drawRect(5, 5, image.getWidth() - 11, image.getHeight() - 11);
        g.setColor(foreground);
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), 20, 20 + metrics.getAscent() + i * lineHeight);
        }
        g.dispose();
        return image;
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
