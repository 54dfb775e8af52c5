/*
 * Shows the user's two balances and a paged list of money records fetched from a server, with
 * pull-to-refresh, load-more, and buttons for recharge, withdrawal and a help popup. initData
 * turns the spinner on and sends the first request. The refresh and load listeners set mDataStatus
 * and mPage before each request, and the response handler reads those two fields when the reply
 * arrives to decide whether to clear the list. Each successful reply rewrites both balance labels
 * and adds its records to listbit, which the adapter displays. The adapter is built on the first
 * successful reply and is only told of changes afterwards.
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.bean.FriendCircleBean;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.global.Configuration;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMymoney extends BaseActivity {
    /**
     * Backing list shared with the adapter: refresh replies clear it and load replies append to
     * it, so it holds every page received since the last successful refresh.
     */
    private List<FriendCircleBean> listbit = new ArrayList<FriendCircleBean>();
    /**
     * Page number sent with each request, starting at 1; reset to 1 on refresh, incremented before
     * a load, and stepped back if that load fails at the network level.
     */
    private int mPage = 1;

    private LinearLayout ll_layout_top_bar_back;
    private LinearLayout ll_wealth_recharge;
    private LinearLayout ll_getmoney;
    private TextView tv_layout_top_bar_title;
    private TextView tv_real_amount;
    private TextView tv_ice_amount;

    private PullLayout mPullLayout;
    private ListView listviewBit;

    private UtilCommonAdapter<FriendCircleBean> adapter;
    /**
     * Kept as a field so a second tap on help can dismiss the popup that is showing instead of
     * opening another.
     */
    private PopupWindow mConsumeBeanPopwindow;

    // PullLayout.REFRESH: first load / refresh (list is replaced), PullLayout.LOAD: load next page (list is appended)
    private int mDataStatus = PullLayout.REFRESH;
    private TextView tv_help;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 each time the screen comes back to the foreground, but only when the
        // displayed real amount text is not exactly "0".
        if(!tv_real_amount.getText().toString().equals("0")){
            mDataStatus = PullLayout.REFRESH;
            mPage = 1;
            MyWealth();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_act_mymoney;
    }

    @Override
    public void initView() {
        tv_layout_top_bar_title = (TextView) byId(R.id.tv_layout_top_bar_title);
        tv_layout_top_bar_title.setText("我的财富");
        ll_layout_top_bar_back = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        ll_wealth_recharge = (LinearLayout) byId(R.id.ll_wealth_recharge);
        ll_getmoney = (LinearLayout) byId(R.id.ll_getmoney);
        tv_real_amount = (TextView) byId(R.id.tv_real_amount);
        tv_ice_amount = (TextView) byId(R.id.tv_ice_amount);
        mPullLayout = (PullLayout) byId(R.id.pl_fragment_friendcircle);
        listviewBit = (ListView) byId(R.id.lv_fragment_friendcircle);
        tv_help = (TextView) byId(R.id.tv_help);
    }

    @Override
    public void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // The spinner is shown at once because the first request is sent immediately, and both
        // request callbacks turn it off.
        mPullLayout.setRefreshing(true);
        MyWealth();
    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The status must be set before the request goes out, since the reply handler
                // reads mDataStatus only when the reply arrives.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                MyWealth();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // The page is advanced before the request so that getParams sends the new value;
                // for example, after pages 1 and 2 a pull-up asks for page 3, and a network
                // failure puts mPage back to 2.
                mPage++;
                MyWealth();
            }
        });

        ll_layout_top_bar_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_wealth_recharge.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        mContext,
                        WealthRechargeAct.class));
            }
        });
        ll_getmoney.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        mContext,
                        GetMoneyAct.class));
            }
        });
        tv_help.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showPromptPopwindow();
            }
        });
    }

    /**
     * Posts the user id and page, signed through ServiceApi.getSigAndParam, on the shared Volley
     * queue; the callbacks run later on the main thread, and both stop the refresh and load
     * spinners first so the layout accepts another gesture whatever the outcome.
     */
    private void MyWealth() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://unizao.example/index.php?g=App&m=IOSv4&a=MyWealth",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag_MyWealth",response);
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            // Only code 0 changes the balances and the list; any other code, or a
                            // JSON parse failure, leaves the list as it was.
                            if (code == 0) {
                                if (mDataStatus == PullLayout.REFRESH) {
                                    // The list is cleared only after a successful reply, so a
                                    // refresh that fails keeps the old records on screen.
                                    listbit.clear();
                                }
                                JSONObject data = res.getJSONObject("data");
                                tv_real_amount.setText("￥"+data.getString("real_amount"));
                                tv_ice_amount.setText("￥"+data.getString("ice_amount"));
                                JSONArray jsonArraydata = data.getJSONArray("record");
                                // Each record's title, balance and create_time go into the bean's
                                // name, content and time fields; an empty record array adds
                                // nothing but still rebinds the list.
                                for (int i = 0; i < jsonArraydata.length(); i++) {
                                    JSONObject jsonObject = jsonArraydata.getJSONObject(i);
                                    FriendCircleBean personBean = new FriendCircleBean();
                                    personBean.setmFriend_name(jsonObject.getString("title"));
                                    personBean.setmFriend_content(jsonObject.getString("balance"));
                                    personBean.setmFriend_time(jsonObject.getString("create_time"));
                                    listbit.add(personBean);
                                }
                                showListViewModel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("tag_MyWealth",error.toString());
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        // Undoes the increment so the next pull-up retries the same page; the
                        // mPage > 1 check keeps the page at 1 or above.
                        if (mDataStatus == PullLayout.LOAD && mPage > 1) {
                            mPage--;
                        }
                        Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so mPage is read at send
                // time; user_id is left out when no user is loaded.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("page",mPage + "");
                Log.e("tag_MyWealth",map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    private void showListViewModel() {
        // The adapter is created once over listbit; later calls hand the same list to
        // onDataChange.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<FriendCircleBean>(mContext, listbit, R.layout.item_moneyrecord_list) {

                @Override
                public void convert(UtilViewHolder holder, FriendCircleBean item) {
                    holder.setText(R.id.tv_name, item.getmFriend_name());
                    holder.setText(R.id.tv_time, item.getmFriend_time());
                    // The record's balance is shown with a leading plus sign.
                    holder.setText(R.id.tv_content, "+"+item.getmFriend_content());
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }
    }

    private void showPromptPopwindow() {
        // The help button toggles the popup: a tap while it is showing closes it.
        if (mConsumeBeanPopwindow != null && mConsumeBeanPopwindow.isShowing()) {
            mConsumeBeanPopwindow.dismiss();
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_confirm, null, false);
            // A full-screen popup; each opening inflates a new view and a new PopupWindow and
            // replaces the stored reference.
            mConsumeBeanPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView mAlertTv = (TextView) view.findViewById(R.id.tv_popwindow_confirm_cancel_title);
            mAlertTv.setText("申请提现的金额会进入冻结金额，如提现成功则减去，如提现失败则返还可提现金额");
            TextView mConfirmTv = (TextView) view.findViewById(R.id.tv_popwindow_confirm_cancel_confirm);
            mConfirmTv.setText("确定");
            mConfirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConsumeBeanPopwindow.dismiss();
                }
            });
            // Shown at offset 0,0 with no gravity over the whole window; the confirm button closes
            // it.
            mConsumeBeanPopwindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
