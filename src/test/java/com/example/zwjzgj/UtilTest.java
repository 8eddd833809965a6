/*
 * Unit checks of the helpers: ToastUtil's one reused toast, the header and footer that
 * RecyclerViewUtil gives an LRecyclerView, and HttpUtils sending a null bean when a request fails
 * or its reply can't be parsed.
 */
package com.example.zwjzgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zwjzgj.bean.SubmitBean;
import com.example.zwjzgj.http.HttpUtils;
import com.example.zwjzgj.util.RecyclerViewUtil;
import com.example.zwjzgj.util.ToastUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends ServerTest {

    @Test
    public void toastUtilReusesOneToast() {
        ToastUtil.show("第一条");
        Toast first = ShadowToast.getLatestToast();
        ToastUtil.show("第二条");
        // The second show reuses the first Toast and only replaces its text.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recyclerViewUtilStylesHeaderAndFooter() {
        Context context = RuntimeEnvironment.getApplication();
        LRecyclerView list = new LRecyclerView(context, null);
        RecyclerViewUtil.setStyle(list);
        // The test reads the header and footer as the list's first two children, and their parts
        // by child index.
        ViewGroup header = (ViewGroup) list.getChildAt(0);
        ViewGroup footer = (ViewGroup) list.getChildAt(1);
        assertEquals(R.drawable.ic_pulltorefresh_arrow, shadowOf(((ImageView) header.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(context.getColor(android.R.color.white), ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(context.getColor(android.R.color.white), ((ColorDrawable) footer.getBackground()).getColor());
        TextView loading = (TextView) footer.getChildAt(1);
        assertEquals("拼命加载中", loading.getText().toString());
        assertEquals(context.getColor(R.color.colorPrimary), loading.getCurrentTextColor());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals("已经全部为你呈现了", ((TextView) footer.getChildAt(2)).getText().toString());
        assertEquals("网络不给力啊，点击再试一次吧", ((TextView) footer.getChildAt(3)).getText().toString());
    }

    @Test
    public void failedOrUnreadableReplySendsNullBean() throws Exception {
        final List<Message> messages = new ArrayList<>();
        // The no-argument Handler binds to the test thread's looper, which is the main looper that
        // await idles.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the looper may recycle the delivered Message after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        // The 500 status makes getInputStream throw. The "<html>" body makes Gson fail to parse.
        // Both exceptions are caught in the request thread, which still sends its message with a
        // null bean.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>"));
        List<Object> params = new ArrayList<>();
        params.add("a");
        HttpUtils.doYGet("api/x", params, handler, SubmitBean.class, 7);
        // The base address ends in "/", so "api/x" with the item "a" becomes the path /api/x/a.
        assertEquals("/api/x/a", request().getPath());
        await(() -> messages.size() == 1);
        // doPost never reads its Context argument, so null is passed. Each request waits for the
        // one before, so the replies are served in order.
        HttpUtils.doPost(null, "api/y", "{}", SubmitBean.class, handler, 8);
        request();
        await(() -> messages.size() == 2);
        assertEquals(7, messages.get(0).what);
        assertNull(messages.get(0).obj);
        assertEquals(8, messages.get(1).what);
        assertNull(messages.get(1).obj);
    }
}
