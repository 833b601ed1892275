/*
 * Downloads spoken audio for a text string as an MP3 and returns its local path. Both overloads
 * follow one flow. They reuse a cached file named after the text, or else request the
 * translate_tts endpoint through the shared OkHttp client, stream the body to disk and return the
 * path. On an unsuccessful response or an I/O error they return an empty string, so callers check
 * for "" rather than null. The two-argument form fixes the language parameter in its URL, while
 * the three-argument form takes it from the caller.
 */
package com.welrinor.shietoo.weatherclock.tasks;

import com.welrinor.shietoo.weatherclock.utils.LogUtil;
import com.welrinor.shietoo.weatherclock.utils.OkHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class GoogleTTSTask {
    static final String TAG = GoogleTTSTask.class.getSimpleName();

    /**
     * Makes a blocking network call, so Android forbids running it on the main thread. The text is
     * both the query and the file name: "25" is saved as "25.mp3", and a later call with "25"
     * returns that path without any request.
     */
    public static String downloadFile(File saveFolder, String text) {
        String fileNameTitle = text + ".mp3";
        File file = new File(saveFolder, fileNameTitle);
        if (file.exists()) {
            LogUtil.logString("file exists");
            return file.getPath();
        }

        String url = "http://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&textlen=32&client=tw-ob&q=%s&tl=Zh-gb";

        String parsedUrl = String.format(url, text);


        Request request = new Request.Builder()
                .url(parsedUrl)
                .build();
        try {
            Response response = OkHttpUtil.getInstance().newCall(request).execute();

            if (response.isSuccessful()) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    // The finally block still runs after this return and closes both streams.
                    return file.getPath();
                } catch (IOException e) {
                    LogUtil.logString(TAG, e.toString());
                    // Deleting the partial file stops the exists check above from later returning
                    // a truncated download as if it were cached.
                    file.delete();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        LogUtil.logString(TAG, e.toString());
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        LogUtil.logString(TAG, e.toString());
                    }
                }
            } else {
                // Closes the unread response to free its connection. On the success path, closing
                // the body stream in finally does this.
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Same flow as the two-argument form, but languageCode fills the tl parameter. The cache name
     * ignores the language, so the same text in two languages shares one file.
     */
    public static String downloadFile(File saveFolder, String text, String languageCode) {
        String fileNameTitle = text + ".mp3";
        File file = new File(saveFolder, fileNameTitle);
        if (file.exists()) {
            LogUtil.logString("file exists");
            return file.getPath();
        }

        String url = "http://translate.google.com/translate_tts?ie=UTF-8&total=1&idx=0&textlen=32&client=tw-ob&q=%s&tl=%s";

        String parsedUrl = String.format(url, text, languageCode);


        Request request = new Request.Builder()
                .url(parsedUrl)
                .build();
        try {
            Response response = OkHttpUtil.getInstance().newCall(request).execute();

            if (response.isSuccessful()) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[2048];
                    int len = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    return file.getPath();
                } catch (IOException e) {
                    LogUtil.logString(TAG, e.toString());
                    file.delete();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        LogUtil.logString(TAG, e.toString());
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        LogUtil.logString(TAG, e.toString());
                    }
                }
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return "";
    }
}
