// Replacement for the cloud push SDK, which no registry serves: the outcome of one call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
