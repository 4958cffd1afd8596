package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Server stand-in: a small working replacement for the letters server that the app talks to,
 * which can't be had here. It listens on 127.0.0.1 at the port that src/main/assets/FileUrl.xml
 * names, holds its data in memory from stubs/seed.json (users, roles, letters, dispositions) and
 * changes it on every PUT and POST. Every call but login needs the header "authentication" with a
 * token that login gave out. Start it alone with the README's command.
 */
public class SikdServer {

    public static final int PORT = 8089;
    public static final String SEED = "stubs/seed.json";

    private final Gson gson = new Gson();
    private final Set<String> tokens = new HashSet<>();
    private JsonObject data;
    private HttpServer server;

    /** An answer other than 200, with its code. */
    private static class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public SikdServer() throws IOException {
        reset();
    }

    /** Drops every change and every token, and reads the seed file again. */
    public synchronized void reset() throws IOException {
        try (Reader seed = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            data = gson.fromJson(seed, JsonObject.class);
        }
        tokens.clear();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one list of the data ("documents", "dispositions", "devices", ...). */
    public synchronized List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> where(String list, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(list)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject one(String list, String field, String value) throws Status {
        List<JsonObject> found = where(list, field, value);
        if (found.isEmpty()) {
            throw new Status(404, "No " + field + " " + value);
        }
        return found.get(0);
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** Dispositions, oldest first. */
    private static List<JsonObject> oldestFirst(List<JsonObject> dispositions) {
        dispositions.sort(Comparator.comparing(d -> text(d, "SignerDate")));
        return dispositions;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement answer;
        try {
            String[] path = ex.getRequestURI().getPath().substring("/api/".length()).split("/");
            String body = read(ex.getRequestBody());
            if (!path[0].equals("login") && !tokens.contains(ex.getRequestHeaders().getFirst("authentication"))) {
                throw new Status(401, "Unauthorized");
            }
            answer = answer(ex.getRequestMethod(), path, ex.getRequestURI().getQuery(), body);
        } catch (Status s) {
            code = s.code;
            JsonObject error = new JsonObject();
            error.addProperty("message", s.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            code = 400;
            JsonObject error = new JsonObject();
            error.addProperty("message", e.toString());
            answer = error;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement answer(String method, String[] path, String query, String body) throws Status {
        String call = method + " " + path[0];
        switch (call) {
            case "POST login": {
                JsonObject login = gson.fromJson(body, JsonObject.class);
                for (JsonObject user : where("users", "Username", text(login, "username"))) {
                    if (text(user, "Password").equals(text(login, "password"))) {
                        JsonObject answer = new JsonObject();
                        for (String field : new String[]{"IdUser", "NamaUser", "EmailUser", "Role"}) {
                            answer.add(field, user.get(field));
                        }
                        String token = UUID.randomUUID().toString();
                        tokens.add(token);
                        answer.addProperty("Token", token);
                        return answer;
                    }
                }
                throw new Status(401, "Wrong username or password");
            }
            case "GET roles":
                return gson.toJsonTree(where("roles", "Atasan", path[1]));
            case "GET uraian":
                if (path.length == 2) {
                    return one("roles", "NamaRoles", path[1]);
                }
                return gson.toJsonTree(text(one("roles", "NamaRoles", path[1]), "Uraian") + "/"
                        + text(one("roles", "NamaRoles", path[2]), "Uraian"));
            case "GET suratmasuk":
                return gson.toJsonTree(where("documents", "StatusAlur", path[1]));
            case "GET disposisi": {
                JsonArray list = new JsonArray();
                for (JsonObject d : where("dispositions", "TujuanDisposisi", path[1])) {
                    JsonObject withLetter = d.deepCopy();
                    withLetter.add("documentDetail", one("documents", "IdParentDoc", text(d, "IdParentDoc")));
                    list.add(withLetter);
                }
                return list;
            }
            case "POST disposisi":
                data.getAsJsonArray("dispositions").add(gson.fromJson(body, JsonObject.class));
                return new JsonObject();
            case "POST disposisilist":
                data.getAsJsonArray("dispositions").addAll(gson.fromJson(body, JsonArray.class));
                return new JsonObject();
            case "POST documentlist":
                data.getAsJsonArray("documents").addAll(gson.fromJson(body, JsonArray.class));
                return new JsonObject();
            case "PUT statusalur": {
                JsonObject sent = gson.fromJson(body, JsonObject.class);
                JsonObject letter = one("documents", "IdParentDoc", text(sent, "IdParentDoc"));
                letter.add("StatusAlur", sent.get("StatusAlur"));
                return letter;
            }
            case "PUT statusdisposisi": {
                JsonObject sent = gson.fromJson(body, JsonObject.class);
                JsonObject disposition = one("dispositions", "IdDisposisi", text(sent, "IdDisposisi"));
                disposition.add("Status", sent.get("Status"));
                return disposition;
            }
            case "GET documentmeta": {
                JsonObject letter = one("documents", "IdDocDetail", path[1]);
                JsonObject meta = new JsonObject();
                meta.add("IdDocDetail", letter.get("IdDocDetail"));
                meta.add("NomorDoc", letter.get("NomorDoc"));
                meta.add("TipeDoc", letter.get("TipeDoc"));
                meta.addProperty("JumlahSalinan", where("documents", "IdDocDetail", path[1]).size());
                return meta;
            }
            case "GET signer": {
                Map<String, String> q = new HashMap<>();
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                List<JsonObject> atLevel = new ArrayList<>();
                for (JsonObject d : where("dispositions", "IdDocDetail", q.get("iddocdetail"))) {
                    if (text(d, "LevelDisposisi").equals(q.get("level"))) {
                        atLevel.add(d);
                    }
                }
                return gson.toJsonTree(oldestFirst(atLevel));
            }
            case "GET tujuan": {
                List<String> titles = new ArrayList<>();
                for (JsonObject d : oldestFirst(where("dispositions", "IdDocDetail", path[1]))) {
                    if (text(d, "AsalDisposisi").equals(path[2]) && text(d, "LevelDisposisi").equals(path[3])) {
                        titles.add(text(one("roles", "NamaRoles", text(d, "TujuanDisposisi")), "Uraian"));
                    }
                }
                JsonObject uraian = new JsonObject();
                uraian.addProperty("jabatanTujuan", String.join(", ", titles));
                return uraian;
            }
            case "GET histori": {
                List<JsonObject> history = new ArrayList<>();
                for (JsonObject d : where("dispositions", "IdDocDetail", path[1])) {
                    if (text(d, "AsalDisposisi").equals(path[2]) || text(d, "TujuanDisposisi").equals(path[2])) {
                        history.add(d);
                    }
                }
                return gson.toJsonTree(oldestFirst(history));
            }
            case "GET disposisilama": {
                List<JsonObject> found = oldestFirst(where("dispositions", "IdParentDoc", path[1]));
                if (found.isEmpty()) {
                    throw new Status(404, "No disposition for " + path[1]);
                }
                return found.get(found.size() - 1);
            }
            case "PUT device": {
                JsonObject device = gson.fromJson(body, JsonObject.class);
                data.getAsJsonArray("devices").add(device);
                return device;
            }
            default:
                throw new Status(404, "No such call: " + call);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        new SikdServer().start(PORT);
        System.out.println("Server stand-in on http://127.0.0.1:" + PORT + "/api/ (seed " + SEED + ")");
    }
}
