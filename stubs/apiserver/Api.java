/*
 * Stand-in for the app's API server, its answers: each /api2/ endpoint decrypts the request's
 * msg (AesUtils scheme), computes its answer from data.json (titles, categories, users, version,
 * ad settings) and returns it AesUtils-encrypted as {"c":..,"d":..,"m":..}. Also serves the
 * update's APK, placeholder PNGs for images and small bytes for video sources. See ApiServer.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnovan.thumei.util.AesUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Api {
    static volatile JsonObject data;

    private Api() {
    }

    /** data.json from the folder named by -Dapiserver.dir (default stubs/apiserver), else the class path. */
    static synchronized void load() throws IOException {
        java.nio.file.Path file = Paths.get(System.getProperty("apiserver.dir", "stubs/apiserver"), "data.json");
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file) : Api.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("data.json not found at " + file.toAbsolutePath());
            }
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static ApiServer.Reply answer(String path, Map<String, String> form) {
        if (path.startsWith("/api2/")) {
            JsonObject q = decrypt(form.get("msg"));
            JsonObject result = q == null ? fail(400, "請求無效") : api(path.substring(6), q);
            if (result == null) {
                return new ApiServer.Reply(404, "text/plain", bytes("no such endpoint"));
            }
            ApiServer.Reply reply = new ApiServer.Reply(200, "text/plain", bytes(AesUtils.encrypt(ascii(result.toString()))));
            reply.params = q == null ? null : q.toString();
            return reply;
        }
        if (path.endsWith(".apk")) {
            return new ApiServer.Reply(200, "application/vnd.android.package-archive", apk());
        }
        if (path.endsWith(".mp4")) {
            return new ApiServer.Reply(200, "video/mp4", bytes(("stand-in video " + path + "\n").repeat(16)));
        }
        if (path.startsWith("/img/") || path.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            return new ApiServer.Reply(200, "image/png", png(0x808080 | (path.hashCode() & 0x7f7f7f), 120, 160));
        }
        return new ApiServer.Reply(404, "text/plain", bytes("not found"));
    }

    private static JsonObject api(String endpoint, JsonObject q) {
        switch (endpoint) {
            case "list":
                return ok(result(page(titlesIn(str(q, "category")), num(q, "page", 1))));
            case "index":
                return index();
            case "login-visitor":
                return visitor();
            case "appupdate":
                return update(num(q, "v", 0));
            case "login":
                return login(str(q, "username"), str(q, "password"));
            case "reset-visitor-info":
                return resetInfo(q);
            case "detail":
                return detail(num(q, "id", -1));
            case "relations":
                JsonObject t = title(num(q, "id", -1));
                return t == null ? fail(404, "影片不存在") : ok(result(page(relations(t), num(q, "page", 1))));
            case "hotwords":
                return ok(result(stars()));
            case "search":
                return ok(result(page(search(str(q, "word")), num(q, "page", 1))));
            default:
                return null;
        }
    }

    private static JsonObject index() {
        JsonObject d = new JsonObject();
        JsonArray categories = new JsonArray();
        List<String> names = new ArrayList<>();
        names.add(data.get("hotCategory").getAsString());
        for (JsonElement c : data.getAsJsonArray("categories")) {
            names.add(c.getAsString());
        }
        for (String name : names) {
            JsonObject category = new JsonObject();
            category.addProperty("name", name);
            category.add("result", page(titlesIn(name), 1));
            categories.add(category);
        }
        d.add("category", categories);
        JsonArray banner = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("banner")) {
            JsonObject t = title(id.getAsInt());
            JsonObject task = new JsonObject();
            task.addProperty("id", String.valueOf(t.get("id").getAsInt()));
            task.addProperty("title", str(t, "title"));
            task.addProperty("cover", str(t, "cover"));
            task.addProperty("msg", actors(t));
            task.addProperty("publisher", str(t, "director"));
            task.addProperty("time", str(t, "category"));
            task.addProperty("url", str(t, "source"));
            banner.add(task);
        }
        d.add("banner", banner);
        d.add("ad", data.get("ad").deepCopy());
        return ok(d);
    }

    private static synchronized JsonObject visitor() {
        int tokenid = 0;
        for (JsonElement u : data.getAsJsonArray("users")) {
            tokenid = Math.max(tokenid, u.getAsJsonObject().get("tokenid").getAsInt());
        }
        JsonObject user = new JsonObject();
        user.addProperty("tokenid", tokenid + 1);
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("nickname", "遊客" + (tokenid + 1));
        data.getAsJsonArray("users").add(user);
        return ok(userInfo(user));
    }

    private static JsonObject update(int v) {
        JsonObject version = data.getAsJsonObject("version");
        JsonObject d = new JsonObject();
        d.addProperty("update", v < version.get("code").getAsInt() ? "yes" : "no");
        d.addProperty("version", str(version, "name"));
        d.addProperty("code", version.get("code").getAsInt());
        d.addProperty("url", str(version, "url"));
        d.addProperty("direct_install_url", str(version, "url"));
        d.addProperty("news", str(version, "news"));
        d.addProperty("coercive", str(version, "coercive"));
        d.addProperty("size", String.valueOf(apk().length));
        return ok(d);
    }

    private static synchronized JsonObject login(String username, String password) {
        JsonObject user = user("username", username);
        if (user == null || !password.equals(str(user, "password"))) {
            return fail(401, "帳號或密碼錯誤");
        }
        return ok(userInfo(user));
    }

    private static synchronized JsonObject resetInfo(JsonObject q) {
        JsonObject user = user("tokenid", str(q, "tokenid"));
        if (user == null || !str(user, "token").equals(str(q, "token"))) {
            return fail(401, "身份驗證失敗，請重新登入");
        }
        JsonObject other = user("username", str(q, "username"));
        if (other != null && other != user) {
            return fail(409, "此帳號已被使用");
        }
        for (String key : new String[]{"username", "password", "nickname"}) {
            user.addProperty(key, str(q, key));
        }
        return ok(userInfo(user));
    }

    private static JsonObject detail(int id) {
        JsonObject t = title(id);
        if (t == null) {
            return fail(404, "影片不存在");
        }
        JsonObject result = brief(t);
        result.addProperty("actor", actors(t));
        result.addProperty("content", str(t, "plog"));
        result.addProperty("diretor", str(t, "director"));
        result.addProperty("source", str(t, "source"));
        result.addProperty("category", str(t, "category"));
        JsonObject d = new JsonObject();
        d.add("result", result);
        d.add("relations", page(relations(t), 1));
        return ok(d);
    }

    /** Distinct actors, most titles first; img is a placeholder image, _id counts from 1. */
    private static JsonArray stars() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement t : data.getAsJsonArray("titles")) {
            for (JsonElement a : t.getAsJsonObject().getAsJsonArray("actors")) {
                counts.merge(a.getAsString(), 1, Integer::sum);
            }
        }
        List<String> names = new ArrayList<>(counts.keySet());
        names.sort((a, b) -> counts.get(b) - counts.get(a));
        JsonArray stars = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            JsonObject star = new JsonObject();
            star.addProperty("word", names.get(i));
            star.addProperty("img", "http://media.example/img/star/" + (i + 1) + ".png");
            star.addProperty("_id", i + 1);
            stars.add(star);
        }
        return stars;
    }

    /** The hot category is every title, most played first; others are the titles of that category. */
    private static List<JsonObject> titlesIn(String category) {
        List<JsonObject> list = new ArrayList<>();
        boolean hot = category.equals(data.get("hotCategory").getAsString());
        for (JsonElement t : data.getAsJsonArray("titles")) {
            if (hot || category.equals(str(t.getAsJsonObject(), "category"))) {
                list.add(t.getAsJsonObject());
            }
        }
        if (hot) {
            list.sort((a, b) -> b.get("plays").getAsInt() - a.get("plays").getAsInt());
        }
        return list;
    }

    private static List<JsonObject> relations(JsonObject t) {
        List<JsonObject> list = titlesIn(str(t, "category"));
        list.remove(t);
        return list;
    }

    /** Titles whose actors include the word, then those whose title contains it. */
    private static List<JsonObject> search(String word) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (!word.isEmpty() && t.getAsJsonArray("actors").contains(new com.google.gson.JsonPrimitive(word))) {
                list.add(t);
            }
        }
        for (JsonElement e : data.getAsJsonArray("titles")) {
            JsonObject t = e.getAsJsonObject();
            if (!word.isEmpty() && str(t, "title").contains(word) && !list.contains(t)) {
                list.add(t);
            }
        }
        return list;
    }

    /** Page n (from 1) of the list in pageSize items, as {id, title, cover, plog}; past the end empty. */
    private static JsonArray page(List<JsonObject> list, int n) {
        int size = data.get("pageSize").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (n - 1) * size); n >= 1 && i < Math.min(list.size(), n * size); i++) {
            page.add(brief(list.get(i)));
        }
        return page;
    }

    private static JsonObject brief(JsonObject t) {
        JsonObject b = new JsonObject();
        b.addProperty("id", t.get("id").getAsInt());
        b.addProperty("title", str(t, "title"));
        b.addProperty("cover", str(t, "cover"));
        b.addProperty("plog", str(t, "plog"));
        return b;
    }

    private static JsonObject title(int id) {
        for (JsonElement t : data.getAsJsonArray("titles")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject user(String key, String value) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (!value.isEmpty() && value.equals(str(u.getAsJsonObject(), key))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("tokenid", user.get("tokenid").getAsInt());
        info.addProperty("token", str(user, "token"));
        info.addProperty("nickname", str(user, "nickname"));
        info.addProperty("username", str(user, "username"));
        return info;
    }

    private static String actors(JsonObject t) {
        List<String> names = new ArrayList<>();
        for (JsonElement a : t.getAsJsonArray("actors")) {
            names.add(a.getAsString());
        }
        return String.join(" ", names);
    }

    private static JsonObject result(JsonArray items) {
        JsonObject d = new JsonObject();
        d.add("result", items);
        return d;
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("c", 200);
        o.add("d", d);
        o.addProperty("m", "ok");
        return o;
    }

    private static JsonObject fail(int c, String m) {
        JsonObject o = new JsonObject();
        o.addProperty("c", c);
        o.addProperty("m", m);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int otherwise) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The request's msg as AesUtils.encrypt made it (hex IV + hex AES/CBC, zero padded), or null.
     * Decrypted here, not with AesUtils.decrypt, whose android.util.Log call needs Robolectric.
     */
    private static JsonObject decrypt(String msg) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesUtils.aesKey.getBytes(), "AES"),
                    new IvParameterSpec(AesUtils.fromHex(msg.substring(0, AesUtils.blockSize * 2))));
            String json = new String(cipher.doFinal(AesUtils.fromHex(msg.substring(AesUtils.blockSize * 2)))).trim();
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Non-ASCII as \\uXXXX escapes (only inside JSON strings), so no charset can garble it. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The current version's APK: a zip naming the version (not installable; no signature). */
    private static byte[] apk() {
        JsonObject version = data.getAsJsonObject("version");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(bytes(("versionName=" + str(version, "name") + "\nversionCode=" + str(version, "code") + "\n").repeat(64)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG, written out chunk by chunk. */
    static byte[] png(int rgb, int width, int height) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) {
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(content);
        png.writeBytes(ByteBuffer.allocate(4).putInt(content.length).array());
        png.writeBytes(bytes(type));
        png.writeBytes(content);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
