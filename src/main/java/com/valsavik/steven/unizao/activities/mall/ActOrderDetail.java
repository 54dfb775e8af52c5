/*
 * Shows one shop order: it reads the order id from the launching intent or from shared
 * preferences, posts it to the order-detail endpoint, and fills the views from the JSON reply. The
 * reply's status codes decide which action bar appears and which buttons get the shared click
 * listener, so some buttons stay inert until the reply arrives. Cancel, confirm-receipt and remind
 * each post the same user and order parameters through ServiceApi and update the screen when the
 * reply's code is 0. Refund, pay and rate hand off to other screens, passing data through
 * preferences or an intent extra. Fields such as deal_status, order_remind and sjson are written
 * by the detail reply and read later by the click handler.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActOrderDetail extends Activity{
    /**
     * Order id used by every request. initDatas sets it before any request is queued, and it is
     * written back to preferences before the refund and rate screens start.
     */
    private String order_unid;
    private TextView tv_order_unid;
    private TextView tv_order_status;
    private TextView tv_create_time;
    private TextView tv_order_name;
    private TextView tv_order_phone;
    private TextView tv_order_address;
    private TextView tv_order_title;
    private TextView tv_order_number;
    private TextView tv_order_price;
    private TextView tv_order_paytype;
    private TextView tv_order_total_fee;
    private TextView tv_spec_title;
    private NetworkImageView iv_img;
    /**
     * Raw body of the latest detail reply, handed unchanged to the pay screen; it stays null until
     * that reply arrives.
     */
    private String sjson;

    private TextView tv_shenqintuikuan;
    private TextView tv_cancel;
    private TextView tv_pay;
    private TextView tv_remind;
    private TextView tv_rate;
    private TextView tv_comfirm;
    private String product_id;
    /**
     * Refund state from the detail reply. It is 0 until the reply is parsed, and it decides both
     * whether the confirm action runs and which refund screen opens.
     */
    private int deal_status;
    /**
     * Nonzero once the order has been reminded, either from the reply or after a successful remind
     * call; the click handler only sends a reminder while it is 0.
     */
    private int order_remind;
    /**
     * Nonzero when the order is already rated; in that case the rate button never gets a listener.
     */
    private int order_judgement;
    /**
     * Action bars for the four order states; one detail reply makes at most one of them visible.
     */
    private LinearLayout ll_daifahuo,ll_daifukuan,ll_daishouhuo,ll_yiwancheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_detail);
        // Lets the layout extend under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views must be bound before initEvents attaches listeners, and initDatas must set
        // order_unid before the detail request reads it.
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        // The detail request is queued first. The rate and refund buttons get their listener only
        // inside its reply handler, because whether they are clickable depends on the returned
        // state.
        OrderDetail();
        tv_cancel.setOnClickListener(mOnclickListen);
        tv_pay.setOnClickListener(mOnclickListen);
        tv_comfirm.setOnClickListener(mOnclickListen);
        tv_remind.setOnClickListener(mOnclickListen);
    }

    /**
     * Single listener shared by all action buttons, dispatching on view id.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_shenqintuikuan://退款
                    // The order id is passed through shared preferences rather than the intent. A
                    // deal_status of 3 leads to the help screen; every other value leads to the
                    // refund screen.
                    UtilSP.put(ActOrderDetail.this, "order_unid", ""+order_unid);
                    if (deal_status==3){
                        Intent intent = new Intent(ActOrderDetail.this, ActReqHelp.class);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(ActOrderDetail.this, ActReqBack.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_cancel:
                    CancelOrder();
                    break;
                case R.id.tv_pay:
                    // Passes the whole detail reply as the extra "s"; if tapped before the reply
                    // arrives, the extra is null.
                    Intent intentpay = new Intent(ActOrderDetail.this, ActPayNow.class);
                    intentpay.putExtra("s",sjson);
                    startActivity(intentpay);
                    break;
                case R.id.tv_remind:
                    // After a successful remind sets order_remind to 1, further taps send nothing.
                    if (order_remind==0){
                        RemindOrder();
                    }
                    break;
                case R.id.tv_rate:
                    // Both ids go into shared preferences under fixed keys before the rate screen
                    // starts.
                    UtilSP.put(ActOrderDetail.this, "order_unid", ""+order_unid);
                    UtilSP.put(ActOrderDetail.this, "product_id", ""+product_id);
                    Intent rate = new Intent(ActOrderDetail.this, ActRate.class);
                    startActivity(rate);
                    break;
                case R.id.tv_comfirm:
                    // The request is only sent while deal_status is 0. With any other refund
                    // state, taps on confirm do nothing.
                    if (deal_status==0){
                        ConfirmReceiving();
                    }
                    break;
            }
        }
    };
    /**
     * Takes a View so it can serve as a click handler; it simply closes the screen.
     */
    public void finish(View view){
        finish();
    }

    private void initDatas() {
        // The intent extra wins. When it is absent, the id last saved in shared preferences under
        // the same key is used, defaulting to an empty string.
        order_unid = getIntent().getStringExtra("order_unid");
        if (null==order_unid) {
            Log.e("tag", "order_unid=null");
            order_unid = (String) UtilSP.get(this, "order_unid", "");
        }else {
            Log.e("tag", order_unid);
        }
    }

    private void initViews() {
        tv_order_unid = findViewById(R.id.tv_order_unid);
        tv_order_status = findViewById(R.id.tv_order_status);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_order_name = findViewById(R.id.tv_order_name);
        tv_order_phone = findViewById(R.id.tv_order_phone);
        tv_order_address = findViewById(R.id.tv_order_address);
        tv_order_title = findViewById(R.id.tv_order_title);
        tv_order_number = findViewById(R.id.tv_order_number);
        tv_order_price = findViewById(R.id.tv_order_price);
        tv_order_paytype = findViewById(R.id.tv_order_paytype);
        tv_order_total_fee = findViewById(R.id.tv_order_total_fee);
        iv_img = findViewById(R.id.iv_img);
        ll_daifahuo = findViewById(R.id.ll_daifahuo);
        ll_daifukuan = findViewById(R.id.ll_daifukuan);
        ll_daishouhuo = findViewById(R.id.ll_daishouhuo);
        ll_yiwancheng = findViewById(R.id.ll_yiwancheng);
        tv_shenqintuikuan = findViewById(R.id.tv_shenqintuikuan);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_pay = findViewById(R.id.tv_pay);
        tv_remind = findViewById(R.id.tv_remind);
        tv_comfirm = findViewById(R.id.tv_comfirm);
        tv_rate = findViewById(R.id.tv_rate);
        tv_spec_title = findViewById(R.id.tv_spec_title);
    }
    /**
     * Posts the order id and, when a user is logged in, the user id. On code 0 it fills the
     * screen; any other code or a parse error leaves the views as laid out.
     */
    private void OrderDetail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://mall.example/index.php?g=App&m=IOSv4&a=OrderDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        UtilLog.d("----->", "GetStroyDetail", s);
                        // Kept before parsing, so the pay screen gets the body even if parsing
                        // fails.
                        sjson = s;
                        Log.e("tagorderdetail", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                tv_order_unid.setText(jsonObjectData.getString("order_unid"));
                                int order_status = jsonObjectData.getInt("order_status");
                                // Statuses 0 to 3 each set a label and reveal their action bar.
                                // Status 4 only sets a label, 5 and 6 share one label, and any
                                // other value leaves both the label and the bars untouched.
                                // Example: order_status 1 sets its label and shows ll_daifahuo.
                                switch (order_status) {
                                    case 0:
                                        tv_order_status.setText("待付款");
                                        ll_daifukuan.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        tv_order_status.setText("待发货");
                                        ll_daifahuo.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        tv_order_status.setText("待确认");
                                        ll_daishouhuo.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        ll_yiwancheng.setVisibility(View.VISIBLE);
                                        tv_order_status.setText("已完成");
                                        break;
                                    case 4:
                                        tv_order_status.setText("已取消");
                                        break;
                                    case 5:
                                        tv_order_status.setText("退货");
                                        break;
                                    case 6:
                                        tv_order_status.setText("退货");
                                        break;
                                }
                                tv_create_time.setText(jsonObjectData.getString("create_time"));
                                tv_order_name.setText(jsonObjectData.getString("order_name"));
                                tv_order_phone.setText(jsonObjectData.getString("order_phone"));
                                tv_order_address.setText(jsonObjectData.getString("order_address"));
                                tv_order_title.setText(jsonObjectData.getString("order_title"));
                                // Quantity and unit price get a fixed prefix and currency sign;
                                // the strings are otherwise shown as sent.
                                tv_order_number.setText("+"+jsonObjectData.getString("order_number"));
                                tv_order_price.setText("￥"+jsonObjectData.getString("order_price"));
                                tv_spec_title.setText(jsonObjectData.getString("order_spec"));

                                // A nonzero value grays out the remind button. Its click listener
                                // stays attached, but the handler skips the request.
                                order_remind = jsonObjectData.getInt("order_remind");
                                if (order_remind!=0){
                                    tv_remind.setText("已提醒");
                                    tv_remind.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                    tv_remind.setTextColor(Color.WHITE);
                                }

                                int order_paytype = jsonObjectData.getInt("order_paytype");
                                // Only 1 and 2 are mapped to payment labels; other values keep the
                                // layout's text.
                                switch (order_paytype) {
                                    case 1:
                                        tv_order_paytype.setText("微信");
                                        break;
                                    case 2:
                                        tv_order_paytype.setText("支付宝");
                                        break;
                                }
                                order_judgement = jsonObjectData.getInt("order_judgement");
                                // The rate button is clickable only for unrated orders. Otherwise
                                // it is grayed and relabeled and gets no listener.
                                if (order_judgement==0){
                                    tv_rate.setOnClickListener(mOnclickListen);
                                }else{
                                    tv_rate.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                    tv_rate.setText("已评价");
                                    tv_rate.setTextColor(Color.WHITE);
                                }

                                deal_status = jsonObjectData.getInt("deal_status");
                                // Refund state: 0 makes the refund button clickable, and 1 and 2
                                // gray out both the refund and confirm buttons without a refund
                                // listener. State 3 relabels and grays the refund button but keeps
                                // it clickable, and the handler then opens the help screen. Other
                                // values change nothing.
                                switch (deal_status) {
                                    case 0:
                                        tv_shenqintuikuan.setOnClickListener(mOnclickListen);
                                        break;
                                    case 1:
                                        tv_shenqintuikuan.setText("已申请退款");
                                        tv_shenqintuikuan.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                        tv_shenqintuikuan.setTextColor(Color.WHITE);
                                        tv_comfirm.setTextColor(Color.WHITE);
                                        tv_comfirm.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                        break;
                                    case 2:
                                        tv_shenqintuikuan.setText("已同意退款");
                                        tv_shenqintuikuan.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                        tv_shenqintuikuan.setTextColor(Color.WHITE);
                                        tv_comfirm.setTextColor(Color.WHITE);
                                        tv_comfirm.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                        break;
                                    case 3:
                                        tv_shenqintuikuan.setText("申请平台介入");
                                        tv_shenqintuikuan.setOnClickListener(mOnclickListen);
                                        tv_shenqintuikuan.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                        tv_shenqintuikuan.setTextColor(Color.WHITE);
                                        break;
                                }
                                tv_order_total_fee.setText(jsonObjectData.getString("order_total_fee"));
                                product_id = jsonObjectData.getString("product_id");
                                // Loads the product picture through the shared image loader;
                                // tapping it opens the product page with product_id converted to
                                // an Integer extra.
                                iv_img.setImageUrl(jsonObjectData.getString("product_image"), ServiceApi.imageLoader);
                                iv_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ActOrderDetail.this, ActGoodDetail.class);
                                        intent.putExtra("product_id",Integer.valueOf(product_id));
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "getAlreadyBuyData", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                if (FragmentUser.user != null) {
                    paramMap.put("user_id", FragmentUser.user.getId() + "");
                }
                paramMap.put("order_unid", order_unid + "");
                Map<String, String> sigAndParam = ServiceApi.getSigAndParam(paramMap);
                return sigAndParam;
            }
        };
        // Sending is asynchronous; the reply handler above runs later.
        ServiceApi.queue.add(stringRequest);
    }
    /**
     * Cancels the order. On code 0 it shows the server's info text, stores ifcancel as true in
     * shared preferences and closes the screen.
     */
    private void CancelOrder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://mall.example/index.php?g=App&m=IOSv4&a=CancelOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code==0){
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActOrderDetail.this, info, Toast.LENGTH_SHORT).show();
                                // Written before finish(), so the flag is already stored when this
                                // screen closes.
                                UtilSP.put(ActOrderDetail.this,"ifcancel",true);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same parameter set as the detail request: the optional user id plus the order
                // id.
                Map<String, String> paramMap = new HashMap<>();
                if (FragmentUser.user!=null){
                    paramMap.put("user_id" , FragmentUser.user.getId()+"");
                }
                paramMap.put("order_unid" ,order_unid+"");
                Map<String, String> sigAndParam = ServiceApi.getSigAndParam(paramMap);
                return sigAndParam;
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Confirms receipt. Success switches the status label and action bars locally without
     * reloading the detail.
     */
    private void ConfirmReceiving() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://mall.example/index.php?g=App&m=IOSv4&a=ConfirmReceiving",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code==0){
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActOrderDetail.this, info, Toast.LENGTH_SHORT).show();
                                tv_order_status.setText("已完成");
                                ll_daishouhuo.setVisibility(View.GONE);
                                ll_yiwancheng.setVisibility(View.VISIBLE);
                                // Removing the listener stops further confirm taps; deal_status
                                // itself is not changed.
                                tv_comfirm.setOnClickListener(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramMap = new HashMap<>();
                if (FragmentUser.user!=null){
                    paramMap.put("user_id" , FragmentUser.user.getId()+"");
                }
                paramMap.put("order_unid" ,order_unid+"");
                Map<String, String> sigAndParam = ServiceApi.getSigAndParam(paramMap);
                return sigAndParam;
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    /**
     * Sends a reminder for the order; success is recorded in order_remind so later taps are
     * skipped.
     */
    private void RemindOrder() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://mall.example/index.php?g=App&m=IOSv4&a=RemindOrder",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code==0){
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActOrderDetail.this, info, Toast.LENGTH_SHORT).show();
                                // Matches the check in the click handler, which only sends while
                                // order_remind is 0.
                                order_remind = 1;
                                tv_remind.setText("已提醒");
                                tv_remind.setBackgroundResource(R.drawable.corner_nei_k_gray);
                                tv_remind.setTextColor(Color.WHITE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Same parameters as the other requests; user_id is left out when no user is
                // logged in.
                Map<String, String> paramMap = new HashMap<>();
                if (FragmentUser.user!=null){
                    paramMap.put("user_id" , FragmentUser.user.getId()+"");
                }
                paramMap.put("order_unid" ,order_unid+"");
                Map<String, String> sigAndParam = ServiceApi.getSigAndParam(paramMap);
                return sigAndParam;
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
