/*
 * Screen that only sets the activity_vip_new layout; its view, data and event hooks are empty, so
 * it adds no behaviour.
 */
package com.valsavik.steven.unizao.activities.user;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;

public class VipNewAct extends BaseActivity {


    @Override
    protected int getContentViewId() {
        return R.layout.activity_vip_new;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
