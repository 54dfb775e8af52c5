/*
 * Shows a screen of the user's published requests as swipeable tabs under a top bar with a back
 * button. Tab titles come from a string array resource, and one MyPublicFragment page is built per
 * title, in the same order. A MagicIndicator drawn by a CommonNavigator shows the titles with a
 * red line under the selected one, and ViewPagerHelper keeps it and the ViewPager in step.
 * initData and initEvent use the views found in initView, so initView must run first.
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.fragments.MyPublicFragment;
import com.valsavik.steven.unizao.views.DisplayUtil;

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

public class MyPublishAct extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_title;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private String[] mTagArray;
    /**
     * One page per tag, in tag order, so page i always matches title i; the pager adapter is built
     * on this list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private VpFragmentAdapter mVpFragmentAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_publish;
    }

    @Override
    public void initView() {
        ll_back = byId(R.id.ll_layout_top_bar_back);
        tv_title = byId(R.id.tv_layout_top_bar_title);
        tv_title.setText("发布的需求");
        mMagicIndicator = byId(R.id.mi_fragment_fragment_circle);
        mViewPager = byId(R.id.vp_fragment_circle);
    }

    @Override
    public void initData() {
        // Must run before the loop, since both the page count and the titles read mTagArray.
        initTagData();
        //设置ViewPager
        for (int i = 0; i < mTagArray.length; i++) {
            Bundle bundle = new Bundle();
            // The tab index is passed as the type, e.g. 0 for the first tag and 2 for the third.
            bundle.putInt("TypeId", i);
            MyPublicFragment newsfragment = new MyPublicFragment();
            newsfragment.setArguments(bundle);
            mFragmentList.add(newsfragment);
        }
        mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mVpFragmentAdapter);

        //设置MagicIndicator
        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With no tag array the navigator shows no titles instead of failing.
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
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline is 2dp tall and takes the same red as the selected title.
                indicator.setLineHeight(DisplayUtil.dpToPx(2));
                indicator.setColors(ContextCompat.getColor(mContext, R.color.colorRed));
                return indicator;
            }
        });
        // 50dp of padding on each side narrows the area the titles share.
        commonNavigator.setLeftPadding((int) DisplayUtil.dpToPx(50));
        commonNavigator.setRightPadding((int) DisplayUtil.dpToPx(50));
        // Adjust mode spreads the titles evenly across the width left after padding, rather than
        // letting them scroll.
        commonNavigator.setAdjustMode(true);
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding links page changes to the indicator, so swiping moves the selection and
        // underline.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    @Override
    public void initEvent() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTagData() {
        mTagArray = getResources().getStringArray(R.array.publish_tag);
    }
}
