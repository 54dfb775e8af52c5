// Stand-in for the Hyphenate IM SDK, which can't be had here: the callback of a sign-in.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
