// Stand-in for the app engine's call context (the engine is a host program that is not rebuilt
// here): one call's arguments from the page. The page that takes the replies is the host's part,
// so the host overrides success and error to hand them on.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    private final JSONObject params;

    public UZModuleContext(JSONObject params) {
        this.params = params;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name, int defaultValue) {
        return params.optInt(name, defaultValue);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    /**
     * Empty here, unlike the engine's, which hands ret to the page.
     */
    public void success(JSONObject ret, boolean delete) {
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
    }
}
