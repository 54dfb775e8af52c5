/*
 * Shows the current user's collections screen, which has two parts: a ViewPager of tab fragments
 * with a MagicIndicator tab strip, and one list that switches between collected stories and
 * collected products. initView binds the views, initData starts the story download and builds the
 * pager and tabs, and initEvent wires the two title toggles and the list's item clicks. Each
 * Volley POST success callback refills its backing list in place, sets ifgood to record which kind
 * is shown, then builds a fresh adapter over that list. The user id sent to the server comes from
 * the static FragmentUser.user when it is not null.
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.fragments.FragmentColBid;
import com.valsavik.steven.unizao.fragments.FragmentColGood;
import com.valsavik.steven.unizao.fragments.FragmentColShop;
import com.valsavik.steven.unizao.fragments.FragmentColStory;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData uses mViewPager and mMagicIndicator, so it depends on initView having already bound
 * them; initEvent likewise needs tv_goods, tv_story and lv_fragment_col set.
 */
public class ActMyCol extends BaseActivity {

    private ListViewForScrollView lv_fragment_col;//列表框
    private TextView tv_goods, tv_story;//标题：商品，故事
    /**
     * Backing list for story mode; CollectStroyList clears and refills this same instance, which
     * the adapter from showListViewModel reads.
     */
    private List<EntityStory> storyList = new ArrayList<>();
    /**
     * Backing list for product mode; CollectProductList clears and refills it before
     * showListViewGoods wraps it in a new adapter.
     */
    private List<EntityMall> listMall = new ArrayList<>();
    /**
     * Replaced by a new adapter on every successful load, so it always matches the list last
     * fetched.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * True after products were loaded, false after stories; the item click handler uses it to
     * choose both the list to index and the detail screen. Its initial false matches the story
     * load that initData starts.
     */
    private boolean ifgood = false;
    /**
     * Tab titles from R.array.col_tag; their count decides how many fragments and tabs are
     * created.
     */
    private String[] mTagArray;
    private MagicIndicator mMagicIndicator;
    /**
     * One fragment per tab title, kept in the same order as mTagArray so tab index and page index
     * agree.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    //装fragment的容器
    private VpFragmentAdapter mVpFragmentAdapter;
    private ViewPager mViewPager;

    @Override
    protected int getContentViewId() {
        return R.layout.act_my_col;
    }

    @Override
    public void initView() {
        lv_fragment_col = findViewById(R.id.lv_fragment_col);
        tv_goods = findViewById(R.id.tv_goods);
        tv_story = findViewById(R.id.tv_story);
        mMagicIndicator = findViewById(R.id.mi_fragment_fragment_circle);
        mViewPager = (ViewPager) findViewById(R.id.vp_fragment_circle);
    }

    @Override
    public void initData() {
        // Runs first so the list opens in story mode; the request is asynchronous, so the list
        // stays empty until the response arrives.
        CollectStroyList();

        // Must run before the loop, which reads mTagArray.length.
        initTagData();
        // Index 0 gets the story fragment, 1 the goods fragment, 2 the shop fragment, and every
        // index from 3 up a bid fragment; with five titles the pages are Story, Good, Shop, Bid,
        // Bid.
        for (int i = 0; i < mTagArray.length; i++) {
            if (i == 0) {
                FragmentColStory newsfragment = new FragmentColStory();
                mFragmentList.add(newsfragment);
            } else if (i == 1) {
                FragmentColGood newsfragment = new FragmentColGood();
                mFragmentList.add(newsfragment);
            } else if (i == 2) {
                FragmentColShop newsfragment = new FragmentColShop();
                mFragmentList.add(newsfragment);
            } else {
                FragmentColBid newsfragment = new FragmentColBid();
                mFragmentList.add(newsfragment);
            }
        }
        //将fragment装进列表中
        mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // The pager shows mFragmentList through the fragment adapter, one page per title.
        mViewPager.setAdapter(mVpFragmentAdapter);

        /**
         * TAB标签
         */
        CommonNavigator commonNavigator = new CommonNavigator(this.mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // A null title array yields zero tabs rather than a NullPointerException.
                return mTagArray == null ? 0 : mTagArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(mContext);
                simplePagerTitleView.setText(mTagArray[index]);
                simplePagerTitleView.setTextSize(15);
                // Unselected titles use the light font colour and the selected title uses red, the
                // same red as the underline indicator.
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.colorRed));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //切换TAB回调
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The selected tab is marked with a 2dp red line under its title.
                indicator.setLineHeight(DisplayUtil.dpToPx(2));
                indicator.setColors(ContextCompat.getColor(mContext, R.color.colorRed));
                return indicator;
            }
        });
        commonNavigator.setLeftPadding((int) DisplayUtil.dpToPx(0));
        commonNavigator.setRightPadding((int) DisplayUtil.dpToPx(0));
        // Adjust mode makes the titles share the strip's width instead of scrolling; the side
        // paddings are zero so they span it fully.
        commonNavigator.setAdjustMode(true);
        mMagicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so swiping pages moves the tab selection and underline
        // as well.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void initEvent() {
        tv_goods.setOnClickListener(mOnclickListen);
        tv_story.setOnClickListener(mOnclickListen);
        // Position i indexes whichever list ifgood names; because each load sets ifgood in the
        // same callback that installs the adapter, the rows on screen and the indexed list stay in
        // step.
        lv_fragment_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (ifgood) {
                    Intent intent = new Intent(ActMyCol.this, ActGoodDetail.class);
                    intent.putExtra("product_id", listMall.get(i).getProduct_id());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActMyCol.this, ActStoryDetail.class);
                    intent.putExtra("story_id", storyList.get(i).getId());
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Public with a single View parameter, the signature a layout click attribute requires; it
     * simply closes this screen.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Shared by both title views and dispatched on view id; each branch recolours the titles at
     * once, while the list changes only when the matching response arrives.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_story:
                    tv_goods.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tv_story.setTextColor(getResources().getColor(R.color.red));
                    CollectStroyList();
                    break;
                case R.id.tv_goods:
                    tv_goods.setTextColor(getResources().getColor(R.color.red));
                    tv_story.setTextColor(getResources().getColor(R.color.text_gray_1));
                    CollectProductList();
                    break;
            }
        }
    };

    /**
     * Builds the story adapter over storyList with the adapter_already_buy_model row layout and
     * installs it on the list.
     */
    private void showListViewModel() {
        adapter = new UtilCommonAdapter<EntityStory>(this,//来源
                storyList, //数据源
                R.layout.adapter_already_buy_model//适配器布局
        ) {   //重写抽象方法
            @Override
            public void convert(UtilViewHolder holder, final EntityStory model) {
                // When no user is signed in, tapping a row's like icon opens the login screen.
                View.OnClickListener storyitemonClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            //TODO 赞
                            case R.id.iv_zan:
                                if (FragmentUser.user == null) {
                                    Intent intent = new Intent(ActMyCol.this, ActLogin.class);
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                };
                holder.setClick(R.id.iv_zan, storyitemonClick);
                holder.setText(R.id.tv_adapter_story_title, model.getTitle());
                holder.setText(R.id.tv_adapter_story_time, model.getTime());
                holder.setText(R.id.tv_adapter_story_seennum, model.getSeen_num());
                holder.setText(R.id.tv_adapter_story_comments, model.getTalk_num());
                holder.setText(R.id.tv_adapter_story_zan, model.getZan_num());
                NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                Log.e("tag", model.getImageUrl());
                // The row stores the image URL as the view's tag; NetworkImageView shows
                // default_img until the shared image loader delivers the picture.
                iv_img.setTag(model.getImageUrl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImageUrl())) {
                    iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                }
                // Tapping the thumbnail opens the same story detail screen as tapping the row,
                // passing the story id as story_id.
                iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActMyCol.this, ActStoryDetail.class);
                        intent.putExtra("story_id", model.getId());
                        startActivity(intent);
                    }
                });
                ImageView iv_zan = (ImageView) holder.getView(R.id.iv_zan);
                TextView tv_zannum = (TextView) holder.getView(R.id.tv_adapter_story_zan);
                // An isZan of 0 shows the grey icon and an opaque grey count; any other value
                // shows the red icon and an opaque red count (ARGB 0xFFFF0000).
                if (model.getIsZan() == 0) {
                    iv_zan.setImageResource(R.drawable.zangray);
                    tv_zannum.setTextColor(0xff777777);
                } else {
                    iv_zan.setImageResource(R.drawable.zan_red);
                    tv_zannum.setTextColor(0xFFFF0000);
                }
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }

    /**
     * Builds the product adapter over listMall with the adapter_colgoodmodel row layout and
     * installs it on the list.
     */
    private void showListViewGoods() {
        adapter = new UtilCommonAdapter<EntityMall>(this,//来源
                listMall, //数据源
                R.layout.adapter_colgoodmodel//适配器布局
        ) {   //重写抽象方法
            @Override
            public void convert(UtilViewHolder holder, EntityMall model) {
                holder.setText(R.id.tv_adapter_mall_title, model.getTitle());
                // The price is shown with a yen sign in front, so "12.50" becomes "￥12.50"; the
                // sold count gets the prefix "已售".
                holder.setText(R.id.tv_order_price, "￥" + model.getPrice());
                holder.setText(R.id.tv_seennum, model.getSeennum());
                holder.setText(R.id.tv_sellnum, "已售" + model.getSellnum());
                holder.setText(R.id.tv_from, model.getFrom());
                holder.setText(R.id.tv_type, model.getProduct_biaoqian());
                NetworkImageView iv_img = (NetworkImageView) holder.getView(R.id.iv_img);
                iv_img.setTag(model.getImgurl());
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImgurl())) {
                    iv_img.setImageUrl(model.getImgurl(), ServiceApi.imageLoader);
                }
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }

    /**
     * Fetches the user's collected products with a POST whose body comes from getParams, then
     * switches the list to product mode on success.
     */
    private void CollectProductList() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://app-host.example/index.php?g=App&m=IOSv4&a=CollectProductList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 0 replaces the data; any other code leaves the list, the
                            // flag and the adapter as they were.
                            if (jsonObject.getInt("code") == 0) {
                                listMall.clear();
                                JSONObject object_data = jsonObject.getJSONObject("data");
                                JSONArray js_array_product = object_data.getJSONArray("products");
                                for (int i = 0; i < js_array_product.length(); i++) {
                                    EntityMall mall = new EntityMall();
                                    JSONObject jsonObject_model = js_array_product.getJSONObject(i);
                                    mall.setProduct_id(jsonObject_model.getInt("product_id"));
                                    mall.setImgurl(jsonObject_model.getString("product_image"));
                                    mall.setTitle(jsonObject_model.getString("product_title"));
                                    mall.setProduct_brand(jsonObject_model.getString("product_brand"));
                                    mall.setPrice(jsonObject_model.getString("product_price"));
                                    // The origin is province and city joined by one space, so
                                    // province "A" and city "B" give "A B".
                                    mall.setFrom(jsonObject_model.getString("product_province") + " " + jsonObject_model.getString("product_city"));
                                    mall.setProduct_biaoqian(jsonObject_model.getString("product_biaoqian"));
                                    listMall.add(mall);
                                }
                                // The flag is set before the new adapter goes in, so the next item
                                // click indexes listMall and opens the goods detail.
                                ifgood = true;
                                showListViewGoods();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, so the list keeps whatever it showed before.
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Added to the shared Volley queue; Volley runs both listeners on the main thread, so they
        // may touch the list and views directly.
        ServiceApi.queue.add(request);
    }

    /**
     * Fetches the user's collected stories the same way and switches the list to story mode on
     * success; the response keys are read exactly as spelled below.
     */
    private void CollectStroyList() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://app-host.example/index.php?g=App&m=IOSv4&a=CollectStroyList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                // The value is discarded, but getString throws if "info" is
                                // absent, so a success reply without it is handled as a parse
                                // failure.
                                jsonObject.getString("info");
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                EntityStory story;
                                storyList.clear();
                                JSONArray jsonarray = jsonObject1.getJSONArray("stroys");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    story = new EntityStory();
                                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                                    story.setId(jsonobject.getInt("stroy_id"));
                                    story.setImageUrl(jsonobject.getString("stroy_image"));
                                    story.setTitle(jsonobject.getString("stroy_title"));
                                    story.setSeen_num(jsonobject.getString("stroy_browse"));
                                    story.setTalk_num(jsonobject.getString("comments"));
                                    story.setTime(jsonobject.getString("create_time"));
                                    story.setZan_num(jsonobject.getString("zans"));
                                    // The integer zan flag becomes isZan, which selects the red or
                                    // grey like styling in the row.
                                    story.setIsZan(jsonobject.getInt("zan"));
                                    storyList.add(story);
                                }
                                // Cleared before the story adapter is installed so item clicks
                                // index storyList and open the story detail.
                                ifgood = false;
                                showListViewModel();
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
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void initTagData() {
        // Loads the tab titles from resources; their order fixes which fragment each tab shows.
        mTagArray = getResources().getStringArray(R.array.col_tag);
    }
}
