// Stand-in for the app engine's module base class (the engine is a host program that is not
// rebuilt here): the main-thread scheduling and path resolution that the module calls.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UZModule(UZWebView webView) {
        this.context = webView.getContext();
    }

    public void runOnUiThreadDelay(Runnable action, long delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }

    // widget://x is a file of the app's widget in its assets, fs://x one in the app's files dir.
    public String makeRealPath(String path) {
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            return "file://" + context.getFilesDir().getPath() + "/" + path.substring("fs://".length());
        }
        return path;
    }
}
