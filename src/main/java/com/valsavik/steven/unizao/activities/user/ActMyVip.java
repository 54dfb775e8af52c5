/*
 * Loads the signed-in user's membership state from the server and uses it to choose which panels
 * of the layout are visible, then runs either a PayTask payment or an order submission for the
 * chosen pay method. onCreate finds the views, attaches one shared click listener, shows a
 * progress dialog and calls GetNewUserinfo. That response sets user_type, checked and ifmallvip,
 * toggles panel visibility and dismisses the dialog. When tv_paynow is tapped with xieyi true,
 * selected 2 runs GetSign, then payV2 on a worker thread, then mHandler on the main thread;
 * selected 3 runs RenzhengStep2. Both success paths open a follow-up screen chosen by user_type
 * and finish this one.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.vip.ActCompanydata;
import com.valsavik.steven.unizao.activities.vip.ActUserXieyi;
import com.valsavik.steven.unizao.entities.PayResult;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.views.DialogProcess;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMyVip extends Activity {

    private WebView wv_webview;
    private LinearLayout ll_newmall;
    private LinearLayout ll_shenqing;
    private LinearLayout ll_pay;
    private TextView tv_title;
    private TextView tv_orderid;
    private TextView tv_pmoney;
    private TextView tv_paynow;
    private LinearLayout ll_zfb;
    private LinearLayout ll_xx;
    private ImageView iv_quanxx;
    private ImageView iv_quanzfb;
    /**
     * Pay method chosen by the user: 2 after tapping ll_zfb, 3 after tapping ll_xx. It starts at
     * 0, and tv_paynow does nothing for 0.
     */
    private int selected;
    private LinearLayout ll_time;
    private TextView tv_type;
    private TextView tv_geren;
    private TextView tv_qiye;
    private ScrollView sv_sv;
    private TextView tv_shangcheng;
    private LinearLayout ll_yirenzheng;
    private TextView tv_viptime;
    private ImageView iv_user_type;
    private TextView tv_user_type;
    private LinearLayout ll_dingdan;
    private LinearLayout ll_dingdanbuild;
    private LinearLayout ll_notice;
    private TextView tv_notice;
    private TextView tv_noticetitle;
    private ImageView iv_selectxieyi;
    private TextView tv_xieyi;
    /**
     * Starts true and flips on each tap of iv_selectxieyi; tv_paynow refuses to start any request
     * while it is false.
     */
    private boolean xieyi = true;
    /**
     * Copied from mallvip_info.checked on each successful user info load; this code only logs it.
     */
    private int checked;
    private View v_dingdan;
    private TextView tv_shenhezhong;
    /**
     * Stays at -2 until a user info response with code 0 has been parsed as far as
     * ym_vip_info.is_vip. onResume uses it to tell whether a first load has already landed. The
     * success handlers also read it to pick the next screen.
     */
    private int user_type = -2;
    private TextView tv_chooseback;
    /**
     * Created and shown in initEvents; closed only by GetNewUserinfo's callbacks.
     */
    private DialogProcess dialogProcess = null;
    private ScrollView sv_choose;
    private TextView tv_recharge_month;
    private TextView tv_recharge_year;
    private TextView tv_year_price_old;
    private TextView tv_year_price;
    private TextView tv_tejia;
    private TextView tv_download;
    private TextView tv_readdvip;
    /**
     * Set to true once a response reports a non-zero mallvip is_vip and never reset in this code.
     * It decides the "type" extra sent with the yearly recharge.
     */
    private boolean ifmallvip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run after setContentView so findViewById can find the views. initEvents
        // needs those views, and it creates the dialog that GetNewUserinfo later dismisses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_vip);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        initViews();
        initDatas();
        initEvents();

        GetNewUserinfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, while the first request is still in flight and
        // user_type is still -2, so this check avoids a second request on launch. Later resumes,
        // such as returning from a recharge or data screen, reload the membership state.
        if (user_type != -2) {
            Log.e("tag_onresume", "1");
            GetNewUserinfo();
        }
    }

    private void initEvents() {
        ll_zfb.setOnClickListener(mOnclickListen);
        ll_xx.setOnClickListener(mOnclickListen);
        tv_paynow.setOnClickListener(mOnclickListen);
        tv_geren.setOnClickListener(mOnclickListen);
        tv_qiye.setOnClickListener(mOnclickListen);
        tv_shangcheng.setOnClickListener(mOnclickListen);
        tv_xieyi.setOnClickListener(mOnclickListen);
        iv_selectxieyi.setOnClickListener(mOnclickListen);
        tv_chooseback.setOnClickListener(mOnclickListen);
        // The dialog is shown before any request is queued and stays up until GetNewUserinfo gets
        // a network error, a JSONException or a code 0 response.
        dialogProcess = new DialogProcess(this);
        dialogProcess.show();
        tv_recharge_month.setOnClickListener(mOnclickListen);
        tv_recharge_year.setOnClickListener(mOnclickListen);
        tv_download.setOnClickListener(mOnclickListen);
        tv_readdvip.setOnClickListener(mOnclickListen);
    }

    private void initDatas() {

    }

    /**
     * Posts the order id for the non-PayTask method. On code 0 it shows a toast, opens the company
     * data screen for user_type 1 or the personal data screen for user_type 2, and finishes. A
     * non-zero code or an unparsable body does nothing visible. A network error only shows a
     * toast.
     */
    private void RenzhengStep2() {
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv3&a=RenzhengStep2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int returnCode = jsonObject.getInt("code");

                            if (returnCode == 0) {
                                Toast.makeText(ActMyVip.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                switch (user_type) {
                                    case 0:
                                        break;
                                    case 1:
                                        Intent intent = new Intent(ActMyVip.this, ActCompanydata.class);
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        Intent intent1 = new Intent(ActMyVip.this, ActPersonalData.class);
                                        startActivity(intent1);
                                        break;
                                }

                                // Runs for every user_type, including 0 and -2, which open no
                                // follow-up screen, so the activity still closes.
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActMyVip.this, "提交失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // With no signed-in user the request is still sent, just without user_id.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }

                // The order id is read from tv_orderid's current text when Volley builds the
                // request body, not when the request is queued.
                map.put("order_unid", tv_orderid.getText().toString());
                // The map returned by ServiceApi.getSigAndParam is what gets posted as the form
                // body.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Asks the server for the payment order string, sending the same user_id and order_unid as
     * RenzhengStep2. On code 0 it keeps the "data" string and starts the payment. A non-zero code
     * or bad JSON stops silently, and a network error shows a toast.
     */
    private void GetSign() {
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv4&a=GetSign",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Log.e("tag", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int returnCode = jsonObject.getInt("code");

                            if (returnCode == 0) {
                                // orderInfo must be assigned before payV2 is called, because
                                // payV2's worker thread reads this field when it runs.
                                orderInfo = jsonObject.getString("data");
                                payV2();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActMyVip.this, "支付请求失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("order_unid", tv_orderid.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Order string handed to PayTask; written by GetSign's response and read by payV2's worker
     * thread.
     */
    private String orderInfo;
    /**
     * Tag for the message payV2 posts, so handleMessage can tell the payment result apart from
     * other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's Looper. That lets the payment result touch views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the result Map that payV2 put there; the cast is unchecked and
                    // assumes only payV2 sends SDK_PAY_FLAG.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ActMyVip.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Same routing as RenzhengStep2: user_type 1 goes to the company data
                        // screen, 2 to the personal data screen, and any other value goes nowhere
                        // before finish.
                        switch (user_type) {
                            case 0:
                                break;
                            case 1:
                                Intent intent = new Intent(ActMyVip.this, ActCompanydata.class);
                                startActivity(intent);
                                break;
                            case 2:
                                Intent intent1 = new Intent(ActMyVip.this, ActPersonalData.class);
                                startActivity(intent1);
                                break;
                        }
                        finish();
                    } else {
                        // Every status other than the success value, cancellation included, shows
                        // this toast and leaves the screen open so the user can try again.
                        Toast.makeText(ActMyVip.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 支付宝支付业务
     *
     */
    public void payV2() {
        // PayTask.payV2 blocks until the payment flow returns, so it runs on a new thread. The
        // result map is handed back through mHandler instead of touching views from this thread.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ActMyVip.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // Each call starts a fresh thread; nothing here joins it or keeps a reference to it.
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Single listener for every clickable view wired in initEvents; it dispatches on the view id.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_zfb:
                    // The value 2 here and 3 below are exactly the cases the tv_paynow branch
                    // checks, so the two switches must stay in step.
                    selected = 2;
                    iv_quanzfb.setImageResource(R.drawable.dui);
                    iv_quanxx.setImageResource(R.drawable.quan);
                    break;

                case R.id.ll_xx:
                    selected = 3;
                    iv_quanxx.setImageResource(R.drawable.dui);
                    iv_quanzfb.setImageResource(R.drawable.quan);
                    break;
                case R.id.iv_selectxieyi:
                    // Flips the flag and swaps the icon so the image always matches the flag state
                    // that tv_paynow checks.
                    if (xieyi == true) {
                        xieyi = false;
                        iv_selectxieyi.setImageResource(R.drawable.select_gray2x);
                    } else {
                        xieyi = true;
                        iv_selectxieyi.setImageResource(R.drawable.select_red2x);
                    }
                    break;
                case R.id.tv_xieyi:
                    Intent intent = new Intent(ActMyVip.this, ActUserXieyi.class);
                    startActivity(intent);
                    break;
                case R.id.tv_paynow:
                    //paynow
                    if (xieyi == true) {
                        // With selected still 0 no case matches, so the tap has no effect and
                        // shows no message.
                        switch (selected) {
                            case 2:
                                GetSign();
                                break;
                            case 3:
                                RenzhengStep2();
                                break;
                        }
                    } else {
                        Toast.makeText(ActMyVip.this, "需同意用户协议！", Toast.LENGTH_SHORT).show();
                        // return and break end onClick the same way here, since nothing follows
                        // the switch.
                        return;
                    }
                    break;
                case R.id.tv_geren:
                    startActivity(new Intent(ActMyVip.this, ActPersonalData.class));
                    break;
                case R.id.tv_qiye:
                    startActivity(new Intent(ActMyVip.this, ActCompanydata.class));
                    break;
                case R.id.tv_readdvip:
                    // Switches panels locally, with no server call, showing ll_newmall in place of
                    // ll_yirenzheng.
                    ll_newmall.setVisibility(View.VISIBLE);
                    ll_yirenzheng.setVisibility(View.GONE);
                    break;
                case R.id.tv_recharge_year:
                    Intent intentrc = new Intent(ActMyVip.this, WealthRechargeAct.class);
                    // Yearly recharge sends type 3 once ifmallvip is true and 2 otherwise; the
                    // monthly recharge below always sends 1.
                    if (ifmallvip) {
                        intentrc.putExtra("type", 3);
                    } else {
                        intentrc.putExtra("type", 2);
                    }
                    startActivity(intentrc);

                    break;
                case R.id.tv_recharge_month:
                    Intent intentrc2 = new Intent(ActMyVip.this, WealthRechargeAct.class);
                    intentrc2.putExtra("type", 1);
                    startActivity(intentrc2);

                    break;
                case R.id.tv_download:
                    // Opens a fixed URL with ACTION_VIEW; if no app can handle it, startActivity
                    // throws ActivityNotFoundException, which is not caught here.
                    Intent intentd = new Intent();
                    intentd.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://a.app.qq.com//o//simple.jsp?pkgname=com.valsavik.licrynoob.unizaoseller");
                    intentd.setData(content_url);
                    startActivity(intentd);

                    break;
            }
        }
    };

    /**
     * Casts each id to its view class, so each id's type in act_my_vip must match the cast or the
     * app fails with ClassCastException here.
     */
    private void initViews() {
        ll_newmall = (LinearLayout) findViewById(R.id.ll_newmall);
        sv_sv = (ScrollView) findViewById(R.id.sv_sv);
        sv_choose = (ScrollView) findViewById(R.id.sv_choose);
        ll_shenqing = (LinearLayout) findViewById(R.id.ll_shenqing);
        ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        ll_yirenzheng = (LinearLayout) findViewById(R.id.ll_yirenzheng);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_viptime = (TextView) findViewById(R.id.tv_viptime);
        iv_user_type = (ImageView) findViewById(R.id.iv_user_type);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        ll_dingdanbuild = (LinearLayout) findViewById(R.id.ll_dingdanbuild);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_orderid = (TextView) findViewById(R.id.tv_orderid);
        tv_pmoney = (TextView) findViewById(R.id.tv_pmoney);
        wv_webview = (WebView) findViewById(R.id.wv_webview);
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        ll_xx = (LinearLayout) findViewById(R.id.ll_xx);
        iv_quanxx = (ImageView) findViewById(R.id.iv_quanxx);
        iv_quanzfb = (ImageView) findViewById(R.id.iv_quanzfb);
        tv_paynow = (TextView) findViewById(R.id.tv_paynow);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_geren = (TextView) findViewById(R.id.tv_geren);
        tv_qiye = (TextView) findViewById(R.id.tv_qiye);
        tv_shangcheng = (TextView) findViewById(R.id.tv_shangcheng);
        tv_noticetitle = (TextView) findViewById(R.id.tv_noticetitle);
        iv_selectxieyi = (ImageView) findViewById(R.id.iv_selectxieyi);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        ll_dingdan = (LinearLayout) findViewById(R.id.ll_dingdan);
        v_dingdan = findViewById(R.id.v_dingdan);
        tv_shenhezhong = (TextView) findViewById(R.id.tv_shenhezhong);
        tv_chooseback = (TextView) findViewById(R.id.tv_chooseback);
        tv_recharge_month = (TextView) findViewById(R.id.tv_recharge_month);
        tv_recharge_year = (TextView) findViewById(R.id.tv_recharge_year);
        tv_year_price_old = (TextView) findViewById(R.id.tv_year_price_old);
        tv_year_price = (TextView) findViewById(R.id.tv_year_price);
        tv_tejia = (TextView) findViewById(R.id.tv_tejia);
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_readdvip = (TextView) findViewById(R.id.tv_readdvip);
    }

    public void shenqinhuiyuan(View view) {

    }

    /**
     * Takes a View so it can act as a click handler, and simply closes the activity.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Loads membership data and sets panel visibility from two fields: mallvip_info.is_vip
     * (new_type) and ym_vip_info.is_vip (user_type). getJSONObject and getInt throw JSONException
     * when a key is missing, and the catch dismisses the dialog. A code other than 0 leaves the
     * views and the dialog as they are.
     */
    private void GetNewUserinfo() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/index.php?g=App&m=IOSv4&a=GetUserinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag_GetNewUserinfo", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject mallvip_info = data.getJSONObject("mallvip_info");
                                JSONObject ym_vip_info = data.getJSONObject("ym_vip_info");
                                // Fields are assigned in order, so if a later lookup throws,
                                // user_type and checked keep the values already read, and onResume
                                // will refresh from then on.
                                checked = mallvip_info.getInt("checked");
                                int new_type = mallvip_info.getInt("is_vip");
                                user_type = ym_vip_info.getInt("is_vip");
                                // new_type 0 shows only ll_newmall, but the user_type switch below
                                // runs next and can override this.
                                if (new_type == 0) {
                                    sv_choose.setVisibility(View.GONE);
                                    sv_sv.setVisibility(View.GONE);
                                    ll_shenqing.setVisibility(View.GONE);
                                    ll_newmall.setVisibility(View.VISIBLE);
                                    ll_yirenzheng.setVisibility(View.GONE);
                                } else {
                                    // Any non-zero new_type shows the discount views and sets the
                                    // yearly price text to "¥888".
                                    ifmallvip = true;
                                    if (ifmallvip) {
                                        tv_tejia.setVisibility(View.VISIBLE);
                                        tv_year_price_old.setVisibility(View.VISIBLE);
                                        tv_year_price.setText("¥" + 888);
                                        tv_year_price_old.getPaint().setAntiAlias(true);
                                        tv_year_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    }
                                    switch (user_type) {
                                        case 0:
                                            sv_choose.setVisibility(View.GONE);
                                            sv_sv.setVisibility(View.GONE);
                                            ll_shenqing.setVisibility(View.GONE);
                                            ll_newmall.setVisibility(View.VISIBLE);
                                            ll_yirenzheng.setVisibility(View.GONE);
                                            break;
                                        case 1:
                                            tv_type.setText("月度会员");
                                            tv_user_type.setText("月度会员");
                                            ll_yirenzheng.setVisibility(View.VISIBLE);
                                            ll_newmall.setVisibility(View.GONE);
                                            break;
                                        case 2:
                                            tv_type.setText("年度会员");
                                            tv_user_type.setText("年度会员");
                                            tv_user_type.setText("年度会员");
                                            ll_yirenzheng.setVisibility(View.VISIBLE);
                                            ll_newmall.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                                // Runs whatever new_type was, so user_type decides the final
                                // panels. For example, new_type 0 with user_type 2 first shows
                                // ll_newmall above, then this case 2 hides it again and shows
                                // ll_yirenzheng.
                                switch (user_type) {
                                    case 0:
                                        sv_choose.setVisibility(View.GONE);
                                        sv_sv.setVisibility(View.GONE);
                                        ll_shenqing.setVisibility(View.GONE);
                                        ll_newmall.setVisibility(View.VISIBLE);
                                        ll_yirenzheng.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        tv_type.setText("月度会员");
                                        tv_user_type.setText("月度会员");
                                        ll_yirenzheng.setVisibility(View.VISIBLE);
                                        ll_newmall.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        tv_type.setText("年度会员");
                                        tv_user_type.setText("年度会员");
                                        tv_user_type.setText("年度会员");
                                        ll_yirenzheng.setVisibility(View.VISIBLE);
                                        ll_newmall.setVisibility(View.GONE);
                                        break;
                                }
                                Log.e("tag", "" + checked);
                                // Dismissed here after code 0 and a clean parse up to here, and on a
                                // JSONException or a network error below. On a non-zero code,
                                // dialogProcess is not dismissed by this method.
                                dialogProcess.dismiss();
                                // Any non-zero user_type ends with only ll_yirenzheng visible and
                                // the expiry date from edate. That includes values like 3 that
                                // match no case. For user_type 0 this block is skipped and
                                // ll_newmall stays visible.
                                if (user_type != 0) {
                                    switch (user_type) {
                                        case 1:
                                            tv_type.setText("月度会员");
                                            tv_user_type.setText("月度会员");
                                            ll_yirenzheng.setVisibility(View.VISIBLE);
                                            ll_newmall.setVisibility(View.GONE);
                                            break;
                                        case 2:
                                            tv_type.setText("年度会员");
                                            tv_user_type.setText("年度会员");
                                            tv_user_type.setText("年度会员");
                                            ll_yirenzheng.setVisibility(View.VISIBLE);
                                            ll_newmall.setVisibility(View.GONE);
                                            break;
                                    }
                                    sv_choose.setVisibility(View.GONE);
                                    sv_sv.setVisibility(View.GONE);
                                    ll_shenqing.setVisibility(View.GONE);
                                    ll_newmall.setVisibility(View.GONE);
                                    ll_yirenzheng.setVisibility(View.VISIBLE);
                                    tv_title.setText("我的会员");
                                    // If edate is missing, the JSONException lands in the catch
                                    // below after the dialog is already closed. The panels
                                    // switched just above stay as set.
                                    tv_viptime.setText(ym_vip_info.getString("edate"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogProcess.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the views and user_type keep their previous values;
                        // only the dialog is closed.
                        UtilLog.d("----->", "getAlreadyBuyData", "error");
                        dialogProcess.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Without a signed-in user the request goes out with no user_id.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
