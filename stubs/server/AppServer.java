// Stands in for the app's servers (template data, configs, calendar, discover, stories, best-week
// votes, comments, skins, upgrade check, login/report/sync): one local HTTP server that answers the
// paths the app requests on any of its hosts. It serves data/catalog.json (categories and
// templates), data/svg (the templates; every .png/.jpg asked for is drawn from one of them, and a
// .zip holds the SVG, as a voice picture's content), data/files (by request path: JSON with
// "{server}" made this server's address, other files as their bytes), data/skin (skin packages:
// aapt-packaged resources of package com.meldevio.skin, the drawables tab_bg and edi_dec and the
// tab GIFs as assets), silent audio and story zips, and keeps what the app posts (votes, likes,
// reports, synced works) in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * handle routes each request by its path, and the first matching branch wins: paths with .. get a
 * 404, then the fixed API paths are tried, then endings such as .svg, .png or .zip, then files
 * under data/files, and any exception becomes a 500 carrying its text. response wraps data as code
 * 6000 with msg ok for the endpoints that use it. Posted votes, likes, accounts, synced works and
 * reports live only in these maps and are lost when the process ends. Access to them is
 * synchronized on the server because four pool threads serve requests on 127.0.0.1.
 */
public class AppServer {

    private static final String OK = "6000";
    private static final int DAILY_DAYS = 30;

    private final File data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JsonObject catalog;

    // What the app posted
    private final Map<Long, Integer> votes = new HashMap<>();
    private final Set<String> voters = new HashSet<>();
    private final Map<String, Integer> likes = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, JsonObject> synced = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    private AppServer(int port, File data) throws IOException {
        this.data = data;
        catalog = JsonParser.parseString(read("catalog.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : catalog.getAsJsonObject("bestWeek").getAsJsonObject("votes").entrySet()) {
            votes.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Starts a server on port (0: a free one) with the data of stubs/server/data, or of the folder
     * the system property server.data names.
     */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port, new File(System.getProperty("server.data", "stubs/server/data")));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("App server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.contains("..")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (path.equals("/api/base/paintly/init")) {
                JsonObject init = new JsonObject();
                init.addProperty("resourceUrl", base + "/api/base/paintly/init.gz");
                json(ex, response(init));
            } else if (path.equals("/api/base/paintly/init.gz")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                    gzip.write(response(serverData(base, 0)).toString().getBytes(StandardCharsets.UTF_8));
                }
                send(ex, 200, "application/gzip", bytes.toByteArray());
            } else if (path.equals("/api/base/paintly/resource")) {
                json(ex, response(serverData(base, Long.parseLong(query.getOrDefault("latestTimestamp", "0")))));
            } else if (path.equals("/api/material/place/update")) {
                json(ex, response(pics(base, catalog.getAsJsonArray("newbie"))));
            } else if (path.equals("/paintbynumber/socialbonus/socialbonus.json")) {
                JsonObject bonus = new JsonObject();
                bonus.add("listData", pics(base, catalog.getAsJsonArray("bonus")));
                json(ex, bonus);
            } else if (path.equals("/team/control/calendar.json")) {
                json(ex, calendar(base));
            } else if (path.equals("/apisvr/api/material/vote")) {
                json(ex, response(bestWeek(base)));
            } else if (path.equals("/apisvr/limit/api/material/vote")) {
                vote(Long.parseLong(query.get("templateId")), ex.getRequestHeaders().getFirst("Authorization"));
                json(ex, response(null));
            } else if (path.equals("/apisvr/login/binding")) {
                JsonObject token = new JsonObject();
                token.addProperty("token", "anonymous-" + System.nanoTime());
                json(ex, response(token));
            } else if (path.equals("/apisvr/api/material/template")) {
                JsonArray ids = JsonParser.parseString(body).getAsJsonArray();
                JsonArray found = new JsonArray();
                for (JsonElement t : serverData(base, 0).getAsJsonArray("template")) {
                    if (ids.contains(t.getAsJsonObject().get("id")) || ids.contains(new JsonPrimitive(t.getAsJsonObject().get("id").getAsString()))) {
                        found.add(t);
                    }
                }
                json(ex, response(found));
            } else if (path.endsWith("/subject/get.subject.info")) {
                json(ex, subject(base, JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.endsWith("/subject/paintly.upvote.add")) {
                JsonObject post = JsonParser.parseString(body).getAsJsonObject();
                String module = post.get("module_id").getAsString();
                synchronized (this) {
                    likes.merge(module, post.get("type").getAsInt() == 1 ? 1 : -1, Integer::sum);
                }
                json(ex, subject(base, post));
            } else if (path.equals("/api/db")) {
                json(ex, report(JsonParser.parseString(body).getAsJsonObject()));
            } else if (path.endsWith(".svg")) {
                send(ex, 200, "image/svg+xml", Files.readAllBytes(svg(path).toPath()));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                send(ex, 200, "image/png", thumbnail(svg(path)));
            } else if (path.endsWith(".wav") || path.endsWith(".mp3")) {
                send(ex, 200, "audio/wav", silence());
            } else if (path.startsWith("/resource/story/") && path.endsWith(".zip")) {
                send(ex, 200, "application/zip", storyZip(name(path).replace(".zip", "")));
            } else if (path.startsWith("/resource/svg/") && path.endsWith(".zip")) {
                String name = name(path).replace(".zip", "");
                send(ex, 200, "application/zip", zip(name, name + ".svg", Files.readAllBytes(svg(path).toPath())));
            } else if (path.startsWith("/paintbynumber/skin/") && file("skin/" + name(path)).isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file("skin/" + name(path)).toPath()));
            } else if (file("files" + path).isFile() && (path.endsWith(".json") || !name(path).contains("."))) {
                send(ex, 200, "application/json", read("files" + path).replace("{server}", base).getBytes(StandardCharsets.UTF_8));
            } else if (file("files" + path).isFile()) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file("files" + path).toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Categories, their names, the template-category relations and the catalog's templates. The
     * data changes at midnight, so a client whose timestamp is older gets everything again (handle
     * 1: add or update) and a current one gets empty lists.
     */
    private JsonObject serverData(String base, long since) {
        LocalDate today = LocalDate.now();
        long timestamp = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        JsonArray template = new JsonArray();
        JsonArray category = new JsonArray();
        JsonArray language = new JsonArray();
        JsonArray relation = new JsonArray();
        if (since < timestamp) {
            for (JsonElement e : pics(base, catalog.getAsJsonArray("templates"))) {
                JsonObject t = e.getAsJsonObject();
                t.addProperty("handle", 1);
                template.add(t);
                JsonObject r = new JsonObject();
                r.add("id", t.get("id"));
                r.add("templateId", t.get("id"));
                r.add("categoryId", t.get("categoryId"));
                r.addProperty("handle", 1);
                relation.add(r);
            }
            int sequence = 0;
            for (JsonElement e : catalog.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("sequence", ++sequence);
                c.addProperty("handle", 1);
                category.add(c);
                JsonObject l = new JsonObject();
                l.add("id", c.get("id"));
                l.add("categoryId", c.get("id"));
                l.addProperty("language", "zh");
                l.add("name", c.get("name"));
                l.addProperty("handle", 1);
                language.add(l);
            }
        }
        JsonObject out = new JsonObject();
        out.add("template", template);
        out.add("category", category);
        out.add("language", language);
        out.add("relation", relation);
        out.addProperty("latestTimestamp", timestamp);
        return out;
    }

    private JsonArray pics(String base, JsonArray entries) {
        JsonArray out = new JsonArray();
        int weight = entries.size();
        for (JsonElement e : entries) {
            JsonObject t = pic(base, e.getAsJsonObject());
            t.addProperty("weight", weight--);
            out.add(t);
        }
        return out;
    }

    private JsonObject pic(String base, JsonObject entry) {
        JsonObject t = entry.deepCopy();
        String svg = t.remove("svg").getAsString();
        t.addProperty("contentUrl", base + "/resource/svg/" + svg + ".svg");
        t.addProperty("thumbnailUrl", base + "/resource/thumb/" + svg + ".png");
        if (!t.has("activeTime")) {
            t.addProperty("activeTime", "2024-05-01 00:00:00");
        }
        t.addProperty("saleType", 0);
        if (t.has("categoryId")) {
            for (JsonElement c : catalog.getAsJsonArray("categories")) {
                if (c.getAsJsonObject().get("id").equals(t.get("categoryId"))) {
                    t.add("categoryName", c.getAsJsonObject().get("name"));
                    t.addProperty("categoriesStr", t.get("categoryId").getAsString());
                }
            }
        }
        return t;
    }

    // The daily calendar: one picture of the day for each of the last DAILY_DAYS days, by month
    // with the month's look (colour and background animation); a new version each day
    private JsonObject calendar(String base) {
        LocalDate today = LocalDate.now();
        JsonArray list = catalog.getAsJsonArray("templates");
        JsonArray months = new JsonArray();
        JsonObject month = null;
        for (LocalDate day = today.minusDays(DAILY_DAYS - 1); !day.isAfter(today); day = day.plusDays(1)) {
            if (month == null || month.get("month").getAsInt() != day.getMonthValue()) {
                month = new JsonObject();
                month.addProperty("year", day.getYear());
                month.addProperty("month", day.getMonthValue());
                month.addProperty("themeColor", "#F6C945");
                month.addProperty("bgAnimatorUrl", base + "/resource/anim/calendar.json");
                month.addProperty("bgAnimatorIpadUrl", base + "/resource/anim/calendar.json");
                month.add("pic", new JsonArray());
                months.add(month);
            }
            JsonObject daily = pic(base, list.get((int) (day.toEpochDay() % list.size())).getAsJsonObject());
            daily.addProperty("id", day.toEpochDay());
            daily.addProperty("name", "day_" + day.format(DateTimeFormatter.BASIC_ISO_DATE));
            daily.addProperty("activeTime", day + " 00:00:00");
            month.getAsJsonArray("pic").add(daily);
        }
        JsonObject out = new JsonObject();
        out.addProperty("version", today.toEpochDay());
        out.add("calendar", months);
        return out;
    }

    private synchronized JsonObject bestWeek(String base) {
        JsonObject week = catalog.getAsJsonObject("bestWeek");
        List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(votes.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray content = new JsonArray();
        for (Map.Entry<Long, Integer> vote : ranked) {
            for (JsonElement t : catalog.getAsJsonArray("templates")) {
                if (t.getAsJsonObject().get("id").getAsLong() == vote.getKey()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("templateId", vote.getKey());
                    item.addProperty("hotValue", vote.getValue());
                    item.addProperty("coverUrl", base + "/resource/thumb/" + t.getAsJsonObject().get("svg").getAsString() + ".png");
                    item.add("weekId", week.get("weekId"));
                    content.add(item);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.addProperty("userNum", week.get("userNum").getAsInt() + voters.size());
        return out;
    }

    private synchronized void vote(long templateId, String token) {
        votes.merge(templateId, 1, Integer::sum);
        voters.add(String.valueOf(token));
    }

    private synchronized JsonObject subject(String base, JsonObject request) {
        String module = request.get("module_id").getAsString();
        JsonObject subject = new JsonObject();
        subject.addProperty("detail_url", base + "/social/" + module);
        subject.addProperty("like_num", likes.getOrDefault(module, 0));
        JsonObject out = new JsonObject();
        out.addProperty("module_id", module);
        out.add("comments_info", catalog.getAsJsonArray("comments"));
        out.add("subject_info", subject);
        return out;
    }

    /**
     * The login/report endpoint: "commlogin" answers the account for the posted openid with the
     * works it synced before, "save" keeps the posted works ("history_" + name → work) for the
     * sender's uid, anything else is kept as a report. data goes both ways in ServerUtil's base64.
     */
    private synchronized JsonObject report(JsonObject request) {
        String type = request.get("type").getAsString();
        String uid = request.get("uid").getAsString();
        JsonObject sent = JsonParser.parseString(decode(request.get("data").getAsString())).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("state", "ok");
        out.addProperty("msg", "");
        JsonObject reply = new JsonObject();
        if (type.equals("commlogin")) {
            String openId = sent.has("openid") ? sent.get("openid").getAsString() : uid;
            uid = accounts.computeIfAbsent(openId, k -> "user" + (accounts.size() + 1));
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("cid", Integer.parseInt(uid.substring(4)));
            JsonObject openDb = new JsonObject();
            openDb.addProperty("Nickname", sent.has("Nickname") ? sent.get("Nickname").getAsString() : "");
            openDb.addProperty("AvatarURL", sent.has("AvatarURL") ? sent.get("AvatarURL").getAsString() : "");
            JsonObject history = new JsonObject();
            for (Map.Entry<String, JsonElement> work : synced.getOrDefault(uid, new JsonObject()).entrySet()) {
                history.addProperty(work.getKey(), progress(work.getValue()));
            }
            reply.add("user", user);
            reply.add("opendb", openDb);
            reply.add("history", history);
        } else if (type.equals("save")) {
            JsonObject works = synced.computeIfAbsent(uid, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> work : sent.entrySet()) {
                works.add(work.getKey().replace("history_", ""), work.getValue());
            }
        } else {
            request.add("data", sent);
            reports.add(request);
        }
        out.addProperty("data", encode(reply.toString()));
        return out;
    }

    // A synced work's progress, as the login reply gives it: paintProgress (0..1) times 10000; the
    // app's push sends that number itself
    private static int progress(JsonElement work) {
        try {
            if (work.isJsonPrimitive() && work.getAsJsonPrimitive().isNumber()) {
                return work.getAsInt();
            }
            JsonElement w = work.isJsonPrimitive() ? JsonParser.parseString(work.getAsString()) : work;
            return (int) (w.getAsJsonObject().get("paintProgress").getAsFloat() * 10000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8))
                .replace("/", "|").replace("+", "_").replace("=", "@");
    }

    private static String decode(String s) {
        return new String(Base64.getDecoder().decode(s.replace("|", "/").replace("_", "+").replace("@", "=")),
                StandardCharsets.UTF_8);
    }

    // Renders the block and line shapes of one of the SVGs (rect, circle, polygon, path of M/L/Z)
    private static byte[] thumbnail(File svg) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg).getDocumentElement();
        String[] box = root.getAttribute("viewBox").split(" ");
        int size = 200;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.scale(size / Double.parseDouble(box[2]), size / Double.parseDouble(box[3]));
        g.translate(-Double.parseDouble(box[0]), -Double.parseDouble(box[1]));
        NodeList nodes = root.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Shape shape;
            switch (e.getTagName()) {
                case "rect":
                    shape = new Rectangle2D.Double(num(e, "x"), num(e, "y"), num(e, "width"), num(e, "height"));
                    break;
                case "circle":
                    double r = num(e, "r");
                    shape = new Ellipse2D.Double(num(e, "cx") - r, num(e, "cy") - r, 2 * r, 2 * r);
                    break;
                case "polygon":
                    shape = path(("M " + e.getAttribute("points").trim() + " Z").replace(",", " "));
                    break;
                case "path":
                    shape = path(e.getAttribute("d"));
                    break;
                default:
                    continue;
            }
            String style = e.getAttribute("style");
            g.setColor(style.startsWith("fill:") ? Color.decode(style.substring(5).trim()) : Color.WHITE);
            g.fill(shape);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static double num(Element e, String name) {
        String value = e.getAttribute(name);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private static Path2D path(String d) {
        Path2D.Double path = new Path2D.Double();
        String[] tokens = d.replaceAll("([MLZmlz])", " $1 ").trim().split("\\s+");
        boolean move = true;
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            if (t.equalsIgnoreCase("M")) {
                move = true;
            } else if (t.equalsIgnoreCase("L")) {
                move = false;
            } else if (t.equalsIgnoreCase("Z")) {
                path.closePath();
            } else {
                double x = Double.parseDouble(t);
                double y = Double.parseDouble(tokens[++i]);
                if (move) {
                    path.moveTo(x, y);
                    move = false;
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        return path;
    }

    // A quarter second of silence: 8 kHz, 8 bit, mono WAV
    private static byte[] silence() {
        int samples = 2000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (b.hasRemaining()) {
            b.put((byte) 128);
        }
        return b.array();
    }

    // A story's resources, unpacked by the app under files/story/: its folder and intro audio
    private static byte[] storyZip(String themeId) throws IOException {
        return zip(themeId, "intro.wav", silence());
    }

    // A folder with one file; a voice picture's content is its SVG in such a zip, which the app
    // unpacks into files/<picture>/
    private static byte[] zip(String folder, String file, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(folder + "/" + file));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static JsonObject response(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", OK);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return out;
    }

    private File file(String path) {
        return new File(data, path);
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    // The SVG named like the requested file, or one of the others for any other picture
    private File svg(String path) {
        String name = name(path);
        File svg = file("svg/" + name.substring(0, name.lastIndexOf('.')) + ".svg");
        if (svg.isFile()) {
            return svg;
        }
        JsonArray list = catalog.getAsJsonArray("templates");
        return file("svg/" + list.get(Math.floorMod(name.hashCode(), list.size())).getAsJsonObject().get("svg").getAsString() + ".svg");
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
