/*
 * Shows the full details of one bid fetched from the server. onCreate runs initViews, then
 * initDatas, then initEvents, and that order is required: the response listener writes into the
 * view fields, and getParams reads bid_id. GetBidDetail posts a signed Volley request on the
 * shared ServiceApi.queue and returns at once. The listener later fills every TextView from the
 * data object, or shows a toast on a parse or network failure. wantbid sends a logged-in user
 * (FragmentUser.user set) to the VIP screen and anyone else to login.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPersonBid extends Activity {

    /**
     * Bid id from the launching Intent; getParams sends it as bid_id, and because it is
     * concatenated with an empty string a missing extra goes out as the text null.
     */
    private String bid_id;
    /**
     * Detail fields, each filled from one or more keys of the response's data object.
     */
    private TextView tv_time, tv_title, tv_bid_payment, tv_bid_project_address, tv_bid_project_budget, tv_bid_project_type,
            tv_bid_project_name, tv_bids_type, tv_contacter2, tv_contacter, tv_bid_ts,tv_bid_constructor_require,
            tv_bids_aptitude_type, tv_bid_yj_require, tv_bid_contract, tv_bid_other_require,tv_update_time,
            tv_bid_bm, tv_bid_bail, tv_bid_online, tv_bid_agreement, tv_bid_warranty;
    /**
     * Tag labels: the online and contract tags are hidden when their source value is empty, and
     * the quick tag is only ever made visible.
     */
    private TextView bq_bid_online, bq_bid_contract,bq_bid_quick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_bid);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Forces software rendering for the whole window's view tree.
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Views must be bound before the request is queued, because the response listener writes
        // straight into these fields.
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        GetBidDetail();
    }

    private void initDatas() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent.
        bid_id = intent.getStringExtra("bid_id");
    }

    /**
     * The View parameter gives this the signature an android:onClick handler needs; it just closes
     * the screen.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Uses the static FragmentUser.user as the logged-in check; each tap starts a new activity.
     */
    public void wantbid(View view) {
        if (FragmentUser.user != null) {
            Intent intent = new Intent(this, ActMyVip.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            startActivity(intent);
        }
    }


    /**
     * Every id must exist in act_person_bid, otherwise findViewById returns null and the later
     * setText call throws.
     */
    private void initViews() {
        tv_update_time=(TextView)findViewById(R.id.tv_update_time);
        tv_bids_type = (TextView) findViewById(R.id.tv_bids_type);
        tv_bid_project_type = (TextView) findViewById(R.id.tv_bid_project_type);
        tv_contacter2 = (TextView) findViewById(R.id.tv_contacter2);
        tv_contacter = (TextView) findViewById(R.id.tv_contacter);
        tv_bid_project_name = (TextView) findViewById(R.id.tv_bid_project_name);
        tv_bid_project_budget = (TextView) findViewById(R.id.tv_bid_project_budget);
        tv_bid_project_address = (TextView) findViewById(R.id.tv_bid_project_address);
        tv_bid_ts = (TextView) findViewById(R.id.tv_bid_ts);
        tv_bid_constructor_require=(TextView)findViewById(R.id.tv_bid_constructor_require);
        tv_bids_aptitude_type = (TextView) findViewById(R.id.tv_bids_aptitude_type);
        tv_bid_yj_require = (TextView) findViewById(R.id.tv_bid_yj_require);
        tv_bid_contract = (TextView) findViewById(R.id.tv_bid_contract);
        tv_bid_other_require = (TextView) findViewById(R.id.tv_bid_other_require);
        tv_bid_bail = (TextView) findViewById(R.id.tv_bid_bail);
        tv_bid_online = (TextView) findViewById(R.id.tv_bid_online);
        tv_bid_agreement = (TextView) findViewById(R.id.tv_bid_agreement);
        tv_bid_warranty = (TextView) findViewById(R.id.tv_bid_warranty);
        tv_bid_payment = (TextView) findViewById(R.id.tv_bid_payment);
        tv_bid_bm = (TextView) findViewById(R.id.tv_bid_bm);

        bq_bid_online = (TextView) findViewById(R.id.bq_bid_online);
        bq_bid_contract = (TextView) findViewById(R.id.bq_bid_contract);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);

        bq_bid_quick = (TextView) findViewById(R.id.bq_bid_quick);


    }
    /**
     * Builds a POST StringRequest whose body comes from the getParams override, then queues it, so
     * the result arrives later in one of the two listeners.
     */
    private void GetBidDetail() {
        StringRequest versionRequest = new StringRequest(Request.Method.POST, "https://appserver.example/index.php?g=App&m=IOSv4&a=GetBidDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->", "GetStroyDetail", response);
                        Log.e("tag", response);
                        try {
                            // getInt throws JSONException when code is missing or not numeric,
                            // which lands in the catch below.
                            JSONObject jsonResult = new JSONObject(response);
                            int code = jsonResult.getInt("code");
                            // Only code 0 fills the screen; any other code leaves the views as
                            // laid out and shows nothing.
                            if (code == 0) {
                                // Each getString throws if its key is missing, so one absent key
                                // stops the remaining fills part way and shows the parse-failure
                                // toast.
                                JSONObject result = jsonResult.getJSONObject("data");
                                tv_time.setText("发布日期"+result.getString("create_time"));
                                tv_update_time.setText(result.getString("update_time"));
                                tv_bid_project_address.setText(result.getString("bid_project_address"));
                                tv_bid_project_budget.setText(result.getString("bid_project_budget"));
                                tv_bid_project_type.setText(result.getString("bid_project_type"));
                                tv_bid_project_name.setText(result.getString("bid_project_name"));
                                tv_bids_type.setText(result.getString("bids_type"));
                                tv_contacter.setText(result.getString("contacter"));
                                // tv_contacter2 and tv_bid_ts below are both filled from
                                // bids_zwlb.
                                tv_contacter2.setText(result.getString("bids_zwlb"));
                                tv_title.setText("【项目名称】"+result.getString("bid_name"));
                                tv_bid_ts.setText(result.getString("bids_zwlb"));
                                tv_bid_constructor_require.setText(result.getString("bid_other_require2"));
                                tv_bids_aptitude_type.setText(result.getString("bids_aptitude_type"));
                                tv_bid_yj_require.setText(result.getString("bid_yj_require"));
                                tv_bid_contract.setText(result.getString("bid_contract"));
                                tv_bid_other_require.setText(result.getString("bid_other_require"));
                                // Registration window as start, separator, end.
                                tv_bid_bm.setText(result.getString("bid_bm_sdate") + " 到 " + result.getString("bid_bm_edate"));
                                tv_bid_bail.setText(result.getString("bid_bail"));
                                // The two online values are joined with no separator between them.
                                tv_bid_online.setText(result.getString("bid_online")+result.getString("bid_online2"));
                                tv_bid_agreement.setText(result.getString("bid_agreement"));
                                tv_bid_warranty.setText(result.getString("bid_warranty"));
                                // Joins the four payment values, each followed by a percent sign
                                // and the next label. For example, 30, 40, 20 and 5 give the four
                                // labels with 30%, 40%, 20% and 5%, then the closing warranty
                                // text.
                                tv_bid_payment.setText("预付款:" + result.getString("bid_payment1") + "%进度款:" + result.getString("bid_payment2") + "%竣工款:" + result.getString("bid_payment3") + "%审计款:" + result.getString("bid_payment4") + "%保修期满付清尾款");

                                // An empty bid_online hides its tag. Otherwise the tag keeps its
                                // layout visibility and just gets the text.
                                if (result.getString("bid_online").equals("")){
                                    bq_bid_online.setVisibility(View.GONE);
                                }else {
                                    bq_bid_online.setText(result.getString("bid_online"));
                                }
                                if (result.getString("bid_contract").equals("")){
                                    bq_bid_contract.setVisibility(View.GONE);
                                }else {
                                    bq_bid_contract.setText(result.getString("bid_contract"));
                                }
                                // An exact string match; bq_bid_quick is never hidden here, so its
                                // starting state comes from the layout.
                                if (result.getString("bid_quick").equals("快速招标")){
                                    bq_bid_quick.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shown for invalid JSON as well as for any missing key.
                            Toast.makeText(ActPersonBid.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UtilLog.d("----->", "getAlreadyBuyData", "error");
                        Toast.makeText(ActPersonBid.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bid_id", bid_id + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Volley runs the request asynchronously, so this method returns before any view is
        // filled.
        ServiceApi.queue.add(versionRequest);
    }
}
