/*
 * Resolves a folder for saved files and writes text into app-private storage.
 */
package com.welrinor.shietoo.weatherclock.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * Tries a MissGoogle folder under external Downloads first; if that is absent and cannot be
     * created, switches to a "file" folder in the app's external files directory.
     */
    public static File checkSaveFolder(Context ctx){
        File saveFolder = new File(Environment.getExternalStorageDirectory() + "/"+ Environment.DIRECTORY_DOWNLOADS+"/MissGoogle");
        if (!saveFolder.exists()) {
            if (!saveFolder.mkdirs()) {
                LogUtil.logString("use app store folder");
                saveFolder = new File(ctx.getExternalFilesDir(null), "file");
                if (!saveFolder.exists()) {
                    // Neither location could be made, so the caller gets an unchecked exception
                    // instead of a folder that does not exist.
                    if (!saveFolder.mkdirs()) {
                        // No usable external storage folder
                        throw new RuntimeException(
                                "Unable to create save directory, make sure WRITE_EXTERNAL_STORAGE permission is granted.");
                    }
                }
            }
        }
        return saveFolder;
    }


    /**
     * Opens the app-private file in MODE_PRIVATE, which replaces any earlier content, and writes
     * the string's bytes using the platform default charset.
     */
    public static void writeTextFile(Context ctx, String s) {
        try {
            FileOutputStream outputStream = ctx.openFileOutput(s, Context.MODE_PRIVATE);
            outputStream.write(s.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
