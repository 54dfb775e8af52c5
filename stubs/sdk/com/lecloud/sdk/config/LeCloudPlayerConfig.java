// Stand-in for the LeCloud player SDK, which can't be had here: there is no player core, so its start is reported failed.
package com.lecloud.sdk.config;

import android.content.Context;

import com.lecloud.sdk.listener.OnInitCmfListener;

public class LeCloudPlayerConfig {
    public static void setHostType(int hostType) {
    }

    public static void init(Context context) {
    }

    public static void setmInitCmfListener(OnInitCmfListener listener) {
        listener.onCmfCoreInitFail();
    }
}
