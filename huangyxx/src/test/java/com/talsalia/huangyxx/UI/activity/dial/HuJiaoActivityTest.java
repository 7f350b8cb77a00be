/*
 * Checks the call-record screen against the same local server. Records placed through the dial
 * screen are listed, a phone that does not match the uid gets the -3 toast and no list, and the
 * back arrow closes the screen.
 */
package com.talsalia.huangyxx.UI.activity.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.talsalia.huangyxx.R;
import com.talsalia.huangyxx.UI.widget.LoadListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HuJiaoActivityTest extends ServerTest {

    @Test
    public void listsTheCallsPlaced() throws Exception {
        login("123456", "13800000001");
        dial("13912345678");
        awaitToast("呼叫成功");
        dial("13700000000");
        // Both calls toast the same text, so the second reply is detected by the toast count.
        await(() -> ShadowToast.shownToastCount() == 2);
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        awaitToast("查询成功!");
        ListAdapter adapter = ((LoadListView) activity.findViewById(R.id.list_view)).getAdapter();
        // There is one row per call placed, and the second row holds the second number dialed.
        assertEquals(2, adapter.getCount());
        assertEquals("13700000000", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tv_number)).getText().toString());
    }

    @Test
    public void phoneOfAnotherAccountListsNothing() throws Exception {
        login("123456", "13800000002");
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        awaitToast("手机号与uid不匹配!");
        // The adapter is only created when records arrive, so it stays null.
        assertNull(((LoadListView) activity.findViewById(R.id.list_view)).getAdapter());
    }

    @Test
    public void backArrowCloses() {
        HuJiaoActivity activity = Robolectric.setupActivity(HuJiaoActivity.class);
        activity.findViewById(R.id.iv_title_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
