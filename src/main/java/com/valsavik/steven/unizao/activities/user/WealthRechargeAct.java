/*
 * Runs a payment screen that either tops up the user's balance or pays for a membership or a bid,
 * depending on the integer "type" extra it is started with. On start it fetches the user's balance
 * and locks or hides the amount, month and balance rows to suit the type. Confirming posts an
 * order, and the returned order unid drives a second request: a signed order string for the Alipay
 * PayTask, or prepay fields for a WeChat PayReq. Fields carry state between these callbacks, so
 * the order request must finish before either payment request is sent.
 */
package com.valsavik.steven.unizao.activities.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.PayResult;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.widget.pickerview.OptionsPickerView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose layout, views, data and listeners are supplied through the BaseActivity hooks
 * getContentViewId, initView, initData and initEvent.
 */
public class WealthRechargeAct extends BaseActivity {

    private LinearLayout ll_layout_top_bar_back;
    /**
     * Purchase kind read from the intent: -1 (the default) is a balance top-up, 1 is paid by the
     * month, 2 and 3 have fixed prices, and 4 pays for the bid in bid_id.
     */
    private int type = -1;
    private TextView tv_layout_top_bar_title;
    private EditText et_Price;
    private ImageView iv_quan;
    private TextView tv_confirm;
    private LinearLayout ll_yue;
    private LinearLayout ll_weixin;
    private LinearLayout ll_zfb;
    private ImageView iv_quanzfb;
    private ImageView iv_quanwx;
    private LinearLayout ll_month;
    /**
     * Balance from the server, used to cap the amount shown in tv_yue.
     */
    private double user_money = 0;
    /**
     * Fixed price for types 1 to 3; it stays 0 for type -1 and type 4.
     */
    private double needpay = 0;
    private TextView tv_yue;
    private ArrayList<String> mProvinceStringList = new ArrayList<>();
    /**
     * Months chosen in the picker (1, 3 or 6); it stays 0 until a choice is made, and that value
     * is what a type 1 order sends.
     */
    private int Month_num = 0;

    private TextView tv_month;
    private OptionsPickerView<String> mProvinceSelectDialog;
    /**
     * Toggled by iv_quan; sent as is_balance "1" or "0" with the order.
     */
    private boolean useyue = false;
    /**
     * Signed order string from GetSign, read by payV2 on its worker thread.
     */
    private String orderInfo;
    /**
     * Payment channel: 1 is Alipay (the default), 2 is WeChat; set by mOnclickListen.
     */
    private int selected = 1;
    private IWXAPI api;
    private String prepayid;
    /**
     * Order id returned by SubmitRechargeOrder and sent by both GetSign and GetRepayId, so it must
     * be set before either of them runs.
     */
    private String order_unid;
    private String bid_id = "";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wealth_recharge;
    }

    @Override
    public void initView() {
        ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ll_zfb = (LinearLayout) findViewById(R.id.ll_zfb);
        iv_quanwx = (ImageView) findViewById(R.id.iv_quanwx);
        iv_quanzfb = (ImageView) findViewById(R.id.iv_quanzfb);

        et_Price = byId(R.id.et_Price);
        tv_confirm = byId(R.id.tv_confirm);
        ll_layout_top_bar_back = byId(R.id.ll_layout_top_bar_back);
        tv_layout_top_bar_title = byId(R.id.tv_layout_top_bar_title);
        ll_yue = byId(R.id.ll_yue);
        ll_month = byId(R.id.ll_month);
        tv_yue = byId(R.id.tv_yue);
        tv_month = byId(R.id.tv_month);
        iv_quan = byId(R.id.iv_quan);

    }

    @Override
    public void initData() {
        // Picker labels for one, three and six months; their order must match the index-to-month
        // mapping in showProvinceSelectDialog.
        mProvinceStringList.add("一个月");
        mProvinceStringList.add("三个月");
        mProvinceStringList.add("六个月");
        Intent in = getIntent();
        // With no extra the screen falls back to -1, the balance top-up.
        type = in.getIntExtra("type", -1);
        bid_id = in.getStringExtra("bid_id");
        // The screen is laid out only inside this request's callback, because the rows to show
        // depend on both type and the fetched balance.
        GetNewUserinfo();

    }

    @Override
    public void initEvent() {
        // The WeChat API is registered here, once, so that GetRepayId can call sendReq later
        // without registering again.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        ll_layout_top_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitRechargeOrder();

            }
        });
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceSelectDialog();
            }
        });
        iv_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips useyue and swaps the icon between the checked and unchecked
                // drawables.
                if (!useyue) {
                    iv_quan.setImageResource(R.drawable.dui);
                    useyue = true;
                } else {
                    iv_quan.setImageResource(R.drawable.quan);
                    useyue = false;
                }
            }
        });
        // Both payment rows share one listener that acts like a radio group.
        ll_zfb.setOnClickListener(mOnclickListen);
        ll_weixin.setOnClickListener(mOnclickListen);

        et_Price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: for "12.345" the dot is at 2 and 6 - 1 - 2 = 3 > 2,
                // so the text becomes subSequence(0, 5) = "12.34". Calling setText here fires this
                // watcher again, but the new text already passes, so it stops.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        et_Price.setText(s);
                        et_Price.setSelection(s.length());
                    }
                }
                // A lone "." turns into "0.", with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_Price.setText(s);
                    et_Price.setSelection(2);
                }

                // A leading zero may only be followed by a dot, so "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_Price.setText(s.subSequence(0, 1));
                        et_Price.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Creates the order on the server; the response picks the payment flow by selected, and the
     * request body depends on type, Month_num, bid_id and useyue.
     */
    private void SubmitRechargeOrder() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://unizao.example/index.php?g=App&m=IOSv4&a=SubmitRechargeOrder88", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_SubmitRechargeOrder", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-zero code shows the server's info text, and nothing else happens.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        order_unid = jsonObjectData.getString("unid");
                        // selected decides which second request gets the order's unid: 1 asks for
                        // an Alipay sign, 2 asks for WeChat prepay fields.
                        switch (selected) {
                            case 1:
                                GetSign();
                                break;
                            case 2:
                                GetRepayId();

                                break;
                        }
                        // Whatever the switch started, a data status of 1 also shows success and
                        // closes the screen.
                        if (jsonObjectData.getInt("status") == 1) {
                            ToastUtil.showShort("成功！");
                            finish();
                        }
                    } else {
                        String info = jsonObject.getString("info");
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the amount and flags are read
                // then, not when the request object is created.
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // type is mapped to the server's own type codes; -1 becomes "3" and carries the
                // typed amount, while type 1 carries the month count instead.
                switch (type) {
                    case -1://餘額
                        map.put("type", "3");
                        map.put("money", et_Price.getText().toString());
                        break;

                    case 1://荣誉会员
                        map.put("type", "1");
                        map.put("Month_num", Month_num + "");
                        break;
                    case 2://专业会员
                        map.put("type", "2");
                        break;
                    // Types 2 and 3 send the same server type, "2"; they differ only in the price
                    // shown on screen.
                    case 3://专业会员
                        map.put("type", "2");
                        break;
                    case 4:
                        map.put("type", "4");
                        map.put("bid_id", bid_id + "");
                        break;
                }
                if (useyue) {
                    map.put("is_balance", "1");
                } else {
                    map.put("is_balance", "0");
                }
                Log.e("tag_SubmitRechargeOrder", map.toString());
                // The whole map goes through ServiceApi.getSigAndParam, and its result is what
                // gets posted.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // All requests here share the queue held in ServiceApi, and their listeners run on the
        // main thread.
        ServiceApi.queue.add(request);
    }

    /**
     * Message code for the Alipay result that payV2 posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WealthRechargeAct.this, "支付成功", Toast.LENGTH_SHORT).show();

                        // After a bid payment succeeds, the bid's detail screen is opened with the
                        // same bid_id before this screen closes.
                        if (type == 4) {
                            Intent intent = new Intent(mContext, PersonalBidDetailAct.class);
                            intent.putExtra("bid_id", bid_id + "");
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        Toast.makeText(WealthRechargeAct.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     *支付宝支付业务
     */
    public void payV2() {
        // PayTask.payV2 blocks until the payment UI returns, so it runs on a new thread, and its
        // result map is handed back through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(WealthRechargeAct.this);
                // orderInfo must already hold the string set by GetSign; the true flag lets the
                // SDK show its loading view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map rides in msg.obj with SDK_PAY_FLAG, and handleMessage turns it
                // back into a PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Second step of the Alipay flow: sends order_unid, and on code 0 keeps the returned data
     * string as orderInfo and starts payV2.
     */
    private void GetSign() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://unizao.example/index.php?g=App&m=IOSv4&a=GetRechargeSign", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetSign", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        // The data field is a plain string here, not an object, and is passed to
                        // PayTask unchanged.
                        orderInfo = jsonObject.getString("data");
                        payV2();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag_GetSign", String.valueOf(volleyError.getCause()));
                ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // Uses the unid stored by the SubmitRechargeOrder callback, the only caller of
                // this method.
                map.put("order_unid", order_unid);
                Log.e("tag_GetSign", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Loads the balance and then sets the title, the price and which rows are visible for the
     * current type; a progress dialog stays up until the response or the error arrives.
     */
    private void GetNewUserinfo() {
        DialogUtil.showProgressDialog(mContext, "加载中");
        StringRequest request = new StringRequest(Request.Method.POST, "http://unizao.example/index.php?g=App&m=IOSv4&a=GetUserinfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetNewUserinfo", s);
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // If code is non-zero nothing below runs, and the rows stay as the layout
                        // defines them.
                        user_money = jsonObjectData.getDouble("user_money");

                        // Any type other than -1 is titled as a membership recharge; type 1 keeps
                        // the month row and every other type hides it.
                        if (type != -1) {
                            tv_layout_top_bar_title.setText("会员充值");
                            if (type == 1) {
                            } else {
                                ll_month.setVisibility(View.GONE);
                                if (type == 2) {
                                    // Types 2 and 3 get fixed prices of 899 and 888, which later
                                    // appear in the field as "899.0" and "888.0" because needpay
                                    // is a double.
                                    needpay = 899;
                                } else if (type == 3) {
                                    needpay = 888;
                                } else {
                                    // Type 4 hides the balance and month rows and locks the amount
                                    // at "2", leaving needpay at 0.
                                    ll_yue.setVisibility(View.GONE);
                                    ll_month.setVisibility(View.GONE);
                                    et_Price.setText("2");
                                    et_Price.setFocusable(false);
                                }
                            }
                            // Type 1 starts at one month's price, 90, until the picker changes it.
                            if (type == 1) {
                                needpay = 90;
                            }
                            // For every type except 4, the price field shows needpay and cannot be
                            // edited.
                            if (type != 4) {
                                et_Price.setText(needpay + "");
                                et_Price.setFocusable(false);
                            }
                        } else {
                            tv_layout_top_bar_title.setText("我的财富");
                            ll_yue.setVisibility(View.GONE);
                            ll_month.setVisibility(View.GONE);
                        }
                        // tv_yue shows the smaller of the balance and the price: with a balance of
                        // 50 and a price of 90 it shows 50.0; with a balance of 100 it shows 90.0.
                        if (user_money > needpay) {
                            tv_yue.setText(needpay + "");
                        } else {
                            tv_yue.setText(user_money + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                UtilLog.d("----->", "getAlreadyBuyData", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Month picker for type 1; it sets Month_num and fills in both the price and the balance cap
     * from it.
     */
    private void showProvinceSelectDialog() {
        // A second tap while the picker is open just closes it.
        if (mProvinceSelectDialog != null && mProvinceSelectDialog.isShowing()) {
            mProvinceSelectDialog.dismiss();
            return;
        }
        // A new picker is built on each opening, so it always starts at the first option.
        mProvinceSelectDialog = new OptionsPickerView<String>(this);
        mProvinceSelectDialog.setPicker(mProvinceStringList);
        mProvinceSelectDialog.setCyclic(false);
        mProvinceSelectDialog.setSelectOptions(0);
        mProvinceSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(
                    int options1,
                    int option2,
                    int options3) {
                tv_month.setText(mProvinceStringList.get(options1)
                        .toString());
                // Index 0, 1 and 2 map to 1, 3 and 6 months, following the order of
                // mProvinceStringList.
                Month_num = 1;
                if (options1 == 0) {
                    Month_num = 1;
                } else if (options1 == 1) {
                    Month_num = 3;
                } else if (options1 == 2) {
                    Month_num = 6;
                }
                // The price is 90 per month, so picking index 1 gives 3 * 90 = 270, written as the
                // integer "270".
                et_Price.setText(Month_num * 90 + "");
                // The same min rule as in GetNewUserinfo: with a balance of 100 and six months
                // (540), tv_yue shows 100.0.
                if (user_money > Month_num * 90) {
                    tv_yue.setText(Month_num * 90 + "");
                } else {
                    tv_yue.setText(user_money + "");
                }
            }
        });
        mProvinceSelectDialog.show();
    }

    /**
     * Sets selected and swaps the two check icons, so exactly one of Alipay and WeChat is shown as
     * chosen.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_weixin:
                    selected = 2;
                    iv_quanzfb.setImageResource(R.drawable.quan);
                    iv_quanwx.setImageResource(R.drawable.dui);
                    break;
                case R.id.ll_zfb:
                    selected = 1;
                    iv_quanzfb.setImageResource(R.drawable.dui);
                    iv_quanwx.setImageResource(R.drawable.quan);
                    break;
            }
        }
    };

    /**
     * Second step of the WeChat flow: sends order_unid and builds a PayReq from the prepay fields
     * in the response.
     */
    private void GetRepayId() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://unizao.example/index.php?g=App&m=IOSv4&a=GetRechargeRepayId", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetRepayId", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        // Records on the shared user that a recharge started this payment; for a
                        // bid it is overwritten below with the bid id.
                        FragmentUser.user.setWxpayfrom(1);
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        prepayid = jsonObjectData.getString("prepayid");
                        // Every PayReq field except the app id is copied as it stands from the
                        // server's data object.
                        PayReq req = new PayReq();
                        req.appId = "YOUR_WX_APP_ID";
                        req.partnerId = jsonObjectData.getString("partnerid");
                        req.prepayId = prepayid;
                        req.nonceStr = jsonObjectData.getString("noncestr");
                        req.timeStamp = jsonObjectData.getString("timestamp");
                        req.packageValue = jsonObjectData.getString("package");
                        req.sign = jsonObjectData.getString("sign");
                        // For type 4 the bid id is parsed as an integer and stored in wxpayfrom in
                        // place of 1.
                        if (type == 4) {
                            if (bid_id != null) {
                                FragmentUser.user.setWxpayfrom(Integer.valueOf(bid_id));
                            }
                        }

                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                        api.sendReq(req);
                        // The screen closes right after the request is handed to WeChat, so this
                        // activity never receives the payment's result.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showShort("网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // order_unid comes from SubmitRechargeOrder, which calls this method only when
                // selected is 2.
                map.put("order_unid", order_unid);
                Log.e("tag_GetRepayId", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
