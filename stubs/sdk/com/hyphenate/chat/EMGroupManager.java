// Stand-in for the Hyphenate IM SDK, which can't be had here: there are no groups to load.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
