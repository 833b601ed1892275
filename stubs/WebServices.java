// Stand-in for the three web services that the app calls and that can't be reached here: the
// speech of translate_tts, the forecast of the open weather data API and the current weather API.
// Run it from the project's root, with espeak-ng installed:   java stubs/WebServices.java 8080
// It listens on 127.0.0.1 only. The app reaches it through the JVM's proxy setting
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080), which sends it each http:// request with the
// whole URL, and it answers by host and path:
// - translate.google.com/translate_tts: q spoken by espeak-ng in the voice for tl (WAV audio);
// - opendata.cwb.gov.tw/opendataapi: the parameters of dataid in stubs/forecast.txt, as XML;
// - api.openweathermap.org/data/2.5/weather: the readings of city q in stubs/weather.txt, as JSON
//   in Kelvin.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServices {
    private static final Map<String, String> VOICES = Map.of("zh-gb", "cmn", "en-us", "en-us", "ja-jp", "ja");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                text(exchange, 500, e.toString());
            }
        });
        server.start();
        System.out.println("Web services stand-in on 127.0.0.1:" + args[0]);
    }

    private static void answer(HttpExchange exchange) throws Exception {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = query(uri.getRawQuery());
        String where = host + uri.getPath();
        if (where.equals("translate.google.com/translate_tts")) {
            String text = query.get("q");
            String voice = VOICES.get(String.valueOf(query.get("tl")).toLowerCase(Locale.ROOT));
            if (text == null || voice == null) {
                text(exchange, 400, "q and a known tl are needed");
                return;
            }
            Process espeak = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", text).start();
            byte[] audio = espeak.getInputStream().readAllBytes();
            send(exchange, espeak.waitFor() == 0 ? 200 : 500, "audio/wav", audio);
        } else if (where.equals("opendata.cwb.gov.tw/opendataapi")) {
            StringBuilder xml = new StringBuilder();
            for (String[] row : rows("stubs/forecast.txt", query.get("dataid"))) {
                xml.append("<parameter><parameterName>").append(escape(row[1]))
                        .append("</parameterName><parameterValue>").append(escape(row[2]))
                        .append("</parameterValue></parameter>");
            }
            if (xml.length() == 0) {
                text(exchange, 404, "unknown dataid");
                return;
            }
            send(exchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><cwbopendata>"
                    + "<dataset><parameterSet>" + xml + "</parameterSet></dataset></cwbopendata>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (where.equals("api.openweathermap.org/data/2.5/weather")) {
            List<String[]> city = rows("stubs/weather.txt", query.get("q"));
            if (city.isEmpty()) {
                text(exchange, 404, "unknown city");
                return;
            }
            String[] r = city.get(0);
            String json = String.format(Locale.US, "{\"main\":{\"temp\":%.2f,\"humidity\":%s,\"temp_min\":%.2f,\"temp_max\":%.2f}}",
                    kelvin(r[1]), r[2].trim(), kelvin(r[3]), kelvin(r[4]));
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            text(exchange, 404, "no service at " + where);
        }
    }

    /** The lines of a data file whose first field is the key, split on "|"; "#" starts a comment. */
    private static List<String[]> rows(String file, String key) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (!line.startsWith("#") && fields[0].trim().equalsIgnoreCase(String.valueOf(key))) {
                for (int i = 0; i < fields.length; i++)
                    fields[i] = fields[i].trim();
                rows.add(fields);
            }
        }
        return rows;
    }

    private static double kelvin(String celsius) {
        return Double.parseDouble(celsius.trim()) + 273.15;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void text(HttpExchange exchange, int code, String message) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
