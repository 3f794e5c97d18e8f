package com.selnovan.thumei.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.qr.zxing.util.BitmapUtils;
import com.selnovan.thumei.Activity.qr.zxing.util.DensityUtils;
import com.selnovan.thumei.Source.advertisement.Task;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.InstallationId;
import com.selnovan.thumei.util.MovieJsonParser;
import com.selnovan.thumei.util.PrefsHelper;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.Buffer;

/** Job 39: the utilities. */
public class UtilsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String unpad(String s) {
        return s.replaceAll("\u0000+$", "");
    }

    @Test // AES: IV + zero-padded CBC as hex; bad input gives null
    public void aesRoundTripAndBadInput() {
        String json = "{\"word\":\"热门\"}"; // 16 bytes in UTF-8: a whole block of padding is added
        String enc = AesUtils.encrypt(json);
        assertTrue(enc.matches("[0-9a-f]{96}"));
        assertFalse(enc.equals(AesUtils.encrypt(json))); // a new IV each time
        assertEquals(json, unpad(AesUtils.decrypt(enc)));
        assertEquals("", unpad(AesUtils.decrypt(AesUtils.encrypt(""))));
        assertNull(AesUtils.decrypt("0123"));
        assertNull(AesUtils.decrypt(enc.substring(0, 90))); // not whole blocks
        assertNull(AesUtils.encrypt(null));
    }

    @Test // AppUtils.buildSignedRequest: POST form field msg = AES(JSON of v, q, appname + params)
    public void signedRequest() throws Exception {
        Request r = AppUtils.buildSignedRequest(app, "http://videoapi.example/api2/list",
                Collections.singletonMap("category", "热门"));
        assertEquals("POST", r.method());
        assertEquals("http://videoapi.example/api2/list", r.urlString());
        Buffer body = new Buffer();
        r.body().writeTo(body);
        String form = body.readUtf8();
        assertTrue(form, form.startsWith("msg="));
        JSONObject sent = new JSONObject(unpad(AesUtils.decrypt(URLDecoder.decode(form.substring(4), "UTF-8"))));
        assertEquals("1", sent.getString("v"));
        assertEquals("thumei", sent.getString("q"));
        assertEquals("视频", sent.getString("appname"));
        assertEquals("热门", sent.getString("category"));
        assertEquals(4, sent.length());
    }

    @Test // AppUtils formats and image cache size/clean
    public void formatsAndCache() throws Exception {
        assertEquals("01:02:05", AppUtils.formatDuration(3725000));
        assertEquals("01:05", AppUtils.formatDuration(65999));
        assertEquals("0.0B", AppUtils.formatSize(0));
        assertEquals("512 B", AppUtils.formatSize(512));
        assertEquals("1.5 KB", AppUtils.formatSize(1536));
        assertEquals("150 KB", AppUtils.formatSize(150 * 1024));
        assertEquals("5.0 MB", AppUtils.formatSize(5L << 20));
        assertEquals("2.0 GB", AppUtils.formatSize(2L << 30));

        File sub = new File(app.getCacheDir(), "image_manager_disk_cache/sub");
        sub.mkdirs();
        Files.write(new File(sub, "a").toPath(), new byte[2048]);
        Files.write(new File(sub.getParentFile(), "b").toPath(), new byte[100]);
        assertEquals(2148, AppUtils.getCacheSize(app));
        AppUtils.clearCache(app);
        assertEquals(0, AppUtils.getCacheSize(app));
        assertFalse(sub.exists());
    }

    @Test // MovieJsonParser on categories, movie lists and banners; malformed entries stop parsing
    public void movieJsonParser() {
        String m1 = "{\"id\":7,\"title\":\"T7\",\"cover\":\"http://img/7.png\",\"plog\":\"A7\"}";
        String bad = "{\"id\":8,\"title\":\"T8\"}";
        Map<String, List<Movie>> cats = MovieJsonParser.parseCategories("{\"d\":{\"category\":["
                + "{\"name\":\"热门\",\"result\":[" + m1 + "]},{\"name\":\"空\",\"result\":[]},"
                + "{\"name\":\"坏\",\"result\":[" + bad + "]},{\"name\":\"后\",\"result\":[]}]}}");
        assertEquals(2, cats.size());
        Movie m = cats.get("热门").get(0);
        assertEquals(7, m._id);
        assertEquals("T7", m.title);
        assertEquals("http://img/7.png", m.iconurl);
        assertEquals("A7", m.actors);
        assertTrue(m.pingfen, m.pingfen.matches("[2-9]\\.[0-8]"));
        assertTrue(cats.get("空").isEmpty());

        List<Movie> list = MovieJsonParser.parseMovies("{\"c\":200,\"d\":{\"result\":[" + m1 + "," + bad + "," + m1 + "]}}");
        assertEquals(1, list.size());
        assertEquals("T7", list.get(0).title);
        assertTrue(MovieJsonParser.parseMovies("{\"c\":500,\"d\":{\"result\":[" + m1 + "]}}").isEmpty());
        assertTrue(MovieJsonParser.parseMovies("not json").isEmpty());

        List<Task> banners = MovieJsonParser.parseBanners(
                "{\"c\":200,\"d\":{\"banner\":[{\"id\":\"3\",\"title\":\"B3\",\"cover\":\"http://img/b3.png\"}]}}");
        assertEquals("B3", banners.get(0).getTitle());
        assertEquals("3", banners.get(0).getId());
        assertTrue(MovieJsonParser.parseBanners("{\"c\":401,\"d\":{\"banner\":[{\"id\":\"3\"}]}}").isEmpty());
    }

    @Test // GsonUtils, PrefsHelper storage, HashFileStore, InstallationId
    public void storesAndParsers() {
        assertNull(GsonUtils.fromJson("{\"id\":", Task.class));
        assertEquals("9", GsonUtils.fromJson("{\"id\":\"9\"}", Task.class).getId());
        assertEquals("2", GsonUtils.fromJsonList("[{\"id\":\"1\"},{\"id\":\"2\"}]", Task.class).get(1).getId());

        PrefsHelper.setLogin(true);
        PrefsHelper.putInt("TOKENID", 1001);
        assertTrue(app.getSharedPreferences("humei_share", 0).getBoolean("login", false));
        assertEquals(1001, app.getSharedPreferences("humei_share", 0).getInt("TOKENID", 0));

        assertNull(HashFileStore.readBytes("GesturePassword"));
        assertNull(HashFileStore.readText("GesturePassword"));
        HashFileStore.writeBytes("GesturePassword", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, HashFileStore.readBytes("GesturePassword"));
        HashFileStore.writeBytes("note", "a\nb".getBytes());
        assertEquals("ab", HashFileStore.readText("note"));

        String id = app.getSharedPreferences("dusky", 0).getString("Dusky_ID", null);
        assertEquals(id, InstallationId.getInstallationId(app, null));
        assertEquals("given", InstallationId.getInstallationId(app, "given"));
    }

    @Test // BitmapUtils sampling, DensityUtils
    @Config(qualifiers = "xhdpi")
    public void qrHelpers() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 4000;
        o.outHeight = 3000;
        assertEquals(2, BitmapUtils.calculateSampleSize(o, 1000, 750));
        assertEquals(4, BitmapUtils.calculateSampleSize(o, 999, 700));
        assertEquals(1, BitmapUtils.calculateSampleSize(o, 4000, 3000));
        Bitmap small = BitmapUtils.compressAndSample(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 80, 100, 75);
        assertEquals(200, small.getWidth());

        assertEquals(21, DensityUtils.dpToPx(10.3f));
    }
}
