/*
 * Covers MainActivity's storage-permission gate. Without storage access, launch shows an
 * explanation dialog: agreeing requests both storage permissions, while cancelling or a denied
 * result finishes the activity. With access granted, no dialog appears and the language label
 * comes from the stored index. The class does not extend WebTest, so nothing is granted unless a
 * test grants it.
 */
package com.welrinor.shietoo.weatherclock.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrinor.shietoo.weatherclock.Constants;
import com.welrinor.shietoo.weatherclock.R;
import com.welrinor.shietoo.weatherclock.utils.MyPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Asserts the dialog's content is the permission description, so the tests below press buttons
     * on that dialog and no other.
     */
    private static MainActivity launchWithoutStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.permission_description), dialog().getContentView().getText().toString());
        return activity;
    }

    /**
     * Robolectric's most recently shown dialog, cast because the app uses MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingRequestsBothStoragePermissions() {
        MainActivity activity = launchWithoutStorage();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void cancellingOrDenyingFinishes() {
        MainActivity cancelled = launchWithoutStorage();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(cancelled.isFinishing());

        MainActivity denied = launchWithoutStorage();
        // Only the first of the two results is denied, and that alone is enough for the activity
        // to finish.
        denied.onRequestPermissionsResult(Constants.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void withStorageNoDialogAndTheStoredLanguage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Stored before launch so onCreate reads it; index 2 shows as "日本語", and index 1 shows as
        // "English" in MainActivityTest.
        MyPreferenceManager.setint(RuntimeEnvironment.getApplication(), Constants.LANGUAGE_INDEX, 2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both permissions granted, no dialog of any kind is shown at launch.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("日本語", ((TextView) activity.findViewById(R.id.chooseLanguageTV)).getText().toString());
    }
}
