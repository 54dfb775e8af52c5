/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. Both
 * gestures set mDataStatus and mPage and then call GetWithdrawRecord. Its response maps each
 * record into a FriendCircleBean and passes the shared listbit to showListViewModel. A refresh
 * clears listbit before adding, a load appends, and a failed load steps mPage back so the next
 * load asks for the same page. FriendCircleBean fields serve as plain slots: name holds the
 * amount, content the status text, post the type label, imgurl the account, time the date and
 * browse the time.
 */
package com.valsavik.steven.unizao.activities.user;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class MoneyRecordAct extends BaseActivity {
    private LinearLayout mBackLl;
    private TextView mTitleTv;

    private PullLayout mPullLayout;
    private ListView listviewBit;

    private UtilCommonAdapter<FriendCircleBean> adapter;
    /**
     * Page last requested: 1 after a refresh, raised before each load and lowered again when that
     * load fails.
     */
    private int mPage = 1;
    // PullLayout.REFRESH: refresh (replace list), PullLayout.LOAD: load more (append)
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * Backing list for the adapter; the same list object is changed in place and passed on every
     * showListViewModel call.
     */
    private List<FriendCircleBean> listbit = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_money_record;
    }

    @Override
    public void initView() {
        mBackLl = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mTitleTv = (TextView) byId(R.id.tv_layout_top_bar_title);
        mTitleTv.setText("提现记录");

        mPullLayout = (PullLayout) byId(R.id.pl_fragment_friendcircle);
        listviewBit = (ListView) byId(R.id.lv_fragment_friendcircle);
    }

    @Override
    public void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first fetch, which runs with the default REFRESH status and
        // page 1; the response or error clears the spinner.
        mPullLayout.setRefreshing(true);


        GetWithdrawRecord();
    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDataStatus = PullLayout.REFRESH;
                // A refresh always restarts from the first page, whatever was loaded before.
                mPage = 1;
                GetWithdrawRecord();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                // The page is raised before the request, so getParams sends the next page number.
                mPage += 1;
                GetWithdrawRecord();
            }
        });

        mBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 提现记录
     */
    private void GetWithdrawRecord() {

        final String url = "http://api.example/index.php?g=App&m=IOSv4&a=GetWithdrawRecord";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag_GetWithdrawRecord", response);
                        // Both indicators are cleared before parsing, so neither gesture stays
                        // stuck even when the body fails to parse.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        JSONObject res;
                        try {
                            res = new JSONObject(response);
                            int code = res.getInt("code");
                            // On code 0, a refresh empties the list first, while a load keeps the
                            // earlier pages and appends to them.
                            if (code == 0) {
                                if (mDataStatus == PullLayout.REFRESH) {
                                    listbit.clear();
                                }

                                JSONArray jsonArraydata = res.getJSONArray("data");
                                for (int i = 0; i < jsonArraydata.length(); i++) {
                                    JSONObject jsonObject = jsonArraydata.getJSONObject(i);
                                    FriendCircleBean personBean = new FriendCircleBean();
                                    personBean.setmFriend_name(jsonObject.getString("withdraw_amount"));
                                    // procedural_status 1 with result_status 1 gives the success
                                    // text, and procedural_status 1 with any other result gives
                                    // failure. Any other procedural_status gives the processing
                                    // text.
                                    if (jsonObject.getInt("procedural_status") == 1) {
                                        if (jsonObject.getInt("result_status") == 1) {
                                            personBean.setmFriend_content("成功");
                                        } else {
                                            personBean.setmFriend_content("失败");
                                        }
                                    } else {
                                        personBean.setmFriend_content("处理中");
                                    }
                                    // Types 1 and 2 both get the first payment label, 4 gets the
                                    // corporate label, and any other value, such as 3, gets the
                                    // bank-card label. GetMoneyAct sends 2, 3 and 4 for picker
                                    // indices 0, 1 and 2.
                                    int withdraw_type = jsonObject.getInt("withdraw_type");
                                    if (withdraw_type == 2) {
                                        personBean.setmFriend_post("支付宝");
                                    } else if (withdraw_type == 1) {
                                        personBean.setmFriend_post("支付宝");
                                    } else if (withdraw_type == 4) {
                                        personBean.setmFriend_post("对公");
                                    } else {
                                        personBean.setmFriend_post("银行卡");
                                    }
                                    personBean.setmFriend_imgurl(jsonObject.getString("withdraw_account"));
                                    personBean.setmFriend_time(jsonObject.getString("date"));
                                    personBean.setBrowse(jsonObject.getString("time"));
                                    listbit.add(personBean);
                                }
                                showListViewModel();

                            } else if (mDataStatus == PullLayout.LOAD) {
                                mPage -= 1;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("tag_GetWithdrawRecord", error.toString());
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // A network failure on a load also rolls the page back, so the next pull retries
                // the same page.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage -= 1;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // mPage is read when Volley builds the body, so the value the listener set before
                // the call is what gets sent.
                map.put("page", "" + mPage);
                Log.e("tag_GetWithdrawRecord", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void showListViewModel() {
        // The adapter is built on the first successful response and then reused; later responses
        // hand listbit to onDataChange.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<FriendCircleBean>(mContext,
                    listbit, R.layout.item_getmoneyrecord_list) {
                @Override
                public void convert(UtilViewHolder holder,
                                    FriendCircleBean item) {

                    holder.setText(R.id.tv_name, "提现金额 ¥ "
                            + item.getmFriend_name());
                    holder.setText(R.id.tv_time, item.getmFriend_post() + "账号："
                            + item.getmFriend_imgurl());
                    holder.setText(R.id.tv_date, "" + item.getmFriend_time());
                    holder.setText(R.id.tv_timedetial, "" + item.getBrowse());

                    TextView tv_content = (TextView) holder.getView(R.id.tv_content);
                    tv_content.setText(item.getmFriend_content());
                    // Only the exact success text gets the success background; failure and
                    // processing both get the fail background.
                    if (item.getmFriend_content().equals("成功")) {
                        tv_content.setBackgroundResource(R.drawable.btn_succes);
                    } else {
                        tv_content.setBackgroundResource(R.drawable.btn_fail);
                    }
                }

            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }
    }
}
