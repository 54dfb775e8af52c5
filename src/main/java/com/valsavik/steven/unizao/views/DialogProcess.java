package com.valsavik.steven.unizao.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog shown while a screen loads.
 */
public class DialogProcess extends ProgressDialog {

    public DialogProcess(Context context) {
        super(context);
        setMessage("加载中...");
    }
}
