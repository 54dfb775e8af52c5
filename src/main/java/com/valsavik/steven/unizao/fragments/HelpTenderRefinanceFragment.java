package com.valsavik.steven.unizao.fragments;

import com.valsavik.steven.unizao.R;

/**
 * Form of 项目融资: name, price (融资金额), address, contact, phone.
 */
public class HelpTenderRefinanceFragment extends HelpTenderProjectFragment {

    public HelpTenderRefinanceFragment() {
        mLayoutId = R.layout.fragment_help_tender_refinance;
    }
}
