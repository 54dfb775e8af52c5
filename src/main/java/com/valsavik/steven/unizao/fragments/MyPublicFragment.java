/*
 * Shows a paged list of bids fetched from the server, with pull-to-refresh, load-more and
 * tap-through navigation. initData reads the fragment arguments and makes the first GetMyBidList
 * call. Refresh, load-more, onResume and UpdateCirleListEvent each set mPage and mDataStatus and
 * then call GetMyBidList again. Its response reads mDataStatus to decide whether to clear listbit
 * before appending parsed EntityBid rows, then showListViewModel binds them. A tap opens
 * PublishNeedAct for the signed-in user's own list. For another user's list, the tap first asks
 * the server through CheckFreeTimes, which opens PersonalBidDetailAct or a popup offering recharge
 * or membership.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.activities.bid.PublishNeedAct;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.WealthRechargeAct;
import com.valsavik.steven.unizao.base.BaseFragment;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.event.UpdateCirleListEvent;
import com.valsavik.steven.unizao.global.Configuration;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DateTimeUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublicFragment extends BaseFragment {
    private PullLayout mPullLayout;
    private ListView listviewBit;
    private UtilCommonAdapter<EntityBid> adapter;
    /**
     * REFRESH makes the next successful response clear listbit before appending, and LOAD makes it
     * append, so this must be set before each GetMyBidList call.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * Starts at 1. Load-more increments it before the request, and the error listener rolls it
     * back.
     */
    private int mPage = 1;
    /**
     * Comes from the "TypeId" argument. Value 3 makes requests send the user_id argument with type
     * 1, and type 1 is the only value that reacts to UpdateCirleListEvent.
     */
    private int mType = 0;
    /**
     * Shared with the adapter, and indexed by list position in the click handler and in
     * CheckFreeTimes, so row order must match this list.
     */
    private List<EntityBid> listbit = new ArrayList<>();
    /**
     * Can stay null when arguments exist but lack "user_id". The click handler treats null like
     * the signed-in user's own list.
     */
    private String user_id;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_mypublic;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading page 1 here replaces the list after returning from a detail or recharge
        // screen.
        if (listbit.size()!=0){//避免第一次解析到列表 重复请求数据
        mDataStatus = PullLayout.REFRESH;
        mPage = 1;
        GetMyBidList();}
    }

    @Override
    public void initView() {
        mPullLayout = (PullLayout) byId(R.id.pl_fragment_friendcircle);
        listviewBit = (ListView) byId(R.id.lv_fragment_friendcircle);
    }

    @Override
    public void initData() {
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // The spinner stays until the first response or error turns it off.
        mPullLayout.setRefreshing(true);
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // getArguments() can be null, and the catch then falls back to type 0. A bundle without
        // the key also yields 0.
        try {
            mType = bundle.getInt("TypeId");
        } catch (NullPointerException e) {
            mType = 0;
        }
        try {
            // A non-null bundle without "user_id" returns null here rather than throwing, so
            // user_id is not always "".
            user_id = bundle.getString("user_id");
        } catch (NullPointerException e) {
            user_id = "";
        }
        GetMyBidList();

    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with REFRESH makes the response replace the list instead of appending to
                // it.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                GetMyBidList();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Incremented before the request goes out. For example, a load from page 2
                // requests page 3, and a network error returns mPage to 2.
                mDataStatus = PullLayout.LOAD;
                mPage++;
                GetMyBidList();
            }
        });
        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This intent is the default used when the list is the signed-in user's own. When
                // FragmentUser.user is null, the tap does nothing.
                Intent intent = new Intent(getActivity(), PublishNeedAct.class);
                intent.putExtra("bid_id", "" + listbit.get(position).getId());
                if (FragmentUser.user != null) {
                    if (user_id != null) {
                        // Compares the argument string with the current user's id turned into a
                        // string, so "42" matches an id of 42.
                        if (!user_id.equals(FragmentUser.user.getId() + "")) {

                            // Opening the detail screen is left to CheckFreeTimes, whose response
                            // starts its own intent or shows the popup.
                            intent = new Intent(getActivity(), PersonalBidDetailAct.class);
                            intent.putExtra("bid_id", "" + listbit.get(position).getId());
                            intent.putExtra("bids_type", "" + listbit.get(position).getBids_type());
                            CheckFreeTimes("" + listbit.get(position).getId(), position);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        startActivity(intent);
                    }

                }

            }
        });
    }

    /**
     * Posts the signed-in user's id and the bid id. A response code of 0 opens
     * PersonalBidDetailAct for the entry at position, read from listbit when the response arrives.
     */
    private void CheckFreeTimes(String bid_id, final int position) {
        StringRequest grr = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=CheckFreeTimes", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_CheckFreeTimes", "GetProductList onResponse() called with: s = [" + s + "]");
                // The response can arrive after the fragment has detached. Without an activity, no
                // Intent can be built, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Intent intent = new Intent(getActivity(),
                                PublishNeedAct.class);
                        intent = new Intent(getActivity(),
                                PersonalBidDetailAct.class);
                        intent.putExtra("bid_id", "" + listbit.get(position).getId());
                        intent.putExtra("bids_type", "" + listbit.get(position).getBids_type());
                        startActivity(intent);
                    } else {//为0 直接进 不为0 提示购买铂金会员
                        showPopSelect(bid_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, so a failed check leaves the tap with no visible effect.
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("bid_id", bid_id);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(grr);
    }

    /**
     * Inflates a full-screen, focusable popup over the current screen. tv_ok opens
     * WealthRechargeAct with type 4 and this bid id, and tv_cancel opens ActMyVip. Both dismiss
     * the popup after starting the activity.
     */
    private void showPopSelect(final String bid_id) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.update_select_sort_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); //后两个参数是width和height
        window.setContentView(view);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView Text = (TextView) view.findViewById(R.id.tv_ok);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        TextView addVideo = (TextView) view.findViewById(R.id.tv_pop_sort_add_video);
        Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//选择信用额
                Intent intent = new Intent(getActivity(), WealthRechargeAct.class);
                intent.putExtra("type", 4);
                intent.putExtra("bid_id", bid_id);
                startActivity(intent);
                window.dismiss();
            }
        });

        TextView takeVideo = (TextView) view.findViewById(R.id.tv_cancel);
        takeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActMyVip.class));
                window.dismiss();
            }
        });
    }

    /**
     * The adapter is created once, bound to listbit. Later calls pass the same list to
     * onDataChange so rows redraw with the newly parsed data.
     */
    private void showListViewModel() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityBid>(getActivity(), listbit, R.layout.adapter_bidone) {
                @Override
                public void convert(UtilViewHolder holder, EntityBid model) {
                    holder.setText(R.id.tv_bid_title,
                            model.getBid_name());
                    holder.setText(R.id.tv_bid_text,
                            model.getBid_introduce());
                    holder.setText(R.id.tv_bid_time,
                            model.getCreate_time());
                    holder.setText(R.id.tv_bid_sponsor,
                            model.getBid_sponsor());
                    holder.setText(R.id.tv_order_price,
                            model.getBid_project_city());
                    holder.setText(R.id.tv_bid_contract,
                            model.getBid_project_type());
                    LinearLayout ll_from = (LinearLayout) holder.getView(R.id.ll_from);
                    TextView tv_bid_contract = (TextView) holder.getView(R.id.tv_bid_contract);
                    TextView tv_order_price = (TextView) holder.getView(R.id.tv_order_price);
                    TextView tv_bid_quick = (TextView) holder.getView(R.id.tv_bid_quick);
                    ImageView iv_renzhendun = (ImageView) holder.getView(R.id.iv_renzhendun);

                    ImageView iv_qi = (ImageView) holder.getView(R.id.iv_renzhenqi);
                    TextView mRestTimeTv = (TextView) holder.getView(R.id.tv_time);
                    // Appending " 23:59:59" makes the whole deadline day count as open. A deadline
                    // date D is compared as "D 23:59:59" against the current time in the same
                    // pattern.
                    String mEndDate = model.getBid_bm_edate();
                    mEndDate = mEndDate + " " + "23:59:59";
                    String mCurrentTime = DateTimeUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                    // 比较两个时间大小
                    int compare = DateTimeUtil.compareTime(mCurrentTime, mEndDate, "yyyy-MM-dd HH:mm:ss");
                    if (compare == -1) { //当前时间小于结束时间
                        String[] distanceTime = DateTimeUtil.getDistanceTime(mCurrentTime, mEndDate);
                        // Pads every part after index 0 to two digits, so "7" becomes "07".
                        for (int i = 1; i < distanceTime.length; i++) {
                            if (distanceTime[i].length() == 1) {
                                distanceTime[i] = "0" + distanceTime[i];
                            }
                        }
                        // Open entries hide iv_renzhenqi and show the deadline text. Expired
                        // entries do the reverse.
                        iv_qi.setVisibility(View.GONE);
                        mRestTimeTv.setVisibility(View.VISIBLE);
                        mRestTimeTv.setText("报名截止：" + model.getBid_bm_edate() );

                    } else {
                        mRestTimeTv.setVisibility(View.GONE);
                        iv_qi.setVisibility(View.VISIBLE);
                        mRestTimeTv.setText("已过期");
                    }
                    // Loads the user_img URL, stored through setType_image1, with the launcher
                    // icon shown until it arrives.
                    Glide.with(getActivity()).load(model.getType_image1())
                            .placeholder(R.mipmap.ic_launcher)
                            .into((ImageView) holder.getView(R.id.iv_img));
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }

    }

    /**
     * Posts the page, type and user id. On code 0 it parses the "data" array into EntityBid rows
     * and refreshes the list view. A non-zero code leaves listbit and the view unchanged.
     */
    private void GetMyBidList() {
        StringRequest grr = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=GetMyBidList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetMyBidList", s);
                // Both indicators are stopped whichever of refresh or load-more started this
                // request.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Clearing only on REFRESH means page 1 replaces the rows, while later
                        // pages append to them.
                        if (mDataStatus == PullLayout.REFRESH) {
                            listbit.clear();
                        }
                        JSONArray jsonArraydata = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            EntityBid bit = new EntityBid();
                            JSONObject jsonObjectModel = jsonArraydata
                                    .getJSONObject(i);
                            // Any missing key throws JSONException and stops parsing partway. Rows
                            // already added stay in listbit, but showListViewModel is skipped for
                            // that response.
                            bit.setId(jsonObjectModel.getInt("bid_id"));
                            bit.setBids_type(jsonObjectModel.getString("bids_type_name"));
                            bit.setBid_name(jsonObjectModel.getString("bid_name"));
                            bit.setBid_sponsor(jsonObjectModel.getString("bid_sponsor"));
                            bit.setBid_bm_edate(jsonObjectModel.getString("bid_bm_edate"));
                            bit.setChecked(jsonObjectModel.getString("checked"));
                            bit.setType_image1(jsonObjectModel.getString("user_img"));
                            bit.setBid_project_city(jsonObjectModel.getString("bid_project_city"));
                            bit.setType_image1(jsonObjectModel.getString("user_img"));
                            bit.setBid_introduce(jsonObjectModel.getString("simple_introduction"));
                            bit.setBid_project_type(jsonObjectModel.getString("bid_project_type"));
                            listbit.add(bit);
                        }
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag_GetMyBidList", volleyError.toString());
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // The mPage > 1 guard keeps the page from dropping below 1, and refresh failures
                // leave it at 1.
                if (mDataStatus == PullLayout.LOAD && mPage > 1) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Type 3 sends the user_id argument. Other types send the signed-in user's id, and
                // no user_id at all when nobody is signed in.
                if (mType == 3) {
                    map.put("user_id", user_id + "");
                } else if (FragmentUser.user != null) {

                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // getParams runs when the queued request is sent, so it reads mPage and mType as
                // they are at that moment.
                map.put("page", mPage + "");
                if (mType == 3)
                    map.put("type", "" + 1);
                else
                    map.put("type", "" + mType);
                Log.e("tag_GetMyBidList", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(grr);
    }

    /**
     * Delivered on the main thread, so it can start a request that later touches views. Only a
     * type-1 list with a signed-in user reloads page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCirleListEvent(UpdateCirleListEvent event) {
        if (FragmentUser.user != null && mType == 1) {
            mPage = 1;
            mDataStatus = PullLayout.REFRESH;
            GetMyBidList();
        }
    }

    Timer countDownTimer = new Timer();
    /**
     * When run, it posts onDataChange to the UI thread so each row recomputes its deadline text
     * against the current time.
     */
    TimerTask countDownTask = new TimerTask() {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.onDataChange(listbit);
                }
            });

        }
    };

    @Override
    public void onDestroy() {
        // Cancelling the timer and unregistering from EventBus before super.onDestroy keeps
        // neither from calling into a destroyed fragment.
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
