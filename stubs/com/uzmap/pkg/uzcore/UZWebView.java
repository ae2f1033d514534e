// Stand-in for the app engine's web view (the engine is a host program that is not rebuilt here):
// it only holds the app Context that the module's calls need.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
