/*
 * Shows the agreement page in a WebView, loading the address produced by
 * ApplicationCustomer.toBackend, and finish(View) closes the screen.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.application.ApplicationCustomer;

public class ActUserXieyi extends Activity {

    private WebView wv_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_xieyi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        // The address passes through ApplicationCustomer.toBackend first, so the page actually
        // loaded is whatever that helper returns.
        wv_webview.loadUrl(ApplicationCustomer.toBackend("http://app-host.example/index.php?g=Weixin&m=Index&a=agreement"));
    }

    private void initDatas() {

    }

    private void initViews() {
        wv_webview = (WebView) findViewById(R.id.wv_webview);
    }
    /**
     * Takes a View so it can serve as a click handler; it only closes the activity.
     */
    public void finish(View v){
        finish();
    }
}
