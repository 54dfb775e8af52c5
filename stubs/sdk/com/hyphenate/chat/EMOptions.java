// Stand-in for the Hyphenate IM SDK, which can't be had here: the options have nothing to act on (no server, no contacts).
package com.hyphenate.chat;

public class EMOptions {
    public void setAcceptInvitationAlways(boolean value) {
    }

    public void setAutoLogin(boolean value) {
    }
}
