/*
 * Helpers for showing a one-button message dialog.
 */
package com.welrinor.shietoo.weatherclock.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.welrinor.shietoo.weatherclock.R;

public class DialogUtil {

    /**
     * Builds and shows a light-themed dialog whose single button, labeled with
     * R.string.understand, closes it; cancelable is unboxed, so it must not be null.
     */
    public static void showMessageDialog(Context ctx, String title, String content, Boolean cancelable) {

        new MaterialDialog.Builder(ctx)
                .theme(Theme.LIGHT)
                .title(title)
                .content(content)
                .positiveText(R.string.understand)
                .autoDismiss(true)
                .cancelable(cancelable)
                .show();
    }


}
