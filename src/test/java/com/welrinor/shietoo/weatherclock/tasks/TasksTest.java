package com.welrinor.shietoo.weatherclock.tasks;

import com.welrinor.shietoo.weatherclock.WebTest;
import com.welrinor.shietoo.weatherclock.utils.Utils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TasksTest extends WebTest {

    @Test
    public void stringToArrayReadsTheFirstBrackets() {
        assertEquals(Arrays.asList("a", "b"), Utils.stringToArray("x[a, b]"));
        assertEquals(Collections.emptyList(), Utils.stringToArray("abc"));
        assertEquals(Collections.emptyList(), Utils.stringToArray("[]"));
    }

    @Test
    public void downloadFileSkipsSavedFilesAndSavesNothingOnError() throws Exception {
        File folder = saveFolder();
        folder.mkdirs();
        File saved = new File(folder, "saved.mp3");
        new FileOutputStream(saved).close();
        assertEquals(saved.getPath(), GoogleTTSTask.downloadFile(folder, "saved"));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(404));
        assertEquals("", GoogleTTSTask.downloadFile(folder, "gone", "en-US"));
        assertFalse(new File(folder, "gone.mp3").exists());
    }
}
