/*
 * Main screen that turns typed text, or a weather report fetched on demand, into spoken audio.
 * Worker threads download the audio for a text, add the text to a newest-first history kept as a
 * JSON array in preferences, and post MyEvent messages; onEvent handles them on the main thread by
 * adding a row or creating a player. Threads share historyList and lock on it to change it.
 * Tapping a row speaks it again, and a long press shares its saved mp3 through a FileProvider URI.
 * The chosen language is stored as an index into two parallel lists.
 */
package com.welrinor.shietoo.weatherclock.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welrinor.shietoo.weatherclock.Clock;
import com.welrinor.shietoo.weatherclock.Constants;
import com.welrinor.shietoo.weatherclock.MissGoogleMP;
import com.welrinor.shietoo.weatherclock.R;
import com.welrinor.shietoo.weatherclock.tasks.GoogleTTSTask;
import com.welrinor.shietoo.weatherclock.tasks.TemperatureTask;
import com.welrinor.shietoo.weatherclock.utils.DialogUtil;
import com.welrinor.shietoo.weatherclock.utils.FileUtil;
import com.welrinor.shietoo.weatherclock.utils.LogUtil;
import com.welrinor.shietoo.weatherclock.utils.MyEvent;
import com.welrinor.shietoo.weatherclock.utils.MyPreferenceManager;
import com.welrinor.shietoo.weatherclock.utils.ToastUtil;
import com.welrinor.shietoo.weatherclock.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = getClass().getName();
    private LinearLayout containerLL;
    private FancyButton sendFB;
    private InputMethodManager mInputMethodManager;
    private MaterialEditText inputMET;
    /**
     * Holds every player created for a PLAY_SONG event so onDestroy can release it; the list only
     * grows while the activity lives.
     */
    private List<MediaPlayer> mediaPlayerList;
    private Vibrator mVibrator;
    private TextView chooseLanguageTV;
    private TextView getTodayWeatherNowTV;
    private AdView mAdView;
    private List<String> languageNameList;
    /**
     * Parallel to the names in R.array.language: the stored LANGUAGE_INDEX selects from both, so
     * index 1 gives en-US and the second name. A new language needs an entry at the same position
     * in both lists.
     */
    private List<String> languageCodeList = new ArrayList<>(Arrays.asList("ZH-gb", "en-US", "ja-JP"));
    /**
     * Read only by the send-button path; the weather and row-tap paths call googleTTS without a
     * language code.
     */
    private String currentLanguageCode;
    /**
     * Newest first. Download threads and the clear button lock on this object before changing it.
     */
    private List<String> historyList;
    /**
     * Kept so onActivityResult can revoke the permissions granted on the last share.
     */
    private Uri tmpUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        //權限要求
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // cancelable(false) makes the user either agree, which requests the permissions, or
            // cancel, which finishes the activity; onCreate keeps building the screen while the
            // dialog is open.
            new MaterialDialog.Builder(this)
                    .title(R.string.hint)
                    .content(R.string.permission_description)
                    .contentColor(Color.DKGRAY)
                    .theme(Theme.LIGHT)
                    .canceledOnTouchOutside(false)
                    .positiveText(R.string.agree)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The answer arrives in onRequestPermissionsResult with this request
                            // code.
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    Constants.PERMISSION_REQUEST_CODE);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }

        languageNameList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language)));

        // The stored index must be 0, 1 or 2, or get throws IndexOutOfBoundsException.
        currentLanguageCode = languageCodeList.get(MyPreferenceManager.getInt(this, Constants.LANGUAGE_INDEX));

        mediaPlayerList = new ArrayList<>();

        // Must run after languageNameList is filled, because initView sets the language label from
        // it.
        initView();

        // The daily wake-up alarm; setting it again replaces the one set before.
        new Clock(this).setClock();
    }

    /**
     * History is stored newest first, and addTextItem inserts each row at the top. The list is
     * reversed for that: stored [c, b, a] is added as a, b, c, shows as c, b, a, and is then turned
     * back to newest first.
     */
    private void initHistoryText() {
        historyList = new ArrayList<>();
        String history = MyPreferenceManager.getString(this, Constants.PREF_HISTORY_TEXT);
        if (!StringUtils.isBlank(history)) {
            try {
                // Each element is read back as a string, so a text that contains commas comes back
                // whole.
                JSONArray stored = new JSONArray(history);
                for (int i = 0; i < stored.length(); i++) {
                    historyList.add(stored.getString(i));
                }
            } catch (JSONException e) {
                // A history saved earlier in List.toString form, such as "[b, a]"
                historyList = Utils.stringToArray(history);
            }

            // After the fallback parse the list can still be empty, and then no row is added.
            if (historyList.size() != 0) {
                Collections.reverse(historyList);
                for (String s : historyList) {
                    addTextItem(s);
                }
                Collections.reverse(historyList);
            }
        }
    }

    private void initAd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void initView() {
        TextView googleTTSTV = findViewById(R.id.googleTTSTV);
        getTodayWeatherNowTV = findViewById(R.id.getTodayWeatherNowTV);
        TextView clearTV = findViewById(R.id.clearTV);
        chooseLanguageTV = findViewById(R.id.chooseLanguageTV);
        inputMET = findViewById(R.id.inputMET);
        containerLL= findViewById(R.id.containerLL);
        sendFB = findViewById(R.id.sendFB);

        // Needs containerLL assigned first, since addTextItem adds its rows there.
        initHistoryText();
        initAd();

        sendFB.setOnClickListener(this);
        getTodayWeatherNowTV.setOnClickListener(this);
        clearTV.setOnClickListener(this);

        inputMET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // StringUtils.length counts null as 0; 50 characters still allow sending and 51
                // disable the button.
                if (StringUtils.length(editable.toString()) > 50)
                    sendFB.setEnabled(false);
                else
                    sendFB.setEnabled(true);
            }
        });

        googleTTSTV.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){
            }
        });

        chooseLanguageTV.setOnClickListener(this);
        chooseLanguageTV.setText(languageNameList.get(MyPreferenceManager.getInt(this, Constants.LANGUAGE_INDEX)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Players that are already released or finished are also in the list and get release
        // called again.
        for (MediaPlayer mp: mediaPlayerList) {
            if (mp != null)
                mp.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyEvent myEvent) {
        // ThreadMode.MAIN delivers events posted from download threads on the main thread, where
        // views can be changed. getArg1 carries the text for ADD_NEW_SONG_ITEM and the file path
        // for PLAY_SONG.
        switch (myEvent.getWhat()) {
            case Constants.ADD_NEW_SONG_ITEM:
                addTextItem(myEvent.getArg1());
                break;
            case Constants.PLAY_SONG:
                // The player is kept in the list only so that onDestroy can free it.
                MissGoogleMP missGoogleMP = new MissGoogleMP(myEvent.getArg1());
                mediaPlayerList.add(missGoogleMP.getMp());
                break;
        }
    }

    /**
     * Inflates one history row; its tap speaks the text again and its long press shares the saved
     * mp3.
     */
    private void addTextItem(final String text) {
        final MainActivity context = this;
        View view = View.inflate(this, R.layout.view_text, null);
        TextView textTV = view.findViewById(R.id.textTV);
        textTV.setText(text);
        textTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty marker file in internal storage; the first tap shows the long-press
                // hint and writes the marker, and later taps skip the hint.
                String content = "show_share_hint";
                File file = new File(getFilesDir() + "/" + content);
                if (!file.exists()) {
                    DialogUtil.showMessageDialog(context, getString(R.string.hint),
                            getString(R.string.hint_long_press), true);
                    FileUtil.writeTextFile(context, content);
                }

                // The text is already in the history, so it is downloaded and played again without
                // adding a row.
                googleTTS(text);
            }
        });

        textTV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 50 ms of vibration confirms the long press.
                mVibrator.vibrate(50);

                File saveFolder = FileUtil.checkSaveFolder(context);
                // The file is looked up by the row text plus ".mp3"; if no file has that name in
                // the save folder, a toast is shown instead.
                File file = new File(saveFolder, text + ".mp3");
                if (!file.exists()) {
                    ToastUtil.showToast(context, R.string.file_not_exist);
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The authority must match the app's FileProvider declaration, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri fileURI = FileProvider.getUriForFile(context, "com.welrinor.shietoo.weatherclock.provider", file);
                    LogUtil.logString("fileURI= " + fileURI);

                    tmpUri = fileURI;

                    intent.setDataAndType(fileURI, "audio/*");

                    intent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    //4.4 以下需手動授予權限
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { //4.4
                        // On 4.4 and lower each app that can take the send intent is granted read
                        // and write access explicitly, since the intent flag alone is not enough
                        // there.
                        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }

                    // Always use string resources for UI text.
                    String title = getString(R.string.share);
                    // Create intent to show chooser
                    Intent chooser = Intent.createChooser(intent, title);

                    // Verify the intent will resolve to at least one activity
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // Request code 1 is the one onActivityResult checks before it revokes. The
                        // check is made on the inner send intent, not on the chooser.
                        startActivityForResult(chooser, 1);
                    }
                }
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the tap listener.
                return true;
            }
        });

        // Index 0 puts the newest row on top, matching the order of historyList.
        containerLL.addView(view, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Revoke the granted permission manually on Android 4.4 and lower.
        if (requestCode == 1 && tmpUri != null) {
            // The same version test as the grant, so permissions are revoked only where they were
            // given; tmpUri keeps its value afterwards.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                revokeUriPermission(tmpUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sendFB:
                // Blank input does nothing; otherwise the text is spoken in the current language
                // and the box is emptied.
                String text = inputMET.getText().toString();
                if (StringUtils.isNotBlank(text)) {
                    googleTTS(text, currentLanguageCode);
                    inputMET.setText("");
                    // The keyboard is hidden only when a focused view with a window token exists.
                    if (MainActivity.this.getCurrentFocus() != null && MainActivity.this.getCurrentFocus().getWindowToken() != null) {
                        mInputMethodManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                }
                break;
            case R.id.clearTV:
                // The lock keeps a download thread from adding a text between saving the empty
                // string and clearing the list. An empty stored string is blank, so
                // initHistoryText loads nothing.
                synchronized (historyList) {
                    MyPreferenceManager.setString(MainActivity.this, Constants.PREF_HISTORY_TEXT, "");
                    historyList.clear();
                }
                // Views are removed outside the lock, since only the main thread touches them.
                containerLL.removeAllViews();
                break;
            case R.id.chooseLanguageTV:
                // As with the row hint, the first tap only explains language choice and writes the
                // marker; the list appears from the second tap on.
                String content = "change_language_hint";
                File file = new File(getFilesDir() + "/" + content);
                if (!file.exists()) {
                    DialogUtil.showMessageDialog(this, getString(R.string.hint),
                            getString(R.string.hint_choose_language), true);
                    FileUtil.writeTextFile(this, content);
                } else {
                    // Single-choice list that opens with the stored index already selected.
                    new MaterialDialog.Builder(this)
                            .theme(Theme.LIGHT).title(R.string.choose_language)
                            .items(languageNameList).itemsCallbackSingleChoice(
                            MyPreferenceManager.getInt(this, Constants.LANGUAGE_INDEX), new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence s) {
                                    chooseLanguageTV.setText(s);
                                    // Saves the index and updates the code, so the next send uses
                                    // the new language.
                                    MyPreferenceManager.setint(MainActivity.this, Constants.LANGUAGE_INDEX, i);
                                    currentLanguageCode = languageCodeList.get(i);
                                    return true;
                                }
                            }
                    ).canceledOnTouchOutside(true).show();
                }
                break;
            case R.id.getTodayWeatherNowTV:
                getTodayWeather();
                break;
        }
    }

    /**
     * Downloads on a new thread, then posts PLAY_SONG whether or not the text was new. A duplicate
     * text gets no new row or save and keeps its old place in the history.
     */
    private void googleTTS(final String s) {
        final File saveFolder = FileUtil.checkSaveFolder(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking download, which is why it runs off the main thread.
                String filePath = GoogleTTSTask.downloadFile(saveFolder, s);
                synchronized (historyList) {
                    if (!historyList.contains(s)) {
                        historyList.add(0, s);
                        // The post is made under the lock, but the row is added later on the main
                        // thread by onEvent.
                        EventBus.getDefault().post(new MyEvent(Constants.ADD_NEW_SONG_ITEM, s));
                        // Stored as a JSON array, such as ["b","a"], so that a text keeps its
                        // commas and spaces. initHistoryText parses it back.
                        MyPreferenceManager.setString(MainActivity.this, Constants.PREF_HISTORY_TEXT, new JSONArray(historyList).toString());
                    }
                }
                // The path goes into the event unchecked; the player is built from it in onEvent.
                EventBus.getDefault().post(new MyEvent(Constants.PLAY_SONG, filePath));

            }
        }).start();
    }

    /**
     * Same steps as googleTTS(String), but passes the language code to the download.
     */
    private void googleTTS(final String s, final String languageCode) {
        final File saveFolder = FileUtil.checkSaveFolder(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // As in the other overload, the text enters the history only when it is new, and
                // it is played either way.
                String filePath = GoogleTTSTask.downloadFile(saveFolder, s, languageCode);

                synchronized (historyList) {
                    if (!historyList.contains(s)) {
                        historyList.add(0, s);
                        EventBus.getDefault().post(new MyEvent(Constants.ADD_NEW_SONG_ITEM, s));
                        MyPreferenceManager.setString(MainActivity.this, Constants.PREF_HISTORY_TEXT, new JSONArray(historyList).toString());
                    }
                }
                EventBus.getDefault().post(new MyEvent(Constants.PLAY_SONG, filePath));
            }
        }).start();
    }

    /**
     * Fetches the weather text on its own thread, then hands it to googleTTS, which starts a
     * second thread; the report enters the history like typed text.
     */
    private void getTodayWeather() {
        LogUtil.logString("getTodayWeather");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultS = TemperatureTask.getTemperatureHelperByCity();
                googleTTS(resultS);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request order;
        // an empty result, as from an interrupted request, also closes the screen.
        if(requestCode == Constants.PERMISSION_REQUEST_CODE)
        {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                //Permission not granted
                finish();
            }
        }
    }
}
