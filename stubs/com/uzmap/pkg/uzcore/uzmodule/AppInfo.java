// Stand-in for the app engine's app info (the engine is a host program that is not rebuilt here):
// the feature values of the app's config, by feature and param.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.Map;

public class AppInfo {

    private final Map<String, Map<String, String>> features;

    public AppInfo(Map<String, Map<String, String>> features) {
        this.features = features;
    }

    public String getFeatureValue(String feature, String param) {
        Map<String, String> params = features.get(feature);
        return params == null ? null : params.get(param);
    }
}
