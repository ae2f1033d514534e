// Stand-in for the app engine's utility class (the engine is a host program that is not rebuilt
// here): opens a path that makeRealPath gave, from the app's assets or from the file system.
package com.uzmap.pkg.uzkit;

import android.app.ActivityThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static InputStream guessInputStream(String path) {
        try {
            if (path.startsWith(ASSET_PREFIX)) {
                return ActivityThread.currentApplication().getAssets().open(path.substring(ASSET_PREFIX.length()));
            }
            File file = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
