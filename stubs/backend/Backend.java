// Stand-in for the app's backend, which can't be had here: a small working replacement on the JDK
// alone. It serves HTTPS on 127.0.0.1:443 for backend.example, transit-app.example and
// transit.example (the JVM that runs the app resolves them here through stubs/backend/hosts and
// trusts stubs/backend/backend.p12, made with keytool when missing) and does the real work of
// /api/routes, /api/buses, /api/day/start, /api/day/end and /api/tickets on data held in memory.
// Run from the project's root: java stubs/backend/Backend.java (the tests' BackendListener does).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final Path KEY_STORE = Path.of("stubs/backend/backend.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    record Driver(int id, String phone, String name, String customId) {}
    record Bus(int id, String customId, String plate) {}
    record Route(int id, String customId, String pointA, String pointB) {}
    record Section(int id, String customId, int routeId, int number, int price) {}
    record Day(String bus, String route) {}

    static final List<Driver> DRIVERS = List.of(
            new Driver(1, "771234567", "Moussa Diop", "CH-001"),
            new Driver(2, "772345678", "Awa Ndiaye", "CH-002"),
            new Driver(3, "783456789", "Ibrahima Fall", "CH-003"));
    static final List<Bus> BUSES = List.of(
            new Bus(1, "BUS-01", "DK-1234-A"),
            new Bus(2, "BUS-02", "DK-5678-B"),
            new Bus(3, "BUS-03", "TH-9012-C"));
    static final List<Route> ROUTES = List.of(
            new Route(1, "L1", "Dakar", "Rufisque"),
            new Route(2, "L2", "Pikine", "Guédiawaye"),
            new Route(3, "L3", "Thiès", "Mbour"));
    static final List<Section> SECTIONS = List.of(
            new Section(1, "S1-1", 1, 1, 100),
            new Section(2, "S1-2", 1, 2, 150),
            new Section(3, "S1-3", 1, 3, 200),
            new Section(4, "S2-1", 2, 1, 100),
            new Section(5, "S2-2", 2, 2, 125),
            new Section(6, "S3-1", 3, 1, 250),
            new Section(7, "S3-2", 3, 2, 500));

    /** Open days by driver phone. */
    static final Map<String, Day> days = new HashMap<>();
    static int ticketCount;

    public static void main(String[] args) throws Exception {
        if (!Files.exists(KEY_STORE)) makeKeyStore();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE.toFile())) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", Backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    static void makeKeyStore() throws IOException, InterruptedException {
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process process = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "backend",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=backend.example",
                "-ext", "SAN=dns:backend.example,dns:transit-app.example,dns:transit.example",
                "-storetype", "PKCS12", "-keystore", KEY_STORE.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status;
        try {
            String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> body = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (Backend.class) {
                switch (call) {
                    case "GET /api/routes" -> answer = list(ROUTES.stream().map(Backend::route));
                    case "GET /api/buses" -> answer = list(BUSES.stream().map(Backend::bus));
                    case "POST /api/day/start" -> answer = startDay(body);
                    case "POST /api/day/end" -> answer = endDay(body);
                    case "POST /api/tickets" -> answer = ticket(body);
                    default -> throw new Refusal(404, "Not found: " + call);
                }
            }
            status = call.equals("POST /api/tickets") ? 201 : 200;
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = "{\"detail\":" + text(refusal.getMessage()) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String startDay(Map<String, String> body) throws Refusal {
        Driver driver = find(DRIVERS, d -> d.phone().equals(body.get("driver")), "driver");
        Bus bus = find(BUSES, b -> b.customId().equals(body.get("bus")), "bus");
        Route route = find(ROUTES, r -> r.customId().equals(body.get("route")), "route");
        days.put(driver.phone(), new Day(bus.customId(), route.customId()));
        String sections = list(SECTIONS.stream().filter(s -> s.routeId() == route.id()).map(s ->
                "{\"route\":" + s.routeId() + ",\"price\":" + text(String.valueOf(s.price()))
                        + ",\"number\":" + s.number() + ",\"custom_id\":" + text(s.customId()) + "}"));
        return "{\"driver\":{\"name\":" + text(driver.name()) + ",\"phone\":" + driver.phone()
                + ",\"is_driving\":true,\"custom_id\":" + text(driver.customId()) + ",\"bus\":" + bus.id()
                + "},\"sections\":" + sections + "}";
    }

    static String endDay(Map<String, String> body) throws Refusal {
        if (days.remove(body.get("driver")) == null) {
            throw new Refusal(400, "No open day for this driver");
        }
        return "{\"detail\":\"Day ended\"}";
    }

    static String ticket(Map<String, String> body) throws Refusal {
        Route route = find(ROUTES, r -> r.customId().equals(body.get("route")), "route");
        Driver driver = find(DRIVERS, d -> d.customId().equals(body.get("driver")), "driver");
        Bus bus = find(BUSES, b -> b.customId().equals(body.get("bus")), "bus");
        Section section = find(SECTIONS, s -> s.customId().equals(body.get("section")) && s.routeId() == route.id(), "section");
        ticketCount++;
        return "{\"custom_id\":" + text(String.format("TK-%06d", ticketCount))
                + ",\"date_created\":" + text(OffsetDateTime.now().toString())
                + ",\"price\":" + section.price() + ",\"route\":" + route.id() + ",\"section\":" + section.id()
                + ",\"driver\":" + driver.id() + ",\"bus\":" + bus.id() + "}";
    }

    static String route(Route r) {
        return "{\"id\":" + r.id() + ",\"custom_id\":" + text(r.customId()) + ",\"pointA\":" + text(r.pointA())
                + ",\"pointB\":" + text(r.pointB()) + "}";
    }

    static String bus(Bus b) {
        return "{\"id\":" + b.id() + ",\"custom_id\":" + text(b.customId()) + ",\"plate\":" + text(b.plate())
                + ",\"is_running\":" + days.values().stream().anyMatch(d -> d.bus().equals(b.customId())) + "}";
    }

    static <T> T find(List<T> items, java.util.function.Predicate<T> match, String what) throws Refusal {
        return items.stream().filter(match).findFirst().orElseThrow(() -> new Refusal(404, "Unknown " + what));
    }

    static String list(java.util.stream.Stream<String> items) {
        return items.collect(Collectors.joining(",", "[", "]"));
    }

    static String text(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The string fields of a flat JSON object, as the app sends them. */
    static Map<String, String> fields(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) fields.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
        return fields;
    }

    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
