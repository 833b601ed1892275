package com.welrinor.shietoo.weatherclock;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.welrinor.shietoo.weatherclock.utils.OkHttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: storage granted, the app's HTTP sent through the proxy setting
 * to a MockWebServer, and media info for every file that MediaPlayer is given (a missing file,
 * "", fails as on a device). The proxy sees the whole URL in the request line.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WebTest {
    protected final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("no file"));
        // A new process has a new EventBus: none of the sandbox's earlier activities are on it.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void stopServer() throws IOException {
        OkHttpUtil.getInstance().connectionPool().evictAll();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    protected static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Download/MissGoogle");
    }

    /** A forecast as the weather service sends it; the app speaks the second parameter. */
    protected static MockResponse forecast(String today) {
        return new MockResponse().setBody("<cwbopendata><dataset><parameterSet>"
                + "<parameter><parameterName>area</parameterName><parameterValue>Hsinchu</parameterValue></parameter>"
                + "<parameter><parameterName>today</parameterName><parameterValue>" + today + "</parameterValue></parameter>"
                + "</parameterSet></dataset></cwbopendata>");
    }

    /** The whole URL that the app asked the proxy for. */
    protected HttpUrl takeUrl() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request", request);
        return HttpUrl.parse(request.getRequestLine().split(" ")[1]);
    }

    /** Runs the main looper, where EventBus delivers, until the worker threads have done. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }
}
