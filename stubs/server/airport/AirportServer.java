// Stand-in for the airport's flight-information server, which the app calls but this project
// can't reach. It serves the app's requests from the sample data in flights.json beside this
// file: the board (arrivals and departures), flights by id, a flight's details, the menu banner,
// the push subscriptions, the feedback form, the help page and the pictures those name. Times in
// the data are minutes relative to the server's start, so the board moves on while it runs.
//
// Run it with the JDK alone:  java stubs/server/airport/AirportServer.java [port]   (default 8765)
// Tests start it in-process: AirportServer.start(port), and read what it received.
package airport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AirportServer {
    public static final int DEFAULT_PORT = 8765;

    /** One request as received: method, path and its query and form parameters. */
    public record ReceivedRequest(String method, String path, Map<String, String> params) {
    }

    private static final Pattern IMAGE_PATH = Pattern.compile("/img/([a-z0-9-]+)-(\\d{1,4})x(\\d{1,4})\\.png");
    private static final Pattern HELP_PATH = Pattern.compile("/help/(\\d+)/?");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Object> data;
    private final Path dataFile;
    /** The start time in whole minutes; every relative time in the data counts from here. */
    private final long startSeconds;
    private final List<ReceivedRequest> requests = new ArrayList<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private String serviceMessage;
    private Integer statusCode;
    private boolean refuseSubscriptions;
    private boolean boardBroken;

    private AirportServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = map(Json.parse(Files.readString(dataFile, StandardCharsets.UTF_8)));
        this.startSeconds = System.currentTimeMillis() / 60000L * 60L;
        this.http = HttpServer.create(new InetSocketAddress(port), 0);
        this.executor = Executors.newCachedThreadPool();
        this.http.setExecutor(executor);
        this.http.createContext("/", this::handle);
    }

    public static void main(String[] args) {
        AirportServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Airport server stand-in at " + server.getBaseUrl() + " with " + server.dataFile);
    }

    /** Starts a server on the port (0 picks a free one) with the flights.json beside this file. */
    public static AirportServer start(int port) {
        return start(port, findDataFile());
    }

    public static AirportServer start(int port, Path dataFile) {
        System.setProperty("java.awt.headless", "true");
        try {
            AirportServer server = new AirportServer(port, dataFile);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The URL the app's apiBaseUrl setting takes, with the trailing "/". */
    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public synchronized List<ReceivedRequest> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The received requests to one path, for example "/board.json.php". */
    public synchronized List<ReceivedRequest> getRequests(String path) {
        List<ReceivedRequest> result = new ArrayList<>();
        for (ReceivedRequest request : requests) {
            if (request.path().equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    /**
     * Makes the board carry this service message, in every language, and status code. A null
     * message goes back to the data's.
     */
    public synchronized void setServiceMessage(String message, int statusCode) {
        this.serviceMessage = message;
        this.statusCode = message == null ? null : statusCode;
    }

    /** While set, every subscription call is refused with status 4. */
    public synchronized void setRefuseSubscriptions(boolean refuse) {
        this.refuseSubscriptions = refuse;
    }

    /** While set, the board reply is cut off in the middle, so it can't be parsed. */
    public synchronized void setBoardBroken(boolean broken) {
        this.boardBroken = broken;
    }

    /**
     * What a device subscribed: "pushToken", "flights" (list of ids), "messaging" (Boolean),
     * "lang", "appVersion"; null for a device that never subscribed.
     */
    public synchronized Map<String, Object> getDevice(String deviceUUID) {
        Map<String, Object> device = devices.get(deviceUUID);
        return device == null ? null : new LinkedHashMap<>(device);
    }

    /** The feedback received, each with the form fields as sent. */
    public synchronized List<Map<String, String>> getFeedback() {
        return new ArrayList<>(feedback);
    }

    private static Path findDataFile() {
        String property = System.getProperty("airport.data");
        if (property != null) {
            return Paths.get(property);
        }
        try {
            // Run from source, the code source is this file, so the data lies beside it.
            Path source = Paths.get(AirportServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (source.toString().endsWith(".java") && Files.exists(source.resolveSibling("flights.json"))) {
                return source.resolveSibling("flights.json");
            }
        } catch (URISyntaxException | RuntimeException ignored) {
        }
        Path inProject = Paths.get("stubs", "server", "airport", "flights.json");
        return Files.exists(inProject) ? inProject : Paths.get("flights.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(method)) {
                parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                requests.add(new ReceivedRequest(method, path, Collections.unmodifiableMap(params)));
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
            Matcher image = IMAGE_PATH.matcher(path);
            Matcher help = HELP_PATH.matcher(path);
            if (path.equals("/")) {
                if (!"POST".equals(method)) {
                    send(exchange, 405, "text/plain", "POST only");
                } else {
                    sendJson(exchange, 200, subscription(params));
                }
            } else if (path.equals("/board.json.php")) {
                send(exchange, 200, "application/json", board(base));
            } else if (path.equals("/flights.json.php")) {
                sendJson(exchange, 200, flightsById(params));
            } else if (path.equals("/details.json.php")) {
                sendJson(exchange, 200, details(params, base));
            } else if (path.equals("/staticMenuBanner.json.php")) {
                sendJson(exchange, 200, banner(params, base));
            } else if (path.equals("/feedback.php")) {
                Map<String, Object> reply = "POST".equals(method) ? feedback(params) : status(2, "POST only.");
                sendJson(exchange, reply.get("status").equals(1L) ? 200 : 400, reply);
            } else if (help.matches()) {
                send(exchange, 200, "text/html", helpPage(Integer.parseInt(help.group(1)), params));
            } else if (image.matches()) {
                sendImage(exchange, image.group(1), Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)));
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    // ---- the board and the flights ----

    private synchronized String board(String base) {
        long now = System.currentTimeMillis() / 1000L;
        Map<String, Object> board = new LinkedHashMap<>();
        board.put("date_int", now);
        board.put("arr", boardFlights("arr", now));
        board.put("dep", boardFlights("dep", now));
        board.put("source", str(data.get("source")));
        Map<String, Object> messages = new LinkedHashMap<>(map(data.get("serviceMessage")));
        if (serviceMessage != null) {
            messages.put("en", serviceMessage);
            messages.replaceAll((lang, text) -> serviceMessage);
        }
        board.put("serviceMessage", messages);
        board.put("statusCode", statusCode != null ? (long) statusCode : lng(data.get("statusCode")));
        board.put("meta", data.containsKey("meta") ? data.get("meta") : new ArrayList<>());
        String json = Json.write(Map.of("data", board));
        return boardBroken ? json.substring(0, json.length() / 2) : json;
    }

    /** The flights of one kind the board shows now (not older than visibleHours), by time. */
    private List<Object> boardFlights(String type, long now) {
        List<Map<String, Object>> flights = new ArrayList<>();
        for (Object item : list(data.get("flights"))) {
            Map<String, Object> flight = map(item);
            if (type.equals(flight.get("type")) && isVisible(flight, now)) {
                flights.add(flight);
            }
        }
        flights.sort((a, b) -> Long.compare(lng(a.get("scheduled")), lng(b.get("scheduled"))));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> flight : flights) {
            result.add(snapshot(flight, currentEvent(flight, now), now));
        }
        return result;
    }

    private boolean isVisible(Map<String, Object> flight, long now) {
        return at(flight.get("scheduled")) >= now - lng(data.get("visibleHours")) * 3600L;
    }

    private long at(Object minutes) {
        return startSeconds + lng(minutes) * 60L;
    }

    private List<Map<String, Object>> knownEvents(Map<String, Object> flight, long now) {
        List<Map<String, Object>> known = new ArrayList<>();
        for (Object item : list(flight.get("events"))) {
            Map<String, Object> event = map(item);
            if (at(event.get("at")) <= now) {
                known.add(event);
            }
        }
        known.sort((a, b) -> Long.compare(lng(a.get("at")), lng(b.get("at"))));
        return known;
    }

    private Map<String, Object> currentEvent(Map<String, Object> flight, long now) {
        List<Map<String, Object>> known = knownEvents(flight, now);
        return known.isEmpty() ? null : known.get(known.size() - 1);
    }

    /** One flight object as the app reads it, as it stood when the event became known. */
    private Map<String, Object> snapshot(Map<String, Object> flight, Map<String, Object> event, long now) {
        long scheduled = at(flight.get("scheduled"));
        Map<String, Object> current = currentEvent(flight, now);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", str(flight.get("id")));
        result.put("flightNumber", str(flight.get("flightNumber")));
        result.put("city", str(map(map(data.get("cities")).get(str(flight.get("city")))).get("title")));
        result.put("status", event == null ? "" : str(event.get("status")));
        result.put("date", LocalDate.ofInstant(Instant.ofEpochSecond(scheduled), ZoneId.systemDefault()).toString());
        result.put("scheduled", scheduled);
        result.put("statusTime", event == null || !event.containsKey("time") ? 0L : at(event.get("time")));
        result.put("updated", event == null ? 0L : at(event.get("at")));
        result.put("historyUpdated", current == null ? 0L : at(current.get("at")));
        result.put("visible", isVisible(flight, now));
        return result;
    }

    private Map<String, Object> findFlight(String id) {
        for (Object item : list(data.get("flights"))) {
            if (id.equals(map(item).get("id"))) {
                return map(item);
            }
        }
        return null;
    }

    private synchronized Map<String, Object> flightsById(Map<String, String> params) {
        List<String> ids = stringList(params.get("fids"));
        if (ids == null) {
            return status(2, "Parameter fids must be a JSON array of flight ids.");
        }
        long now = System.currentTimeMillis() / 1000L;
        List<Object> arrivals = new ArrayList<>();
        List<Object> departures = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> flight = findFlight(id);
            if (flight != null) {
                (flight.get("type").equals("arr") ? arrivals : departures).add(snapshot(flight, currentEvent(flight, now), now));
            }
        }
        Map<String, Object> found = new LinkedHashMap<>();
        found.put("arr", arrivals);
        found.put("dep", departures);
        Map<String, Object> reply = status(1, null);
        reply.put("data", found);
        return reply;
    }

    private synchronized Map<String, Object> details(Map<String, String> params, String base) {
        String id = params.getOrDefault("fid", "");
        if (id.isEmpty()) {
            return status(2, "Parameter fid is missing.");
        }
        Map<String, Object> flight = findFlight(id);
        if (flight == null) {
            return status(3, "There are no details for flight " + id + ".");
        }
        long now = System.currentTimeMillis() / 1000L;
        Map<String, Object> airline = map(map(data.get("airlines")).get(str(flight.get("airline"))));
        Map<String, Object> city = map(map(data.get("cities")).get(str(flight.get("city"))));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("airlineLogo", imageSizes(base, str(airline.get("logo")), new int[][]{{240, 60}, {480, 120}}));
        details.put("city", titled(city));
        details.put("airline", titled(airline));
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", city.get("lat"));
        location.put("lng", city.get("lng"));
        location.put("zoom", city.get("zoom"));
        details.put("location", location);
        Map<String, Object> fleet = new LinkedHashMap<>(map(flight.get("fleet")));
        fleet.put("fr24url", str(data.get("radarUrl")).replace("_REG_", str(fleet.get("reg")).toLowerCase()));
        details.put("fleet", fleet);
        details.put("weather", weather(map(city.get("weather")), now, base));
        List<Object> images = new ArrayList<>();
        for (Object name : list(city.get("images"))) {
            images.add(Map.of("image", imageSizes(base, str(name), new int[][]{{640, 400}, {1280, 900}, {1920, 1280}})));
        }
        details.put("images", images);
        List<Object> history = new ArrayList<>();
        for (Map<String, Object> event : knownEvents(flight, now)) {
            history.add(snapshot(flight, event, now));
        }
        details.put("history", history);
        Map<String, Object> reply = status(1, null);
        reply.put("data", details);
        return reply;
    }

    private static Map<String, Object> titled(Map<String, Object> source) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", str(source.get("title")));
        result.put("contents", source.containsKey("contents") ? source.get("contents") : new ArrayList<>());
        return result;
    }

    private Map<String, Object> weather(Map<String, Object> weather, long now, String base) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("currText", str(weather.get("text")));
        result.put("currImg", base + "img/" + str(weather.get("img")) + "-64x64.png");
        result.put("currTempC", weather.get("tempC"));
        result.put("source", str(data.get("weatherSource")));
        // Observations come every half hour.
        result.put("timestamp", now / 1800L * 1800L);
        List<Object> forecast = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Object item : list(weather.get("forecast"))) {
            Map<String, Object> day = map(item);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("date", today.plusDays(lng(day.get("day"))).toString());
            entry.put("img", base + "img/" + str(day.get("img")) + "-64x64.png");
            entry.put("text", str(day.get("text")));
            entry.put("minTempC", day.get("minTempC"));
            entry.put("maxTempC", day.get("maxTempC"));
            forecast.add(entry);
        }
        result.put("forecast", forecast);
        return result;
    }

    private static List<Object> imageSizes(String base, String name, int[][] sizes) {
        List<Object> images = new ArrayList<>();
        for (int[] size : sizes) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("src", base + "img/" + name + "-" + size[0] + "x" + size[1] + ".png");
            image.put("w", (long) size[0]);
            image.put("h", (long) size[1]);
            images.add(image);
        }
        return images;
    }

    // ---- banner, subscriptions, feedback, help, pictures ----

    private Map<String, Object> banner(Map<String, String> params, String base) {
        Map<String, Object> banners = map(data.get("banner"));
        Map<String, Object> banner = map(banners.containsKey(params.get("lang")) ? banners.get(params.get("lang")) : banners.get("en"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("title", str(banner.get("title")));
        result.put("text", str(banner.get("text")));
        result.put("img", banner.containsKey("img") ? base + "img/" + str(banner.get("img")) + ".png" : "");
        result.put("url", str(banner.get("url")));
        return result;
    }

    private synchronized Map<String, Object> subscription(Map<String, String> params) {
        if (!"UserDevice".equals(params.get("cmd"))) {
            return status(2, "Unknown command.");
        }
        String action = params.getOrDefault("action", "");
        if (!action.equals("setFlightSubscription") && !action.equals("setMessagingSubscription")) {
            return status(2, "Unknown action.");
        }
        if (refuseSubscriptions) {
            return status(4, "Subscriptions are not accepted at the moment.");
        }
        String deviceUUID = params.getOrDefault("deviceUUID", "");
        String pushToken = params.getOrDefault("pushToken", "");
        if (deviceUUID.isEmpty() || pushToken.isEmpty()) {
            return status(2, "deviceUUID and pushToken are needed.");
        }
        Object value;
        String key;
        if (action.equals("setFlightSubscription")) {
            value = stringList(params.get("fids"));
            key = "flights";
            if (value == null) {
                return status(2, "Parameter fids must be a JSON array of flight ids.");
            }
        } else {
            String val = params.getOrDefault("val", "");
            if (!val.equals("1") && !val.equals("0")) {
                return status(2, "Parameter val must be 1 or 0.");
            }
            value = val.equals("1");
            key = "messaging";
        }
        Map<String, Object> device = devices.computeIfAbsent(deviceUUID, id -> new LinkedHashMap<>());
        device.put("pushToken", pushToken);
        device.put("lang", params.getOrDefault("lang", ""));
        device.put("appVersion", params.getOrDefault("appVersion", ""));
        device.put(key, value);
        return status(1, null);
    }

    private synchronized Map<String, Object> feedback(Map<String, String> params) {
        for (String field : new String[]{"name", "message", "captchaToken"}) {
            if (params.getOrDefault(field, "").isEmpty()) {
                return status(2, "The field " + field + " is missing.");
            }
        }
        feedback.add(new LinkedHashMap<>(params));
        return status(1, null);
    }

    private String helpPage(int version, Map<String, String> params) {
        Map<String, Object> texts = map(data.get("help"));
        String lang = texts.containsKey(params.get("lang")) ? params.get("lang") : "en";
        Map<String, Object> help = map(texts.get(lang));
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html lang=\"").append(lang).append("\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(str(help.get("title")))).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:16px;color:#202124}")
                .append("button{display:block;width:100%;margin:8px 0;padding:12px;font-size:16px}</style></head><body>")
                .append("<h1>").append(escape(str(help.get("title")))).append(" &ndash; ")
                .append(escape(str(data.get("airport")))).append("</h1>");
        for (Object item : list(help.get("sections"))) {
            Map<String, Object> section = map(item);
            html.append("<h2>").append(escape(str(section.get("heading")))).append("</h2><p>")
                    .append(escape(str(section.get("text")))).append("</p>");
        }
        html.append("<p><small>Version ").append(version).append(", ")
                .append("tablet".equals(params.get("device")) ? "tablet" : "phone")
                .append(", Android API ").append(escape(params.getOrDefault("api", "?"))).append("</small></p>");
        // Android is the app's JavaScript bridge; in a plain browser the buttons do nothing.
        for (String action : new String[]{"feedback", "moreInfo", "ready"}) {
            html.append("<button onclick=\"window.Android&&Android.").append(action).append("()\">")
                    .append(escape(str(help.get(action)))).append("</button>");
        }
        return html.append("</body></html>").toString();
    }

    /** A plain picture for a name: one colour from the name with a lighter circle in the middle. */
    private static void sendImage(HttpExchange exchange, String name, int width, int height) throws IOException {
        if (width < 1 || height < 1) {
            send(exchange, 404, "text/plain", "No such picture");
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        float hue = (name.hashCode() & 0xffff) / 65536f;
        graphics.setColor(Color.getHSBColor(hue, 0.45f, 0.65f));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.getHSBColor(hue, 0.25f, 0.9f));
        int size = Math.min(width, height) / 2;
        graphics.fillOval((width - size) / 2, (height - size) / 2, size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
    }

    // ---- helpers ----

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", (long) status);
        if (message != null) {
            reply.put("msg", message);
        }
        return reply;
    }

    /** A JSON array of strings, or null for anything else. */
    private static List<String> stringList(String json) {
        try {
            List<String> result = new ArrayList<>();
            for (Object item : (List<?>) Json.parse(json)) {
                result.add((String) item);
            }
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange exchange, int code, Map<String, Object> reply) throws IOException {
        send(exchange, code, "application/json", Json.write(reply));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long lng(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** A small JSON reader and writer: objects become LinkedHashMaps, numbers Long or Double. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.pos != text.length()) {
                throw json.error();
            }
            return value;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Bad JSON at " + pos);
        }

        private void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            space();
            if (pos >= text.length()) {
                throw error();
            }
            return text.charAt(pos);
        }

        private void expect(char c) {
            if (peek() != c) {
                throw error();
            }
            pos++;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                pos++;
                if (peek() == '}') {
                    pos++;
                    return object;
                }
                do {
                    String key = string();
                    expect(':');
                    object.put(key, value());
                } while (next('}'));
                return object;
            } else if (c == '[') {
                List<Object> array = new ArrayList<>();
                pos++;
                if (peek() == ']') {
                    pos++;
                    return array;
                }
                do {
                    array.add(value());
                } while (next(']'));
                return array;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            } else if (text.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            } else if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        /** After an element: true at a comma (more follow), false at the closing bracket. */
        private boolean next(char close) {
            char c = peek();
            pos++;
            if (c == ',') {
                return true;
            } else if (c == close) {
                return false;
            }
            throw error();
        }

        private String string() {
            expect('"');
            StringBuilder result = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw error();
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return result.toString();
                } else if (c != '\\') {
                    result.append(c);
                    continue;
                }
                char escaped = text.charAt(pos++);
                switch (escaped) {
                    case 'n': result.append('\n'); break;
                    case 't': result.append('\t'); break;
                    case 'r': result.append('\r'); break;
                    case 'b': result.append('\b'); break;
                    case 'f': result.append('\f'); break;
                    case 'u': result.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                    default: result.append(escaped);
                }
            }
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.append(first ? "" : ",");
                    first = false;
                    write(entry.getKey().toString(), out);
                    out.append(':');
                    write(entry.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    out.append(first ? "" : ",");
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
