/*
 * Short-duration toasts from either a string resource or literal text.
 */
package com.welrinor.shietoo.weatherclock.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context ctx, @StringRes int s){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, String s){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }
}
