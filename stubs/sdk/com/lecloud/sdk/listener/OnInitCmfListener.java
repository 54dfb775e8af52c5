// Stand-in for the LeCloud player SDK, which can't be had here: the listener of the player core's start.
package com.lecloud.sdk.listener;

public interface OnInitCmfListener {
    void onCmfCoreInitSuccess();

    void onCmfCoreInitFail();

    void onCmfDisconnected();
}
