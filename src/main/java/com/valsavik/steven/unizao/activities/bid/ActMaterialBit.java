/*
 * Shows the full detail of one material tender in the act_material_bit layout. onCreate binds the
 * TextViews plus three row layouts and three divider views, reads bid_id from the Intent, then
 * posts the signed detail request. The success callback fills the views. For a quick tender it
 * also hides the project-name, second-contact and yj-requirement rows along with their dividers.
 * Views must be bound and bid_id read before the request, since the callback and getParams depend
 * on them. The static FragmentUser.user decides whether user_id is sent and which screen wantbid
 * opens.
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

public class ActMaterialBit extends Activity {
    /**
     * Rows that the quick-tender branch hides; each row pairs with the divider view of the same
     * suffix declared below.
     */
    private LinearLayout ll_bid_project_name;
    private LinearLayout ll_tv_contacter2;
    private LinearLayout ll_bid_yj_require;
    private View view_bid_project_name;
    private View view_bid_yj_require;
    private View view_tv_contacter2;
    private TextView tv_update_time;
    private TextView tv_bids_type;
    private TextView tv_bid_project_type;
    private TextView tv_contacter2;
    private TextView tv_contacter;
    private TextView tv_bid_project_name;
    private TextView tv_bid_project_budget;
    private TextView tv_bid_project_address;
    private TextView tv_bid_ts;
    private TextView tv_bid_constructor_require;
    private TextView tv_bids_aptitude_type;
    private TextView tv_bid_yj_require;
    private TextView tv_bid_contract;
    private TextView tv_bid_other_require;
    private TextView tv_bid_bail;
    private TextView tv_bid_online;
    private TextView tv_bid_agreement;
    private TextView tv_bid_warranty;
    private TextView tv_bid_payment;
    private TextView tv_bid_bm;
    private TextView bq_bid_online;
    private TextView bq_bid_contract;
    private TextView tv_title;
    private TextView tv_time;
    private TextView bq_bid_quick;
    /**
     * Tender id taken from the Intent extra "bid_id"; if the extra is absent it is null, and
     * getParams sends the text "null".
     */
    private String bid_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_material_bit);
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Forces software rendering for the whole window's view tree.
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Order matters: views are bound first so the response callback has targets, then bid_id
        // is read for getParams, then the request is sent.
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {
        GetBidDetail();
    }

    private void initDatas() {
        bid_id = getIntent().getStringExtra("bid_id");
    }
    /**
     * Public method taking a View, the shape Android requires for a handler named in a layout's
     * onClick attribute; it closes this screen.
     */
    public void finish(View view) {
        finish();
    }
    public void wantbid(View view){
        // A logged-in user (non-null static user) is sent to the VIP screen, anyone else to login;
        // bid_id is not forwarded to either screen.
        if (FragmentUser.user != null) {
            Intent intent = new Intent(this, ActMyVip.class);
            startActivity(intent);
        }else{
            Intent intentl = new Intent(this, ActLogin.class);
            startActivity(intentl);
        }

    }
    private void initViews() {
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_bids_type = (TextView) findViewById(R.id.tv_bids_type);
        tv_bid_project_type= (TextView) findViewById(R.id.tv_bid_project_type);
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
        tv_bid_other_require  = (TextView) findViewById(R.id.tv_bid_other_require );
        tv_bid_bail  = (TextView) findViewById(R.id.tv_bid_bail );
        tv_bid_online  = (TextView) findViewById(R.id.tv_bid_online );
        tv_bid_agreement  = (TextView) findViewById(R.id.tv_bid_agreement );
        tv_bid_warranty  = (TextView) findViewById(R.id.tv_bid_warranty );
        tv_bid_payment  = (TextView) findViewById(R.id.tv_bid_payment );
        tv_bid_bm  = (TextView) findViewById(R.id.tv_bid_bm );
        bq_bid_online = (TextView) findViewById(R.id.bq_bid_online);
        bq_bid_contract = (TextView) findViewById(R.id.bq_bid_contract);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bq_bid_quick = (TextView) findViewById(R.id.bq_bid_quick);
        // Looks up the three rows and three dividers that the quick-tender branch hides; the casts
        // expect matching view types in the layout.
        ll_bid_project_name = (LinearLayout)findViewById(R.id.ll_bid_project_name);
        ll_tv_contacter2 = (LinearLayout)findViewById(R.id.ll_tv_contacter2);
        ll_bid_yj_require = (LinearLayout)findViewById(R.id.ll_bid_yj_require);
        view_bid_project_name = (View) findViewById(R.id.view_bid_project_name);
        view_bid_yj_require = (View) findViewById(R.id.view_bid_yj_require);
        view_tv_contacter2 = (View) findViewById(R.id.view_tv_contacter2);
    }
    //获取招标详情
    private void GetBidDetail() {
        String  urls = "https://bids.example/index.php?g=App&m=IOSv4&a=GetBidDetail";
        // POST request whose body comes from getParams below; Volley delivers both listeners on
        // the main thread, so they may update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->","GetStroyDetail",response);
                        Log.e("tag",response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // Only code 0 fills the screen; any other code leaves the layout's
                            // initial text and gives no feedback.
                            if(jsonObject.getInt("code")==0){
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                tv_time.setText("发布日期"+jsonObjectData.getString("create_time"));
                                tv_update_time.setText(jsonObjectData.getString("update_time"));
                                tv_bid_project_address.setText(jsonObjectData.getString("bid_project_address"));
                                // Budget is expressed in units of ten thousand yuan, so "80" is
                                // shown as "80万元".
                                tv_bid_project_budget.setText(jsonObjectData.getString("bid_project_budget")+"万元");
                                tv_bid_project_type.setText(jsonObjectData.getString("bid_project_type"));
                                tv_bid_project_name.setText(jsonObjectData.getString("bid_project_name"));
                                tv_bids_type.setText(jsonObjectData.getString("bids_type"));
                                tv_contacter.setText(jsonObjectData.getString("contacter"));
                                tv_contacter2.setText(jsonObjectData.getString("contacter2"));
                                tv_title.setText("【项目名称】" + jsonObjectData.getString("bid_name"));
                                // Tender period is built as start and end joined by " 到 " (to);
                                // the sign-up period is built the same way.
                                tv_bid_ts.setText(jsonObjectData.getString("bid_sdate")+" 到 "+jsonObjectData.getString("bid_edate") );
                                // Unlike the financing screen, this one fills the constructor
                                // requirement and reads the aptitude type from the key
                                // bids_aptitude_type.
                                tv_bid_constructor_require.setText(jsonObjectData.getString("bid_constructor_require"));
                                tv_bids_aptitude_type.setText(jsonObjectData.getString("bids_aptitude_type"));
                                tv_bid_yj_require.setText(jsonObjectData.getString("bid_yj_require"));
                                tv_bid_contract.setText(jsonObjectData.getString("bid_contract"));
                                tv_bid_other_require.setText(jsonObjectData.getString("bid_other_require"));
                                tv_bid_bm.setText(jsonObjectData.getString("bid_bm_sdate")+" 到 "+jsonObjectData.getString("bid_bm_edate") );
                                tv_bid_bail.setText(jsonObjectData.getString("bid_bail"));
                                // Both online fields are concatenated directly, so "A" and "B"
                                // show as "AB".
                                tv_bid_online.setText(jsonObjectData.getString("bid_online")+jsonObjectData.getString("bid_online2") );
                                tv_bid_agreement.setText(jsonObjectData.getString("bid_agreement"));
                                tv_bid_warranty.setText(jsonObjectData.getString("bid_warranty"));
                                // The four percentages run together without separators: 10, 60, 25
                                // and 5 give "预付款:10%进度款:60%竣工款:25%审计款:5%保修期满付清尾款", ending with
                                // the clause that the balance is paid when the warranty ends.
                                tv_bid_payment.setText("预付款:" + jsonObjectData.getString("bid_payment1") + "%" +
                                        "进度款:" + jsonObjectData.getString("bid_payment2") + "%" +
                                        "竣工款:" + jsonObjectData.getString("bid_payment3") + "%" +
                                        "审计款:" + jsonObjectData.getString("bid_payment4") + "%" +
                                        "保修期满付清尾款");
                                // Both tags are filled even when the value is empty; nothing on
                                // this screen hides them.
                                bq_bid_online.setText(jsonObjectData.getString("bid_online"));
                                bq_bid_contract.setText(jsonObjectData.getString("bid_contract"));
                                // An exact "快速招标" shows the quick tag and sets three rows and
                                // their dividers to GONE, so the layout closes the gaps. Any other
                                // value leaves every row as laid out.
                                if(jsonObjectData.getString("bid_quick").equals("快速招标")){
                                    bq_bid_quick.setVisibility(View.VISIBLE);
                                    ll_bid_project_name.setVisibility(View.GONE);
                                    ll_tv_contacter2.setVisibility(View.GONE);
                                    ll_bid_yj_require.setVisibility(View.GONE);
                                    view_tv_contacter2.setVisibility(View.GONE);
                                    view_bid_yj_require.setVisibility(View.GONE);
                                    view_bid_project_name.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            // getInt and getString throw on a missing key or a non-JSON body;
                            // fields set before that point keep their text, and a toast reports
                            // that loading failed.
                            e.printStackTrace();
                            Toast.makeText(ActMaterialBit.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure is only logged through UtilLog; the user sees no message and
                // the views stay unfilled.
                UtilLog.d("----->","getAlreadyBuyData","error");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> p = new HashMap<>();
                // user_id is sent only for a logged-in user; anonymous requests carry just bid_id.
                if (FragmentUser.user != null) {
                    p.put("user_id", FragmentUser.user.getId() + "");
                }
                p.put("bid_id",bid_id + "");
                // The map returned by getSigAndParam replaces p and is what gets sent, so every
                // parameter must be in p before this call.
                p = ServiceApi.getSigAndParam(p);
                return p;
            }
        };
        // Uses the shared static queue; the request completes asynchronously, after onCreate has
        // returned.
        ServiceApi.queue.add(stringRequest);
    }

}
