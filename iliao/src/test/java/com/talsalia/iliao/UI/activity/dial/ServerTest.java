/*
 * Base for the dial-screen tests. Before each test it starts a CallbackServer on a free port and
 * routes the JVM's HTTP proxy to it, and the helpers write the login preferences, open
 * DialActivity for a number and wait for asynchronous answers by polling the main looper.
 */
package com.talsalia.iliao.UI.activity.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talsalia.iliao.tools.SPUtils;

import callbackserver.CallbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in, which the app's hosts reach through the proxy settings, and opens the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private CallbackServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back for the proxy
        // setting.
        server = new CallbackServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Gives every media source a 1000 ms duration and no preparation delay, whatever ring the
        // activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as SPUtils reads the account: uid 10001 of stubs' accounts.txt. */
    static void login(String pwd, String phone) {
        // commit writes synchronously, so the values are stored before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_uid", "10001").putString("user_psw", pwd).putString("user_phone", phone).commit();
    }

    static DialActivity dial(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialActivity.class).putExtra("phone_number", number);
        // setup takes the activity through create, start, resume and visible; answers that arrive
        // later still need await.
        return Robolectric.buildActivity(DialActivity.class, intent).setup().get();
    }

    /** Runs the main looper, for at most 10 s, until the answers of the requests have arrived. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep and a looper idle, about 10 s; on timeout it returns
        // without failing, so callers assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void awaitToast(String text) throws InterruptedException {
        // Asserting after the wait turns a toast that never came into a failure that names the
        // expected text.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
