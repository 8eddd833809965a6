/*
 * Drives the launcher's login screen under Robolectric against ServerTest's MockWebServer. launch
 * opens the screen and waits for its captcha, sendCode asks for an SMS code, and logIn submits the
 * login. sendCode relies on launch's captcha reply, whose code_key ck1 ends up in the SMS request.
 * Each reply is enqueued before the action that sends its request, because the server answers
 * requests in queue order and the request threads start at once. await and request keep the main
 * looper running, so the handler messages from HttpUtils' threads get delivered.
 */
package com.example.zwjzgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zwjzgj.http.HttpUtils;
import com.example.zwjzgj.util.CountDownTimerUtils;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
    private static final String PHONE = "13812345678";
    private static final String CAPTCHA = "{\"code\":200,\"data\":{\"code_key\":\"ck1\",\"url\":\"data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==\"}}";

    /** Opens the launcher activity and waits for its captcha to show. */
    private Activity launch() throws Exception {
        // This is enqueued before the activity is built, because setup runs onCreate, which sends
        // the captcha request straight away.
        reply(CAPTCHA);
        Context app = RuntimeEnvironment.getApplication();
        // The activity under test is the one the manifest declares as launcher, not a class named
        // here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The key follows the endpoint as one more path segment, as in HttpUtils.withParams:
        // "api/captcha" + "/" + key.
        assertEquals("/api/captcha/" + HttpUtils.getKey(), request().getPath());
        final ImageView captcha = activity.findViewById(R.id.login_yzm_img);
        // The image is set from the handler only after the reply arrives, so the test waits for
        // it.
        await(() -> captcha.getDrawable() != null);
        assertEquals(3, ((BitmapDrawable) captcha.getDrawable()).getBitmap().getWidth());
        return activity;
    }

    /**
     * reply must carry a msg, because the method waits for that msg to be toasted, on success and
     * on rejection alike.
     */
    private void sendCode(Activity activity, String reply) throws Exception {
        type(activity, R.id.et_phone, PHONE);
        type(activity, R.id.login_yzm_ed, "1234");
        reply(reply);
        click(activity, R.id.tv_send_yzm);
        // The phone and image code become path segments, followed by a fixed segment and the key.
        // The code_key from the captcha reply goes into the query, after an empty last segment.
        assertEquals("/api/sms/" + PHONE + "/1234/5b6a54574e28f/" + HttpUtils.getKey() + "/?code_key=ck1",
                request().getPath());
        String msg = new JSONObject(reply).getString("msg");
        await(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Only the login reply is enqueued here. A test whose login succeeds must also enqueue the
     * reply for the consult record that follows.
     */
    private RecordedRequest logIn(Activity activity, String reply) throws Exception {
        type(activity, R.id.et_yzm, "654321");
        reply(reply);
        click(activity, R.id.tv_btn);
        RecordedRequest login = request();
        assertEquals("/api/login/" + HttpUtils.getKey(), login.getPath());
        return login;
    }

    private static int color(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void logsInFromLauncherToMainScreen() throws Exception {
        Activity activity = launch();
        sendCode(activity, "{\"code\":\"200\",\"msg\":\"已发送\"}");
        TextView send = activity.findViewById(R.id.tv_send_yzm);
        assertTrue(send.getText().toString().startsWith("重发"));
        assertEquals(activity.getColor(R.color.gray), color(activity, R.id.tv_btn));

        // The server answers in queue order, and the next two requests are the login and then the
        // consult record. So the login gets this body and the record gets logIn's body. Both
        // bodies carry code 200, which Gson reads into LoginBeans' String code and SubmitBean's
        // int code alike.
        reply("{\"code\":200,\"msg\":\"ok\"}");
        JSONObject login = new JSONObject(logIn(activity, "{\"code\":\"200\",\"msg\":\"登录成功\"}").getBody().readUtf8());
        assertEquals(activity.getColor(R.color.viewpager_start), color(activity, R.id.tv_btn));
        assertEquals(PHONE, login.getString("phone"));
        assertEquals("654321", login.getString("code"));
        assertEquals("5b6a54574e28f", login.getString("url_code"));
        assertEquals("0,0", login.getString("location"));

        // A successful login posts a consult record named 登录 with the user's phone, as the request
        // after the login.
        RecordedRequest record = request();
        assertEquals("/api/consult", record.getPath());
        JSONObject body = new JSONObject(record.getBody().readUtf8());
        assertEquals("登录", body.getString("name"));
        assertEquals(PHONE, body.getString("mobile"));
        // Finishing and starting MainActivity happen in the reply handler, so the test waits for
        // them.
        await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, activity.getSharedPreferences("data", Context.MODE_PRIVATE).getString("phone", null));
    }

    /**
     * Each click stops at the first check that fails, so the test fills the fields one at a time
     * and expects a new toast after each.
     */
    @Test
    public void fieldChecksToastAndSendNothing() throws Exception {
        Activity activity = launch();
        click(activity, R.id.tv_send_yzm);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        // This number has 11 digits and is still rejected, so the format check is more than a
        // length check.
        type(activity, R.id.et_phone, "12012345678");
        click(activity, R.id.tv_send_yzm);
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_phone, PHONE);
        click(activity, R.id.tv_send_yzm);
        assertEquals("图形验证码不能为空!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_yzm_ed, "1234");
        click(activity, R.id.tv_btn);
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        // Any request thread started by a click gets time to reach the server. The one request
        // counted is launch's captcha.
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    /**
     * An SMS reply with code 400 makes the screen fetch a new captcha. The send button keeps its
     * first label, so no countdown started.
     */
    @Test
    public void rejectedSmsRequestLoadsNewCaptcha() throws Exception {
        Activity activity = launch();
        sendCode(activity, "{\"code\":\"400\",\"msg\":\"图形验证码错误\"}");
        reply(CAPTCHA);
        assertEquals("/api/captcha/" + HttpUtils.getKey(), request().getPath());
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.tv_send_yzm)).getText().toString());
    }

    /**
     * The 500 status makes the connection's input stream throw, so the handler gets a null bean.
     * The loading dialog must close anyway.
     */
    @Test
    public void failedCaptchaRequestTakesDownSpinner() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        Robolectric.buildActivity(LoginActivity.class).setup();
        request();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * No SMS is asked for, so the two requests are the captcha and the login. A rejected login
     * sends no consult record.
     */
    @Test
    public void wrongSmsCodeStaysOnLogin() throws Exception {
        Activity activity = launch();
        type(activity, R.id.et_phone, PHONE);
        type(activity, R.id.login_yzm_ed, "1234");
        logIn(activity, "{\"code\":\"401\",\"msg\":\"验证码错误\"}");
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Thread.sleep(200);
        assertEquals(2, server.getRequestCount());
    }

    /**
     * The countdown runs on the main looper alone, with no server involved.
     */
    @Test
    public void countdownLocksButtonUntilDone() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        new CountDownTimerUtils(button.getContext(), button, 3000, 1000).start();
        // After 1.5 s the last tick had about 2000 ms left, so the label reads 重发2s and the button
        // stays locked. After 3.5 s in all, the 3000 ms timer has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("重发2s", button.getText().toString());
        assertFalse(button.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("重新获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }
}
