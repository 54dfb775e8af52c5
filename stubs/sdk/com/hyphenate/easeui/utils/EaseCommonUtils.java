// Stand-in for the EaseUI library (Hyphenate), which can't be had here: the digest of a (text) message is its text.
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

public class EaseCommonUtils {
    public static String getMessageDigest(EMMessage message, Context context) {
        return message.getBody().getMessage();
    }
}
