/*
 * Builds MainActivity, prints the language label and every history row's text, then renders the
 * window to a bitmap. If a MaterialDialog is showing, it prints the dialog's title and content and
 * draws it on top before writing the PNG.
 */
package com.welrinor.shietoo.weatherclock;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrinor.shietoo.weatherclock.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host here, as Android does, prints what the screen shows
 * and saves it to target/screen.png. A launcher, not a test: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // setup() runs the activity through create, start and resume, so its views and any startup
        // dialog exist before anything is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Language: " + ((TextView) activity.findViewById(R.id.chooseLanguageTV)).getText());
        ViewGroup rows = activity.findViewById(R.id.containerLL);
        System.out.println("History: " + rows.getChildCount() + " rows");
        // Each history row is a child of containerLL, and its text sits in the row's textTV.
        for (int i = 0; i < rows.getChildCount(); i++)
            System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.textTV)).getText());

        View screen = activity.getWindow().getDecorView();
        // Needs the native graphics mode set on the class; without it, drawing to the canvas would
        // give no real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // May be null when no dialog was shown. instanceof is false for null and for other dialog
        // types, and isShowing skips one already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            MaterialDialog md = (MaterialDialog) dialog;
            System.out.println("Dialog: " + md.getTitleView().getText() + " | " + md.getContentView().getText());
            View box = dialog.getWindow().getDecorView();
            // The dialog's window is drawn separately, so the canvas is moved to center it. For
            // example, a 320 px wide screen with a 280 px wide box gives a 20 px shift.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // The path is relative to the working directory, which is the project root under mvn.
        // FileOutputStream fails if target does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
