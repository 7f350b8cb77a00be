package com.talsalia.iliao.UI.activity.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talsalia.iliao.R;
import com.talsalia.iliao.UI.widget.LoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HuJiaoActivityTest extends ServerTest {

    private static void placeCall(String number) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialActivity.class).putExtra("phone_number", number);
        Robolectric.buildActivity(DialActivity.class, intent).setup();
        awaitToast("呼叫成功");
    }

    @Test
    public void listsTheCallsPlaced() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        login("123456", "13800000001");
        placeCall("13912345678");
        placeCall("13700000000");
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        awaitToast("查询成功!");
        ListAdapter adapter = ((LoadListView) activity.findViewById(R.id.list_view)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("13700000000", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void phoneOfAnotherAccountListsNothing() throws Exception {
        login("123456", "13800000002");
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        awaitToast("手机号与uid不匹配!");
        assertNull(((LoadListView) activity.findViewById(R.id.list_view)).getAdapter());
    }

    @Test
    public void backArrowCloses() {
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        activity.findViewById(R.id.iv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
