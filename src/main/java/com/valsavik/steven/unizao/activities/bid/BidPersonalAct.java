/*
 * Shows one user's profile page with a header, a follow button and a row of swipeable tabs. The
 * profile owner's id comes from the launching intent and is kept in user_id. It is passed to the
 * tab fragments, the chat and shop screens, and two POST requests: one fills the header and one
 * toggles following. initView must run before initData and initEvent, because both use the views
 * it looks up. FragmentUser.user, a shared static, decides whether the follow and chat actions go
 * ahead or open the login screen first.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.mall.ShopDetailAct;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ChatActivity;
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.fragments.FriendcircleFragment;
import com.valsavik.steven.unizao.fragments.MyPublicFragment;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.views.DisplayUtil;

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

import org.json.JSONException;
import org.json.JSONObject;

public class BidPersonalAct extends BaseActivity {

    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private VpFragmentAdapter mVpFragmentAdapter;
    /**
     * Tab titles loaded by initTagData; their count sets how many fragments are built and how many
     * titles the navigator shows.
     */
    private String[] mTagArray;
    /**
     * One fragment per tab, kept in the same order as mTagArray so that pager position and title
     * index match.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ImageView iv_talk;
    /**
     * A TextView that acts as the follow button; its text shows the current follow state and is
     * rewritten by both network callbacks.
     */
    private TextView iv_collection;
    /**
     * Id of the profile owner, read from the "user_id" intent extra; sent as post_id when
     * following and as customer_id when loading the header.
     */
    private String user_id;
    private ImageView iv_avatar;
    private TextView tv_user_name;
    private LinearLayout ll_layout_top_bar_back;
    /**
     * Opens the owner's shop; hidden by GetMyShopHead when the server reports no shop.
     */
    private TextView tv_lookshop;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_bid_personal;
    }

    @Override
    public void initView() {
        // initData and initEvent dereference every view looked up here, so none of these lookups
        // may be removed or reordered after those methods.
        tv_lookshop=byId(R.id.tv_lookshop);
        iv_avatar=byId(R.id.iv_avatar);
        tv_user_name=byId(R.id.tv_user_name);
        mMagicIndicator = byId(R.id.mi_fragment_fragment_circle);
        mViewPager = byId(R.id.vp_fragment_circle);
        iv_collection= byId(R.id.iv_collection);
        ll_layout_top_bar_back= byId(R.id.ll_layout_top_bar_back);
        iv_talk= byId(R.id.iv_talk);
    }

    @Override
    public void initData() {
        Intent intent = new Intent();
        user_id=getIntent().getStringExtra("user_id");
        // Hides the follow button when the logged-in user is viewing their own profile; the
        // numeric id is turned into a string so it can be compared with the extra.
        if (FragmentUser.user!=null&&user_id.equals(FragmentUser.user.getId()+"")){
             iv_collection.setVisibility(View.GONE);
        }

        // Must run before the loop below, which reads mTagArray.length.
        initTagData();

        for (int i = 0; i < mTagArray.length; i++) {
            // The first tab gets a FriendcircleFragment (TypeId 1, fromtype 1000) and every later
            // tab gets a MyPublicFragment (TypeId 3). With three titles, for example, the list
            // holds one FriendcircleFragment followed by two MyPublicFragments.
            if (i == 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("TypeId", 1);
                bundle.putInt("fromtype", 1000);
                bundle.putString("user_id",user_id + "");
                FriendcircleFragment newsFragment = new FriendcircleFragment ();
                newsFragment.setArguments(bundle);
                mFragmentList.add(newsFragment);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("TypeId", 3);
                bundle.putString("user_id",user_id + "");
                MyPublicFragment newsFragment = new MyPublicFragment();
                newsFragment.setArguments(bundle);
                mFragmentList.add(newsFragment);
            }
        }
        // The adapter pages through mFragmentList in list order, which is also the tab order.
        mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mVpFragmentAdapter);


        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when the titles are not loaded, so the navigator draws no tabs instead
                // of failing.
                return mTagArray == null ? 0 : mTagArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(mContext);
                simplePagerTitleView.setText(mTagArray[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.colorRed));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so the listener can capture it; tapping a title pages to
                        // the matching fragment.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // Draws a 2dp red line under the selected title.
                indicator.setLineHeight(DisplayUtil.dpToPx(2));
                indicator.setColors(ContextCompat.getColor(mContext, R.color.colorRed));
                return indicator;
            }
        });

        commonNavigator.setLeftPadding((int) DisplayUtil.dpToPx(50));
        commonNavigator.setRightPadding((int) DisplayUtil.dpToPx(50));
        // Adjust mode spreads the titles evenly across the width left after the 50dp padding on
        // each side.
        commonNavigator.setAdjustMode(true);
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator and the pager in step, whether the user swipes or taps a title.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

    }

    @Override
    public void initEvent() {
        iv_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user, the chat tap opens the login screen instead.
                if (FragmentUser.user==null){
                    Intent intent = new Intent(mContext, ActLogin.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", user_id));
                }
            }
        });
        ll_layout_top_bar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_lookshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopDetailAct.class);
                intent.putExtra("user_id",user_id);
                startActivity(intent);
            }
        });
        // The header is requested once, here; user_id must already be set by initData.
        GetMyShopHead();
        iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following requires a logged-in user, because Focus sends that user's id.
                if (FragmentUser.user != null) {
                    Focus();
                } else {
                    Intent intent = new Intent(mContext, ActLogin.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Sends a follow request for the profile owner and sets the button label from the server's
     * reply.
     */
    private void Focus() {

        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=Focus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("tag_focus", "onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                        // On code 0 the label depends only on the returned info text: the success
                        // message shows the followed label, and any other text shows the
                        // unfollowed label.
                        if (info.equals("关注成功")) {
                            iv_collection.setText("已关注");
                        } else {
                            iv_collection.setText("关注");
                        }
                    } else {
                        // Any non-zero code shows a generic failure toast and leaves the label
                        // unchanged.
                        Toast.makeText(mContext, "提交失败！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed response is only printed, so the label keeps its previous text.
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
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                params.put("post_table", "user");
                params.put("post_id", user_id);
                // The raw parameter map is passed through ServiceApi.getSigAndParam, and its
                // result becomes the POST body.
                return ServiceApi.getSigAndParam(params);
            }
        };
        // Goes onto the shared request queue; Volley delivers the listener callbacks on the main
        // thread, so they can touch views directly.
        ServiceApi.queue.add(request);
    }
    private void GetMyShopHead() {
        // Every response and error path hides the dialog; in the success listener the hide runs
        // before parsing, so a JSON failure also dismisses it.
        DialogUtil.showProgressDialog(mContext, "加载中...");
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=MyPage", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                Log.e("tag_GetBidList", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code==0){

                        JSONObject data = jsonObject.getJSONObject("data");
                        int has_shop = data.getInt("has_shop");
                        if (has_shop==0){
                            // INVISIBLE keeps the link's space in the layout; a has_shop value
                            // other than 0 leaves the link visible.
                            tv_lookshop.setVisibility(View.INVISIBLE);
                        }
                        tv_user_name.setText(data.getString("user_name"));
                        Glide.with(mContext).load(data.getString("user_img")).into(iv_avatar);

                        int collects = data.getInt("collects");
                        // Only the value 1 changes the label; otherwise the button keeps the text
                        // it started with.
                        if (collects==1){
                            iv_collection.setText("已关注");
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure leaves the header fields empty without telling the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The viewer's id is added only when someone is logged in; otherwise the request
                // carries only customer_id.
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                params.put("customer_id", user_id + "");
                Log.e("tag_GetBidList", params.toString());
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void initTagData() {
        // Titles come from the personal_tag string array, so changing that array changes the
        // number of tabs.
        mTagArray = getResources().getStringArray(R.array.personal_tag);
    }

}
