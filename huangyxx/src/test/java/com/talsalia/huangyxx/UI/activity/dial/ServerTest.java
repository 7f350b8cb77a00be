package com.talsalia.huangyxx.UI.activity.dial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.talsalia.huangyxx.tools.SPUtils;

import callbackserver.CallbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the server stand-in, which the apps' hosts reach through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    private CallbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new CallbackServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in as SPUtils reads the account: uid 10001 of stubs' accounts.txt. */
    static void login(String pwd, String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("user_uid", "10001").putString("user_psw", pwd).putString("user_phone", phone).commit();
    }

    /** Runs the main looper until the toast shows, as the answer of a request arrives. */
    static void awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
