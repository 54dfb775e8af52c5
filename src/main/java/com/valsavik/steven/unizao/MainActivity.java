/*
 * Hosts five tab fragments in one container and switches between them from the bottom bar.
 * onCreate first restores a saved login into FragmentUser.user. It then wires each child of
 * ll_main_tabs to showTab with that child's position, re-links any fragments the system already
 * restored under their "tabN" tags, and opens tab 0. showTab hides the current fragment, shows or
 * adds the target, then recolours the tab labels. The field current is the shared state that makes
 * a repeated tap do nothing.
 */
package com.valsavik.steven.unizao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.unizao.entities.EntityUser;
import com.valsavik.steven.unizao.fragments.FragmentBid;
import com.valsavik.steven.unizao.fragments.FragmentFind;
import com.valsavik.steven.unizao.fragments.FragmentMall;
import com.valsavik.steven.unizao.fragments.FragmentStoryNew;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;

/**
 * The tab host: stories, mall, tenders, friend circle and the user centre, switched by the bottom bar.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Array position i must match the i-th child of ll_main_tabs, because each child's click
     * passes its own position to showTab; the same i also builds the "tab"+i tag used to find the
     * fragment again after a restore.
     */
    private final Fragment[] fragments = {new FragmentStoryNew(), new FragmentMall(), new FragmentBid(), new FragmentFind(), new FragmentUser()};
    private LinearLayout ll_main_tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide and can never equal a
     * real index.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // every login saves the user under "user"; a restart of the app keeps it logged in
        String userBase64 = (String) UtilSP.get(getApplicationContext(), "user", "");
        // Decodes only when no user is already in memory and a non-empty value was saved; logout
        // writes an empty string, so a logged-out start skips decoding.
        if (FragmentUser.user == null && userBase64 != null && !userBase64.isEmpty()) {
            FragmentUser.user = (EntityUser) UtilMethord.base64Str2Object(userBase64);
        }
        ll_main_tabs = (LinearLayout) findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < ll_main_tabs.getChildCount(); i++) {
            final int index = i;
            ll_main_tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // After a process restart the fragment manager has already re-created the old tab
        // fragments. Putting them back into the array stops showTab from adding fresh copies on
        // top of them. Hiding them all leaves only the tab that showTab picks visible.
        if (savedInstanceState != null) {
            FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (restored != null) {
                    fragments[i] = restored;
                    restoredTransaction.hide(restored);
                }
            }
            // Committed synchronously, so the restored fragments are hidden and report isAdded()
            // before showTab(0) starts its own transaction.
            restoredTransaction.commitNowAllowingStateLoss();
        }
        showTab(0);
    }

    public void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        // The first visit adds the fragment under its tag; later visits only show it, so each
        // tab's view and state survive switching.
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.fl_main_content, fragments[index], "tab" + index);
        }
        // Because the commit is synchronous, a quick second tap already sees isAdded() true and
        // shows the fragment instead of adding a second copy. Allowing state loss keeps a tap
        // after onSaveInstanceState from throwing.
        transaction.commitNowAllowingStateLoss();
        current = index;
        // Casts every tab child to TextView; the chosen index turns red and the others turn dark.
        for (int i = 0; i < ll_main_tabs.getChildCount(); i++) {
            ((TextView) ll_main_tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(this, i == index ? R.color.colorRed : R.color.colorFontDark));
        }
    }
}
