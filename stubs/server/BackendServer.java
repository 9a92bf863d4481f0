// Stand-in for the app's backend, which can't be had here. Run it as a source file:
//   java stubs/server/BackendServer.java [port=8089] [country=this machine's] [data=stubs/server/data]
// It answers the app's calls from its request and its data folder, on loopback only.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {
    static final int PAGE_SIZE = 3;
    static String country;
    static Path packs;
    static Path data;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        country = args.length > 1 ? args[1] : Locale.getDefault().getCountry();
        if (country.isEmpty()) country = "US";
        data = Paths.get(args.length > 2 ? args[2] : "stubs/server/data").toAbsolutePath().normalize();
        packs = data.resolve("packs");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/geo", e -> send(e, 200, "application/json", json(geo())));
        server.createContext("/api/config", e -> send(e, 200, "application/json",
                json("[" + Files.readString(data.resolve("adconfig.json")) + "]")));
        server.createContext("/api/stickers", BackendServer::stickers);
        server.createContext("/api/session", e -> {
            System.out.println("session: " + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(e, 200, "application/json", json("{}"));
        });
        server.createContext("/packs/", BackendServer::packFile);
        server.start();
        System.out.println("backend stand-in on http://localhost:" + port + "/ serving " + data);
    }

    static String geo() {
        String name = new Locale("", country).getDisplayCountry(Locale.ENGLISH);
        return "{\"geo\": [" + quote(country) + ", " + quote(name) + "]}";
    }

    static void stickers(HttpExchange e) throws IOException {
        int page = 1;
        String query = e.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("page=")) page = Integer.parseInt(pair.substring(5));
            }
        }
        List<Path> all;
        try (Stream<Path> list = Files.list(packs)) {
            all = list.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        List<String> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            List<String> files = stickerFiles(all.get(i)).stream().map(BackendServer::quote).collect(Collectors.toList());
            items.add("{\"n\": " + quote(all.get(i).getFileName().toString()) + ", \"d\": [" + String.join(", ", files) + "]}");
        }
        String prefix = "http://" + e.getRequestHeaders().getFirst("Host") + "/packs/";
        send(e, 200, "application/json", json("{\"prefix\": " + quote(prefix) + ", \"data\": [" + String.join(", ", items) + "]}"));
    }

    static List<String> stickerFiles(Path pack) throws IOException {
        try (Stream<Path> list = Files.list(pack)) {
            return list.map(p -> p.getFileName().toString()).filter(n -> !n.equals("cover.png")).sorted()
                    .collect(Collectors.toList());
        }
    }

    static void packFile(HttpExchange e) throws IOException {
        Path target = packs.resolve(e.getRequestURI().getPath().substring("/packs/".length())).normalize();
        if (!target.startsWith(packs)) {
            send(e, 404, "text/plain", json("not found"));
        } else if (target.getFileName().toString().equals("download.zip") && Files.isDirectory(target.getParent())) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> list = Files.list(target.getParent())) {
                for (Path file : list.sorted().collect(Collectors.toList())) {
                    out.putNextEntry(new ZipEntry(file.getFileName().toString()));
                    out.write(Files.readAllBytes(file));
                    out.closeEntry();
                }
            }
            send(e, 200, "application/zip", zip.toByteArray());
        } else if (Files.isRegularFile(target)) {
            send(e, 200, "image/png", Files.readAllBytes(target));
        } else {
            send(e, 404, "text/plain", json("not found"));
        }
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange e, int status, String type, byte[] body) throws IOException {
        System.out.println(e.getRequestMethod() + " " + e.getRequestURI() + " -> " + status);
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(status, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
