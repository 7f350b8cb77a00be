/*
 * Runs DialActivity under Robolectric against the CallbackServer that ServerTest starts. Each test
 * logs in, opens the dial screen for a number, then waits on the main looper for the toast or
 * state that the asynchronous requests produce. The cases cover a successful call that rings and
 * then closes, a refused password, no network, hanging up, replacing the callback-line contact, an
 * unreadable line reply, and the ad with a downloaded ring.
 */
package com.talsalia.iliao.UI.activity.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.iliao.R;
import com.talsalia.iliao.bean.AdvertisementBean;
import com.talsalia.iliao.mode.DialADMode;
import com.talsalia.iliao.tools.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class DialActivityTest extends ServerTest {
    private static final String NUMBER = "13912345678";

    /**
     * JUnit runs ServerTest's startServer first, then this, so every test starts logged in to uid
     * 10001; tests that need another login overwrite it.
     */
    @Before
    public void setUp() {
        login("123456", "13800000001");
    }

    /**
     * The DialADMode fields are static and keep their values between tests, so the values the ad
     * test sets are restored here.
     */
    @After
    public void resetAdsAndRing() {
        DialADMode.sAdvertisementBeans3.clear();
        DialADMode.sounds = "123";
    }

    private static String text(DialActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A one-column, one-row cursor; ShadowContentResolver returns it for any query on the URI it
     * is set for, whatever the selection, so any lookup matches.
     */
    private static RoboCursor cursor(String column, String value) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(column));
        cursor.setResults(new Object[][]{{value}});
        return cursor;
    }

    @Test
    public void successfulCallRingsAndClosesElevenSecondsLater() throws Exception {
        // Makes the name lookup by number give 張三; in the refused-call test no cursor is set and
        // the name field shows the number instead.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, cursor(Phone.DISPLAY_NAME, "张三"));
        DialActivity activity = dial(NUMBER);
        assertEquals("张三", text(activity, R.id.tv_name));
        assertEquals(NUMBER, text(activity, R.id.tv_number));
        awaitToast("呼叫成功");
        assertEquals("呼叫成功,请注意接听回拨来电...", text(activity, R.id.tv_dial_hint));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "mediaPlayer")).isPlaying());
        // Reads the server's call log directly, the first 10 rows for uid 10001, to check the call
        // was recorded under the dialled number.
        String log = new HttpUtils().getJson("http://m.dialer.example:8899/mobile_calllog",
                new String[]{"phone", "uid", "start", "lines"}, new String[]{"13800000001", "10001", "0", "10"}, 1);
        assertTrue(log, log.contains("\"raw_to_number\":\"" + NUMBER + "\""));
        // The two clock steps pin the automatic close to between 10 and 11 seconds of looper time
        // after the call result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCallToastsTheReasonAndDoesNotRing() throws Exception {
        // Replaces setUp's login with a wrong password, so /call is refused and the app shows the
        // password message.
        login("wrong", "13800000001");
        DialActivity activity = dial(NUMBER);
        assertEquals(NUMBER, text(activity, R.id.tv_name));
        awaitToast("密码错误，请重新登录!");
        assertEquals("", text(activity, R.id.tv_dial_hint));
        // No MediaPlayer is created when the call is refused.
        assertNull(ReflectionHelpers.getField(activity, "mediaPlayer"));
    }

    @Test
    public void noNetworkToastsAndAsksNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network NetUtils.isConnected is false, and the toast is read without any
        // waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        dial(NUMBER);
        assertEquals("网络未连接,请检查您的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hangUpStopsTheRingAndCloses() throws Exception {
        DialActivity activity = dial(NUMBER);
        awaitToast("呼叫成功");
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        // After a successful call the call button hangs up: it finishes the activity and releases
        // the player, which puts the shadow in the END state.
        activity.findViewById(R.id.btn_call).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void callbackLinesReplaceTheOldContact() throws Exception {
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // Any raw-contact lookup by name returns id 7, so the app deletes contact 7 before writing
        // the new entry.
        resolver.setCursor(RawContacts.CONTENT_URI, cursor(RawContacts._ID, "7"));
        dial(NUMBER);
        // Waits for the four inserts; index 1 carries the given name, and indexes 2 and 3 carry
        // the two line numbers the server returns from accounts.txt.
        await(() -> resolver.getInsertStatements().size() >= 4);
        assertEquals("7", resolver.getDeleteStatements().get(0).getSelectionArgs()[0]);
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        assertEquals(4, inserts.size());
        assertEquals("i聊专线", inserts.get(1).getContentValues().getAsString(StructuredName.GIVEN_NAME));
        assertEquals("075561234567", inserts.get(2).getContentValues().getAsString(Phone.NUMBER));
        assertEquals("075561234568", inserts.get(3).getContentValues().getAsString(Phone.NUMBER));
    }

    @Test
    public void callbackLineReplyThatIsNotJsonToastsTheNetworkError() throws Exception {
        // A server on a free port that answers /call with result 0 and every other path with HTML,
        // so the call succeeds but the callback-line reply cannot be parsed.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] body = ("/call".equals(exchange.getRequestURI().getPath()) ? "{\"result\":0}" : "<html>502 Bad Gateway</html>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gateway.start();
        // Only the port changes; http.proxyHost stays at the loopback address set in startServer,
        // so for this test the app's requests reach this server instead of CallbackServer.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        try {
            dial(NUMBER);
            awaitToast("网络异常,请稍后重试");
            assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().isEmpty());
        } finally {
            // Stopped even when an assertion fails; ServerTest's @After stops its own server
            // separately.
            gateway.stop(0);
        }
    }

    @Test
    public void showsTheAdAndPlaysTheDownloadedRing() throws Exception {
        // Writes an 8 by 8 PNG to the cache directory and registers its path as the dial-screen
        // ad.
        File ad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(ad)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DialADMode.sAdvertisementBeans3.add(new AdvertisementBean(ad.getPath()));
        // Creates an empty file at data/ring.mp3 on external storage and sets sounds to a ring
        // URL; the last assertion checks that the player's data source is this local path.
        String ring = Environment.getExternalStorageDirectory() + "/data/ring.mp3";
        new File(ring).getParentFile().mkdirs();
        new File(ring).createNewFile();
        DialADMode.sounds = "http://ring.example/ring.mp3";
        DialActivity activity = dial(NUMBER);
        awaitToast("呼叫成功");
        ImageView iv_ad = activity.findViewById(R.id.iv_ad);
        // The ad image appears later, so the test polls until the ImageView has a drawable.
        await(() -> iv_ad.getDrawable() != null);
        assertNotNull(iv_ad.getDrawable());
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(DataSource.toDataSource(ring), shadowOf(player).getDataSource());
    }
}
