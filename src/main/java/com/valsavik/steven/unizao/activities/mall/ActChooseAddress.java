/*
 * Screen that only shows the address-choice layout and has no logic beyond setting its content
 * view.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.os.Bundle;

import com.valsavik.steven.unizao.R;

public class ActChooseAddress extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_address);
    }


}
