/*
 * Shows the details of one bid, fetched from the server by its id. onCreate binds every view,
 * reads bid_id from the launching intent, then posts a signed Volley request; the success listener
 * copies the response fields into the views and, for quick bids, hides the rows that do not apply.
 * The order matters: views must be bound before the response can arrive, and bid_id must be set
 * before Volley calls getParams. The wantbid button routes on the static FragmentUser.user: the
 * membership screen when it is set, the login screen when it is null.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ActBidDetail extends Activity {
    /**
     * Text views filled from the response's data object; the bq_ views are tags whose visibility
     * depends on that data.
     */
    private TextView
            tv_bid_project_address,
            tv_bid_project_budget,
            tv_bid_project_type,
            tv_bid_project_name,
            tv_time,
            tv_title,
            tv_bids_type,
            tv_update_time,
            tv_contacter2,
            tv_contacter,
            tv_bid_ts,
            tv_bid_constructor_require,
            tv_bids_aptitude_type,
            tv_bid_yj_require,
            tv_bid_contract,
            tv_bid_bm,
            tv_bid_bail,
            tv_bid_payment,
            tv_bid_other_require,
            tv_bid_online,
            tv_bid_warranty,
            tv_bid_agreement,
            bq_bid_online,
            bq_bid_contract,
            bq_bid_quick;

    /**
     * Id from the "bid_id" intent extra; sent by getParams as the request's only required
     * parameter.
     */
    private String bid_id;
    /**
     * Rows, and the divider views below, hidden together only when the bid is a quick bid.
     */
    private LinearLayout ll_bid_project_name,ll_tv_contacter2,ll_bid_yj_require;
    private View view_bid_project_name,view_bid_yj_require,view_tv_contacter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bid_detail);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initViews();
        initDatas();
        // initEvents sends the network request, so it runs last, after views and bid_id are ready.
        initEvents();
    }

    private void initEvents() {
        GetBidDetail();
    }

    private void initDatas() {
        bid_id = getIntent().getStringExtra("bid_id");
    }

    /**
     * Public with a single View parameter, the shape used by layout onClick handlers, and closes
     * the screen.
     */
    public void finish(View v) {
        finish();
    }

    public void wantbid(View v) {
        // A null user means nobody is logged in, so the login screen opens instead of the
        // membership screen.
        if (FragmentUser.user != null) {
            Intent intent = new Intent(this, ActMyVip.class);
            startActivity(intent);
        } else {
            Intent toLogin = new Intent(this, ActLogin.class);
            startActivity(toLogin);
        }
    }

    private void initViews() {
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_bids_type = (TextView) findViewById(R.id.tv_bids_type);
        tv_bid_project_type = (TextView) findViewById(R.id.tv_bid_project_type);
        tv_contacter2 = (TextView) findViewById(R.id.tv_contacter2);
        tv_contacter = (TextView) findViewById(R.id.tv_contacter);
        tv_bid_project_name = (TextView) findViewById(R.id.tv_bid_project_name);
        tv_bid_project_budget = (TextView) findViewById(R.id.tv_bid_project_budget);
        tv_bid_project_address = (TextView) findViewById(R.id.tv_bid_project_address);
        tv_bid_ts = (TextView) findViewById(R.id.tv_bid_ts);
        tv_bid_constructor_require = (TextView) findViewById(R.id.tv_bid_constructor_require);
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
        ll_bid_project_name = (LinearLayout) findViewById(R.id.ll_bid_project_name);
        ll_tv_contacter2 = (LinearLayout) findViewById(R.id.ll_tv_contacter2);
        ll_bid_yj_require = (LinearLayout) findViewById(R.id.ll_bid_yj_require);
        view_bid_project_name = findViewById(R.id.view_bid_project_name);
        view_bid_yj_require = findViewById(R.id.view_bid_yj_require);
        view_tv_contacter2 = findViewById(R.id.view_tv_contacter2);
    }

    /**
     * Posts the bid id, plus the user id when someone is logged in, and fills the screen from the
     * JSON reply.
     */
    private void GetBidDetail() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app-server.example/index.php?g=App&m=IOSv4&a=GetBidDetail",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {
                        UtilLog.d("----->", "GetStroyDetail", s);
                        Log.e("tag", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 0 fills the views; any other code leaves them showing
                            // their layout defaults.
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                // The label "发布日期" (publish date) is joined to the date with no
                                // separator.
                                tv_time.setText("发布日期" + jsonObject_data.getString("create_time"));
                                tv_update_time.setText(jsonObject_data.getString("update_time"));
                                tv_bid_project_address.setText(jsonObject_data.getString("bid_project_address"));
                                // The budget is shown in units of ten thousand yuan, so "50"
                                // displays as "50万元".
                                tv_bid_project_budget.setText(jsonObject_data.getString("bid_project_budget") + "万元");
                                tv_bid_project_type.setText(jsonObject_data.getString("bid_project_type"));
                                tv_bid_project_name.setText(jsonObject_data.getString("bid_project_name"));
                                tv_title.setText("【项目名称】" + jsonObject_data.getString("bid_name"));
                                tv_bids_type.setText(jsonObject_data.getString("bids_type"));
                                tv_contacter.setText(jsonObject_data.getString("contacter"));
                                tv_contacter2.setText(jsonObject_data.getString("contacter2"));
                                // Start and end dates are joined with " 到 " (to), e.g. "2-1 到
                                // 3-1"; the sign-up period below is built the same way.
                                tv_bid_ts.setText(jsonObject_data.getString("bid_sdate") + " 到 " + jsonObject_data.getString("bid_edate"));
                                tv_bid_constructor_require.setText(jsonObject_data.getString("bid_constructor_require"));
                                tv_bids_aptitude_type.setText(jsonObject_data.getString("bids_aptitude_type"));
                                tv_bid_yj_require.setText(jsonObject_data.getString("bid_yj_require"));
                                tv_bid_contract.setText(jsonObject_data.getString("bid_contract"));
                                tv_bid_bm.setText(jsonObject_data.getString("bid_bm_sdate")
                                        + " 到 " + jsonObject_data.getString("bid_bm_edate"));
                                tv_bid_bail.setText(jsonObject_data.getString("bid_bail"));
                                // The two online fields are concatenated directly, while the tag
                                // below shows bid_online alone.
                                tv_bid_online.setText(jsonObject_data.getString("bid_online")
                                        + jsonObject_data.getString("bid_online2"));
                                // An empty bid_online hides the tag; otherwise the tag shows that
                                // value.
                                if (jsonObject_data.getString("bid_online").equals(""))
                                {
                                    bq_bid_online.setVisibility(View.GONE);
                                }else
                                {
                                    bq_bid_online.setText(jsonObject_data.getString("bid_online"));
                                }
                                if (jsonObject_data.getString("bid_contract").equals(""))
                                {
                                    bq_bid_contract.setVisibility(View.GONE);
                                }else
                                {
                                    bq_bid_contract.setText(jsonObject_data.getString("bid_contract"));
                                }
                                // Only the exact text "快速招标" (quick bidding) shows the quick tag
                                // and hides three rows with their dividers; any other value leaves
                                // the layout's visibility unchanged.
                                if (jsonObject_data.getString("bid_quick").equals("快速招标"))
                                {
                                    bq_bid_quick.setVisibility(View.VISIBLE);
                                    ll_bid_project_name.setVisibility(View.GONE);
                                    ll_tv_contacter2.setVisibility(View.GONE);
                                    ll_bid_yj_require.setVisibility(View.GONE);

                                    view_tv_contacter2.setVisibility(View.GONE);
                                    view_bid_yj_require.setVisibility(View.GONE);
                                    view_bid_project_name.setVisibility(View.GONE);
                                }
                                tv_bid_agreement.setText(jsonObject_data.getString("bid_agreement"));
                                tv_bid_warranty.setText(jsonObject_data.getString("bid_warranty"));
                                // Builds one line from four percentages, e.g. 30, 60, 5, 5 gives
                                // "预付款:30%进度款:60%竣工款:5%审计款:5%保修期满付清尾款".
                                tv_bid_payment.setText("预付款" + ":" + jsonObject_data.getString("bid_payment1") + "%" +
                                        "进度款" + ":" + jsonObject_data.getString("bid_payment2") + "%" +
                                        "竣工款" + ":" + jsonObject_data.getString("bid_payment3") + "%" +
                                        "审计款" + ":" + jsonObject_data.getString("bid_payment4") + "%" +
                                        "保修期满付清尾款");
                            }
                        } catch (JSONException e) {
                            // getString throws on a missing key, so fields set before the failing
                            // key stay filled and the rest keep layout defaults.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error is only logged; the screen keeps its layout contents.
                UtilLog.d("----->", "getAlreadyBuyData", "error");
            }
        }) {
            // Volley calls this when building the POST body, and the body is the map returned by
            // getSigAndParam, not params itself.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                // Concatenation turns a null bid_id into the text "null" instead of throwing.
                params.put("bid_id", bid_id + "");
                return ServiceApi.getSigAndParam(params);
            }
        };
        // The request goes on the shared ServiceApi queue; its listeners run later on the main
        // thread, after onCreate returns.
        ServiceApi.queue.add(request);
    }
}
