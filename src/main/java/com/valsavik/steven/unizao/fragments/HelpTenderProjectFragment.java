package com.valsavik.steven.unizao.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.interf.OnEditContentCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Form of 工程/材料/服务招标. Each EditText of the layout carries its map key as android:tag;
 * the other help-tender forms differ only in layout and keys.
 */
public class HelpTenderProjectFragment extends Fragment {

    protected int mLayoutId = R.layout.fragment_help_tender_project;
    protected String[] mKeys = {"name", "price", "address", "contact", "phone"};
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(mLayoutId, container, false);
        return rootView;
    }

    /**
     * Hands the typed fields to the callback, which checks them.
     */
    public void onEditContent(OnEditContentCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        for (String key : mKeys) {
            map.put(key, ((EditText) rootView.findViewWithTag(key)).getText().toString());
        }
        callBack.onEditContent(map);
    }
}
