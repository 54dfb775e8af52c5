package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.bid.ActBidDetail;
import com.valsavik.steven.unizao.activities.bid.ActFinancingBid;
import com.valsavik.steven.unizao.activities.bid.ActMaterialBit;
import com.valsavik.steven.unizao.activities.bid.ActPersonBid;
import com.valsavik.steven.unizao.activities.bid.ActServiceBid;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.activities.mall.ActSearchForBid;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.WealthRechargeAct;
import com.valsavik.steven.unizao.entities.EntityBid;
import com.valsavik.steven.unizao.fragments.FragmentBid;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.server.WalletActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class TenderJobsTest extends AppTest {
    private static int phones;
    private ActivityController<MainActivity> app;

    /** Adds a user with a fresh phone number (and so a fresh free-view quota) to the backend's store; its phone. */
    private static String newUser() {
        String phone = "1390600" + String.format("%04d", ++phones);
        JsonObject u = new JsonObject();
        u.addProperty("user_id", server.store.nextId("users", "user_id"));
        u.addProperty("user_phone", phone);
        u.addProperty("user_pass", "123456");
        u.addProperty("user_nicename", "用户" + phones);
        u.addProperty("user_img", "");
        u.addProperty("user_sex", 0);
        u.addProperty("user_money", 0);
        u.addProperty("ice_money", 0);
        u.addProperty("ym_vip", 0);
        u.addProperty("ym_edate", "");
        u.addProperty("mallvip", 0);
        server.store.table("users").add(u);
        return phone;
    }

    /** Logs in through ActLogin as the app does. */
    private static void login(String phone) {
        ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPwd, "123456");
        click(login.getWindow().getDecorView(), R.id.tv_login);
        waitFor(() -> FragmentUser.user != null);
    }

    /** MainActivity on the tenders tab, its first load (the subscribed feed) done. */
    private FragmentBid bidTab() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().showTab(2);
        FragmentBid f = null;
        for (Fragment g : app.get().getSupportFragmentManager().getFragments()) {
            if (g instanceof FragmentBid) {
                f = (FragmentBid) g;
            }
        }
        settle(800);
        return f;
    }

    private static void selectTab(FragmentBid f, int index) {
        ((TabLayout) f.getView().findViewById(R.id.tab_FindFragment_title)).getTabAt(index).select();
        settle(600);
    }

    private static ListView list(FragmentBid f) {
        return (ListView) f.getView().findViewById(R.id.lv_fragment_bit);
    }

    private static boolean shows(FragmentBid f, String name) {
        ListView lv = list(f);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((EntityBid) lv.getAdapter().getItem(i)).getBid_name().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of tender id and lets CheckFreeTimes answer. */
    private static void open(FragmentBid f, int id) {
        ListView lv = list(f);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((EntityBid) lv.getAdapter().getItem(i)).getId() == id) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                settle(600);
                return;
            }
        }
        throw new AssertionError("tender " + id + " not listed");
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String bidName(int id) {
        return server.store.find("bids", "id", "" + id).get("bid_name").getAsString();
    }

    /** Job 38: the subscribed feed, all tenders, one type, and a keyword from the search screen. */
    @Test
    public void browseTenders() {
        login(newUser());
        FragmentBid f = bidTab();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_nogood).getVisibility());
        selectTab(f, 1);
        assertTrue(shows(f, bidName(1)) && shows(f, bidName(2)) && shows(f, bidName(7)));
        assertFalse(shows(f, bidName(10)));
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_nogood).getVisibility());
        selectTab(f, 4);
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(shows(f, bidName(2)));

        click(f.getView(), R.id.iv_search);
        ActSearchForBid search = next(app.get(), ActSearchForBid.class);
        type(search, R.id.et_search, "钢材");
        click(search.getWindow().getDecorView(), R.id.iv_search);
        assertTrue(search.isFinishing());
        app.pause().resume();
        settle(600);
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(shows(f, bidName(2)));
    }

    /** Job 39: a non-VIP user opens three tenders free, then gets the popup that offers to pay or to become VIP. */
    @Test
    public void openTenderDetailsWithinFreeQuota() {
        login(newUser());
        FragmentBid f = bidTab();
        selectTab(f, 1);
        open(f, 1);
        ActBidDetail detail = next(app.get(), ActBidDetail.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_title).contains(bidName(1)));
        assertEquals("3200万元", text(detail.getWindow().getDecorView(), R.id.tv_bid_project_budget));
        open(f, 2);
        open(f, 3);
        shadowOf(app.get()).clearNextStartedActivities();
        open(f, 4);
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        click(pop.getContentView(), R.id.tv_cancel);
        next(app.get(), ActMyVip.class);
        open(f, 2);
        assertNotNull(shadowOf(app.get()).getNextStartedActivity());
    }
}
