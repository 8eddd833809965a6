package com.example.zwjzgj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;

/** Points CallUrls' base address at a MockWebServer and waits for the replies on the main looper. */
public abstract class ServerTest {
    /**
     * JUnit makes one instance per test method, so each test gets a fresh server.
     */
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        server.start();
        // Set before any activity is built, since CallUrls reads it at each request.
        // server.url("/") ends with '/', as the paths require.
        System.setProperty("zwjzgj.baseUrl", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        // Cleared so that code run afterwards falls back to the default address.
        System.clearProperty("zwjzgj.baseUrl");
        server.shutdown();
    }

    /**
     * Replies are served one per request in queue order, so queue each before the action that
     * sends its request.
     */
    protected void reply(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** The next request that the app sends, running the main looper while it waits. */
    protected RecordedRequest request() throws InterruptedException {
        RecordedRequest[] request = new RecordedRequest[1];
        // Polls in 10 ms slices so the main looper keeps running between polls.
        await(() -> (request[0] = poll()) != null);
        return request[0];
    }

    private RecordedRequest poll() {
        try {
            return server.takeRequest(10, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, as the replies arrive from the request threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Five-second limit. Each round sleeps 5 ms so the request threads can progress, then
        // drains the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
