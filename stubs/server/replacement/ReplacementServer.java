/*
 * Replacement for the servers that the app talks to and that can't be reached here: NOAA's buoy
 * feeds (www.ndbc.noaa.gov), NOAA's point forecast pages (forecast.weather.gov) and the app's own
 * web API (api-host.example). It listens on 127.0.0.1 port 80; stubs/hosts points those host
 * names at this machine. Stations and forecast zones come from stubs/data; the follower counts are
 * counted from the favourites that devices post.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

public final class ReplacementServer {

    private static final String DATA_DIR = "stubs/data";
    /** Stations within this distance of a searched point are listed. */
    private static final double SEARCH_RADIUS_KM = 250;
    /** A point farther than this from every forecast zone gets no forecast. */
    private static final double ZONE_RADIUS_KM = 120;
    private static final String PERIOD_HEADING = "<strong><font size=\"+1\" color=\"#800000\">";

    private static HttpServer sServer;

    /** Favourite station uids by the device that posted them. */
    private static final Map<String, Set<String>> sFavsByDevice = new LinkedHashMap<String, Set<String>>();

    private ReplacementServer() {
    }

    /** Starts the server once; when another copy already holds the port, that one serves. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        server.createContext("/api/buoylist.php", ex -> reply(ex, 200, "application/json", popularityJson()));
        server.createContext("/api/buoyfavs.php", ReplacementServer::postFavs);
        server.createContext("/data/latest_obs/", ReplacementServer::latestObservation);
        server.createContext("/rss/ndbc_obs_search.php", ReplacementServer::stationSearch);
        server.createContext("/MapClick.php", ReplacementServer::pointForecast);
        server.createContext("/shmrn.php", ReplacementServer::offshoreText);
        server.start();
        sServer = server;
    }

    // ---- the app's own API ----

    private static synchronized String popularityJson() {
        Map<String, Integer> counts = new TreeMap<String, Integer>();
        for (Set<String> uids : sFavsByDevice.values()) {
            for (String uid : uids) {
                counts.merge(uid, 1, Integer::sum);
            }
        }
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"uid\":\"").append(e.getKey()).append("\",\"count\":\"").append(e.getValue()).append("\"}");
        }
        return json.append(']').toString();
    }

    private static void postFavs(HttpExchange ex) throws IOException {
        Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String deviceId = form.get("deviceId");
        if (!"POST".equals(ex.getRequestMethod()) || deviceId == null || deviceId.isEmpty()) {
            reply(ex, 400, "application/json", "{\"text\":\"A device id is required.\",\"type\":\"error\"}");
            return;
        }
        Set<String> uids = new LinkedHashSet<String>();
        for (String uid : form.getOrDefault("UIDs", "").split(",")) {
            if (!uid.trim().isEmpty()) {
                uids.add(uid.trim());
            }
        }
        synchronized (ReplacementServer.class) {
            sFavsByDevice.put(deviceId, uids);
        }
        reply(ex, 200, "application/json", "{\"text\":\"" + uids.size() + " favorites saved.\",\"type\":\"success\"}");
    }

    // ---- NOAA's buoy feeds ----

    private static void latestObservation(HttpExchange ex) throws IOException {
        String file = ex.getRequestURI().getPath().substring("/data/latest_obs/".length());
        String uid = file.endsWith(".rss") ? file.substring(0, file.length() - 4) : file;
        for (String[] station : readData("stations.txt")) {
            if (station[0].equalsIgnoreCase(uid)) {
                reply(ex, 200, "application/rss+xml", rss("Latest observation of " + station[0], List.<String[]>of(station)));
                return;
            }
        }
        reply(ex, 404, "text/plain", "No such station: " + uid);
    }

    private static void stationSearch(HttpExchange ex) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        List<String[]> near = new ArrayList<String[]>();
        for (String[] station : readData("stations.txt")) {
            if (distanceKm(lat, lon, station) <= SEARCH_RADIUS_KM) {
                near.add(station);
            }
        }
        near.sort(Comparator.comparingDouble(station -> distanceKm(lat, lon, station)));
        reply(ex, 200, "application/rss+xml", rss("Stations near " + lat + " " + lon, near));
    }

    private static String rss(String title, List<String[]> stations) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:georss=\"http://www.georss.org/georss\">\n<channel>\n<title>")
                .append(title).append("</title>\n");
        // Every item gets the current time rounded down to a ten-minute mark and the fixed values
        // from stations.txt, so repeated fetches return the same readings under a newer stamp,
        // unlike the live buoy feed, whose time and values come from each station's own last
        // report.
        String observed = observationTime();
        for (String[] station : stations) {
            String uid = station[0];
            xml.append("<item>\n<title>Station ").append(uid).append(" - ").append(station[1]).append("</title>\n")
                    .append("<link>http://www.ndbc.noaa.gov/station_page.php?station=")
                    .append(uid.toLowerCase(Locale.US)).append("</link>\n")
                    .append("<description><![CDATA[\n<strong>").append(observed).append("</strong><br />\n");
            for (int i = 4; i < station.length; i++) {
                String[] observation = station[i].split("=", 2);
                xml.append("<strong>").append(observation[0]).append(":</strong> ").append(observation[1]).append("<br />\n");
            }
            xml.append("]]></description>\n<georss:point>").append(station[2]).append(' ').append(station[3])
                    .append("</georss:point>\n</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    /** The last ten-minute mark of the clock, on the US east coast, as "December 17, 2026 1:50 pm EST". */
    private static String observationTime() {
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy h:mm a z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return format.format(new Date(now - now % 600000L)).replace(" AM ", " am ").replace(" PM ", " pm ");
    }

    // ---- NOAA's forecast pages ----

    private static void pointForecast(HttpExchange ex) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        String[] zone = null;
        double zoneKm = 0;
        for (String[] candidate : readData("zones.txt")) {
            double km = distanceKm(lat, lon, candidate);
            if (km <= ZONE_RADIUS_KM && (zone == null || km < zoneKm)) {
                zone = candidate;
                zoneKm = km;
            }
        }
        String page;
        if (zone == null) {
            page = "<html><body><p>No forecast is available for this point.</p></body></html>";
        } else if (zone[0].equals("nearshore")) {
            page = "<html><body><div id=\"detailed-forecast\">\n<div id=\"detailed-forecast-body\">\n"
                    + "<div class=\"synopsis\">" + zone[4] + "</div>\n" + forecastRows(zone) + "</div>\n</div>\n"
                    + "<div id=\"additional-info\"><ol><li>Zone " + zone[1] + "</li></ol></div>\n</body></html>";
        } else if (zone[0].equals("onshore")) {
            page = "<html><body><div id=\"detailed-forecast\">\n<div id=\"detailed-forecast-body\">\n"
                    + forecastRows(zone) + "</div>\n</div>\n<!-- /Detailed Forecast -->\n</body></html>";
        } else {
            page = "<html><head><script type=\"text/javascript\"> window.location='"
                    + "http://forecast.weather.gov/shmrn.php?zone=" + zone[1] + "'; </script></head><body></body></html>";
        }
        reply(ex, 200, "text/html", page);
    }

    private static String forecastRows(String[] zone) {
        StringBuilder rows = new StringBuilder();
        for (int i = 5; i < zone.length; i++) {
            String[] period = zone[i].split("=", 2);
            rows.append("<div class=\"row row-forecast\"><div class=\"col-sm-2 forecast-label\"><b>").append(period[0])
                    .append("</b></div><div class=\"col-sm-10 forecast-text\">").append(period[1]).append("</div></div>\n");
        }
        return rows.toString();
    }

    private static void offshoreText(HttpExchange ex) throws IOException {
        String id = parseQuery(ex.getRequestURI().getRawQuery()).get("zone");
        for (String[] zone : readData("zones.txt")) {
            if (zone[0].equals("offshore") && zone[1].equals(id)) {
                StringBuilder page = new StringBuilder("<html><body>\n<div id=\"content\">\n<div>\n")
                        .append(zone[1]).append(" offshore forecast\n").append(zone[4]).append("\n$$\n");
                for (int i = 5; i < zone.length; i++) {
                    String[] period = zone[i].split("=", 2);
                    page.append(PERIOD_HEADING).append(period[0]).append("</font></strong> ").append(period[1]).append('\n');
                }
                page.append("$$\n</div>\n</div>\n<div id=\"footer670\">National Weather Service</div>\n</body></html>");
                reply(ex, 200, "text/html", page.toString());
                return;
            }
        }
        reply(ex, 404, "text/plain", "No such zone: " + id);
    }

    // ---- helpers ----

    /** The rows of a data file, split on "|"; latitude and longitude are the third and fourth fields. */
    private static List<String[]> readData(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(Paths.get(DATA_DIR, name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    private static double distanceKm(double lat, double lon, String[] row) {
        double lat2 = Double.parseDouble(row[2]);
        double lon2 = Double.parseDouble(row[3]);
        double dLat = Math.toRadians(lat2 - lat);
        double dLon = Math.toRadians(lon2 - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return values;
    }

    private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
