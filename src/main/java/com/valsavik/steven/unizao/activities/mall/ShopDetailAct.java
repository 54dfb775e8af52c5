/*
 * Shows one seller's shop: a header with the owner's name, counts, avatar and favourite state, and
 * a paged grid of that owner's products. All data comes from Volley POST requests added to
 * ServiceApi.queue. The shop owner's id arrives as the "user_id" intent extra and goes into each
 * request. The listeners share state through fields: keyword filters the product list, mPage holds
 * the page to request, and mPullStatue decides whether a response replaces or extends listMall.
 * Pull-down refresh, the search button and a keyword stored under "keywordshop" restart from page
 * 1, pull-up loads the next page, and favouriting or chatting opens the login screen when
 * FragmentUser.user is null.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ChatActivity;
import com.valsavik.steven.unizao.adapters.abs.BaseHolder;
import com.valsavik.steven.unizao.adapters.abs.CommonAdapter;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailAct extends BaseActivity {

    private LinearLayout ll_layout_top_bar_back, ll_search;
    private MyPullLayout mMyPullLayout;
    /**
     * Backing list for the grid adapter; loads clear and refill this same object instead of
     * assigning a new list, because the adapter is built over it only once.
     */
    private List<EntityMall> listMall = new ArrayList();
    private GridView gv_fragment_mall;
    private TextView tv_user_name, tv_collects, tv_lookshop;
    private ImageView iv_avatar;
    /**
     * Created on the first showListViewModel call and reused afterwards.
     */
    private CommonAdapter mCityAdapter;
    /**
     * mPullStatue is 0 when the next response should replace the list (refresh or new search) and
     * 1 when it should be appended (footer load); mPage is the 1-based page sent as "page".
     */
    private int mPullStatue, mPage;
    /**
     * Search filter sent with every product request; an empty string means no filter.
     */
    private String keyword = "";
    /**
     * user_id is the shop owner's id from the intent; avatar is the URL last read by GetMyShopHead
     * and reused as the share image.
     */
    private String user_id, avatar;
    private TextView iv_collection, tv_contact;
    private EditText et_search;
    private ImageView iv_search;
    private ImageView iv_share;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a keyword left under "keywordshop" through UtilSP; an empty value skips the
        // reload, so resuming without a keyword keeps the current list and page.
        keyword = UtilSP.get(mContext, "keywordshop", "").toString();
        if (!keyword.equals("")) {
            // A stored keyword always starts a fresh first-page search that replaces the grid.
            mPullStatue = 0;
            mPage = 1;
            GetProductList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyword = "";
        // Clears the stored keyword so it is not reapplied by a later instance of this screen.
        UtilSP.put(mContext, "keywordshop", "");
    }

    @Override
    public void initView() {
        tv_lookshop = (TextView) byId(R.id.tv_lookshop);
        iv_avatar = (ImageView) byId(R.id.iv_avatar);
        tv_user_name = (TextView) byId(R.id.tv_user_name);
        tv_collects = (TextView) byId(R.id.tv_collects);
        gv_fragment_mall = (GridView) byId(R.id.gv_fragment_mall);
        mMyPullLayout = (MyPullLayout) findViewById(R.id.mpl_fragment_story);
        iv_collection = (TextView) byId(R.id.iv_collection);
        tv_contact = (TextView) byId(R.id.tv_contact);
        ll_layout_top_bar_back = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        et_search = (EditText) byId(R.id.et_search);
        iv_search = (ImageView) byId(R.id.iv_search);
        ll_search = (LinearLayout) byId(R.id.ll_search);
        iv_share = (ImageView) byId(R.id.iv_share);
    }

    @Override
    public void initData() {
        // GetMyShopHead is queued before user_id is assigned below; its getParams reads the field
        // only when Volley builds the request body.
        GetMyShopHead();
        Intent intent = new Intent();
        user_id = getIntent().getStringExtra("user_id");
        mPullStatue = 0;
        mPage = 1;
    }

    /**
     * Builds the share sheet from what the header currently shows: the displayed name as title and
     * text, the stored avatar URL as image, and a link built from user_id. Before the header
     * response arrives, avatar is still null and the name is whatever the layout holds.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(tv_user_name.getText().toString());
        // 标题链接
        oks.setTitleUrl("http://mall-service.example/index.php?g=weixin&m=index&a=sharedian&id=" + user_id);
        // 分享文本
        oks.setText(tv_user_name.getText().toString());
        // 分享网络图片
        oks.setImageUrl(avatar);
        // 分享链接
        oks.setUrl("http://mall-service.example/index.php?g=weixin&m=index&a=sharedian&id=" + user_id);
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void initEvent() {

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the search screen; no keyword is handed over here, and onResume reads
                // any stored one on return.
                Intent intent = new Intent(mContext, SearchShopAct.class);
                startActivity(intent);
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BidPersonalAct.class);
                intent.putExtra("user_id", user_id);
                startActivity(intent);
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed keyword lives only in this field and is not written under
                // "keywordshop", so a later pull-down refresh or a resume with a stored keyword
                // replaces it.
                keyword = et_search.getText().toString();
                mPullStatue = 0;
                mPage = 1;
                GetProductList();
            }
        });
        ll_layout_top_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat needs a logged-in user; the shop owner's id is passed under the key
                // "userId".
                if (FragmentUser.user == null) {
                    Intent intent = new Intent(mContext, ActLogin.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, ChatActivity.class)
                            .putExtra("userId", user_id));
                }
            }
        });
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout source) {
                // Pull-down clears the filter both in memory and in storage, so the refresh shows
                // the shop's unfiltered products and onResume will not reapply the old keyword.
                keyword = "";
                UtilSP.put(mContext, "keywordshop", "");
                mPullStatue = 0;
                mPage = 1;
                GetProductList();
            }
        });

        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout source) {
                // Append mode: with page 1 already shown, pulling up requests page 2 and the items
                // are added after the existing ones, e.g. 10 + 10 = 20 cells.
                mPullStatue = 1;
                mPage++;
                GetProductList();
            }
        });
        // Loads the header and the first product page.
        GetMyShopHead();
        GetProductList();
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favouriting is only sent for a logged-in user; otherwise the login screen opens.
                if (FragmentUser.user != null) {
                    collect();
                } else {
                    Intent intent = new Intent(mContext, ActLogin.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends a favourite request for this shop and updates the label from the reply text. The same
     * request is used whether or not the shop is already favourited, so the server's reply decides
     * which state the label shows.
     */
    private void collect() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-service.example/index.php?g=App&m=IOSv4&a=collect", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("tag_focus", "onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");
                    // On code 0 the server's "info" text is shown as a toast and also picks the
                    // label: exactly the success text sets "已收藏", any other text sets "+收藏". Any
                    // other code only shows a failure toast and leaves the label as it was.
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        if (info.equals("收藏成功")) {
                            iv_collection.setText("已收藏");
                        } else {
                            iv_collection.setText("+收藏");
                        }
                    } else {
                        Toast.makeText(mContext, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mContext, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The user id is added only when logged in; the click handler already blocks this
                // call otherwise.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");//用户id
                }
                // Marks the favourited object as a user (the shop owner), identified by post_id.
                map.put("post_table", "user");//收藏类型
                map.put("post_id", user_id);//收藏对象id
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Creates the grid adapter on the first call and binds it to gv_fragment_mall; later calls
     * only notify it, so the grid shows whatever listMall holds at that moment.
     */
    private void showListViewModel() {
        if (mCityAdapter == null) {
            mCityAdapter = new CommonAdapter(listMall, R.layout.adapter_mall_model_gv) {
                @Override
                public void convert(BaseHolder holder, int position, Object item) {
                    // Each cell fills its text views from the EntityMall getters, puts "/" before
                    // the unit and "已售" before the sold count.
                    final EntityMall model = (EntityMall) item;
                    holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                    holder.setText(R.id.tv_order_price, model.getPrice() + "");
                    holder.setText(R.id.tv_danwei,"/"+model.getProduct_unit());
                    holder.setText(R.id.tv_seennum, model.getSeennum());
                    holder.setText(R.id.tv_sellnum, "已售"+model.getSellnum());
                    holder.setText(R.id.tv_from, model.getFrom());
                    holder.setText(R.id.tv_type, model.getProduct_biaoqian());
                    TextView tv_address = (TextView) holder.getChildView(R.id.tv_brand);
                    final NetworkImageView iv_img = (NetworkImageView) holder.getChildView(R.id.iv_img);
                    // The tag is set to the URL just before the comparison, so the image is
                    // requested whenever the URL is not null; R.drawable.default_img shows until
                    // the download finishes.
                    iv_img.setTag(model.getImgurl());
                    iv_img.setDefaultImageResId(R.drawable.default_img);
                    if (iv_img.getTag().equals(model.getImgurl())) {
                        iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                    }
                    // Tapping the image opens that product's detail screen with its product_id.
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ActGoodDetail.class);
                            intent.putExtra("product_id", model.getProduct_id());
                            startActivity(intent);
                        }
                    });
                }
            };
            gv_fragment_mall.setAdapter(mCityAdapter);
        } else {
            mCityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests one page of the shop's products for the current mPage and keyword, then either
     * replaces or extends listMall depending on mPullStatue. It ends both pull indicators on every
     * path that reaches a response or error listener.
     */
    private void GetProductList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-service.example/index.php?g=App&m=IOSv4&a=GetMyProductList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetProductList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        // The bitwise & gives the same result as && here because both sides are
                        // plain booleans.
                        boolean isEmpty = jsonArrayData.length() == 0;
                        // An empty first page means the shop or search has no products: a toast
                        // appears and, on a refresh, the grid is emptied. An empty later page
                        // (e.g. mPage 3 after a footer load) takes the other branch, appends
                        // nothing and shows no toast.
                        if (isEmpty & mPage == 1) {
                            Toast.makeText(mContext, "暂无相关商品!", Toast.LENGTH_SHORT).show();
                            if (mPullStatue == 0) {
                                listMall.clear();//刷新时清空
                            }
                            showListViewModel();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        } else {
                            // Refresh (mPullStatue 0) drops the old items before adding the new
                            // page; footer loads keep them.
                            if (mPullStatue == 0) {
                                listMall.clear();//刷新时清空
                            }
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                // Each entity is filled from only five keys; a missing key throws
                                // JSONException and stops the loop, leaving the items parsed so
                                // far in the list.
                                EntityMall mall = new EntityMall();
                                JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                mall.setProduct_id(jsonObjectModel.getInt("product_id"));
                                mall.setImgurl(jsonObjectModel.getString("product_image"));
                                mall.setTitle(jsonObjectModel.getString("product_title"));
                                mall.setPrice(jsonObjectModel.getString("product_price"));
                                mall.setProduct_unit(jsonObjectModel.getString("product_unit"));
                                listMall.add(mall);
                            }
                            showListViewModel();
                            mMyPullLayout.onHeaderRefreshFinish();
                            mMyPullLayout.onFooterLoadFinish();
                        }
                    } else {
                        // A non-zero code leaves the list unchanged and only stops the pull
                        // indicators.
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The values are read when Volley builds the request, so they reflect mPage and
                // keyword at send time rather than at queue time.
                map.put("user_id", user_id + "");//店铺用户id
                map.put("page", mPage + "");//页码
                map.put("keyword", keyword);//关键字
                Log.e("tag_GetProductList", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Loads the shop header: the owner's name, the count shown in tv_lookshop, the collect count,
     * the avatar and whether the current user has already favourited the shop.
     */
    private void GetMyShopHead() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://mall-service.example/index.php?g=App&m=IOSv4&a=GetMyShopHead", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_GetBidList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        tv_user_name.setText(data.getString("user_name"));
                        // Each getString throws if its key is missing, which skips the remaining
                        // fields, so a partial reply can leave the avatar and favourite label
                        // unset.
                        tv_lookshop.setText(data.getString("count"));
                        tv_collects.setText(data.getString("collects"));
                        // Kept in the field because showShare uses it as the share image.
                        avatar = data.getString("avatar");
                        Glide.with(mContext)
                                .load(data.getString("avatar"))
                                .into(iv_avatar);
                        // Only the favourited state changes the label here; with collect 0 the
                        // label keeps its current text.
                        if (data.getInt("collect") == 1) {
                            iv_collection.setText("已收藏");
                        }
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // my_id is sent only when logged in, so the favourite flag is only tied to a user
                // in that case.
                if (FragmentUser.user != null) {
                    map.put("my_id", FragmentUser.user.getId() + "");//当前用户id
                }
                map.put("user_id", user_id + "");//店铺用户id
                Log.e("tag_GetBidList", map.toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
