// Stand-in for ShareSDK, which can't be had here: there is nothing to set up, as nothing is shared.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
