/*
 * Drives MainActivity through its own views, with WebTest's MockWebServer answering as the speech
 * and forecast services. Tests cover sending text, the stored history, tapping and long-pressing
 * rows, clearing, choosing a language and speaking the forecast. Each MediaPlayer the app creates
 * is recorded, and waiting for that count to rise is how a test knows a worker thread has
 * finished. History is seeded through preferences before launch, and saved audio files are faked
 * as empty files in the save folder.
 */
package com.welrinor.shietoo.weatherclock.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrinor.shietoo.weatherclock.Constants;
import com.welrinor.shietoo.weatherclock.R;
import com.welrinor.shietoo.weatherclock.WebTest;
import com.welrinor.shietoo.weatherclock.utils.MyPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends WebTest {
    /**
     * Filled in creation order; players.size() is the usual waitFor condition, and index 0 is the
     * first playback.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // Registered before each test, because this listener is static on ShadowMediaPlayer while
        // the list belongs to the test instance.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Writes the history before setup() so onCreate reads it. Tests seed the bracket form "[c, b,
     * a]", or "" for none.
     */
    private static ActivityController<MainActivity> launch(String history) {
        MyPreferenceManager.setString(RuntimeEnvironment.getApplication(), Constants.PREF_HISTORY_TEXT, history);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Row 0 is the top of the list, which holds the newest text.
     */
    private static TextView row(MainActivity activity, int i) {
        return ((LinearLayout) activity.findViewById(R.id.containerLL)).getChildAt(i).findViewById(R.id.textTV);
    }

    private static int rows(MainActivity activity) {
        return ((LinearLayout) activity.findViewById(R.id.containerLL)).getChildCount();
    }

    private static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.inputMET)).setText(text);
        activity.findViewById(R.id.sendFB).performClick();
    }

    /**
     * An empty file is enough: GoogleTTSTask.downloadFile returns an existing file's path without
     * a request, as TasksTest shows.
     */
    private static void save(String text) throws Exception {
        saveFolder().mkdirs();
        new FileOutputStream(new File(saveFolder(), text + ".mp3")).close();
    }

    private static String dialogContent() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void sendSpeaksSavesListsAndPlays() throws Exception {
        ActivityController<MainActivity> controller = launch("");
        MainActivity activity = controller.get();
        server.enqueue(new MockResponse().setBody("AUDIO"));

        send(activity, "hello");
        // The input is cleared once the text is taken.
        assertEquals("", ((EditText) activity.findViewById(R.id.inputMET)).getText().toString());
        HttpUrl url = takeUrl();
        assertEquals("translate.google.com", url.host());
        assertEquals("hello", url.queryParameter("q"));
        // Sent with tl "ZH-gb" when no language index is stored.
        assertEquals("ZH-gb", url.queryParameter("tl"));

        waitFor(() -> players.size() == 1);
        assertEquals("hello", row(activity, 0).getText().toString());
        // The saved file holds exactly the response body.
        assertEquals("AUDIO", new String(Files.readAllBytes(new File(saveFolder(), "hello.mp3").toPath())));
        // After saving, the history preference is in JSON form, not the bracket form that launch
        // seeds.
        assertEquals("[\"hello\"]", MyPreferenceManager.getString(activity, Constants.PREF_HISTORY_TEXT));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        controller.destroy();
        // Destroying the activity releases its player, which moves it to END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void sendSkipsBlankLimitsLengthAndReplaysKnownText() throws Exception {
        save("hello");
        MainActivity activity = launch("[hello]").get();
        View sendFB = activity.findViewById(R.id.sendFB);

        send(activity, "  ");
        // Blank input is not sent and stays in the field.
        assertEquals("  ", ((EditText) activity.findViewById(R.id.inputMET)).getText().toString());

        ((EditText) activity.findViewById(R.id.inputMET)).setText(new String(new char[51]).replace('\0', 'a'));
        // The limit is 50 characters: 51 disables the send button, and 50 enables it again.
        assertFalse(sendFB.isEnabled());
        ((EditText) activity.findViewById(R.id.inputMET)).setText(new String(new char[50]).replace('\0', 'a'));
        assertTrue(sendFB.isEnabled());

        send(activity, "hello");
        waitFor(() -> players.size() == 1);
        assertEquals(1, rows(activity));
        // "hello" is already in the history and saved, so it plays from the file. No request is
        // made and no second row is added.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void historyShowsNewestFirstAndKeepsItsOrderAndTexts() throws Exception {
        MainActivity activity = launch("[c, b, a]").get();
        assertEquals(3, rows(activity));
        assertEquals("c", row(activity, 0).getText().toString());
        assertEquals("a", row(activity, 2).getText().toString());

        server.enqueue(new MockResponse().setBody("AUDIO"));
        send(activity, "d, e f");
        waitFor(() -> players.size() == 1);
        // A fresh activity reads the history back from preferences, proving the new entry was
        // stored. "d, e f" comes back whole even though it contains a comma.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(4, rows(next));
        assertEquals("d, e f", row(next, 0).getText().toString());
        assertEquals("a", row(next, 3).getText().toString());
    }

    @Test
    public void rowTapHintsOnceAndSpeaksInTheDefaultLanguage() throws Exception {
        // With index 1 (English), the request below still uses "Zh-gb", so a row tap ignores the
        // chosen language.
        MyPreferenceManager.setint(RuntimeEnvironment.getApplication(), Constants.LANGUAGE_INDEX, 1);
        MainActivity activity = launch("[hi]").get();
        server.enqueue(new MockResponse().setBody("AUDIO"));

        row(activity, 0).performClick();
        // The first tap shows the long-press hint and also starts speaking.
        assertEquals(activity.getString(R.string.hint_long_press), dialogContent());
        HttpUrl url = takeUrl();
        assertEquals("hi", url.queryParameter("q"));
        assertEquals("Zh-gb", url.queryParameter("tl"));
        waitFor(() -> players.size() == 1);

        row(activity, 0).performClick();
        waitFor(() -> players.size() == 2);
        // The second tap plays again, but the shown-dialog count stays 1, so the hint appears only
        // once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rowLongPressSharesTheSavedAudio() throws Exception {
        MainActivity activity = launch("[hi]").get();
        row(activity, 0).performLongClick();
        // A long press vibrates for 50 ms before anything else; with no saved file, the result is
        // the file_not_exist toast.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());

        save("hi");
        ComponentName share = new ComponentName("com.example.share", "com.example.share.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("audio/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(share, filter);
        row(activity, 0).performLongClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // The started intent wraps the real send intent in EXTRA_INTENT, as a chooser does, and
        // uses request code 1.
        Intent intent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The saved file "hi.mp3" is expected to be shared through this content URI.
        Uri uri = Uri.parse("content://com.welrinor.shietoo.weatherclock.provider/download/hi.mp3");
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(uri, intent.getData());
        assertEquals("audio/*", intent.getType());
        assertEquals(uri, intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read-URI grant lets the receiving app open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void clearEmptiesTheHistoryAndKeepsTheFiles() throws Exception {
        save("a");
        MainActivity activity = launch("[b, a]").get();
        activity.findViewById(R.id.clearTV).performClick();
        // Clearing stores "" and removes every row, but a.mp3 stays in the folder.
        assertEquals("", MyPreferenceManager.getString(activity, Constants.PREF_HISTORY_TEXT));
        assertEquals(0, rows(activity));
        assertTrue(new File(saveFolder(), "a.mp3").exists());

        // No response is queued, yet playback happens because a.mp3 still exists; the text comes
        // back as the only row.
        send(activity, "a");
        waitFor(() -> players.size() == 1);
        assertEquals(1, rows(activity));
    }

    @Test
    public void chooseLanguageHintsFirstThenPicksAndKeeps() throws Exception {
        MyPreferenceManager.setint(RuntimeEnvironment.getApplication(), Constants.LANGUAGE_INDEX, 1);
        MainActivity activity = launch("").get();
        TextView label = activity.findViewById(R.id.chooseLanguageTV);
        assertEquals("English", label.getText().toString());

        label.performClick();
        // The first click on the label only shows a hint, and the second opens the chooser.
        assertEquals(activity.getString(R.string.hint_choose_language), dialogContent());
        label.performClick();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The chooser opens with the stored index preselected.
        assertEquals(1, chooser.getSelectedIndex());
        // Runs the main looper so the RecyclerView lays out its items; until then, the view holder
        // lookup below finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chooser.getRecyclerView();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals("日本語", label.getText().toString());
        // Picking position 2 updates the label and stores index 2. The next send then uses tl
        // "ja-JP", and a new activity shows the same label.
        assertEquals(2, MyPreferenceManager.getInt(activity, Constants.LANGUAGE_INDEX));
        server.enqueue(new MockResponse().setBody("AUDIO"));
        send(activity, "konnichiwa");
        assertEquals("ja-JP", takeUrl().queryParameter("tl"));
        waitFor(() -> players.size() == 1);
        MainActivity next = launch("").get();
        assertEquals("日本語", ((TextView) next.findViewById(R.id.chooseLanguageTV)).getText().toString());
    }

    @Test
    public void todaysWeatherSpeaksTheForecast() throws Exception {
        MainActivity activity = launch("").get();
        // The forecast must be queued before the audio, because the forecast is requested first
        // and its "today" value is what gets spoken.
        server.enqueue(forecast("Sunny"));
        server.enqueue(new MockResponse().setBody("AUDIO"));

        activity.findViewById(R.id.getTodayWeatherNowTV).performClick();
        HttpUrl forecast = takeUrl();
        assertEquals("opendata.cwb.gov.tw", forecast.host());
        assertEquals("F-C0032-023", forecast.queryParameter("dataid"));
        assertEquals("Sunny", takeUrl().queryParameter("q"));
        waitFor(() -> players.size() == 1);
        // The spoken forecast is also added to the history as a row.
        assertEquals("Sunny", row(activity, 0).getText().toString());
    }

    @Test
    public void failedForecastDoesNotCrash() throws Exception {
        MainActivity activity = launch("").get();
        // One failure for the forecast request and one for any speech request after it.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(500));

        activity.findViewById(R.id.getTodayWeatherNowTV).performClick();
        // A player is still created after both failures, and the activity stays open.
        waitFor(() -> players.size() == 1);
        assertFalse(activity.isFinishing());
    }
}
