package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * Stand-in for the content API with its songs and zones APIs (the servers
 * sg.vallavio.integration.RadioactiveApiClient calls; its paths are absolute, so they sit at this
 * server's root). A path is answered from the data file stubs/data/api/PATH.json; where that
 * file holds an object, the query's value (?stationId=, ?url=) picks the entry under it. Prayer times hold
 * "+N" (minutes from now) in their timings and are answered dated for the days around today.
 * Images are the files under stubs/data/media/, served at /media/. Anything else: 404.
 */
final class ContentApi {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    private ContentApi() {
    }

    static void register(HttpServer server) {
        for (File top : StandInServer.data("api").listFiles()) {
            server.createContext("/" + top.getName().replace(".json", ""), ContentApi::api);
        }
        server.createContext("/media/", exchange -> {
            File file = StandInServer.data(exchange.getRequestURI().getPath().substring(1));
            StandInServer.send(exchange, file.isFile() ? 200 : 404, "image/png", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
    }

    private static void api(HttpExchange exchange) throws IOException {
        File file = StandInServer.data("api" + exchange.getRequestURI().getPath() + ".json");
        JsonElement json = file.isFile() ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
        String query = exchange.getRequestURI().getRawQuery();
        if (json != null && json.isJsonObject() && query != null) {
            String value = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
            json = json.getAsJsonObject().get(value);
        }
        if (json != null && file.getName().equals("prayertimes.json")) {
            datePrayerTimes(json);
        }
        StandInServer.send(exchange, json == null ? 404 : 200, "application/json",
                json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces each "+N" timing with that time of day on each day from yesterday to a week on. */
    private static void datePrayerTimes(JsonElement json) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault()).truncatedTo(ChronoUnit.MINUTES);
        for (JsonElement info : json.getAsJsonArray()) {
            for (Map.Entry<String, JsonElement> zone : info.getAsJsonObject().getAsJsonObject("zones").entrySet()) {
                for (Map.Entry<String, JsonElement> prayer : zone.getValue().getAsJsonObject().getAsJsonObject("schedule").entrySet()) {
                    JsonObject schedule = prayer.getValue().getAsJsonObject();
                    ZonedDateTime time = now.plusMinutes(Long.parseLong(schedule.get("timings").getAsString().substring(1)));
                    JsonArray timings = new JsonArray();
                    for (int day = -1; day <= 7; day++) {
                        LocalDate date = now.toLocalDate().plusDays(day);
                        timings.add(time.with(date).format(ISO));
                    }
                    schedule.add("timings", timings);
                }
            }
        }
    }
}
