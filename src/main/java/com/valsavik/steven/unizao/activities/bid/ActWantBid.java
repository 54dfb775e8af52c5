/*
 * Offers a member application inside the app. The screen first shows the ll_shenqing block. A tap
 * on shenqinhuiyuan hides that block, configures wv_webview and loads the application page. Before
 * loading, it exposes a PayJavaScriptInterface to the page's scripts under the name android.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.utils.UtilStatic;

public class ActWantBid extends Activity {

    private LinearLayout ll_shenqing;
    private WebView wv_webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_want_bid);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {

    }

    public void shenqinhuiyuan(View view) {
        // Logs the shared UtilStatic directory path.
        Log.e("tag", UtilStatic.applicationSDDir);
        WebSettings webSettings = wv_webview.getSettings();
        // Settings are applied before loadUrl so the first page load uses them. JavaScript must be
        // on for the page to reach the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        ll_shenqing.setVisibility(View.GONE);

        // Registered before loadUrl so the page's scripts can see the object named android.
        wv_webview.addJavascriptInterface(new PayJavaScriptInterface(), "android");
        // A plain WebViewClient keeps link navigation inside this WebView.
        wv_webview.setWebViewClient(new WebViewClient());
        wv_webview.loadUrl("http://appserver.example/index.php?g=Weixin&m=Index&a=renzheng");
    }

    private void initDatas() {
    }

    private void initViews() {
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        ll_shenqing = (LinearLayout) findViewById(R.id.ll_shenqing);
    }

    /**
     * Page scripts call jumpActivity through the android object. It only logs and shows a toast
     * with the current time in milliseconds.
     */
    public class PayJavaScriptInterface {
        @JavascriptInterface
        public void jumpActivity() {
            Log.e("tag", "cs success");

            Toast.makeText(ActWantBid.this, "时间：" + System.currentTimeMillis(), Toast.LENGTH_SHORT).show();

        }
    }
}
