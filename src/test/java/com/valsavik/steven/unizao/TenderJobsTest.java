/*
 * Drives the tender screens end to end under Robolectric, against the in-process backend whose
 * store, server.store, the tests seed and read back. Most tests follow the same path: newUser adds
 * an account to the store, login signs in through ActLogin, and bidTab opens MainActivity on the
 * tenders tab and returns its FragmentBid. The helpers find list rows by EntityBid id or name and
 * tap them, turn OptionsPickerView wheels, and run child screens that return a result through
 * forResult. Each check looks at the screen the app opened and also at the rows the backend wrote,
 * such as bids, subscriptions and recharge_orders.
 */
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.bid.ActBidDetail;
import com.valsavik.steven.unizao.activities.bid.ActFinancingBid;
import com.valsavik.steven.unizao.activities.bid.ActMaterialBit;
import com.valsavik.steven.unizao.activities.bid.ActPersonBid;
import com.valsavik.steven.unizao.activities.bid.ActServiceBid;
import com.valsavik.steven.unizao.activities.bid.AddPicturesActivity;
import com.valsavik.steven.unizao.activities.bid.BidContextActivity;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.bid.PublishNeedAct;
import com.valsavik.steven.unizao.activities.bid.SubscribeAct;
import com.valsavik.steven.unizao.activities.bid.UserHelpTenderAddActivity;
import com.valsavik.steven.unizao.activities.mall.ActSearchResult;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.activities.user.MyPublishAct;
import com.valsavik.steven.unizao.fragments.MyPublicFragment;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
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

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TenderJobsTest extends AppTest {
    /**
     * A counter shared by every test in this class and never reset, so each newUser call in one
     * run gets a different phone and starts with no viewed tenders.
     */
    private static int phones;
    /**
     * The MainActivity controller built most recently; both bidTab and myPublish overwrite it, and
     * the tests use app.get() as the parent when they check started activities, so whichever of
     * those helpers ran last decides which activity is inspected.
     */
    private ActivityController<MainActivity> app;

    /** Adds a user with a fresh phone number (and so a fresh free-view quota) to the backend's store; its phone. */
    private static String newUser() {
        // The counter goes up first, so the first call gives "1390600" + "0001" = 13906000001.
        // %04d pads to four digits and widens past 9999, which would make the phone one digit
        // longer.
        String phone = "1390600" + String.format("%04d", ++phones);
        // "123456" is the same password that login passes to signIn; the two must stay in step.
        server.store.addUser(phone, "123456", "");
        return phone;
    }

    /** Logs in through ActLogin as the app does. */
    private static void login(String phone) {
        // A fresh ActLogin is built on its own rather than started from MainActivity, so only the
        // login it performs carries over to the next activity.
        signIn(Robolectric.buildActivity(ActLogin.class).setup().get(), phone, "123456");
    }

    /** MainActivity on the tenders tab, its first load (the subscribed feed) done. */
    private FragmentBid bidTab() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 2 is the position this class treats as the tenders tab.
        app.get().showTab(2);
        FragmentBid f = null;
        // The last FragmentBid found wins; if none is attached, f stays null and the caller's
        // first getView throws.
        for (Fragment g : app.get().getSupportFragmentManager().getFragments()) {
            if (g instanceof FragmentBid) {
                f = (FragmentBid) g;
            }
        }
        // Runs after the lookup so the fragment's first load, the subscribed feed, has come back
        // before any caller reads the list.
        settle(800);
        return f;
    }

    /**
     * Selecting a tab makes the fragment load that tab's list. In these tests index 0 is the
     * subscribed feed and 1 lists all tenders, as browseTenders asserts.
     */
    private static void selectTab(FragmentBid f, int index) {
        ((TabLayout) f.getView().findViewById(R.id.tab_FindFragment_title)).getTabAt(index).select();
        settle(600);
    }

    private static ListView list(FragmentBid f) {
        // The adapter items of this list are EntityBid objects, which shows, open and the tests
        // cast to.
        return (ListView) f.getView().findViewById(R.id.lv_fragment_bit);
    }

    /**
     * A linear scan over the adapter, not over laid-out children, so it also sees rows that are
     * off screen; equals is called on the item's name, so an item with a null name throws.
     */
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
                // The row view is built with getView(i, null, lv) because the list may not be laid
                // out under Robolectric. Position and id are both passed as i.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                // Gives the free-views check time to answer before the caller looks for a started
                // screen or a popup.
                settle(600);
                return;
            }
        }
        // Fails the test at once, rather than tapping a wrong row, when the tender is not on the
        // current tab.
        throw new AssertionError("tender " + id + " not listed");
    }

    /** Turns the wheels of the picker (OptionsPickerView) shown on the activity to these items and confirms. */
    private static void pick(Activity a, int... items) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The picker is expected to be the last child added to the content view, so pick must be
        // called right after the tap that shows it.
        View panel = content.getChildAt(content.getChildCount() - 1);
        List<WheelView> wheels = new ArrayList<>();
        collect(panel, wheels);
        // Values go to the wheels in the depth-first order that collect finds them; for example
        // pick(p, 2, 1) sets the first wheel to 2 and the second to 1, which publishTenderNeed
        // shows as "广东 深圳市". Passing more items than there are wheels throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < items.length; i++) {
            wheels.get(i).setCurrentItem(items[i]);
        }
        // The confirm button is found by its label, so this breaks if the label text changes.
        tapText(panel, "确定");
    }

    /**
     * A pre-order walk that does not descend into a WheelView, so a wheel's own children are never
     * collected.
     */
    private static void collect(View v, List<WheelView> out) {
        if (v instanceof WheelView) {
            out.add((WheelView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Runs the screen `from` started for a result through `step` and hands its result back. */
    private static <T extends Activity> void forResult(Activity from, Class<T> type, java.util.function.Consumer<T> step) {
        // The request intent is read before next(...) hands over the child, so that the original
        // request is still available to pass to receiveResult.
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        T child = next(from, type);
        step.accept(child);
        // The step must end the child, usually by tapping its confirm button; if it does not, this
        // assertion fails before any result is passed back.
        assertTrue(child.isFinishing());
        // Passes the child's result code and result intent back to the parent through
        // Robolectric's receiveResult, as the system would do when the child finished.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void writeText(Activity a, String text) {
        // Expects the caller to have just tapped the field that opens BidContextActivity for a
        // result; this types the text into its editor and confirms.
        forResult(a, BidContextActivity.class, c -> {
            type(c, R.id.et_activity_bit_context, text);
            click(c.getWindow().getDecorView(), R.id.tv_confirm);
        });
    }

    private static PopupWindow popup() {
        // The latest popup for the whole application, not for one activity, so it is always the
        // one shown most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String bidName(int id) {
        // Reads the seeded name so the assertions do not hard-code it. find returning null for an
        // unknown id would throw a NullPointerException here.
        return server.store.find("bids", "id", "" + id).get("bid_name").getAsString();
    }

    /** The subscribed feed, all tenders, one type, and a keyword from the search screen. */
    @Test
    public void browseTenders() {
        login(newUser());
        FragmentBid f = bidTab();
        // A new user has no subscriptions, so the subscribed feed shows its empty view ll_nogood.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ll_nogood).getVisibility());
        selectTab(f, 1);
        assertTrue(shows(f, bidName(1)) && shows(f, bidName(2)) && shows(f, bidName(7)));
        // Seeded tender 10 must not appear on the all-tenders tab.
        assertFalse(shows(f, bidName(10)));
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_nogood).getVisibility());
        selectTab(f, 4);
        // Tab 4 holds exactly one seeded tender, tender 2.
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(shows(f, bidName(2)));

        click(f.getView(), R.id.iv_search);
        ActSearchForBid search = next(app.get(), ActSearchForBid.class);
        type(search, R.id.et_search, "钢材");
        click(search.getWindow().getDecorView(), R.id.iv_search);
        // ActSearchForBid closes itself as soon as the search is submitted.
        assertTrue(search.isFinishing());
        // The test relies on this pause and resume of MainActivity for the tenders list to reload
        // with the keyword; afterwards only tender 2 matches it.
        app.pause().resume();
        settle(600);
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(shows(f, bidName(2)));
    }

    /** A non-VIP user opens three tenders free, then gets the popup that offers to pay or to become VIP. */
    @Test
    public void openTenderDetailsWithinFreeQuota() {
        login(newUser());
        FragmentBid f = bidTab();
        selectTab(f, 1);
        // This opens the first of three free views for a user who is not a VIP.
        open(f, 1);
        ActBidDetail detail = next(app.get(), ActBidDetail.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_title).contains(bidName(1)));
        // The budget is shown formatted with the 万元 unit, not as the raw stored number.
        assertEquals("3200万元", text(detail.getWindow().getDecorView(), R.id.tv_bid_project_budget));
        open(f, 2);
        open(f, 3);
        // Cleared so that the null check below shows that the fourth open started nothing and only
        // raised the popup.
        shadowOf(app.get()).clearNextStartedActivities();
        open(f, 4);
        assertNull(shadowOf(app.get()).getNextStartedActivity());
        PopupWindow pop = popup();
        assertTrue(pop.isShowing());
        // In this popup tv_cancel leads to ActMyVip, which the next call requires.
        click(pop.getContentView(), R.id.tv_cancel);
        next(app.get(), ActMyVip.class);
        // Tender 2 was already viewed, so it opens again even with the quota used up: a repeat
        // view does not count against the quota.
        open(f, 2);
        assertNotNull(shadowOf(app.get()).getNextStartedActivity());
    }

    /** The popup's pay button opens the ¥2 payment; unpaid it stays locked, paid it opens the tender. */
    @Test
    public void payToUnlockOneTender() throws Exception {
        login(newUser());
        // FragmentUser.user is static and is set by the login above; its id links the rows seeded
        // below to this user.
        long me = FragmentUser.user.getId();
        // Writes three bid_views rows straight into the store to use up the free quota without
        // opening any screens, so that tender 5 becomes the first locked one.
        for (int id = 1; id <= 3; id++) {
            JsonObject v = new JsonObject();
            v.addProperty("user_id", me);
            v.addProperty("bid_id", id);
            server.store.table("bid_views").add(v);
        }
        FragmentBid f = bidTab();
        selectTab(f, 1);
        open(f, 5);
        // tv_ok is the pay choice in the popup; it opens WealthRechargeAct for the one tender.
        click(popup().getContentView(), R.id.tv_ok);
        WealthRechargeAct pay = next(app.get(), WealthRechargeAct.class);
        click(pay.getWindow().getDecorView(), R.id.tv_confirm);
        // While PaidPayTask.paid is false the payment fails; the screen stays open and the tender
        // stays locked.
        waitFor(() -> "支付失败".equals(toast()));
        assertFalse(pay.isFinishing());
        open(f, 5);
        assertTrue(popup().isShowing());

        // PaidPayTask.paid is static, so the finally block resets it; otherwise later tests would
        // see payments succeed.
        PaidPayTask.paid = true;
        try {
            click(pay.getWindow().getDecorView(), R.id.tv_confirm);
            waitFor(() -> "支付成功".equals(toast()));
        } finally {
            PaidPayTask.paid = false;
        }
        // Store rows come back in the order they were inserted, so the last element is the order
        // just made.
        List<JsonObject> orders = server.store.where("recharge_orders", o -> o.get("user_id").getAsString().equals("" + me));
        // The order is marked paid on the backend side before the detail screen is checked.
        WalletActions.pay(server.store, orders.get(orders.size() - 1).get("unid").getAsString());
        // After a successful payment the recharge screen itself starts PersonalBidDetailAct for
        // tender 5.
        PersonalBidDetailAct detail = next(pay, PersonalBidDetailAct.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_title).contains(bidName(5)));
        // Cleared so the assertion below reads only the intent from this open: tender 5 now opens
        // ActBidDetail directly, without a popup.
        shadowOf(app.get()).clearNextStartedActivities();
        open(f, 5);
        assertEquals(ActBidDetail.class.getName(), shadowOf(app.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** From a user's need: call the number, open the publisher's homepage, 我有意向 leads to VIP. */
    @Test
    public void contactTenderPublisher() {
        login(newUser());
        FragmentBid f = bidTab();
        // Tab 2 lists needs that users have published; tender 9 is one of them.
        selectTab(f, 2);
        open(f, 9);
        PersonalBidDetailAct detail = next(app.get(), PersonalBidDetailAct.class);
        View root = detail.getWindow().getDecorView();
        // The contact fields fill in only after the detail request returns, so the test waits for
        // the phone number.
        waitFor(() -> text(root, R.id.tv_phone).equals("13800000002"));
        assertEquals("李四", text(root, R.id.tv_name));
        click(root, R.id.ll_call);
        // The call button builds an ACTION_DIAL intent with a tel: URI, so it opens the dialer
        // rather than calling directly.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        click(root, R.id.ll_to_user);
        BidPersonalAct home = next(detail, BidPersonalAct.class);
        // The publisher's id is passed as a String extra, so a numeric lookup of user_id would not
        // find it.
        assertEquals("2", home.getIntent().getStringExtra("user_id"));
        // This button has no id used here and is found by its text; for a user who is not a VIP it
        // leads to ActMyVip.
        tapText(root, "我有意向");
        next(detail, ActMyVip.class);
    }

    /** A need with type, project type, city, deadline, budget, text and two photos; it waits for approval, then is listed. */
    @Test
    public void publishTenderNeed() throws Exception {
        login(newUser());
        FragmentBid f = bidTab();
        click(f.getView(), R.id.iv_publish);
        PublishNeedAct p = next(app.get(), PublishNeedAct.class);
        View r = p.getWindow().getDecorView();
        // Lets the picker option lists load before the wheels are turned.
        settle(600);
        click(r, R.id.ll_bidtype);
        // Type index 0 is the value later stored as bids_type_id "198".
        pick(p, 0);
        click(r, R.id.ll_project_type);
        pick(p, 1);
        click(r, R.id.ll_bid_bm_edate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from zero, so 0 is stored as month 01 in bid_bm_edate.
        date.updateDate(2031, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(p, R.id.et_bid_name, "龙岗仓库屋面防水翻新");
        type(p, R.id.et_bid_project_address, "深圳市龙岗区");
        type(p, R.id.et_bid_invest_money, "30");
        type(p, R.id.et_bid_contacter, "赵六");
        type(p, R.id.et_bid_contacter_number, "13906009999");
        // Tapping the situation field opens BidContextActivity for a result instead of editing in
        // place, which writeText then completes.
        click(r, R.id.et_bid_context);
        writeText(p, "仓库屋面约800平方米，需更换防水层");
        click(r, R.id.ll_activity_publish_need_add_pictures);
        // The two PNG files are written to a temporary directory, and their paths are passed back
        // as if the picker had chosen them.
        File dir = Files.createTempDirectory("pics").toFile();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File img = new File(dir, i + ".png");
            try (FileOutputStream out = new FileOutputStream(img)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(img.getPath());
        }
        forResult(p, AddPicturesActivity.class, add -> {
            GridView grid = (GridView) add.findViewById(R.id.gv_activity_add_pictures);
            // Tapping the delete icon of the grid's first cell is what starts
            // ActivitySelectPicture here, with a limit of 6 pictures.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_picture_list_delete).performClick();
            Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
            assertEquals(ActivitySelectPicture.class.getName(), pick.getComponent().getClassName());
            assertEquals(6, pick.getIntExtra("max_select_count", 0));
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
            // With two photos the grid counts 3 cells, one more than the number of pictures.
            assertEquals(3, grid.getAdapter().getCount());
            click(add.getWindow().getDecorView(), R.id.tv_confirm);
        });
        // The province is still unset, so the form refuses to submit with the incomplete-data
        // toast.
        click(r, R.id.tv_confirm);
        assertEquals("请补全信息！", toast());
        click(r, R.id.ll_bid_project_province);
        // Province wheel 2 and city wheel 1 show "广东 深圳市"; that choice is stored as city "302".
        pick(p, 2, 1);
        assertEquals("广东 深圳市", text(r, R.id.tv_bid_project_province));
        click(r, R.id.tv_confirm);
        waitFor(p::isFinishing);
        assertEquals("发布成功，请等待审核", toast());
        // find returns the store's own row object, which is why changing it at the approval step
        // changes what the backend serves.
        JsonObject t = server.store.find("bids", "bid_name", "龙岗仓库屋面防水翻新");
        assertEquals("198", t.get("bids_type_id").getAsString());
        assertEquals("2", t.get("bid_project_type_id").getAsString());
        assertEquals("302", t.get("city").getAsString());
        assertEquals("2031-01-15", t.get("bid_bm_edate").getAsString());
        assertEquals("30", t.get("bid_project_budget").getAsString());
        assertEquals("仓库屋面约800平方米，需更换防水层", t.get("bid_situation").getAsString());
        assertEquals(2, t.getAsJsonArray("images").size());

        // myPublish builds a new MainActivity and replaces app, but f still points to the first
        // tenders fragment, which the rest of this test keeps using.
        MyPublicFragment mine = myPublish(0);
        assertEquals("龙岗仓库屋面防水翻新", ((EntityBid) ((ListView) mine.getView().findViewById(R.id.lv_fragment_friendcircle)).getAdapter().getItem(0)).getBid_name());
        selectTab(f, 1);
        // The new need has judge_state 0, so the public tab does not list it yet.
        assertFalse(shows(f, "龙岗仓库屋面防水翻新"));
        // Approval is done by editing the stored row directly.
        t.addProperty("judge_state", 1);
        selectTab(f, 2);
        assertTrue(shows(f, "龙岗仓库屋面防水翻新"));
        // A subscription row for this user with city "302" and keyword "防水", both of which the new
        // need matches; bid_project_type is an empty array.
        JsonObject sub = new JsonObject();
        sub.addProperty("user_id", "" + FragmentUser.user.getId());
        sub.add("city", new com.google.gson.JsonArray());
        sub.getAsJsonArray("city").add("302");
        sub.add("keyword", new com.google.gson.JsonArray());
        sub.getAsJsonArray("keyword").add("防水");
        sub.add("bid_project_type", new com.google.gson.JsonArray());
        server.store.table("subscriptions").add(sub);
        // The subscribed feed now holds this need and nothing else.
        selectTab(f, 0);
        assertEquals(1, list(f).getAdapter().getCount());
        assertTrue(shows(f, "龙岗仓库屋面防水翻新"));
    }

    /** MyPublishAct from the 我的 tab; its page of this tab index (0 全部, 1 已发布, 2 审核中) once loaded. */
    private MyPublicFragment myPublish(int page) {
        // Index 4 is the tab whose view holds ll_my_publish.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().showTab(4);
        settle(300);
        click(app.get().getWindow().getDecorView(), R.id.ll_my_publish);
        MyPublishAct act = next(app.get(), MyPublishAct.class);
        settle(800);
        for (Fragment g : act.getSupportFragmentManager().getFragments()) {
            // The page is matched on its TypeId argument; a fragment without arguments would throw
            // here.
            if (g instanceof MyPublicFragment && g.getArguments().getInt("TypeId") == page) {
                return (MyPublicFragment) g;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static int myNeed(long uid, String name, int state) {
        // deepCopy keeps the seeded tender 9 unchanged; the copy takes its fields and gets a new
        // id, owner, name and judge_state.
        JsonObject t = server.store.find("bids", "id", "9").deepCopy();
        // nextId gives an id that no row in bids uses yet, so the copies never clash with seeded
        // tenders.
        int id = (int) server.store.nextId("bids", "id");
        t.addProperty("id", id);
        t.addProperty("uid", uid);
        t.addProperty("bid_name", name);
        t.addProperty("judge_state", state);
        server.store.table("bids").add(t);
        return id;
    }

    /** Opens my need by its row in the list of the page. */
    private static PublishNeedAct openMine(MyPublicFragment page, int id) {
        ListView lv = (ListView) page.getView().findViewById(R.id.lv_fragment_friendcircle);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (((EntityBid) lv.getAdapter().getItem(i)).getId() == id) {
                // Tapping one of your own needs opens it in PublishNeedAct, which the next call
                // requires.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                PublishNeedAct p = next(page.getActivity(), PublishNeedAct.class);
                settle(600);
                return p;
            }
        }
        throw new AssertionError("need " + id + " not listed");
    }

    /** My needs by status; add a supplement to an approved one, edit a rejected one, delete one, a pending one is read-only. */
    @Test
    public void manageMyPublishedNeeds() {
        login(newUser());
        long me = FragmentUser.user.getId();
        // States as the labels use them: 1 approved, 2 rejected, 0 pending; a fourth approved need
        // is made only to be deleted.
        int approved = myNeed(me, "已通过的需求", 1), rejected = myNeed(me, "未通过的需求", 2), pending = myNeed(me, "审核中的需求", 0);
        int gone = myNeed(me, "要删除的需求", 1);
        MyPublicFragment all = myPublish(0);
        // The 全部 page lists all four needs, whatever their state.
        assertEquals(4, ((ListView) all.getView().findViewById(R.id.lv_fragment_friendcircle)).getAdapter().getCount());

        PublishNeedAct p = openMine(all, pending);
        // A pending need shows 审核中 on the confirm button and hides the left action, so it can be
        // neither edited nor deleted.
        assertEquals("审核中", text(p.getWindow().getDecorView(), R.id.tv_confirm));
        assertEquals(View.GONE, p.findViewById(R.id.tv_left).getVisibility());

        p = openMine(all, approved);
        View r = p.getWindow().getDecorView();
        assertEquals("删除", text(r, R.id.tv_left));
        assertEquals("添加补充公告", text(r, R.id.tv_right));
        // tv_right on an approved need opens the text editor for a supplement notice.
        click(r, R.id.tv_right);
        writeText(p, "工期调整为45天");
        waitFor(p::isFinishing);
        assertEquals("补充公告已提交", toast());
        // The supplement text is stored in bid_other_require2, while the need's other fields are
        // left unchanged.
        assertEquals("工期调整为45天", server.store.find("bids", "id", "" + approved).get("bid_other_require2").getAsString());

        p = openMine(all, rejected);
        r = p.getWindow().getDecorView();
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_nopass).getVisibility());
        // The first tap on tv_left makes a rejected need editable and relabels the button 提交审核;
        // the second tap submits the change.
        click(r, R.id.tv_left);
        assertEquals("提交审核", text(r, R.id.tv_left));
        type(p, R.id.et_bid_name, "修改后的需求");
        click(r, R.id.tv_left);
        waitFor(p::isFinishing);
        assertEquals("修改成功，请等待审核", toast());
        JsonObject edited = server.store.find("bids", "id", "" + rejected);
        assertEquals("修改后的需求", edited.get("bid_name").getAsString());
        // Submitting an edit sets judge_state back to 0, so the need waits for review again.
        assertEquals(0, edited.get("judge_state").getAsInt());

        p = openMine(all, gone);
        // On an approved need tv_left deletes at once, without a confirm popup, and the row
        // disappears from bids.
        click(p.getWindow().getDecorView(), R.id.tv_left);
        waitFor(p::isFinishing);
        assertEquals("删除成功", toast());
        assertNull(server.store.find("bids", "id", "" + gone));
    }

    /** Subscribe a city, a keyword and a major; the subscribed feed then shows what matches; edit removes a keyword. */
    @Test
    public void manageTenderSubscriptions() {
        login(newUser());
        FragmentBid f = bidTab();
        click(f.getView(), R.id.tv_wantbid);
        SubscribeAct s = next(app.get(), SubscribeAct.class);
        settle(800);
        GridView cities = (GridView) s.findViewById(R.id.gv_city);
        // The last cell of the city grid is the add button.
        cities.getAdapter().getView(cities.getAdapter().getCount() - 1, null, cities).findViewById(R.id.iv_item_picture_list_dynamics).performClick();
        // These wheel positions give city "302", which is stored in the subscription.
        pick(s, 2, 1);
        settle(400);
        GridView keywords = (GridView) s.findViewById(R.id.gv_keyword);
        keywords.getAdapter().getView(keywords.getAdapter().getCount() - 1, null, keywords).findViewById(R.id.iv_item_picture_list_dynamics).performClick();
        View pop = popup().getContentView();
        // Confirming with the keyword field empty is refused with a toast and leaves the popup
        // open for the next step.
        click(pop, R.id.tv_popwindow_confirm_cancel_confirm);
        assertEquals("请输入关键字", toast());
        ((TextView) pop.findViewById(R.id.et_keyword)).setText("仓库");
        click(pop, R.id.tv_popwindow_confirm_cancel_confirm);
        settle(400);
        GridView majors = (GridView) s.findViewById(R.id.gv_major);
        // Majors are found by their label, and tapping the label selects one; "厂房改造" is stored as
        // bid_project_type "2".
        for (int i = 0; i < majors.getAdapter().getCount(); i++) {
            View cell = majors.getAdapter().getView(i, null, majors);
            if (text(cell, R.id.tv_item_picture_explain_dynamics).equals("厂房改造")) {
                cell.findViewById(R.id.tv_item_picture_explain_dynamics).performClick();
                break;
            }
        }
        settle(400);
        // Each choice is saved to the store as it is made, with no separate save step, so the row
        // can be read right away.
        JsonObject sub = server.store.find("subscriptions", "user_id", "" + FragmentUser.user.getId());
        assertEquals("[\"302\"]", sub.get("city").toString());
        assertEquals("[\"仓库\"]", sub.get("keyword").toString());
        assertEquals("[\"2\"]", sub.get("bid_project_type").toString());
        // Selecting tab 0 while it is already selected would only count as reselecting it, so the
        // test goes through tab 1 first to make the subscribed feed reload.
        selectTab(f, 1);
        selectTab(f, 0);
        assertEquals(1, list(f).getAdapter().getCount());
        // Only tender 9 matches the new city, keyword and major.
        assertTrue(shows(f, bidName(9)));

        // The top-bar action switches between edit mode, labelled 完成, and saving; the second tap
        // sends the edited subscription.
        click(s.getWindow().getDecorView(), R.id.tv_layout_top_bar_operate);
        assertEquals("完成", text(s.getWindow().getDecorView(), R.id.tv_layout_top_bar_operate));
        keywords.getAdapter().getView(0, null, keywords).findViewById(R.id.iv_delete).performClick();
        click(s.getWindow().getDecorView(), R.id.tv_layout_top_bar_operate);
        waitFor(() -> "编辑成功！".equals(toast()));
        assertEquals("[]", server.store.find("subscriptions", "user_id", "" + FragmentUser.user.getId()).get("keyword").toString());
    }

    /** UserHelpTenderAddActivity from the mall search's 发布, its category chosen on the wheel; the form of that category. */
    private static UserHelpTenderAddActivity helpTender(int category) {
        // ActSearchResult is built directly; it offers a 委托招标 entry found by its text.
        ActSearchResult result = Robolectric.buildActivity(ActSearchResult.class).setup().get();
        settle(600);
        tapText(result.getWindow().getDecorView(), "委托招标");
        UserHelpTenderAddActivity h = next(result, UserHelpTenderAddActivity.class);
        click(h.getWindow().getDecorView(), R.id.ll_activity_user_help_tender_add_category);
        View pop = popup().getContentView();
        ((WheelView) pop.findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(category);
        click(pop, R.id.tv_pop_window_wheel_1_ok);
        // Each category shows its own form fragment, so pending transactions are run now so that
        // fill and the submit button see that form.
        h.getSupportFragmentManager().executePendingTransactions();
        return h;
    }

    private static void fill(UserHelpTenderAddActivity h, String... pairs) {
        // Arguments come in tag, value pairs; fields are found by their view tag inside the form
        // container, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            ((TextView) h.findViewById(R.id.fl_activity_user_help_tender_add_container).findViewWithTag(pairs[i])).setText(pairs[i + 1]);
        }
    }

    /** A commissioned tender of the category 班组招募 (the team form). */
    @Test
    public void askForCommissionedTender() {
        login(newUser());
        UserHelpTenderAddActivity h = helpTender(5);
        assertEquals("班组招募", text(h.getWindow().getDecorView(), R.id.tv_activity_user_help_tender_add_category));
        click(h.getWindow().getDecorView(), R.id.ll_activity_user_help_tender_add_category);
        View pop = popup().getContentView();
        ((WheelView) pop.findViewById(R.id.wv_pop_window_wheel_1)).setCurrentItem(0);
        // Cancel closes the wheel without applying it, so the category stays 班组招募 even though the
        // wheel was moved to 0.
        click(pop, R.id.tv_pop_window_wheel_1_cancel);
        assertEquals("班组招募", text(h.getWindow().getDecorView(), R.id.tv_activity_user_help_tender_add_category));
        fill(h, "name", "东莞厂房主体施工", "type", "木工", "num", "15", "address", "东莞市塘厦镇", "contact", "钱七", "phone", "13906008888");
        click(h.getWindow().getDecorView(), R.id.tv_activity_user_help_tender_add);
        waitFor(h::isFinishing);
        assertEquals("发布招标成功\n稍后客服人员会与您联系！", toast());
        JsonObject w = server.store.find("bidwt", "bproject", "东莞厂房主体施工");
        // The team form is stored in bidwt with btype "204"; the head count typed as num is stored
        // as bbudget.
        assertEquals("204", w.get("btype").getAsString());
        assertEquals("15", w.get("bbudget").getAsString());
        assertEquals("木工", w.get("worktype").getAsString());
    }

    /** Logged out, the gated actions open ActLogin; the forms' validation toasts; the help-tender forms' first check per category. */
    @Test
    public void gatesAndValidation() {
        // No login yet, so every gated action below must open ActLogin.
        FragmentBid f = bidTab();
        selectTab(f, 1);
        for (int id : new int[]{R.id.tv_wantbid, R.id.iv_publish}) {
            click(f.getView(), id);
            next(app.get(), ActLogin.class);
        }
        ListView lv = list(f);
        // Tapping any tender row while logged out also leads to ActLogin.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        next(app.get(), ActLogin.class);

        login(newUser());
        // PublishNeedAct is built directly, not started from the tenders tab.
        PublishNeedAct p = Robolectric.buildActivity(PublishNeedAct.class).setup().get();
        settle(600);
        click(p.getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals("请补全信息！", toast());
        click(p.getWindow().getDecorView(), R.id.et_bid_context);
        BidContextActivity c = next(p, BidContextActivity.class);
        click(c.getWindow().getDecorView(), R.id.tv_confirm);
        assertEquals("内容不能为空", toast());

        // The first error for each of the six categories: only category 4 checks the company name
        // first, and the others check the project name.
        String[] first = {"项目名称不能为空", "项目名称不能为空", "项目名称不能为空", "项目名称不能为空", "企业名称不能为空", "项目名称不能为空"};
        for (int i = 0; i < 6; i++) {
            UserHelpTenderAddActivity h = helpTender(i);
            click(h.getWindow().getDecorView(), R.id.tv_activity_user_help_tender_add);
            assertEquals(first[i], toast());
        }
        UserHelpTenderAddActivity h = helpTender(4);
        // Once the company name is filled in, category 4 checks the job title next.
        fill(h, "name", "某建筑公司");
        click(h.getWindow().getDecorView(), R.id.tv_activity_user_help_tender_add);
        assertEquals("职务不能为空", toast());
    }

    /** A VIP opens any number of tenders; each type tab opens its own detail screen, a user's or third-party need the personal one. */
    @Test
    public void detailScreenByTypeForVip() {
        login(newUser());
        JsonObject u = server.store.find("users", "user_id", "" + FragmentUser.user.getId());
        // ym_vip 2 with an end date far ahead marks the user as a VIP; the row is changed before
        // bidTab so the first load already sees it.
        u.addProperty("ym_vip", 2);
        u.addProperty("ym_edate", "2099-12-31");
        FragmentBid f = bidTab();
        // Each route is {tab index, tender id, expected detail screen}; tender 7 under tab 3 and
        // user need 9 under tab 2 both open the personal screen.
        Object[][] routes = {{3, 1, ActBidDetail.class}, {4, 2, ActMaterialBit.class}, {5, 3, ActServiceBid.class},
                {6, 4, ActFinancingBid.class}, {7, 5, ActPersonBid.class}, {8, 6, ActBidDetail.class}, {3, 7, PersonalBidDetailAct.class},
                {2, 9, PersonalBidDetailAct.class}};
        for (Object[] route : routes) {
            selectTab(f, (Integer) route[0]);
            open(f, (Integer) route[1]);
            // The cast is unchecked, and next fails if a different screen was started.
            Activity d = next(app.get(), (Class<? extends Activity>) route[2]);
            waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_title).contains(bidName((Integer) route[1])));
        }
    }
}
