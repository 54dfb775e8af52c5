package com.valsavik.steven.unizao.fragments;

import com.valsavik.steven.unizao.R;

/**
 * Form of 人才招聘: name (企业名称), post (职务), address, contact, phone.
 */
public class HelpTenderTalentFragment extends HelpTenderProjectFragment {

    public HelpTenderTalentFragment() {
        mLayoutId = R.layout.fragment_help_tender_talent;
        mKeys = new String[]{"name", "post", "address", "contact", "phone"};
    }
}
