// A small working replacement for the app's REST server (the real one can't be had here).
// It serves the recipes and categories of stubs/server/data.json and the images and videos
// beside it, and keeps users, tokens, comments and bookmarks in memory while it runs.
// Start it alone: mvn -q -B compile exec:java -Dexec.mainClass=server.ApiServer
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The replacement REST server: the paths of the app's Retrofit interfaces and of Request.makeUrl
 * on port 8088 of this machine. Tokens go in the header "Authorization: Bearer &lt;token&gt;" (a raw
 * token is accepted too). Errors answer with the HTTP codes that the app's screens switch on.
 */
public class ApiServer implements HttpHandler {

    public static final int PORT = 8088;
    private static final File DIR = new File(System.getProperty("server.dir", "stubs/server"));
    private static HttpServer running;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> socialLogins = new HashMap<>();
    private final Map<String, JsonArray> purchases = new HashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> recipes = new LinkedHashMap<>();

    /** An error answer: the HTTP code and a message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts a server with fresh data from data.json on PORT. */
    public static synchronized void start() throws IOException {
        if (running != null) return;
        running = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        running.createContext("/", new ApiServer());
        running.start();
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("REST server replacement on http://localhost:" + PORT + "/ (Ctrl-C stops it)");
    }

    private ApiServer() throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            String id = user.get("_id").getAsString();
            if (user.has("password")) passwords.put(id, user.remove("password").getAsString());
            if (user.has("facebookToken")) socialLogins.put("facebook:" + user.remove("facebookToken").getAsString(), id);
            users.put(id, user);
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("recipes")) {
            recipes.put(e.getAsJsonObject().get("_id").getAsString(), e.getAsJsonObject());
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        JsonElement answer;
        try {
            if (path.startsWith("/images/") || path.startsWith("/videos/")) {
                sendFile(ex, path);
                return;
            }
            answer = route(ex, ex.getRequestMethod() + " " + path);
        } catch (RuntimeException e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            JsonObject message = new JsonObject();
            message.addProperty("message", e.getMessage());
            answer = message;
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(HttpExchange ex, String route) throws IOException {
        switch (route) {
            case "GET /recipes":
                JsonArray list = new JsonArray();
                for (JsonObject recipe : recipes.values()) list.add(recipeOut(recipe));
                return list;
            case "GET /categories":
                JsonArray all = new JsonArray();
                for (JsonObject category : categories.values()) all.add(category);
                return all;
            case "POST /auth/signup":
                return signUp(body(ex));
            case "POST /auth/signin":
                return signIn(body(ex));
            case "POST /auth/facebook":
                return socialSignIn("facebook", body(ex));
            case "POST /auth/google":
                return socialSignIn("google", body(ex));
            case "POST /auth/forgot":
                return forgot(body(ex));
            case "GET /users/me":
                return me(ex);
            case "PUT /users/me":
                return updateUser(me(ex), body(ex));
            case "DELETE /users/me":
                return deleteUser(me(ex));
            case "PUT /users/me/password":
                return changePassword(me(ex), body(ex));
            case "POST /users/me/premium/add":
            case "POST /users/me/premium/remove":
                JsonObject user = me(ex);
                boolean add = route.endsWith("add");
                if (add && !purchases.containsKey(user.get("_id").getAsString())) {
                    throw new Fail(403, "premium needs a purchase with its receipt");
                }
                user.addProperty("role", add ? "premium" : "user");
                return user;
            case "POST /users/me/purchases":
                return purchase(me(ex), body(ex));
            default:
                int slash = route.lastIndexOf('/');
                String id = route.substring(slash + 1);
                switch (route.substring(0, slash + 1)) {
                    case "GET /recipes/":
                        return recipeOut(recipe(id));
                    case "POST /comments/":
                        return addComment(me(ex), recipe(id), body(ex));
                    case "DELETE /comments/":
                        return deleteComment(me(ex), id);
                    case "POST /bookmarks/":
                        recipe(id);
                        JsonArray marks = me(ex).getAsJsonArray("bookmarks");
                        if (!marks.contains(new JsonPrimitive(id))) marks.add(new JsonPrimitive(id));
                        return me(ex);
                    case "DELETE /bookmarks/":
                        recipe(id);
                        me(ex).getAsJsonArray("bookmarks").remove(new JsonPrimitive(id));
                        return me(ex);
                    default:
                        throw new Fail(404, "no such path: " + route);
                }
        }
    }

    private JsonObject signUp(JsonObject in) {
        String email = text(in, "email"), password = text(in, "password");
        if (email == null || password == null) throw new Fail(400, "e-mail and password are needed");
        if (byEmail(email) != null) throw new Fail(409, "a user with this e-mail exists");
        JsonObject user = newUser("mejor", in);
        passwords.put(user.get("_id").getAsString(), password);
        return session(user);
    }

    private JsonObject signIn(JsonObject in) {
        String email = text(in, "email"), password = text(in, "password");
        if (email == null || password == null) throw new Fail(400, "e-mail and password are needed");
        JsonObject user = byEmail(email);
        if (user == null) throw new Fail(404, "no user with this e-mail");
        if (!password.equals(passwords.get(user.get("_id").getAsString()))) {
            throw new Fail(401, "wrong e-mail or password");
        }
        return session(user);
    }

    /** Signs in the user that this provider's access token belongs to; a new token makes a new user. */
    private JsonObject socialSignIn(String provider, JsonObject in) {
        String accessToken = text(in, "access_token");
        if (accessToken == null || accessToken.equals("null")) throw new Fail(400, "no access token");
        JsonObject user = users.get(socialLogins.get(provider + ":" + accessToken));
        if (user == null) {
            JsonObject names = new JsonObject();
            names.addProperty("firstName", provider.equals("google") ? "Google" : "Facebook");
            names.addProperty("lastName", "user");
            names.addProperty("displayName", names.get("firstName").getAsString() + " user");
            user = newUser(provider, names);
            socialLogins.put(provider + ":" + accessToken, user.get("_id").getAsString());
        }
        return session(user);
    }

    private JsonObject forgot(JsonObject in) {
        String email = text(in, "email");
        if (email == null) throw new Fail(400, "no e-mail");
        JsonObject user = byEmail(email);
        if (user == null) throw new Fail(404, "no account with this e-mail");
        if (!passwords.containsKey(user.get("_id").getAsString())) {
            throw new Fail(409, "this account signs in through a social network");
        }
        System.out.println("Password reset asked for " + email + " (no mail is sent by this replacement)");
        JsonObject answer = new JsonObject();
        answer.addProperty("email", email);
        return answer;
    }

    private JsonObject updateUser(JsonObject user, JsonObject in) {
        String email = text(in, "email");
        JsonObject owner = email == null ? null : byEmail(email);
        if (owner != null && owner != user) throw new Fail(409, "this e-mail is already taken");
        for (String key : new String[]{"firstName", "lastName", "displayName", "email", "picture"}) {
            if (text(in, key) != null) user.addProperty(key, text(in, key));
        }
        return user;
    }

    private JsonObject deleteUser(JsonObject user) {
        String id = user.get("_id").getAsString();
        users.remove(id);
        passwords.remove(id);
        purchases.remove(id);
        tokens.values().removeIf(id::equals);
        socialLogins.values().removeIf(id::equals);
        return new JsonObject();
    }

    private JsonObject changePassword(JsonObject user, JsonObject in) {
        String id = user.get("_id").getAsString();
        String current = text(in, "currentPassword"), next = text(in, "newPassword");
        if (current == null || !current.equals(passwords.get(id))) throw new Fail(400, "the current password is incorrect");
        if (next == null) throw new Fail(422, "no new password");
        passwords.put(id, next);
        return new JsonObject();
    }

    /** Keeps the purchase details that the app sends for the user; premium/add asks for one. */
    private JsonObject purchase(JsonObject user, JsonObject in) {
        if (!in.has("receipt")) throw new Fail(400, "no receipt");
        String id = user.get("_id").getAsString();
        if (!purchases.containsKey(id)) purchases.put(id, new JsonArray());
        purchases.get(id).add(in);
        return user;
    }

    private JsonObject addComment(JsonObject user, JsonObject recipe, JsonObject in) {
        String body = text(in, "body");
        int rating = in.has("rating") ? in.get("rating").getAsInt() : 0;
        if (body == null || rating < 0 || rating > 5) throw new Fail(400, "a comment needs a body and a rating 0-5");
        JsonObject comment = new JsonObject();
        comment.addProperty("_id", UUID.randomUUID().toString());
        comment.addProperty("body", body);
        comment.addProperty("rating", rating);
        comment.add("author", user.get("_id"));
        comment.addProperty("created", now());
        recipe.getAsJsonArray("comments").add(comment);
        return commentOut(comment);
    }

    private JsonObject deleteComment(JsonObject user, String id) {
        for (JsonObject recipe : recipes.values()) {
            for (JsonElement e : recipe.getAsJsonArray("comments")) {
                if (!e.getAsJsonObject().get("_id").getAsString().equals(id)) continue;
                if (!e.getAsJsonObject().get("author").equals(user.get("_id"))) {
                    throw new Fail(403, "only its author deletes a comment");
                }
                recipe.getAsJsonArray("comments").remove(e);
                return new JsonObject();
            }
        }
        throw new Fail(404, "no such comment");
    }

    /** The recipe as the app reads it: category objects, bookmarking user ids, comment authors as users. */
    private JsonObject recipeOut(JsonObject recipe) {
        JsonObject out = copy(recipe);
        JsonArray cats = new JsonArray();
        for (JsonElement id : recipe.getAsJsonArray("categories")) cats.add(categories.get(id.getAsString()));
        out.add("categories", cats);
        JsonArray marks = new JsonArray();
        for (JsonObject user : users.values()) {
            if (user.getAsJsonArray("bookmarks").contains(recipe.get("_id"))) marks.add(user.get("_id"));
        }
        out.add("bookmarks", marks);
        JsonArray comments = new JsonArray();
        for (JsonElement e : recipe.getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            if (users.containsKey(comment.get("author").getAsString())) comments.add(commentOut(comment));
        }
        out.add("comments", comments);
        return out;
    }

    private JsonObject commentOut(JsonObject comment) {
        JsonObject out = copy(comment);
        out.add("author", users.get(comment.get("author").getAsString()));
        return out;
    }

    private JsonObject newUser(String provider, JsonObject in) {
        JsonObject user = new JsonObject();
        user.addProperty("_id", UUID.randomUUID().toString());
        for (String key : new String[]{"firstName", "lastName", "displayName", "email"}) {
            user.addProperty(key, text(in, key));
        }
        user.addProperty("role", "user");
        user.add("bookmarks", new JsonArray());
        JsonObject providers = new JsonObject();
        for (String name : new String[]{"mejor", "facebook", "google"}) {
            JsonObject has = new JsonObject();
            has.addProperty("has", name.equals(provider));
            providers.add(name, has);
        }
        user.add("providers", providers);
        users.put(user.get("_id").getAsString(), user);
        return user;
    }

    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("_id").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", user);
        return answer;
    }

    /** The signed-in user of the request, or a 401. */
    private JsonObject me(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header == null ? null : header.replaceFirst("(?i)^bearer\\s+", "").trim();
        JsonObject user = token == null ? null : users.get(tokens.get(token));
        if (user == null) throw new Fail(401, "not signed in");
        return user;
    }

    private JsonObject recipe(String id) {
        JsonObject recipe = recipes.get(id);
        if (recipe == null) throw new Fail(404, "no such recipe");
        return recipe;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email.equalsIgnoreCase(text(user, "email"))) return user;
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = new JsonParser().parse(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "the body is not JSON");
        }
    }

    /** The non-empty string at key, else null. */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty()) return null;
        return e.getAsString();
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) copy.add(e.getKey(), e.getValue());
        return copy;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(DIR, path.substring(1));
        if (!path.matches("/(images|videos)/[\\w.-]+") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "video/mp4");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
