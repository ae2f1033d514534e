// Stand-in for the app engine's application delegate (the engine is a host program that is not
// rebuilt here): the callbacks that the engine makes on a module's delegate.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {

    public abstract void onApplicationCreate(Context context, AppInfo info);

    public abstract void onActivityResume(Activity activity, AppInfo info);

    public abstract void onActivityPause(Activity activity, AppInfo info);

    public abstract void onActivityFinish(Activity activity, AppInfo info);

    public abstract boolean supportMulti();
}
