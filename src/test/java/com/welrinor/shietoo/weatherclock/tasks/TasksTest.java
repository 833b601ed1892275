/*
 * Covers the static helpers behind the app's tasks. These are the history string parser,
 * GoogleTTSTask.downloadFile's reuse of saved files and its cleanup on failed downloads,
 * TemperatureTask's Kelvin-to-Celsius reading, and MissGoogleSP's delayed, faster playback.
 */
package com.welrinor.shietoo.weatherclock.tasks;

import android.media.SoundPool;

import com.welrinor.shietoo.weatherclock.MissGoogleSP;
import com.welrinor.shietoo.weatherclock.WebTest;
import com.welrinor.shietoo.weatherclock.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksTest extends WebTest {

    @Test
    public void stringToArrayReadsTheFirstBrackets() {
        // Only the content inside the first brackets counts: "x[a, b]" gives a and b, with the
        // separator's space dropped.
        assertEquals(Arrays.asList("a", "b"), Utils.stringToArray("x[a, b]"));
        assertEquals(Collections.emptyList(), Utils.stringToArray("abc"));
        // Input without brackets, or with empty brackets, gives an empty list rather than a list
        // holding "".
        assertEquals(Collections.emptyList(), Utils.stringToArray("[]"));
    }

    @Test
    public void downloadFileSkipsSavedFilesAndSavesNothingOnError() throws Exception {
        File folder = saveFolder();
        folder.mkdirs();
        File saved = new File(folder, "saved.mp3");
        new FileOutputStream(saved).close();
        // A file that already exists is returned by path, and the server count of 0 shows no
        // request was made.
        assertEquals(saved.getPath(), GoogleTTSTask.downloadFile(folder, "saved"));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(404));
        // The three-argument form also takes the language. An HTTP 404 gives "" and leaves no file
        // behind.
        assertEquals("", GoogleTTSTask.downloadFile(folder, "gone", "en-US"));
        assertFalse(new File(folder, "gone.mp3").exists());

        // 8192 bytes are promised but the connection drops mid-body, so the partial download must
        // not remain as cut.mp3.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[8192]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("", GoogleTTSTask.downloadFile(folder, "cut"));
        assertFalse(new File(folder, "cut.mp3").exists());
    }

    @Test
    public void getTemperatureGivesCelsiusOrNaN() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"main\":{\"temp\":300.15,\"humidity\":60,\"temp_min\":299.15,\"temp_max\":301.15}}"));
        // The response's "temp" is in Kelvin: 300.15 - 273.15 = 27.0.
        assertEquals(27.0, TemperatureTask.getTemperature(RuntimeEnvironment.getApplication(), "Hsinchu"), 1e-9);
        // The city is passed as query parameter q.
        assertEquals("Hsinchu", takeUrl().queryParameter("q"));

        server.enqueue(new MockResponse().setResponseCode(500));
        // A failed response gives NaN instead of throwing.
        assertTrue(Double.isNaN(TemperatureTask.getTemperature(RuntimeEnvironment.getApplication(), "Hsinchu")));
    }

    @Test
    public void missGoogleSPPlaysFasterOnceLoaded() {
        MissGoogleSP player = new MissGoogleSP(RuntimeEnvironment.getApplication(), "/sdcard/a.mp3");
        // The pool is a private field, so it is read by reflection.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
        // Nothing plays before the pool reports the file as loaded.
        assertFalse(pool.wasPathPlayed("/sdcard/a.mp3"));

        pool.notifyPathLoaded("/sdcard/a.mp3", true);
        List<ShadowSoundPool.Playback> plays = pool.getPathPlaybacks("/sdcard/a.mp3");
        assertEquals(1, plays.size());
        // After the load completes, the file plays exactly once, at rate 1.2.
        assertEquals(1.2f, plays.get(0).rate, 0);
    }
}
