// Stand-in for the Hyphenate IM SDK, which can't be had here: the listener of the connection to the chat server.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
