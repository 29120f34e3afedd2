// Stand-in for the app's skin server (see README, stubs/skinserver), which can't be had here.
package skinserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves the skins of a data folder (skins/<id>.png, authors.txt) on 127.0.0.1: under /babyskins/
 * the skin PNGs (Skins/<id>.png), their 2D front pictures (Skins2d/b<id>.png), each skin's figures
 * and author (info/<id>, a read counts a view), likes and downloads (POST like/<id>, download/<id>),
 * the top list by likes (top) and the number of skins (count); under /sfm/ the seven how-to
 * pictures (teach/1.jpg to 7.jpg). Counts live in memory and start at 0.
 */
public class SkinServer {
    private static final int LIKES = 0, DOWNLOADS = 1, VIEWS = 2;
    private static final Map<String, Integer> FIGURES = Map.of("like", LIKES, "download", DOWNLOADS, "info", VIEWS);
    private final File data;
    private final Map<Integer, String> authors = new HashMap<>();
    private final Map<Integer, int[]> counts = new HashMap<>();
    private HttpServer server;
    private int port;

    public SkinServer(File data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(new File(data, "authors.txt").toPath())) {
            String[] parts = line.split(" ", 2);
            authors.put(Integer.parseInt(parts[0]), parts[1]);
        }
        for (int id = 0; new File(data, "skins/" + id + ".png").isFile(); id++) {
            counts.put(id, new int[3]);
        }
    }

    /** Starts on a free port, or again on its old one once stopped. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/babyskins/", this::skins);
        server.createContext("/sfm/teach/", this::teach);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public String skinsUrl() {
        return "http://127.0.0.1:" + port + "/babyskins/";
    }

    public String contentUrl() {
        return "http://127.0.0.1:" + port + "/sfm/";
    }

    private void skins(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/babyskins/".length());
        String[] parts = path.split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("count")) {
            send(exchange, 200, "text/plain", String.valueOf(counts.size()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("top")) {
            send(exchange, 200, "application/json", top().getBytes(StandardCharsets.UTF_8));
        } else if (parts.length == 2 && parts[0].equals("Skins") && skin(parts[1], 0) != null) {
            send(exchange, 200, "image/png", Files.readAllBytes(skin(parts[1], 0).toPath()));
        } else if (parts.length == 2 && parts[0].equals("Skins2d") && parts[1].startsWith("b") && skin(parts[1], 1) != null) {
            send(exchange, 200, "image/png", encode(front(ImageIO.read(skin(parts[1], 1))), "png"));
        } else if (parts.length == 2 && id(parts[1]) != null && FIGURES.containsKey(parts[0]) && post != parts[0].equals("info")) {
            send(exchange, 200, "application/json", count(id(parts[1]), FIGURES.get(parts[0])).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** A plain placeholder picture for each of the seven how-to pictures, each in its own colour. */
    private void teach(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/sfm/teach/".length());
        if (!name.matches("[1-7]\\.jpg")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int n = name.charAt(0) - '0';
        BufferedImage picture = new BufferedImage(180, 320, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(n / 7f, 0.6f, 0.9f);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        send(exchange, 200, "image/jpeg", encode(picture, "jpg"));
    }

    private synchronized String count(int id, int which) {
        int[] figures = counts.get(id);
        figures[which]++;
        return "{\"likes\":\"" + figures[LIKES] + "\",\"downloads\":\"" + figures[DOWNLOADS]
                + "\",\"views\":\"" + figures[VIEWS] + "\",\"author\":\"" + authors.getOrDefault(id, "unknown") + "\"}";
    }

    /** The ids by likes, most first (equal likes by id), at most 100. */
    private synchronized String top() {
        List<Integer> ids = new ArrayList<>(counts.keySet());
        ids.sort((a, b) -> counts.get(b)[LIKES] != counts.get(a)[LIKES] ? counts.get(b)[LIKES] - counts.get(a)[LIKES] : a - b);
        return ids.subList(0, Math.min(100, ids.size())).toString().replace(" ", "");
    }

    private Integer id(String text) {
        try {
            int id = Integer.parseInt(text);
            return counts.containsKey(id) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The skin file named "<id>.png" after skip leading characters, or null. */
    private File skin(String name, int skip) {
        Integer id = name.endsWith(".png") ? id(name.substring(skip, name.length() - ".png".length())) : null;
        return id == null ? null : new File(data, "skins/" + id + ".png");
    }

    /** The skin's front faces as the player looks from the front, 16x32, scaled up 8 times. */
    private static BufferedImage front(BufferedImage skin) {
        boolean legacy = skin.getHeight() < 64;
        int arm = !legacy && (skin.getRGB(54, 20) >>> 24) == 0 ? 3 : 4;
        BufferedImage front = new BufferedImage(16, 32, BufferedImage.TYPE_INT_ARGB);
        copy(skin, 8, 8, 8, 8, front, 4, 0);
        copy(skin, 40, 8, 8, 8, front, 4, 0);
        copy(skin, 20, 20, 8, 12, front, 4, 8);
        copy(skin, 44, 20, arm, 12, front, 4 - arm, 8);
        copy(skin, legacy ? 44 : 36, legacy ? 20 : 52, arm, 12, front, 12, 8);
        copy(skin, 4, 20, 4, 12, front, 4, 20);
        copy(skin, legacy ? 4 : 20, legacy ? 20 : 52, 4, 12, front, 8, 20);
        BufferedImage big = new BufferedImage(128, 256, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 128; x++) {
                big.setRGB(x, y, front.getRGB(x / 8, y / 8));
            }
        }
        return big;
    }

    /** Copies a rectangle; transparent pixels leave what is below (the hat over the head). */
    private static void copy(BufferedImage from, int fx, int fy, int w, int h, BufferedImage to, int tx, int ty) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = from.getRGB(fx + x, fy + y);
                if ((argb >>> 24) != 0) {
                    to.setRGB(tx + x, ty + y, argb);
                }
            }
        }
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
