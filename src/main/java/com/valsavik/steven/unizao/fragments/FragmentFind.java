/*
 * Builds the discover screen: a row of tag titles read from the circle_tag string array, a
 * ViewPager holding one child fragment per tag, and a list of friend-circle posts. initView binds
 * the views. initData creates the pages, links the indicator to the pager and fills the post list
 * with built-in sample entries. initEvent attaches the click handlers. initData and initEvent both
 * use views that only initView assigns. While FragmentUser.user is null, tapping a tab title or
 * the search icon opens the login screen instead.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.find.PublishDynamicsActivity;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.adapters.AdapterImageGridString;
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.base.BaseFragment;
import com.valsavik.steven.unizao.bean.FriendCircleBean;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.DisplayUtil;
import com.valsavik.steven.unizao.views.MyPullLayout;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 朋友圈碎片类
 */
public class FragmentFind extends BaseFragment {

    private View rootView;
    private ListView listviewBit;
    private ImageView iv_search, iv_more;
    /**
     * Created on the first showListViewModel call and reused after that; null means the list view
     * has no adapter yet.
     */
    private UtilCommonAdapter adapter = null;
    private TextView tv_ts;
    private TextView tv_wantbid;
    private PopupWindow winListQuestion;
    private List<EntityBid> listbittype = new ArrayList<>();
    /**
     * Rows shown by the post list; the adapter is built over this same list and is handed it again
     * through onDataChange on later refreshes.
     */
    private List<FriendCircleBean> listbit = new ArrayList<>();

    private int getBids_type = 199;
    private final int to_search = 1009;
    private String Bids_type = "0";
    private String oldBids_type = "0";
    private String keyword = "";

    /**
     * Page counter and pull state, reset to 1 and 0 in initData just before the first load.
     */
    private int mPage;
    private MyPullLayout mMyPullLayout;
    private int mPullStatue;

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles loaded by initTagData; its length sets both the number of pages and the number of
     * titles.
     */
    private String[] mTagArray;
    private List<String> list_title;
    private VpFragmentAdapter mVpFragmentAdapter;
    /**
     * One child fragment per tag, in tag order, so page index i lines up with title index i.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    protected int getInflateViewId() {
        // Layout resource that supplies every id bound in initView.
        return R.layout.fragment_find;
    }

    /**
     * 模拟获取全新列表
     */
    private void getData() {
        // Builds one sample post with a name, six image URLs and an avatar URL, adds that same
        // object twice and shows the list; the post, time and content setters are not called here.
        FriendCircleBean bean = new FriendCircleBean();
        bean.setmFriend_name("平台官方");
        List<String> list = new ArrayList<>();
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/cecc058791e44857b93362b9933b39e2.jpg");
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/18/dc2a290d95f947af9635646da62f5a6e.jpg");
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/21/04a2d69d13d041bdad78ec486c13463a.jpg");
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/a1a2d86a3d91488f9231c6cf6c2d0203.jpg");
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/16/16ba37c650264ec1aa22242f4b6800ea.jpg");
        list.add("http://bmob-cdn-9806.b0.upaiyun.com/2017/03/21/d5df5ac34abc468db282c06e1b2bea21.jpg");
        // The cast holds because list was created as an ArrayList a few lines above.
        bean.setmImageList((ArrayList<String>) list);
        bean.setmFriend_imgurl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1490852716763&di=c0e78140546d60ff00abcf0af30fa1d5&imgtype=0&src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F01bcc455bee3b66ac7253f3650ef81.jpg");
        listbit.add(bean);
        listbit.add(bean);
        showListViewModel();
    }

    private void showListViewModel() {
        // The first call attaches a new adapter over listbit; later calls only pass the list to
        // onDataChange, so the ListView keeps one adapter instance.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<FriendCircleBean>(getActivity(), listbit, R.layout.item_friendcircle_list) {
                @Override
                public void convert(UtilViewHolder holder, FriendCircleBean model) {
                    // Each row binding builds a fresh grid adapter for that post's images.
                    AdapterImageGridString adapterg = new AdapterImageGridString(getContext());
                    adapterg.setData(model.getmImageList());
                    // Thumbnail side is the screen width divided by 5.5, truncated: on a
                    // 1080-pixel-wide screen 1080 / 5.5 = 196.36, giving 196.
                    int size = (int) (UtilDisplay.screenWidth / 5.5);
                    adapterg.setItemSize(size);
                    MyGridView gv_item = (MyGridView) holder.getView(R.id.gv_item_friendcircle);
                    gv_item.setAdapter(adapterg);
                    gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    // The launcher icon is shown until the avatar image arrives.
                    Glide.with(getActivity()).load(model.getmFriend_imgurl()).placeholder(R.mipmap.ic_launcher).into((ImageView) holder.getView(R.id.iv_item_image));
                    holder.setText(R.id.tv_name, model.getmFriend_name());
                    holder.setText(R.id.tv_post, model.getmFriend_post());
                    holder.setText(R.id.tv_time, model.getmFriend_time());
                    holder.setText(R.id.tv_content, model.getmFriend_content());
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            adapter.onDataChange(listbit);
        }

    }

    /**
     * 获取TagName
     */
    private void initTagData() {
        // Must run before the page loop and the navigator below, which both index into this array.
        mTagArray = getResources().getStringArray(R.array.circle_tag);
    }

    @Override
    public void initView() {
        listviewBit = byId(R.id.lv_fragment_bit);
        iv_search = byId(R.id.iv_search);
        mMagicIndicator = byId(R.id.mi_fragment_fragment_circle);
        mViewPager = byId(R.id.vp_fragment_circle);
    }

    @Override
    public void initData() {
        initTagData();
        // Page i receives TypeId i in its arguments, so each child fragment can tell which tag it
        // serves.
        for (int i = 0; i < mTagArray.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("TypeId", i);

            //第三个标签为关注页面
            if (i == 2) {
                // Index 2 gets the followed-users list; every other index gets a
                // FriendcircleFragment.
                FragmentFollow newsfragment = new FragmentFollow();
                newsfragment.setArguments(bundle);
                mFragmentList.add(newsfragment);
            }

            else {
                FriendcircleFragment newsfragment = new FriendcircleFragment();
                newsfragment.setArguments(bundle);
                mFragmentList.add(newsfragment);
            }
        }
        // Using the child fragment manager ties the pages' lifecycle to this fragment rather than
        // to the host activity.
        mVpFragmentAdapter = new VpFragmentAdapter(getChildFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mVpFragmentAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns zero titles while the array is not loaded.
                return mTagArray == null ? 0 : mTagArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getActivity());
                // index comes from the navigator and matches the page index, because titles and
                // pages were both built from the same array.
                simplePagerTitleView.setText(mTagArray[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getActivity(), R.color.colorFontLight));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap switches pages only for a logged-in user; otherwise the login
                        // screen opens and the current page stays as it was.
                        if (FragmentUser.user == null) {

                            startActivity(new Intent(getActivity(), ActLogin.class));
                        } else {
                            mViewPager.setCurrentItem(index);

                        }

                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // A 2 dp underline, converted to pixels for the current screen density.
                indicator.setLineHeight(DisplayUtil.dpToPx(2));
                indicator.setColors(ContextCompat.getColor(getActivity(), R.color.colorRed));
                return indicator;
            }
        });
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
        commonNavigator.setAdjustMode(true);

        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator's highlight and underline in step with the pager's scrolling and
        // page changes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

        mPullStatue = 0;
        mPage = 1;
        // Runs after the pager setup; getData fills listbit and then creates or refreshes the
        // adapter.
        getData();

    }


    @Override
    public void initEvent() {
        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // For a logged-in user the search icon opens PublishDynamicsActivity; otherwise it opens
        // ActLogin.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentUser.user == null) {
                    startActivity(new Intent(getActivity(), ActLogin.class));
                } else {
                    startActivity(new Intent(getActivity(), PublishDynamicsActivity.class));

                }
            }
        });
    }

}
