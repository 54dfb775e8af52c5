package com.valsavik.steven.unizao.fragments;

import com.valsavik.steven.unizao.R;

/**
 * Form of 班组招募: name, type (工种), num (招募人数), address, contact, phone.
 */
public class HelpTenderTeamFragment extends HelpTenderProjectFragment {

    public HelpTenderTeamFragment() {
        mLayoutId = R.layout.fragment_help_tender_team;
        mKeys = new String[]{"name", "type", "num", "address", "contact", "phone"};
    }
}
