/*
 * Checks the screens after login under Robolectric. MainActivity opens GsbgActivity, which opens
 * FreeZxActivity, and FreeZxActivity posts a consultation form. open runs the full setup, so
 * BaseActivity's initView and initListener run. next reads the intent a click started and opens
 * the real screen from it. consultation gives the form a name and a phone from the intent extra.
 * The form tests then enqueue server replies and follow the handler's toast or dialog.
 */
package com.example.zwjzgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServerTest {

    /**
     * setup takes the activity through create, start and resume, so its views and listeners are
     * ready for clicks.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * getNextStartedActivity consumes the intent, so each call checks the next screen that was
     * started. A null here would fail on getComponent.
     */
    private static Intent next(Activity activity, Class<? extends Activity> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainOpensCompanyChangeWhichOpensConsultation() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.tv_gsbg);
        // The screen opens with the intent GsbgActivity was started with, as the app would open
        // it.
        GsbgActivity gsbg = open(GsbgActivity.class, next(main, GsbgActivity.class));
        assertEquals("公司变更", ((TextView) gsbg.findViewById(R.id.toolbar_title)).getText().toString());
        click(gsbg, R.id.iv_zxkf);
        next(gsbg, FreeZxActivity.class);
        click(gsbg, R.id.tv_return);
        assertTrue(gsbg.isFinishing());
    }

    private FreeZxActivity consultation() {
        FreeZxActivity activity = open(FreeZxActivity.class,
                new Intent().putExtra("phone", "13812345678"));
        type(activity, R.id.et_name, "张三");
        return activity;
    }

    @Test
    public void consultationPostsFormAndConfirms() throws Exception {
        FreeZxActivity activity = consultation();
        assertEquals("13812345678", ((TextView) activity.findViewById(R.id.et_phone)).getText().toString());
        type(activity, R.id.et_beizhu, "变更法人");
        reply("{\"code\":200,\"msg\":\"提交成功\"}");
        click(activity, R.id.tv_btn);
        RecordedRequest request = request();
        assertEquals("/api/consult", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // Besides the fields the user typed, the body carries the app name as bagName and the
        // fixed channel android.
        assertEquals(activity.getString(R.string.app_name), body.getString("bagName"));
        assertEquals("android", body.getString("channel"));
        assertEquals("13812345678", body.getString("mobile"));
        assertEquals("张三", body.getString("name"));
        assertEquals("变更法人", body.getString("remark"));

        // The dialog appears only once the code 200 reply reaches the handler.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        click(activity, R.id.tv_return);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consultationChecksFieldsInOrder() throws Exception {
        // With no intent extra the phone stays empty. The third value has 10 digits and fails the
        // format check, and none of the three clicks sends a request.
        FreeZxActivity activity = open(FreeZxActivity.class, null);
        click(activity, R.id.tv_btn);
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_name, "张三");
        click(activity, R.id.tv_btn);
        assertEquals("电话不能为空!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, "1381234567");
        click(activity, R.id.tv_btn);
        assertEquals("电话格式不正确!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void rejectedConsultationToastsServerMessage() throws Exception {
        // A reply with a code other than 200 is toasted with its msg and shows no dialog.
        FreeZxActivity activity = consultation();
        reply("{\"code\":500,\"msg\":\"稍后再试\"}");
        click(activity, R.id.tv_btn);
        request();
        await(() -> "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void consultationReplyAfterScreenIsCollectedIsDropped() throws Exception {
        FreeZxActivity activity = consultation();
        // Reflection reaches the handler's weak reference to the screen, because neither field is
        // public.
        Field handle = FreeZxActivity.class.getDeclaredField("myHandle");
        handle.setAccessible(true);
        Object myHandle = handle.get(activity);
        Field reference = myHandle.getClass().getDeclaredField("weakReference");
        reference.setAccessible(true);
        // As when the screen has been left and collected before the reply arrives.
        ((WeakReference<?>) reference.get(myHandle)).clear();
        reply("{\"code\":200,\"msg\":\"提交成功\"}");
        click(activity, R.id.tv_btn);
        request();
        // await serves as a timed wait here. It keeps idling the main looper for 500 ms, so a
        // reply message would already have been handled.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        // With the reference cleared, the handler drops the reply and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
