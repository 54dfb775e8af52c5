/*
 * Shows a paged list of recent visitors for the item whose id arrives in the "id" Intent extra,
 * and opens a visitor's personal page on tap. initData reads that id, shows the refresh spinner
 * and calls GetRecentGuest. The refresh and load listeners set mDataStatus and mPage before
 * calling it again. The response handler stops both indicators, replaces or extends listbit and
 * calls showListViewComments, which builds the adapter once and only notifies it after that.
 */
package com.valsavik.steven.unizao.activities.find;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityComment;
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

public class GuestInFindAct extends BaseActivity {
    private LinearLayout ll_back;
    private TextView tv_title;
    private String mId;
    private PullLayout mPullLayout;
    private ListView listviewBit;
    private UtilCommonAdapter<EntityComment> adapter;
    /**
     * Records which gesture started the current request, so the response knows whether to clear
     * listbit.
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * One-based page sent to the server. A refresh resets it and a load advances it.
     */
    private int mPage = 1;
    /**
     * Backing list of the adapter. The item click handler indexes into it by position.
     */
    private List<EntityComment> listbit = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_guest_in_find;
    }

    @Override
    public void initView() {
        ll_back = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        tv_title = (TextView) byId(R.id.tv_layout_top_bar_title);
        tv_title.setText("最近访客");
        mPullLayout = (PullLayout) byId(R.id.pl_fragment_friendcircle);
        listviewBit = (ListView) byId(R.id.lv_fragment_friendcircle);
    }

    @Override
    public void initData() {
        // Null when the extra is absent. String concatenation in getParams then sends the text
        // "null" as dynamic_id.
        mId = getIntent().getStringExtra("id");
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Turns the spinner on by hand for the first fetch. The response or error handler turns it
        // off.
        mPullLayout.setRefreshing(true);
        GetRecentGuest();
    }

    @Override
    public void initEvent() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                GetRecentGuest();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mDataStatus = PullLayout.LOAD;
                mPage ++;
                GetRecentGuest();
            }
        });

        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,BidPersonalAct.class);
                // Passes the visitor's id, parsed from the "user_id" field, as a string extra.
                intent.putExtra("user_id",""+listbit.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the adapter over listbit on first use. Later calls hand the same list to onDataChange
     * so the rows redraw without a new adapter.
     */
    private void showListViewComments() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityComment>(mContext, listbit, R.layout.item_recentguest) {
                @Override
                public void convert(UtilViewHolder holder, EntityComment model) {
                    holder.setText(R.id.tv_adapter_comment_nicename, model.getUser_nicename());
                    holder.setText(R.id.tv_adapter_comment_time,model.getCreate_time());
                    // Glide loads the avatar URL asynchronously and shows the launcher icon until
                    // the image arrives.
                    Glide.with(mContext)
                            .load(model.getUser_img())
                            .placeholder(R.mipmap.ic_launcher)
                            .into((ImageView) holder.getView(R.id.iv_adapter_comment_head));
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }
    }
    // 最近访客列表
    private void GetRecentGuest() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=GetRecentGuest", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetRecentGuest", s);
                // Both indicators stop before parsing, so they end even when the code is non-zero
                // or the JSON is malformed.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                try {
                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // The bitwise OR is non-zero when either flag is 1. For example, a REFRESH
                        // gives 1 | 1 = 1 and replaces the list, while a LOAD of page 2 gives 0 |
                        // 0 = 0 and appends.
                        int isRefresh = mDataStatus == PullLayout.REFRESH ? 1 : 0;
                        int isFirstLoad = mPage == 1 ? 1 : 0;
                        if ((isRefresh | isFirstLoad) != 0) {
                            listbit.clear();
                        }
                        JSONArray jsonArrayData = res.getJSONArray("data");
                        // A missing key in any element throws JSONException, which is only logged.
                        // Entries added before it stay in listbit, but the list is not redrawn.
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntityComment comment = new EntityComment();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            comment.setId(jsonObjectModel.getInt("user_id"));
                            comment.setUser_img(jsonObjectModel.getString("user_img"));
                            comment.setUser_nicename(jsonObjectModel.getString("user_name"));
                            comment.setCreate_time(jsonObjectModel.getString("create_time"));
                            listbit.add(comment);
                        }
                        showListViewComments();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag_GetRecentGuest", volleyError.toString());
                // A network failure only stops both indicators. mPage keeps the value the listener
                // set.
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("page", "" + mPage);
                // Tells the server which item's visitors to return. user_id is added above only
                // when a user is logged in.
                map.put("dynamic_id", "" + mId);
                Log.e("tag_GetRecentGuest", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        // getParams and both listeners read mPage, mDataStatus and mId when Volley calls them from
        // the shared queue, not when the request is built.
        ServiceApi.queue.add(request);
    }
}
