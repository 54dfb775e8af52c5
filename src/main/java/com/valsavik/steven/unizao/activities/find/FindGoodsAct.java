/*
 * Lets the user pick goods from a paged server list and passes the picks on through shared
 * preferences. GetMyProductList posts the current page, parses the reply into listMall and calls
 * showListViewModel to draw it. The pull-down and pull-up listeners reset or advance mPage and set
 * mPullStatue before fetching again, and the response handler reads both to decide whether to
 * replace the list or append to it. Tapping a row toggles that entry's selected flag in place. The
 * operate button stores the selected entries as JSON under "goodids" and closes the screen.
 */
package com.valsavik.steven.unizao.activities.find;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGoodsAct extends BaseActivity {
    private MyPullLayout mMyPullLayout;
    private ListView listviewMall;
    /**
     * Created on the first render and only notified after that, so it keeps showing listMall.
     */
    private UtilCommonAdapter adapter = null;
    private LinearLayout ll_layout_top_bar_back;
    private TextView tv_layout_top_bar_operate;
    /**
     * The adapter, the response parser and the click handlers all share this list, and selection
     * lives on its entries, so clearing it on refresh drops earlier picks.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    /**
     * One-based page number sent with each request. A load-more advances it before the request,
     * and a failed load-more winds it back.
     */
    private int mPage = 1;
    /**
     * 0 means pull-down refresh and 1 means load-more. Its default of 0 makes the first fetch
     * replace the list, as a refresh does.
     */
    private int mPullStatue;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_find_goods;
    }

    @Override
    public void initView() {
        listviewMall = (ListView)findViewById(R.id.lv_fragment_mall);
        mMyPullLayout = (MyPullLayout)findViewById(R.id.mpl_fragment_story);
        ll_layout_top_bar_back = (LinearLayout)byId(R.id.ll_layout_top_bar_back);
        tv_layout_top_bar_operate = (TextView)byId(R.id.tv_layout_top_bar_operate);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        tv_layout_top_bar_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps only the entries toggled on, in list order. With none selected, an empty
                // JSON array is still written under the key.
                ArrayList<EntityMall> listcmlite = new ArrayList<>();
                for(int i=0;i<listMall.size();i++) {
                    EntityMall mall = listMall.get(i);
                    if(mall.isSelected()) {
                        listcmlite.add(mall);
                    }
                }
                GsonBuilder gb = new GsonBuilder();
                String s2 = gb.setPrettyPrinting().create().toJson(listcmlite);
                // The selection leaves this screen only through this stored key. No result Intent
                // is set before finishing.
                UtilSP.put(mContext,"goodids",s2);
                finish();
            }
        });
        ll_layout_top_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the first page load once the listeners are set. initData is empty, so this is the
        // only initial fetch.
        GetMyProductList();
        // 下拉刷新，上拉加载
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                // Page 1 together with status 0 makes the response clear listMall before adding
                // the fresh rows.
                mPullStatue = 0;
                mPage = 1;
                GetMyProductList();
            }
        });
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                Log.e("tag","loadmore");
                // mPage is advanced before the request so that getParams sends the next page. The
                // error handler undoes the step if the request fails.
                mPullStatue = 1;
                mPage++;
                GetMyProductList();
            }
        });
        listviewMall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the tapped entry and redraws. The position indexes listMall
                // because the adapter is built over that list.
                listMall.get(position).setSelected(!listMall.get(position).isSelected());
                showListViewModel();
            }
        });
    }

    /**
     * Builds the adapter and binds it to the ListView on the first call. Later calls only pass
     * listMall to onDataChange.
     */
    private void showListViewModel() {
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityMall>(mContext, listMall, R.layout.adapter_order_itemgoods) {
                @Override
                public void convert(UtilViewHolder holder, EntityMall model) {
                    holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                    holder.setText(R.id.tv_order_price, "¥" + model.getPrice());
                    NetworkImageView iv_img = holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl())) {
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                    }
                    ImageView iv_quan  = holder.getView(R.id.iv_quan);
                    // The check icon or the empty circle follows the current selected flag, so a
                    // toggle followed by a redraw updates the row.
                    if(model.isSelected()) {
                        iv_quan.setImageResource(R.drawable.dui);
                    } else {
                        iv_quan.setImageResource(R.drawable.quan);
                    }
                }
            };
            listviewMall.setAdapter(adapter);
        } else {
            adapter.onDataChange(listMall);
        }
    }

    private void GetMyProductList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=GetMyProductList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetMyProductList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getInt("code") == 0) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // Each flag is 1 or 0, so the bitwise AND is non-zero only when both are
                        // 1. For example, an empty page 1 gives 1 & 1 = 1 and shows the empty
                        // toast. An empty page 2 gives 1 & 0 = 0, falls to the else branch and
                        // appends nothing.
                        int isEmpty = jsonArrayData.length() == 0 ? 1 : 0;
                        int isFirstPullRefresh = mPage == 1 ? 1 : 0;
                        if((isEmpty & isFirstPullRefresh) != 0) {
                            Toast.makeText(mContext, "暂无相关商品!", Toast.LENGTH_SHORT).show();
                            // Only a refresh clears, so an empty reply to a refresh leaves an
                            // empty list on screen.
                            if(mPullStatue == 0) {
                                listMall.clear();
                            }
                            showListViewModel();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        } else {
                            if(mPullStatue == 0) {
                                listMall.clear();
                            }
                            // Every element must carry all five keys. A missing key throws
                            // JSONException, and the entries parsed before it stay in listMall.
                            for(int i=0; i<jsonArrayData.length(); i++) {
                                EntityMall mall = new EntityMall();
                                JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                mall.setImgurl(jsonObjectModel.getString("product_image"));
                                mall.setTitle(jsonObjectModel.getString("product_title"));
                                mall.setPrice(jsonObjectModel.getString("product_price"));
                                mall.setSellnum(jsonObjectModel.getString("sell_sum"));
                                listMall.add(mall);
                            }
                            showListViewModel();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key shows a failure toast and stops both pull
                    // indicators.
                    Toast.makeText(mContext, "加载失败！", Toast.LENGTH_SHORT).show();
                    mMyPullLayout.onHeaderRefreshFinish();
                    mMyPullLayout.onFooterLoadFinish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag_GetMyProductList", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                // Undoes the load-more increment so the next pull-up asks for the same page. For
                // example, a failed request for page 3 sets mPage back to 2, and the next pull-up
                // requests 3 again.
                if(mPullStatue == 1) {
                    mPage--;
                }
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when FragmentUser holds a logged-in user. The page is
                // always sent.
                if(FragmentUser.user != null) {
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                map.put("page",""+mPage);
                Log.e("tag_GetMyProductList",map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        // getParams and both listeners read mPage and mPullStatue when Volley calls them from the
        // shared queue, not when this method builds the request.
        ServiceApi.queue.add(request);
    }
}
