/*
 * Stand-in for the GoMore cloud server (the maker's server can't be had): a small HTTP server on loopback that keeps
 * what the app sends and answers the calls of com.belbemex.gmserverhttpsdk.GMSHInterfaces from that data.
 */
package gomoreserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GoMoreServer {
    public static final String OK = "0";
    public static final String TOKEN_INVALID = "10001";
    public static final String WRONG_PASSWORD = "10004";
    public static final String NO_ACCOUNT = "24502";
    public static final String EMAIL_EXIST = "30001";
    public static final String NO_WORKOUT = "40001";
    public static final String CALCULATED = "70001";

    private static final long TOKEN_DAYS = 30;
    private static final double LEGACY_DECAY = Math.exp(-1 / 7.0);
    private static final String[] PACE_NAMES = {"3km", "5km", "10km", "21km", "42km"};
    private static final double[] PACE_KM = {3, 5, 10, 21.0975, 42.195};
    private static final String[] SESSIONS = {"LSD", "aerobic_tempo", "anaerobic_tempo", "interval"};
    private static final int[][] SESSION_ZONES = {{1, 2, 1}, {1, 2, 3, 1}, {1, 2, 3, 4, 1}, {1, 2, 3, 4, 5, 1}};

    private static class Account {
        long id;
        String password;
        String openSensor = "0";
        JsonObject profile = new JsonObject();
        Map<String, Integer> maxHR = new HashMap<>();
    }

    private final HttpServer mServer;
    private final Map<Long, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Long> mSocial = new HashMap<>();
    private final Map<String, long[]> mTokens = new HashMap<>();
    private final Map<Long, JsonObject> mWorkouts = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private long mNextUserId = 1;
    private long mNextWorkoutId = 1;

    private GoMoreServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts on the given loopback port (0: a free one).
     */
    public static GoMoreServer start(int port) throws IOException {
        return new GoMoreServer(port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("GoMore server stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] file;
            JsonObject answer;
            synchronized (this) {
                file = path.startsWith("/files/") ? mFiles.get(path.substring(7)) : null;
                answer = path.startsWith("/files/") ? null : answer(exchange.getRequestMethod() + " " + path, p, body.toByteArray());
            }
            if (file != null) {
                send(exchange, 200, file);
            } else if (answer != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, answer.toString().getBytes("UTF-8"));
            } else {
                // a missing file; also the weather: the stand-in has no weather data, as the weather service when it has none
                send(exchange, 404, "{\"status\":\"-1\"}".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, e.toString().getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String call, Map<String, String> p, byte[] body) throws IOException {
        switch (call) {
            case "GET /weather":
                return null;
            case "POST /register": {
                if (findByEmail(p.get("email")) != null) return status(EMAIL_EXIST);
                Account a = newAccount(p.get("email"), null, p.get("country_code"));
                a.password = p.get("password");
                return status(OK);
            }
            case "POST /login": {
                Account a = findByEmail(p.get("email"));
                if (a == null) return status(NO_ACCOUNT);
                if (!p.get("password").equals(a.password)) return status(WRONG_PASSWORD);
                return login(a);
            }
            case "POST /password": {
                Account a = findByEmail(p.get("email"));
                if (a == null) return status(NO_ACCOUNT);
                a.password = p.get("password");
                return status(OK);
            }
            case "POST /login/social": {
                String key = p.get("platform") + ":" + p.get("account_id");
                Account a = mSocial.containsKey(key) ? mAccounts.get(mSocial.get(key)) : findByEmail(p.get("email"));
                if (a == null) a = newAccount(p.get("email"), p.get("user_name"), p.get("country_code"));
                mSocial.put(key, a.id);
                return login(a);
            }
        }
        long[] token = mTokens.get(p.get("token"));
        if (token == null || days(token) < 0) return status(TOKEN_INVALID);
        Account a = mAccounts.get(token[0]);
        String types = p.getOrDefault("type_id", "");
        switch (call) {
            case "GET /token": {
                JsonObject o = status(OK);
                o.addProperty("token", p.get("token"));
                o.addProperty("days", days(token));
                o.addProperty("is_open_sensor", a.openSensor);
                return o;
            }
            case "GET /user":
                return status(OK, "data", list(a.profile));
            case "POST /user": {
                for (String key : new String[]{"user_name", "birthday", "unit", "height_cm", "height_ft", "weight_kg",
                        "weight_pound", "gender", "country_code"}) {
                    a.profile.addProperty(key, p.get(key));
                }
                if (body.length > 0) {
                    mFiles.put("avatar_" + a.id + ".png", body);
                    a.profile.addProperty("file_avatar", getUrl() + "/files/avatar_" + a.id + ".png");
                }
                return status(OK);
            }
            case "POST /user/maxhr":
                a.maxHR.put(base(types), Integer.valueOf(p.get("heartrate_max")));
                return status(OK);
            case "GET /user/types":
                return userTypes(a, types);
            case "GET /summary":
                return summary(a, types, "1".equals(p.get("with_pace")));
            case "GET /missions":
                return missions(a, types);
            case "GET /training/status": {
                LocalDate weekAgo = LocalDate.now(ZoneOffset.UTC).minusDays(7);
                double te = workouts(a, base(types) + ",indoor" + base(types), false).stream()
                        .filter(w -> day(w, "time_end").compareTo(weekAgo.toString()) > 0)
                        .mapToDouble(w -> num(w, "training_effect_aerobic")).average().orElse(0);
                JsonObject o = status(OK);
                o.addProperty("training_status", (int) Math.floor(te));
                return o;
            }
            case "GET /training/sessions":
                return status(OK, "data", trainingSessions(a));
            case "GET /training/load":
                return status(OK, "data", object("training_load", trainingLoad(a, p.get("start"), p.get("end"))));
            case "GET /workouts": {
                List<JsonObject> all = workouts(a, types, false);
                int size = Integer.parseInt(p.get("page_size"));
                int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * size);
                JsonObject o = status(OK, "data", list(all.subList(from, Math.min(all.size(), from + size)).toArray()));
                o.addProperty("total_row", all.size());
                o.addProperty("pages", (all.size() + size - 1) / size);
                return o;
            }
            case "GET /workouts/range": {
                List<JsonObject> in = workouts(a, types, false).stream()
                        .filter(w -> day(w, "time_start").compareTo(p.get("start")) >= 0
                                && day(w, "time_start").compareTo(p.get("end")) <= 0)
                        .collect(Collectors.toList());
                JsonObject o = status(OK, "data", list(in.toArray()));
                o.addProperty("total_row", in.size());
                return o;
            }
            case "POST /workouts": {
                long id = mNextWorkoutId++;
                JsonObject w = new JsonObject();
                w.addProperty("user_workout_id", id);
                w.addProperty("user_id", a.id);
                JsonArray sensors = new JsonArray();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().startsWith("sensor_")) {
                        if (e.getValue().length() > 0) sensors.add(object("type", e.getKey().substring(7), "name", e.getValue()));
                    } else if (!e.getKey().equals("token")) {
                        w.addProperty(e.getKey(), e.getValue());
                    }
                }
                w.add("workout_sensor", sensors);
                w.addProperty("flag_calc", 0);
                w.addProperty("file_Route_HR_verified_lite", "");
                w.addProperty("file_pace_km", "");
                w.addProperty("file_pace_mile", "");
                w.add("file_maps", list(object("path", "", "width", 640, "height", 360),
                        object("path", "", "width", 160, "height", 90)));
                mFiles.put(id + "/upload.zip", body);
                mWorkouts.put(id, w);
                JsonObject o = status(OK);
                o.addProperty("user_workout_id", id);
                return o;
            }
        }
        JsonObject w = mWorkouts.get(Long.valueOf(p.getOrDefault("user_workout_id", "0")));
        if (w == null || w.get("user_id").getAsLong() != a.id) return status(NO_WORKOUT);
        switch (call) {
            case "POST /workouts/calc":
                if (w.get("flag_calc").getAsInt() == 1) return status(CALCULATED);
                calculate(a, w);
                return status(OK);
            case "GET /workouts/calc":
                return status(OK, "data", list(w));
            case "POST /workouts/comment":
                w.addProperty("comment_title", p.get("comment_title"));
                w.addProperty("comment_description", p.get("comment_description"));
                return status(OK);
            case "DELETE /workouts":
                mWorkouts.remove(w.get("user_workout_id").getAsLong());
                mFiles.keySet().removeIf(name -> name.startsWith(w.get("user_workout_id").getAsString() + "/"));
                return status(OK);
        }
        return null;
    }

    /***accounts***/
    private Account findByEmail(String email) {
        for (Account a : mAccounts.values()) {
            if (email != null && email.length() > 0 && email.equalsIgnoreCase(str(a.profile, "email"))) return a;
        }
        return null;
    }

    private Account newAccount(String email, String name, String countryCode) {
        Account a = new Account();
        a.id = mNextUserId++;
        a.profile.addProperty("email", email);
        a.profile.addProperty("user_name", name);
        a.profile.addProperty("country_code", countryCode);
        mAccounts.put(a.id, a);
        return a;
    }

    private JsonObject login(Account a) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, new long[]{a.id, System.currentTimeMillis()});
        JsonObject o = status(OK);
        o.addProperty("token", token);
        o.addProperty("user_id", a.id);
        return o;
    }

    /**
     * days the token is still valid, negative when expired
     */
    private static long days(long[] token) {
        return TOKEN_DAYS - (System.currentTimeMillis() - token[1]) / 86400000L;
    }

    private static String base(String type) {
        return type.contains("cycle") ? "cycle" : "run";
    }

    private int hrMax(Account a, String type) {
        Integer max = a.maxHR.get(base(type));
        if (max != null) return max;
        String birthday = str(a.profile, "birthday");
        if (birthday.length() < 10) return 0;
        int age = Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
        return (int) Math.ceil(208 - 0.7 * age);
    }

    private JsonObject userTypes(Account a, String types) {
        JsonArray data = new JsonArray();
        for (String type : types.split(",")) {
            List<JsonObject> done = workouts(a, type, true);
            int hrMax = hrMax(a, type);
            int rest = (int) num(a.profile, "resting_heartrate");
            String stamina = done.isEmpty() ? "" : str(done.get(0), "stamina_level");
            JsonObject d = object("type_id", type, "user_id", a.id, "heartrate_max", hrMax, "heartrate_min", rest,
                    "heartrate_avg", (int) Math.round(done.stream().mapToDouble(w -> num(w, "heartrate_avg")).average().orElse(0)),
                    "stamina_level", stamina,
                    "checksum", Integer.toHexString(Objects.hash(type, hrMax, rest, stamina)));
            List<JsonObject> all = workouts(a, type, false);
            if (!all.isEmpty()) {
                d.addProperty("prev_aerobic_ptc", str(all.get(0), "training_effect_aerobic"));
                d.addProperty("prev_anaerobic_ptc", str(all.get(0), "training_effect_anaerobic"));
            }
            data.add(d);
        }
        JsonObject o = status(OK, "data", data);
        mWorkouts.values().stream().filter(w -> w.get("user_id").getAsLong() == a.id)
                .max((x, y) -> str(x, "time_end").compareTo(str(y, "time_end"))).ifPresent(last -> {
                    o.addProperty("prev_aerobic_ptc", str(last, "training_effect_aerobic"));
                    o.addProperty("prev_anaerobic_ptc", str(last, "training_effect_anaerobic"));
                    o.addProperty("last_workout_time_end", str(last, "time_end"));
                });
        return o;
    }

    /***workouts***/
    /**
     * the user's workouts of the given types (comma separated), latest first
     */
    private List<JsonObject> workouts(Account a, String types, boolean calculatedOnly) {
        List<String> typeList = Arrays.asList(types.split(","));
        return mWorkouts.values().stream()
                .filter(w -> w.get("user_id").getAsLong() == a.id && typeList.contains(str(w, "type_id"))
                        && (!calculatedOnly || w.get("flag_calc").getAsInt() == 1))
                .sorted((x, y) -> str(y, "time_start").compareTo(str(x, "time_start")))
                .collect(Collectors.toList());
    }

    private void calculate(Account a, JsonObject w) throws IOException {
        long id = w.get("user_workout_id").getAsLong();
        String type = str(w, "type_id");
        boolean cycle = type.contains("cycle");
        JsonArray rows = new JsonArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(mFiles.get(id + "/upload.zip")))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("data.json")) rows = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonArray();
            }
        }
        List<JsonObject> before = workouts(a, type, true);
        int hrMax = hrMax(a, type);
        double weight = num(a.profile, "weight_kg");
        double ftp = 0;
        for (JsonObject o : workouts(a, base(type) + ",indoor" + base(type), true)) ftp = Math.max(ftp, 0.95 * num(o, "power_avg"));

        // speeds (sp) come in m/s, distances (dist) in km, altitudes (al) in m
        double hrSum = 0, prSum = 0, spTop = 0, gain = 0, incSum = 0, prevAl = Double.NaN;
        int hrCount = 0, hrTop = 0, prCount = 0, prTop = 0;
        double stm = 0, aero = 0, anae = 0, minStm = 100, minAero = 100, minAnae = 100;
        double slopeDist = 0, slopeAl = rows.size() > 0 ? num(rows.get(0).getAsJsonObject(), "al") : 0, slopeTop = 0;
        long prevSec = 0, kmSec = 0, mileSec = 0, halfSec = 0, fullSec = 0;
        long[] hrZone = new long[5];
        List<Long> kmSplits = new ArrayList<>(), mileSplits = new ArrayList<>();
        List<double[]> route = new ArrayList<>();
        List<double[]> powers = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            long sec = (long) num(r, "sec");
            double hr = num(r, "hr"), sp = num(r, "sp"), pr = num(r, "pr"), al = num(r, "al"), dist = num(r, "dist");
            long dt = Math.max(0, sec - prevSec);
            prevSec = sec;
            if (hr > 0) {
                hrSum += hr;
                hrCount++;
                hrTop = Math.max(hrTop, (int) hr);
                if (hrMax > 0) hrZone[Math.min(4, Math.max(0, (int) Math.floor(hr * 10 / hrMax) - 5))] += dt;
            }
            if (pr > 0) {
                prSum += pr;
                prCount++;
                prTop = Math.max(prTop, (int) pr);
                powers.add(new double[]{pr, dt});
            }
            spTop = Math.max(spTop, sp);
            if (!Double.isNaN(prevAl) && al > prevAl) gain += al - prevAl;
            prevAl = al;
            incSum += num(r, "inc");
            stm = num(r, "stm");
            aero = num(r, "aero");
            anae = num(r, "anae");
            minStm = Math.min(minStm, stm);
            minAero = Math.min(minAero, aero);
            minAnae = Math.min(minAnae, anae);
            for (; dist >= kmSplits.size() + 1; kmSec = sec) kmSplits.add(sec - kmSec);
            for (; dist / 1.609344 >= mileSplits.size() + 1; mileSec = sec) mileSplits.add(sec - mileSec);
            if (halfSec == 0 && dist >= 21.0975) halfSec = sec;
            if (fullSec == 0 && dist >= 42.195) fullSec = sec;
            if (dist - slopeDist >= 0.1) {
                // steepest climb: the grade (%) over each 100 m of the route
                slopeTop = Math.max(slopeTop, (al - slopeAl) / ((dist - slopeDist) * 10));
                slopeDist = dist;
                slopeAl = al;
            }
            if (num(r, "la") != 0 || num(r, "lo") != 0) route.add(new double[]{num(r, "la"), num(r, "lo")});
            if (cycle) {
                // power predicted from speed: rolling resistance and air drag of rider and bike
                r.addProperty("pr_pred", (int) Math.round(sp * (9.81 * (weight + 10) * 0.005 + 0.5 * 1.2 * 0.4 * sp * sp)));
            }
        }
        int hrAvg = hrCount > 0 ? (int) Math.round(hrSum / hrCount) : 0;
        int prAvg = prCount > 0 ? (int) Math.round(prSum / prCount) : 0;
        if ("mission_hr_resting".equals(str(w, "mission_name")) && "1".equals(str(w, "mission_status")) && hrAvg > 0) {
            a.profile.addProperty("resting_heartrate", hrAvg);
        }
        int rest = (int) num(a.profile, "resting_heartrate");
        double time = num(w, "time_seconds"), distance = num(w, "distance_km");
        double speedAvg = time > 0 ? distance / time * 3600 : 0;

        w.addProperty("heartrate_avg", hrAvg);
        w.addProperty("heartrate_max", hrTop);
        w.addProperty("speed_avg_kmh", round(speedAvg));
        w.addProperty("speed_max_kmh", round(spTop * 3.6));
        w.addProperty("speed_avg_mile", round(speedAvg / 1.609344));
        w.addProperty("speed_max_mile", round(spTop * 3.6 / 1.609344));
        w.addProperty("pace_avg", round(distance > 0 ? time / distance : 0));
        w.addProperty("pace_max", round(spTop > 0 ? 1000 / spTop : 0));
        w.addProperty("pace_avg_mile", round(distance > 0 ? time / distance * 1.609344 : 0));
        w.addProperty("pace_max_mile", round(spTop > 0 ? 1609.344 / spTop : 0));
        w.addProperty("power_avg", prAvg);
        w.addProperty("power_max", prTop);
        w.addProperty("geo_elevation_gain", round(gain));
        w.addProperty("geo_incline_avg", round(rows.size() > 0 ? incSum / rows.size() : 0));
        w.addProperty("stamina_end", round(stm));
        w.addProperty("stamina_aerobic_end", (int) Math.round(aero));
        w.addProperty("stamina_anaerobic_end", (int) Math.round(anae));
        w.addProperty("stamina_max_use", rows.size() > 0 ? round(100 - minStm) : 0);
        w.addProperty("stamina_aerobic_max_use", rows.size() > 0 ? (int) Math.round(100 - minAero) : 0);
        w.addProperty("stamina_anaerobic_max_use", rows.size() > 0 ? (int) Math.round(100 - minAnae) : 0);

        // VO2max from the heart rate reserve used at the workout's oxygen cost (ACSM running / cycling equations)
        double hrr = rest > 0 && hrMax > rest ? (hrAvg - rest) / (double) (hrMax - rest) : 0;
        double vo2 = cycle ? (weight > 0 && prAvg > 0 ? 7 + 10.8 * prAvg / weight : 0) : (speedAvg > 0 ? 3.5 + 0.2 * speedAvg * 1000 / 60 : 0);
        double vo2max = hrr > 0.3 && vo2 > 0 ? 3.5 + (vo2 - 3.5) / hrr : 0;
        w.addProperty("vo2max", round(vo2max));
        w.addProperty("stamina_level", round(vo2max));
        w.addProperty("lactate_threshold_heartrate_2", rest > 0 && hrMax > rest ? (int) Math.round(rest + 0.85 * (hrMax - rest)) : 0);

        if (hrMax > 0 && hrCount > 0) {
            JsonArray zones = new JsonArray();
            long total = Arrays.stream(hrZone).sum();
            for (int i = 0; i < 5; i++) {
                zones.add(object("min", (int) Math.round(hrMax * (0.5 + 0.1 * i)), "max", (int) Math.round(hrMax * (0.6 + 0.1 * i)),
                        "seconds", hrZone[i], "percentage", round(total > 0 ? hrZone[i] * 100.0 / total : 0)));
            }
            w.add("file_HRZone", object("zones", zones));
        }
        if (prCount > 0) {
            ftp = Math.max(ftp, 0.95 * prAvg);
            int[] percent = {0, 55, 75, 90, 105, 120, 150, 0};
            JsonArray zones = new JsonArray();
            for (int i = 0; i < 7; i++) {
                double low = ftp * percent[i] / 100, high = i < 6 ? ftp * percent[i + 1] / 100 : Double.MAX_VALUE;
                long seconds = (long) powers.stream().filter(x -> x[0] >= low && x[0] < high).mapToDouble(x -> x[1]).sum();
                zones.add(object("min", (int) Math.round(low), "max", i < 6 ? (int) Math.round(high) : 0, "seconds", seconds));
            }
            w.add("power_zone_sec", object("valid", 1, "zones", zones));
        }

        JsonArray awards = new JsonArray();
        if (distance > 0 && before.stream().allMatch(o -> num(o, "distance_km") < distance)) {
            awards.add(object("MAX_DISTANCE", String.valueOf(round(distance))));
        }
        if (time > 0 && before.stream().allMatch(o -> num(o, "time_seconds") < time)) {
            awards.add(object("MAX_DURATION", String.valueOf((long) time)));
        }
        if (!cycle && !kmSplits.isEmpty()) fastest(w, awards, before, "best_km_seconds", "ONE_KM_BEST", kmSplits.stream().min(Long::compare).get());
        if (!cycle && !mileSplits.isEmpty()) fastest(w, awards, before, "best_mile_seconds", "ONE_MILE_BEST", mileSplits.stream().min(Long::compare).get());
        if (!cycle && halfSec > 0) fastest(w, awards, before, "half_marathon_seconds", "HALF_MARATHON_BEST", halfSec);
        if (!cycle && fullSec > 0) fastest(w, awards, before, "marathon_seconds", "MARATHON_BEST", fullSec);
        double slope = round(slopeTop);
        w.addProperty("peak_slope", slope);
        if (slope > 0 && before.stream().allMatch(o -> num(o, "peak_slope") < slope)) {
            awards.add(object("PEAK_SLOPE", String.valueOf(slope)));
        }
        w.add("file_award", awards);

        w.addProperty("file_Route_HR_verified_lite", putFile(id + "/route.zip", zip("data.json", rows.toString())));
        // pace files for every workout, empty lists where there is no full km or mile
        w.addProperty("file_pace_km", putFile(id + "/pace_km.zip", zip("pace.json", paces(kmSplits, "second_km"))));
        w.addProperty("file_pace_mile", putFile(id + "/pace_mile.zip", zip("pace.json", paces(mileSplits, "second_mile"))));
        if (route.size() > 1) {
            w.add("file_maps", list(object("path", putFile(id + "/map_big.png", drawRoute(route, 640, 360)), "width", 640, "height", 360),
                    object("path", putFile(id + "/map_small.png", drawRoute(route, 160, 90)), "width", 160, "height", 90)));
        }
        w.addProperty("flag_calc", 1);
    }

    /**
     * a time record kept under key: an award when no earlier workout of the type was faster
     */
    private static void fastest(JsonObject w, JsonArray awards, List<JsonObject> before, String key, String award, long seconds) {
        w.addProperty(key, seconds);
        if (before.stream().allMatch(o -> num(o, key) == 0 || num(o, key) > seconds)) awards.add(object(award, String.valueOf(seconds)));
    }

    private String putFile(String name, byte[] data) {
        mFiles.put(name, data);
        return getUrl() + "/files/" + name;
    }

    private static String paces(List<Long> splits, String key) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < splits.size(); i++) list.add(object("distance", i + 1, key, splits.get(i)));
        return list.toString();
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    private static byte[] drawRoute(List<double[]> route, int width, int height) throws IOException {
        double minLa = route.stream().mapToDouble(x -> x[0]).min().getAsDouble();
        double maxLa = route.stream().mapToDouble(x -> x[0]).max().getAsDouble();
        double minLo = route.stream().mapToDouble(x -> x[1]).min().getAsDouble();
        double maxLo = route.stream().mapToDouble(x -> x[1]).max().getAsDouble();
        double cos = Math.cos(Math.toRadians((minLa + maxLa) / 2));
        double scale = Math.min((width - 20) / Math.max((maxLo - minLo) * cos, 1e-9), (height - 20) / Math.max(maxLa - minLa, 1e-9));
        int[] xs = new int[route.size()], ys = new int[route.size()];
        for (int i = 0; i < route.size(); i++) {
            xs[i] = (int) Math.round(10 + (route.get(i)[1] - minLo) * cos * scale);
            ys[i] = (int) Math.round(height - 10 - (route.get(i)[0] - minLa) * scale);
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8EEF2));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xFF6A00));
        g.setStroke(new BasicStroke(Math.max(2, width / 160f)));
        g.drawPolyline(xs, ys, xs.length);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /***summary, missions, training***/
    private JsonObject summary(Account a, String types, boolean withPace) {
        JsonArray data = new JsonArray();
        for (String type : types.split(",")) {
            List<JsonObject> done = workouts(a, type, true);
            JsonObject d = object("type_id", type);
            if (!done.isEmpty()) {
                // day 1 is today, day 30 is 29 days ago: the values of the latest workout up to that day
                JsonArray stamina = new JsonArray(), vo2max = new JsonArray(), lthr2 = new JsonArray(), ftp = new JsonArray(), ltsp2 = new JsonArray();
                for (int i = 0; i < 30; i++) {
                    String day = LocalDate.now(ZoneOffset.UTC).minusDays(i).toString();
                    List<JsonObject> upTo = done.stream().filter(w -> day(w, "time_end").compareTo(day) <= 0).collect(Collectors.toList());
                    stamina.add(upTo.isEmpty() ? "0" : str(upTo.get(0), "stamina_level"));
                    vo2max.add(upTo.isEmpty() ? "0" : str(upTo.get(0), "vo2max"));
                    lthr2.add(upTo.isEmpty() ? "0" : str(upTo.get(0), "lactate_threshold_heartrate_2"));
                    ftp.add(String.valueOf(round(0.95 * upTo.stream().mapToDouble(w -> num(w, "power_avg")).max().orElse(0))));
                    // threshold pace (s/km): the pace of a one-hour race, predicted (Riegel) from the best run up to that day
                    ltsp2.add(String.valueOf(round(upTo.stream().filter(w -> num(w, "distance_km") >= 1 && num(w, "time_seconds") > 0)
                            .mapToDouble(w -> 3600 / (num(w, "distance_km") * Math.pow(3600 / num(w, "time_seconds"), 1 / 1.06))).min().orElse(0))));
                }
                d.add("summary_stamina_level", stamina);
                d.add("summary_vo2max", vo2max);
                d.add("summary_lthr2", lthr2);
                if (type.contains("cycle")) d.add("summary_ftp_power", ftp);
                if (!type.contains("cycle")) d.add("summary_ltsp2", ltsp2);
            }
            if (withPace && !type.contains("cycle")) {
                // running time predictions (Riegel) from the run with the best predicted 10 km
                done.stream().filter(w -> num(w, "distance_km") >= 1 && num(w, "time_seconds") > 0)
                        .min((x, y) -> Double.compare(riegel(x, 10), riegel(y, 10))).ifPresent(best -> {
                            JsonArray paces = new JsonArray();
                            for (int i = 0; i < PACE_NAMES.length; i++) {
                                double seconds = riegel(best, PACE_KM[i]);
                                paces.add(object("pace_distance", PACE_NAMES[i], "time_second", Math.round(seconds), "pace", round(seconds / PACE_KM[i])));
                            }
                            d.add("summary_file_pace", paces);
                        });
            }
            data.add(d);
        }
        return status(OK, "data", data);
    }

    private static double riegel(JsonObject w, double km) {
        return num(w, "time_seconds") * Math.pow(km / num(w, "distance_km"), 1.06);
    }

    private JsonObject missions(Account a, String types) {
        Map<String, JsonObject> done = new LinkedHashMap<>();
        List<JsonObject> all = workouts(a, types, false);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject w = all.get(i);
            List<String> names = new ArrayList<>();
            if ("1".equals(str(w, "mission_status")) && str(w, "mission_name").length() > 0) names.add(str(w, "mission_name"));
            if (!str(w, "type_id").contains("cycle") && num(w, "distance_km") >= 3) names.add("mission_3km");
            if (!str(w, "type_id").contains("cycle") && num(w, "distance_km") >= 15) names.add("mission_15km");
            for (String name : names) {
                done.putIfAbsent(name, object("type_id", str(w, "type_id"), "user_workout_id", str(w, "user_workout_id"),
                        "mission_name", name, "time_starts", str(w, "time_start")));
            }
        }
        return status(OK, "data", list(done.values().toArray()));
    }

    /**
     * coached sessions per sport: warm-up, steady states rising through the heart rate zones, cool-down; speed and
     * power of each step scaled by zone from the user's calculated workouts
     */
    private JsonArray trainingSessions(Account a) {
        JsonArray data = new JsonArray();
        for (String type : new String[]{"run", "cycle"}) {
            List<JsonObject> done = workouts(a, type + ",indoor" + type, true);
            double speed = done.stream().mapToDouble(w -> num(w, "speed_avg_kmh")).average().orElse(0);
            double power = done.stream().mapToDouble(w -> num(w, "power_avg")).average().orElse(0);
            JsonArray courses = new JsonArray();
            for (int s = 0; s < SESSIONS.length; s++) {
                JsonArray details = new JsonArray();
                for (double te : s < 3 ? new double[]{2.5, 3.0, 4.0} : new double[]{0}) {
                    int[] zones = SESSION_ZONES[s];
                    JsonArray steps = new JsonArray();
                    for (int i = 0; i < zones.length; i++) {
                        String stepType = i == 0 ? "Warmup" : i == zones.length - 1 ? "Cooldown" : "SteadyState";
                        int duration = i == 0 ? 600 : i == zones.length - 1 ? 300 : i == zones.length - 2 ? (te > 0 ? (int) (te * 600) : 300) : 300;
                        double factor = 0.6 + 0.1 * zones[i];
                        steps.add(object("index", i + 1, "type", stepType, "hrzone", zones[i], "duration", duration,
                                "speed", round(speed * factor), "power", (int) Math.round(power * factor)));
                    }
                    details.add(object("training_effect", String.valueOf(te), "activate_status", 1, "description", steps));
                }
                courses.add(object("training_session", SESSIONS[s], "training_detail", details));
            }
            data.add(object("workout_type", type, "training_session_course", courses));
        }
        return data;
    }

    /**
     * training load of each day from start to end: the work load of a day is the sum of that day's training effects
     * (stamina: aerobic and anaerobic together); the legacy load is what the days before leave, each day's load
     * decaying by LEGACY_DECAY a day
     */
    private JsonArray trainingLoad(Account a, String start, String end) {
        Map<String, double[]> work = new HashMap<>();
        mWorkouts.values().stream().filter(w -> w.get("user_id").getAsLong() == a.id).forEach(w -> {
            double[] load = work.computeIfAbsent(day(w, "time_start"), d -> new double[2]);
            load[0] += num(w, "training_effect_aerobic");
            load[1] += num(w, "training_effect_anaerobic");
        });
        JsonArray data = new JsonArray();
        double[] legacy = new double[2];
        String first = work.keySet().stream().min(String::compareTo).filter(d -> d.compareTo(start) < 0).orElse(start);
        for (LocalDate d = LocalDate.parse(first); d.compareTo(LocalDate.parse(end)) <= 0; d = d.plusDays(1)) {
            double[] load = work.getOrDefault(d.toString(), new double[2]);
            if (d.toString().compareTo(start) >= 0) {
                data.add(object("time", d + " 00:00:00", "work_load_stamina", round(load[0] + load[1]),
                        "work_load_aerobic", round(load[0]), "work_load_anaerobic", round(load[1]),
                        "legacy_load_stamina", round(legacy[0] + legacy[1]), "legacy_load_aerobic", round(legacy[0]),
                        "legacy_load_anaerobic", round(legacy[1])));
            }
            legacy[0] = (legacy[0] + load[0]) * LEGACY_DECAY;
            legacy[1] = (legacy[1] + load[1]) * LEGACY_DECAY;
        }
        return data;
    }

    /***json***/
    private static JsonObject status(String status, Object... more) {
        JsonObject o = object(more);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        Gson gson = new Gson();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray list(Object... items) {
        JsonArray list = new JsonArray();
        for (Object item : items) list.add((JsonElement) item);
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(JsonObject o, String key) {
        String value = str(o, key).trim();
        return value.length() > 0 ? Double.parseDouble(value) : 0;
    }

    private static String day(JsonObject w, String key) {
        String time = str(w, key);
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
