package com.bramerex.mathbaria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * https://portal.example for one test (MockWebServer with the stand-in's certificate; the tests'
 * hosts file maps portal.example to 127.0.0.2), waiting on the main looper for its answers, and
 * reading and filling the screens.
 */
public class TestServer extends ExternalResource {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/portal-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("portal.example"), 443);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
        }
    }

    /** Answers GET/POST on /api/{path} with this code and body. */
    public void answer(String path, int code, String body) {
        answers.put("/api/" + path, new MockResponse().setResponseCode(code).setBody(body));
    }

    public void answer(String path, String body) {
        answer(path, 200, body);
    }

    /** Serves this file at the full path, its answer held back ms. */
    public void serve(String path, String file, long ms) throws Exception {
        answers.put(path, new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get(file)))).setHeadersDelay(ms, TimeUnit.MILLISECONDS));
    }

    /** Waits until the full path was asked for, then runs the main looper for a second more. */
    public void settle(String path) {
        until(() -> requests.stream().anyMatch(r -> r.getPath().equals(path)));
        for (int i = 0; i < 100; i++) idle();
    }

    /** The last request on /api/{path}, waiting for it; null if none comes. */
    public RecordedRequest request(String path) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).getRequestUrl().encodedPath().equals("/api/" + path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    /** Count of requests on /api/{path} so far. */
    public long count(String path) {
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals("/api/" + path)).count();
    }

    /** A form body's fields, decoded. */
    public static String form(RecordedRequest request) throws Exception {
        return URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        fail("condition not reached");
    }

    /** Writes the login state that the screens read. */
    public static void logIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged_in", true).putString("user_id", userId).commit();
    }

    /** The texts of view id in the shown rows, each followed by ",". */
    public static String texts(RecyclerView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) s.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(',');
        return s.toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static SearchView search(Activity a) {
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Fills the form fields ids with values and taps submit. */
    public static <T extends Activity> T submit(T a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) ((TextView) a.findViewById(ids[i])).setText(values[i]);
        a.findViewById(R.id.submitButton).performClick();
        return a;
    }
}
