/*
 * Stand-in for the club's API server, which can't be had here. It listens on 127.0.0.1, keeps its
 * users, clubs (with players) and lookup lists in stubs/server/data.json, and does the real work
 * of each call the app makes: sign-in issues a token that every other call must carry, reset
 * requests are recorded, recordings get ids and players, uploaded videos are stored, tags and
 * player assignments are kept. Club logos are served, without a token, from the logos folder
 * beside the data file.
 */
package com.symedex.fubalytics.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubApiStandIn {
    private static final Pattern RECORDING_PLAYERS = Pattern.compile("/api/recordings/(\\d+)/players\\.json");
    private static final Pattern TAG_PLAYERS = Pattern.compile("/api/tags/(\\d+)/players\\.json");

    private static ClubApiStandIn sRunning;

    private final JSONObject mData;
    private final HttpServer mServer;
    private final File mVideoDir;
    private final File mLogoDir;
    private final Map<String, JSONObject> mTokens = Collections.synchronizedMap(new HashMap<>());
    private final Map<Long, JSONObject> mRecordings = Collections.synchronizedMap(new HashMap<>());
    private final Map<Long, JSONObject> mVideos = Collections.synchronizedMap(new HashMap<>());
    private final Map<Long, JSONObject> mTags = Collections.synchronizedMap(new HashMap<>());
    private final List<String> mResetRequests = Collections.synchronizedList(new ArrayList<>());
    private long mNextId = 1000;

    public ClubApiStandIn(int port, File dataFile) throws Exception {
        mData = (JSONObject) new JSONParser().parse(new FileReader(dataFile));
        mVideoDir = Files.createTempDirectory("standin-videos").toFile();
        mLogoDir = new File(dataFile.getParentFile(), "logos");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/api/", this::handle);
        mServer.createContext("/logos/", this::logo);
        mServer.start();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("standin.port", "8080"));
        new ClubApiStandIn(port, new File("stubs/server/data.json"));
        System.out.println("Club API stand-in on http://127.0.0.1:" + port);
    }

    /**
     * Starts the stand-in once, on the port of the system property "fubalytics.server" that the
     * app reads too.
     */
    public static synchronized ClubApiStandIn ensureStarted() throws Exception {
        if (sRunning == null) {
            String server = System.getProperty("fubalytics.server");
            int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
            sRunning = new ClubApiStandIn(port, new File("stubs/server/data.json"));
        }
        return sRunning;
    }

    public List<String> getResetRequests() {
        return mResetRequests;
    }

    public Map<Long, JSONObject> getRecordings() {
        return mRecordings;
    }

    public Map<Long, JSONObject> getVideos() {
        return mVideos;
    }

    public Map<Long, JSONObject> getTags() {
        return mTags;
    }

    private synchronized long nextId() {
        return ++mNextId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> form = contentType != null && contentType.startsWith("multipart/form-data")
                    ? parseMultipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9))
                    : new HashMap<String, Object>(parseForm(new String(raw, StandardCharsets.UTF_8)));

            if (path.equals("/api/users/sign_in.json")) {
                body = signIn((String) form.get("email"), (String) form.get("password"));
                if (body == null) {
                    status = 401;
                    body = error("Invalid e-mail or password");
                }
            } else if (path.equals("/api/users/password.json")) {
                mResetRequests.add((String) form.get("email"));
                body = new JSONObject();
            } else {
                JSONObject user = mTokens.get(query.get("auth_token"));
                if (user == null) {
                    status = 401;
                    body = error("Not signed in");
                } else {
                    body = authorized(user, path, form);
                    if (body == null) {
                        status = 404;
                        body = error("Not found");
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 422;
            body = error("Bad request: " + e);
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void logo(HttpExchange exchange) throws IOException {
        File file = new File(mLogoDir, exchange.getRequestURI().getPath().substring("/logos/".length()));
        byte[] out = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (out == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @SuppressWarnings("unchecked")
    private JSONObject signIn(String email, String password) {
        for (Object o : (JSONArray) mData.get("users")) {
            JSONObject user = (JSONObject) o;
            if (user.get("email").equals(email) && user.get("password").equals(password)) {
                String token = UUID.randomUUID().toString();
                mTokens.put(token, user);
                JSONObject publicUser = new JSONObject(user);
                publicUser.remove("password");
                JSONObject club = new JSONObject(club(((Number) user.get("club_id")).longValue()));
                club.remove("players");
                JSONObject result = new JSONObject();
                result.put("auth_token", token);
                result.put("user", publicUser);
                result.put("club", club);
                return result;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object authorized(JSONObject user, String path, Map<String, Object> form) throws IOException {
        switch (path) {
            case "/api/tag_types.json":
            case "/api/game_phases.json":
            case "/api/event_types.json":
            case "/api/team_types.json":
            case "/api/team_ranks.json":
                return mData.get(path.substring(5, path.length() - 5));
            case "/api/recordings.json": {
                JSONObject recording = new JSONObject();
                recording.put("id", nextId());
                recording.put("club_id", user.get("club_id"));
                recording.put("opponent_name", required(form, "opponent_name"));
                recording.put("event_type_id", Long.parseLong((String) required(form, "event_type_id")));
                recording.put("is_public", "1".equals(form.get("is_public")));
                mRecordings.put((Long) recording.get("id"), recording);
                return recording;
            }
            case "/api/videos.json": {
                long recordingId = Long.parseLong((String) required(form, "recording_id"));
                if (!mRecordings.containsKey(recordingId)) throw new IllegalArgumentException("unknown recording");
                byte[] file = (byte[]) required(form, "file");
                JSONObject video = new JSONObject();
                video.put("id", nextId());
                File stored = new File(mVideoDir, video.get("id") + ".mp4");
                Files.write(stored.toPath(), file);
                video.put("recording_id", recordingId);
                video.put("start_time", Long.parseLong((String) required(form, "start_time")));
                video.put("game_phase_id", Long.parseLong((String) required(form, "game_phase_id")));
                video.put("path", stored.getAbsolutePath());
                video.put("size", (long) file.length);
                mVideos.put((Long) video.get("id"), video);
                return video;
            }
            case "/api/tags.json": {
                long videoId = Long.parseLong((String) required(form, "video_id"));
                long tagTypeId = Long.parseLong((String) required(form, "tag_type_id"));
                if (!mVideos.containsKey(videoId) || find("tag_types", tagTypeId) == null) {
                    throw new IllegalArgumentException("unknown video or tag type");
                }
                JSONObject tag = new JSONObject();
                tag.put("id", nextId());
                tag.put("video_id", videoId);
                tag.put("tag_type_id", tagTypeId);
                tag.put("is_public", "1".equals(form.get("is_public")));
                mTags.put((Long) tag.get("id"), tag);
                return tag;
            }
        }
        Matcher m = RECORDING_PLAYERS.matcher(path);
        if (m.matches()) {
            JSONObject recording = mRecordings.get(Long.parseLong(m.group(1)));
            if (recording == null) return null;
            JSONObject players = new JSONObject();
            players.put("hometeam", club(((Number) recording.get("club_id")).longValue()).get("players"));
            JSONArray opponents = new JSONArray();
            for (Object o : (JSONArray) mData.get("clubs")) {
                if (((JSONObject) o).get("name").equals(recording.get("opponent_name"))) {
                    opponents = (JSONArray) ((JSONObject) o).get("players");
                }
            }
            players.put("opponent_team", opponents);
            return players;
        }
        m = TAG_PLAYERS.matcher(path);
        if (m.matches()) {
            JSONObject tag = mTags.get(Long.parseLong(m.group(1)));
            if (tag == null) return null;
            tag.put("player_id", Long.parseLong((String) required(form, "player_id")));
            return tag;
        }
        return null;
    }

    private static Object required(Map<String, Object> form, String name) {
        Object value = form.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    private JSONObject club(long id) {
        return find("clubs", id);
    }

    private JSONObject find(String list, long id) {
        for (Object o : (JSONArray) mData.get(list)) {
            if (((Number) ((JSONObject) o).get("id")).longValue() == id) return (JSONObject) o;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        error.put("error", message);
        return error;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Text parts become strings, file parts keep their bytes.
     */
    private static Map<String, Object> parseMultipart(byte[] body, String boundary) {
        Map<String, Object> form = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                form.put(name.group(1), headers.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
