// Stands in for the app's backend (api2.backend.example/api/v1, api.markets.example) and the third-party hosts it calls (ip-api.com, CoinGecko, exchange tickers, image CDNs).
package app.prinenix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers every route from the JSON files in stubs/server/data. Each file is one object whose keys are
 * "METHOD route" (route without the /api/v1/ base, or host + path for other hosts; "*" matches one path
 * segment; "?name=value" or "?name=*" picks a variant by a parameter, "?guest" one for the guest token) and whose values are the answers. In answers, "{{URL}}" becomes this server's address and
 * "{{name}}" the posted or query value of that name; a root key "_http" sets the HTTP status.
 * Requests arrive as /host/path (rewritten by the app's queue) or /api/v1/path (the apiUrl it hands out).
 */
@SuppressWarnings("unchecked")
public class StubServer {
    private static final Pattern VAR = Pattern.compile("\\{\\{(\\w+)}}");
    private final HttpServer http;
    private final Map<String, Object> routes = new LinkedHashMap<>();
    /** "METHOD route {params}" of each request received, in order, for tests to check what the app sent. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, File dataDir) throws IOException {
        File[] files = dataDir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IOException("no data folder " + dataDir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            try {
                routes.putAll((Map<String, Object>) parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), new int[1]));
            } catch (RuntimeException e) {
                throw new IOException("bad JSON in " + f + ": " + e, e);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("user.dir"), "stubs/server/data"));
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Replaces (or adds) the answer of one route, e.g. put("GET initial-data", json), for a test. */
    public void put(String route, String json) {
        routes.put(route, parse(json, new int[1]));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Map<String, String> p = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.trim().startsWith("{") && type.contains("json")) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) parse(body, new int[1])).entrySet())
                    p.put(e.getKey(), e.getValue() instanceof String ? (String) e.getValue() : write(e.getValue()));
            } else if (type.contains("x-www-form-urlencoded")) {
                form(body, p);
            }
            String first = path.length() > 1 ? path.substring(1).split("/")[0] : "";
            String host = first.contains(".") || first.contains(":") ? first : "";
            String rest = path.substring(host.isEmpty() ? 0 : host.length() + 1);
            boolean backend = rest.startsWith("/api/v1/");
            String route = backend ? rest.substring(8) : host + rest;
            // In this stub the password grant passes only one fixed test login (a username or
            // mobile, with one password), while a real token endpoint checks registered accounts;
            // a failed login gets the "-refused" variant of the route, and every other grant type,
            // or a missing one, passes without any check.
            if (route.equals("oauth/token")) {
                String grant = p.get("grant_type");
                boolean ok = !"password".equals(grant) || "secret".equals(p.get("password"))
                        && ("test".equals(p.get("username")) || "test".equals(p.get("mobile")));
                route += "/" + grant + (ok ? "" : "-refused");
            }
            received.add(method + " " + route + " " + p);
            Object answer = guest(ex) ? routes.get(method + " " + route + "?guest") : null;
            if (answer == null) answer = find(method, route, p);
            if (answer == null && !method.equals("GET")) answer = find("POST", route, p);
            // Where no route matches, a GET under /img/ or to another host gets a 32x32 PNG of one
            // flat colour whose hue comes from the route's hashCode, so each image URL keeps its
            // own colour; real image hosts serve the stored picture, whereas here these requests
            // never get a 404.
            if (answer == null && method.equals("GET") && !backend && (route.startsWith("/img/") || !host.isEmpty())) {
                send(ex, 200, "image/png", png(route));
                return;
            }
            int code = 200;
            if (answer == null && !method.equals("GET")) {
                answer = parse("{\"status\":200,\"status_text\":\"ok\",\"message\":\"ok\",\"content\":{}}", new int[1]);
            } else if (answer == null) {
                System.err.println("StubServer: no route for " + method + " " + route);
                answer = parse("{\"status\":404,\"status_text\":\"not found\"}", new int[1]);
                code = 404;
            }
            answer = copy(answer, p);
            if (answer instanceof Map && ((Map<?, ?>) answer).containsKey("_http"))
                code = ((BigDecimal) ((Map<?, ?>) answer).remove("_http")).intValue();
            shape(answer, route, p);
            send(ex, code, "application/json; charset=utf-8", write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":500,\"status_text\":\"stub error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whether the request carries the guest token that oauth/token hands out for client_credentials. */
    private boolean guest(HttpExchange ex) {
        Object token = ((Map<?, ?>) routes.get("POST oauth/token/client_credentials")).get("access_token");
        return ("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    /** "METHOD route?param=value" (or "=*") first, then "METHOD route", then keys whose "*" segments match any one segment. */
    private Object find(String method, String route, Map<String, String> p) {
        for (Map.Entry<String, String> q : p.entrySet()) {
            Object v = routes.get(method + " " + route + "?" + q.getKey() + "=" + q.getValue());
            if (v == null) v = routes.get(method + " " + route + "?" + q.getKey() + "=*");
            if (v != null) return v;
        }
        Object exact = routes.get(method + " " + route);
        if (exact != null) return exact;
        String[] want = route.split("/");
        for (Map.Entry<String, Object> e : routes.entrySet()) {
            if (!e.getKey().startsWith(method + " ") || !e.getKey().contains("*")) continue;
            String[] have = e.getKey().substring(method.length() + 1).split("/");
            boolean match = have.length == want.length;
            for (int i = 0; match && i < have.length; i++)
                match = have[i].equals("*") || have[i].equals(want[i]);
            if (match) return e.getValue();
        }
        return null;
    }

    /** Pages past the first answer empty lists; sort, limit, chart-list coin, search q and news keywords act on a list of items. */
    private static void shape(Object answer, String route, Map<String, String> p) {
        Object content = answer instanceof Map && ((Map<?, ?>) answer).containsKey("content")
                ? ((Map<?, ?>) answer).get("content") : answer;
        String page = p.getOrDefault("pageId", p.getOrDefault("page", "1"));
        // Any page number above 1, or any non-empty cursor, empties the answer's lists, so every
        // list in this stub has at most one page, where a paged backend would return further
        // items.
        if (page.matches("\\d{1,9}") && Integer.parseInt(page) > 1 || !p.getOrDefault("cursor", "").isEmpty()) {
            if (content instanceof List) ((List<?>) content).clear();
            if (content instanceof Map) for (Object v : ((Map<?, ?>) content).values())
                if (v instanceof List) ((List<?>) v).clear();
        }
        if (!(content instanceof List)) return;
        List<Object> list = (List<Object>) content;
        String coin = route.equals("chart-list") ? p.get("coin") : null;
        if (coin != null) list.removeIf(o -> !(o instanceof Map) || !coin.equals(((Map<?, ?>) o).get("short_name")));
        String q = p.get(route.equals("search") ? "q" : route.equals("news") ? "keywords" : "-");
        if (q != null) list.removeIf(o -> !write(o).toLowerCase().contains(q.toLowerCase()));
        Matcher m = Pattern.compile("(rank|price|change1h|change24|change7d|change30d)-(asc|desc)").matcher(p.getOrDefault("sort", ""));
        if (m.matches()) {
            String key = Map.of("rank", "rank", "price", "priceUsd", "change1h", "changePercent1HrUsd",
                    "change24", "changePercent24HrUsd", "change7d", "changePercent7dUsd", "change30d", "changePercent30dUsd").get(m.group(1));
            list.sort((a, b) -> Double.compare(num(a, key), num(b, key)) * (m.group(2).equals("asc") ? 1 : -1));
        }
        if (p.containsKey("limit") && p.get("limit").matches("\\d+"))
            while (list.size() > Integer.parseInt(p.get("limit"))) list.remove(list.size() - 1);
    }

    private static double num(Object item, String key) {
        try {
            return Double.parseDouble(String.valueOf(((Map<?, ?>) item).get(key)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A fresh copy of a data value with {{URL}} and {{param}} filled in. */
    private Object copy(Object o, Map<String, String> p) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put((String) e.getKey(), copy(e.getValue(), p));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) l.add(copy(v, p));
            return l;
        }
        if (!(o instanceof String)) return o;
        Matcher m = VAR.matcher((String) o);
        StringBuilder sb = new StringBuilder();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1).equals("URL") ? url() : p.getOrDefault(m.group(1), "")));
        return m.appendTail(sb).toString();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    // A minimal JSON reader/writer: objects are LinkedHashMaps, arrays Lists, numbers BigDecimals.
    private static Object parse(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        char c = s.charAt(i[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(i[0])) || s.charAt(i[0]) == ',') i[0]++;
                if (s.charAt(i[0]) == '}' || s.charAt(i[0]) == ']') break;
                if (c == '[') {
                    l.add(parse(s, i));
                    continue;
                }
                String k = (String) parse(s, i);
                while (s.charAt(i[0]) != ':') i[0]++;
                i[0]++;
                m.put(k, parse(s, i));
            }
            i[0]++;
            return c == '{' ? m : l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
                char ch = s.charAt(i[0]);
                if (ch == '\\') {
                    ch = s.charAt(++i[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
                        i[0] += 4;
                    } else {
                        ch = "bfnrt".indexOf(ch) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(ch)) : ch;
                    }
                }
                sb.append(ch);
            }
            i[0]++;
            return sb.toString();
        }
        int start = i[0];
        while (i[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
        String word = s.substring(start, i[0]);
        return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : new BigDecimal(word);
    }

    private static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(write(e.getKey())).append(':').append(write(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(write(v));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (o instanceof BigDecimal) return ((BigDecimal) o).toPlainString();
        if (!(o instanceof String)) return String.valueOf(o);
        sb.append('"');
        for (char ch : ((String) o).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
