// Stand-in server for the app's two outside servers, the geocoder and the offender search site,
// which can't be reached here. The app reaches it through the JVM's HTTP proxy setting
// (http.proxyHost, http.proxyPort), so the URLs in its code stay as they are. Every answer is
// computed from the request and the made-up places and offenders in stubs/data.txt; a photo is
// stubs/photo.png. Run from the project's root: java stubs/server/standin/StandInServer.java [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves each request on loopback from the data and photo read once at construction: handle picks
 * a reply by path (geocoder XML, a search page of offenders in a zip, an offender's detail page,
 * or the photo bytes), answers 404 for anything else and 400 when parsing the request throws.
 * Links in the pages are built from the request's Host header, so the app's proxy setting sends
 * follow-up requests here too.
 */
public class StandInServer {
    // Fields of a place line and of an offender line in data.txt.
    private static final int STREET = 1, CITY = 2, STATE = 3, ZIP = 4, LAT = 5, LNG = 6;
    private static final int ID = 1, NAME = 2, FIRST_LABELLED = 3, OFFENDER_ZIP = 6;

    private final List<String[]> places = new ArrayList<>();
    private final List<String[]> offenders = new ArrayList<>();
    private String[] labels = new String[0];
    private final byte[] photo;
    private final HttpServer server;

    /** Listens on loopback; port 0 takes a free one. */
    public StandInServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("place")) {
                places.add(fields);
            } else if (fields[0].equals("offender")) {
                offenders.add(fields);
            } else if (fields[0].equals("labels")) {
                labels = fields;
            }
        }
        photo = Files.readAllBytes(Paths.get("stubs/photo.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server on 127.0.0.1:" + server.port()
                + "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // Links in the pages go back to the host that was asked, through the same proxy.
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] offender = offender(query.get("id"));
        String type = "text/html; charset=UTF-8";
        int status = 200;
        byte[] body;
        try {
            if (path.equals("/maps/api/geocode/xml")) {
                type = "text/xml; charset=UTF-8";
                body = geocode(query).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/PDsearch.php")) {
                body = search(query.get("p1"), site).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/details.php") && offender != null) {
                body = detail(offender, site).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/photo.png") && offender != null && hasPhoto(offender)) {
                type = "image/png";
                body = photo;
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = ("Bad request: " + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private String[] offender(String id) {
        for (String[] offender : offenders) {
            if (offender[ID].equals(id)) {
                return offender;
            }
        }
        return null;
    }

    private static boolean hasPhoto(String[] offender) {
        return offender[offender.length - 1].equals("yes");
    }

    /** The place the address text names by street, else by city, else by zip; or the nearest to latlng. */
    private String geocode(Map<String, String> query) {
        String[] found = null;
        if (query.containsKey("latlng")) {
            String[] point = query.get("latlng").split(",");
            double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
            double best = Double.MAX_VALUE;
            for (String[] place : places) {
                double dLat = Double.parseDouble(place[LAT]) - lat, dLng = Double.parseDouble(place[LNG]) - lng;
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    found = place;
                }
            }
        } else if (query.containsKey("address")) {
            String text = query.get("address").toLowerCase();
            for (int field : new int[] {STREET, CITY, ZIP}) {
                for (String[] place : places) {
                    if (found == null && text.contains(place[field].toLowerCase())) {
                        found = place;
                    }
                }
            }
        }
        // Unlike Google's geocoder, which can list several results, gives a two-letter short_name
        // for the state and tags components with more than one type, this answer holds at most one
        // result, always typed street_address, with each short_name the same as its long_name and
        // one type per component.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
        if (found == null) {
            return xml.append(" <status>ZERO_RESULTS</status>\n</GeocodeResponse>\n").toString();
        }
        xml.append(" <status>OK</status>\n <result>\n  <type>street_address</type>\n");
        xml.append("  <formatted_address>").append(found[STREET]).append(", ").append(found[CITY]).append(", ")
                .append(found[STATE]).append(' ').append(found[ZIP]).append(", USA</formatted_address>\n");
        String[][] components = {{found[STREET], "route"}, {found[CITY], "locality"},
                {found[STATE], "administrative_area_level_1"}, {found[ZIP], "postal_code"}};
        for (String[] component : components) {
            xml.append("  <address_component>\n   <long_name>").append(component[0]).append("</long_name>\n")
                    .append("   <short_name>").append(component[0]).append("</short_name>\n")
                    .append("   <type>").append(component[1]).append("</type>\n  </address_component>\n");
        }
        xml.append("  <geometry>\n   <location>\n    <lat>").append(found[LAT]).append("</lat>\n    <lng>")
                .append(found[LNG]).append("</lng>\n   </location>\n  </geometry>\n </result>\n</GeocodeResponse>\n");
        return xml.toString();
    }

    /** One result cell for each offender in the zip. */
    private String search(String zip, String site) {
        StringBuilder html = new StringBuilder("<html><body><h1>Search results</h1><table>\n");
        for (String[] offender : offenders) {
            if (offender[OFFENDER_ZIP].equals(zip)) {
                html.append("<tr><td class=\"srch_results\"><a class=\"resultlink\" href=\"").append(site)
                        .append("/details.php?id=").append(offender[ID]).append("\">").append(offender[NAME])
                        .append("</a></td></tr>\n");
            }
        }
        return html.append("</table></body></html>\n").toString();
    }

    /** A cell for each labelled field, and the linked photo when the offender has one. */
    private String detail(String[] offender, String site) {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(offender[NAME])
                .append("</h1><div id=\"details_results\"><table>\n");
        if (hasPhoto(offender)) {
            String url = site + "/photo.png?id=" + offender[ID];
            html.append("<tr><td><a href=\"").append(url).append("\"><img src=\"").append(url)
                    .append("\"></a></td></tr>\n");
        }
        for (int i = 1; i < labels.length; i++) {
            html.append("<tr><td><font>").append(labels[i]).append("</font> ")
                    .append(offender[FIRST_LABELLED + i - 1]).append("</td></tr>\n");
        }
        return html.append("</table></div></body></html>\n").toString();
    }
}
