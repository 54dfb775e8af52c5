/*
 * Drives the friend-circle screens end to end under Robolectric: each test starts the app or a
 * single activity, acts on views found by id or by shown text, waits on the main looper with the
 * inherited waitFor and settle, then checks both the screen and the backend's store through
 * server.store. Helpers write users and posts straight into that store, so a test can work on data
 * no other test touches. Rows are found by post id by asking the list's adapter to bind a fresh
 * view. AppTest clears FragmentUser.user before each test, so every test starts logged out and
 * logs in through the real ActLogin when it needs a user.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.activities.find.CircleDetailAct;
import com.valsavik.steven.unizao.activities.find.FindGoodsAct;
import com.valsavik.steven.unizao.activities.find.GuestInFindAct;
import com.valsavik.steven.unizao.activities.find.PublishDynamicsActivity;
import com.valsavik.steven.unizao.activities.mall.ShopDetailAct;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.activities.user.WantOpenShopAct;
import com.valsavik.steven.unizao.bean.FriendCircleBean;
import com.valsavik.steven.unizao.fragments.FragmentFind;
import com.valsavik.steven.unizao.fragments.FragmentFollow;
import com.valsavik.steven.unizao.fragments.FriendcircleFragment;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The friend circle (feed, my posts, publishing, comments, deleting, visitors), follows and homepages. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CircleJobsTest extends AppTest {

    /** The feed shows everybody's posts, 我的 only mine; the tabs need a login. */
    @Test
    public void browseFeedAndMyPostsTabsGated() throws Exception {
        // While logged out the feed still loads, but the 我的 tab starts ActLogin instead of
        // switching, which next asserts.
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        ListView feed = list(page(find, 0));
        waitFor(() -> row(feed, "1") != null);
        assertEquals("平台官方", text(row(feed, "1"), R.id.tv_name));
        clickTab(find, "我的");
        ActLogin login = next(main, ActLogin.class);
        signIn(login, "13800000001", "123456");

        // A second startApp builds a new MainActivity, so the feed is loaded again with the
        // signed-in user.
        find = openFind(startApp());
        ListView all = list(page(find, 0));
        waitFor(() -> row(all, "3") != null && row(all, "2") != null);
        View other = row(all, "3");
        assertEquals("李四", text(other, R.id.tv_name));
        // The follow button shows on another author's post and is hidden on post 2, which the loop
        // below proves belongs to user 1, the one signed in.
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_post).getVisibility());
        assertEquals(View.GONE, row(all, "2").findViewById(R.id.tv_post).getVisibility());
        // tv_comment carries the post's comment count, which is 2 for post 2 in the seed.
        assertEquals("2", text(row(all, "2"), R.id.tv_comment));
        clickTab(find, "我的");
        // Page index 1 is the 我的 tab; page() finds it by its pager tag.
        ListView mine = list(page(find, 1));
        waitFor(() -> row(mine, "2") != null);
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            assertEquals("1", ((FriendCircleBean) mine.getAdapter().getItem(i)).getUserId());
        }
        assertEquals(View.VISIBLE, row(mine, "2").findViewById(R.id.iv_delete).getVisibility());
    }

    /** A merchant posts text, two photos and one of own goods; no location fix, so none is sent. */
    @Test
    public void publishPostWithPhotosAndOwnGoods() throws Exception {
        // Logging in before startApp means MainActivity's fragments load with the merchant account
        // already set.
        login("13800000001");
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        click(find.getView(), R.id.iv_search);
        // controller instead of next, so the test can pause and resume this activity around the
        // goods picker.
        ActivityController<PublishDynamicsActivity> ctl = controller(main, PublishDynamicsActivity.class);
        PublishDynamicsActivity publish = ctl.get();
        settle(300);
        type(publish, R.id.et_activity_publish_dynamics, "新到螺纹钢，欢迎来询");
        assertEquals("点击显示位置", text(publish.getWindow().getDecorView(), R.id.tv_hide));
        pickPhotos(publish, 2);
        // The grid holds the two photos plus the add cell: 2 + 1 = 3.
        assertEquals(3, ((android.widget.GridView) publish.findViewById(R.id.gv_activity_publish_dynamics)).getAdapter().getCount());

        click(publish.getWindow().getDecorView(), R.id.add_good);
        // Pausing here and resuming after FindGoodsAct finishes reproduces the lifecycle publish
        // goes through while the goods list is on top; the chosen goods are checked only after the
        // resume.
        ctl.pause();
        FindGoodsAct goods = next(publish, FindGoodsAct.class);
        ListView lv = (ListView) goods.findViewById(R.id.lv_fragment_mall);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        String title = text(rowAt(lv, 0), R.id.tv_adapter_mall_title);
        // The listed product is looked up in the store by title, to prove it is user 1's own and
        // to keep its product_id for the check on the stored post.
        JsonObject product = server.store.find("products", "product_title", title);
        assertEquals("1", product.get("product_uid").getAsString());
        // Tapping row 0 selects the product; the top-bar operate button then confirms and finishes
        // FindGoodsAct.
        lv.performItemClick(rowAt(lv, 0), 0, 0);
        click(goods.getWindow().getDecorView(), R.id.tv_layout_top_bar_operate);
        assertTrue(goods.isFinishing());
        ctl.resume();
        ListView chosen = (ListView) publish.findViewById(R.id.lv_goods);
        assertEquals(1, chosen.getAdapter().getCount());
        assertEquals(title, text(rowAt(chosen, 0), R.id.tv_adapter_mall_title));

        click(publish.getWindow().getDecorView(), R.id.tv_activity_publish_dynamics_publish);
        waitFor(publish::isFinishing);
        assertEquals("发布成功", toast());
        // newestPostOf takes user 1's post with the highest dynamic_id, which is the one just
        // published.
        JsonObject post = newestPostOf("1");
        assertEquals("新到螺纹钢，欢迎来询", post.get("content").getAsString());
        assertEquals(2, post.getAsJsonArray("images").size());
        assertEquals(product.get("product_id").getAsString(), post.getAsJsonArray("product_ids").get(0).getAsString());
        assertEquals("", post.get("address").getAsString());
        ListView mine = list(page(find, 1));
        String id = post.get("dynamic_id").getAsString();
        waitFor(() -> row(mine, id) != null);
        // Each feed row embeds a list of the post's goods under lv_list; its first row must show
        // the chosen product.
        assertEquals(title, text(rowAt((ListView) row(mine, id).findViewById(R.id.lv_list), 0), R.id.tv_adapter_mall_title));
    }

    /** Publishing rules: login gate, empty text, the merchant gate, removing a photo, leaving, and the first post's red packet. */
    @Test
    public void publishRules() throws Exception {
        // Logged out, the publish button on the find tab starts ActLogin.
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        click(find.getView(), R.id.iv_search);
        next(main, ActLogin.class);

        // A fresh user has no shop and no posts, which is why adding goods gives the merchant
        // popup and the first post earns a red packet.
        String phone = freshUser();
        login(phone);
        // The same find fragment now opens PublishDynamicsActivity, so the login check happens at
        // tap time.
        click(find.getView(), R.id.iv_search);
        PublishDynamicsActivity publish = next(main, PublishDynamicsActivity.class);
        View root = publish.getWindow().getDecorView();
        settle(300);
        // With no text and no photos, publishing is refused with a toast and nothing is sent.
        click(root, R.id.tv_activity_publish_dynamics_publish);
        assertEquals("请补全信息！", toast());

        click(root, R.id.add_good);
        View pop = latestPopup();
        assertEquals("您还不是认证商家，请前往商户版申请认证", text(pop, R.id.tv_title));
        click(pop, R.id.tv_ok);
        next(publish, WantOpenShopAct.class);

        // One photo gives a grid of the photo plus the add cell, 2 in all.
        pickPhotos(publish, 1);
        android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.gv_activity_publish_dynamics);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the photo at position 0 opens the picture popup; its delete removes the photo,
        // leaving only the add cell.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_item_picture_list_dynamics).performClick();
        click(latestPopup(), R.id.tv_popup_window_picture_operate_delete);
        assertEquals(1, grid.getAdapter().getCount());

        // Back on an edited screen asks for confirmation; cancel keeps the activity open.
        publish.onBackPressed();
        View confirm = latestPopup();
        click(confirm, R.id.tv_cancel);
        assertFalse(publish.isFinishing());

        type(publish, R.id.et_activity_publish_dynamics, "第一条动态");
        click(root, R.id.tv_activity_publish_dynamics_publish);
        waitFor(publish::isFinishing);
        // The stored post has no images because the only photo was deleted above.
        assertEquals("提交成功，获得1个新红包！", toast());
        assertEquals(0, newestPostOf(userId(phone)).getAsJsonArray("images").size());
    }

    /** A post's detail with its comments; I comment, then reply to a commenter; the rules of sending. */
    @Test
    public void viewPostCommentAndReply() throws Exception {
        // Logged out, the comment count on a row starts ActLogin, while tapping the content still
        // opens the detail.
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        ListView feed = list(page(find, 0));
        waitFor(() -> row(feed, "2") != null);
        click(row(feed, "2"), R.id.tv_comment);
        next(main, ActLogin.class);
        click(row(feed, "2"), R.id.tv_content);
        CircleDetailAct anon = next(main, CircleDetailAct.class);
        waitFor(() -> text(anon.getWindow().getDecorView(), R.id.tv_name).equals("张三"));
        // The detail hides the follow button while logged out, and sending a comment starts
        // ActLogin.
        assertEquals(View.GONE, anon.findViewById(R.id.tv_post).getVisibility());
        type(anon, R.id.et_comment, "在吗");
        click(anon.getWindow().getDecorView(), R.id.tv_send);
        next(anon, ActLogin.class);

        // Signing in mid-test: the same feed rows now open the detail from the comment count.
        login("13800000002");
        click(row(feed, "2"), R.id.tv_comment);
        CircleDetailAct detail = next(main, CircleDetailAct.class);
        View root = detail.getWindow().getDecorView();
        ListView comments = (ListView) detail.findViewById(R.id.lv_fragment_friendcircle);
        waitFor(() -> comments.getAdapter() != null);
        assertEquals("新到一批P.O 42.5普通硅酸盐水泥，量大从优，欢迎咨询。", text(root, R.id.tv_content));
        assertEquals("广东省广州市天河区", text(root, R.id.tv_place));
        // The count before sending, so the new comment is detected by growth of exactly one.
        int before = comments.getAdapter().getCount();
        // Row 1 is a seeded reply: the first name field shows the commenter, the second the person
        // replied to.
        View reply = rowAt(comments, 1);
        assertEquals("张三", text(reply, R.id.tv_adapter_comment_nicename));
        assertEquals("王五", text(reply, R.id.tv_adapter_comment_nicename2));

        // An empty comment is refused with a toast and the list stays as it was.
        click(root, R.id.tv_send);
        assertEquals("请填写评论！", toast());
        detail.findViewById(R.id.et_comment).requestFocus();
        type(detail, R.id.et_comment, "送货到番禺吗");
        click(root, R.id.tv_send);
        waitFor(() -> comments.getAdapter().getCount() == before + 1);
        assertEquals("评论成功", toast());
        // After a successful send the input field is cleared.
        assertEquals("", text(root, R.id.et_comment));

        // Tapping comment row 0 turns the field into reply mode, with hint "回复 " plus that
        // commenter's name.
        comments.performItemClick(rowAt(comments, 0), 0, 0);
        assertEquals("回复 王五", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
        type(detail, R.id.et_comment, "我也想问");
        click(root, R.id.tv_send);
        // The reply is appended at the end, at index before + 1, naming the signed-in user and the
        // one replied to.
        waitFor(() -> comments.getAdapter().getCount() == before + 2);
        View last = rowAt(comments, before + 1);
        assertEquals("李四", text(last, R.id.tv_adapter_comment_nicename));
        assertEquals("王五", text(last, R.id.tv_adapter_comment_nicename2));
        assertTrue(text(last, R.id.tv_adapter_comment_comment).endsWith("：我也想问"));
        // Tapping ll_list leaves reply mode; the hint goes back to "评论 " with its trailing space.
        click(root, R.id.ll_list);
        assertEquals("评论 ", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
    }

    /** Deleting my post asks 确定删除？ first; a post already gone gives 提交失败！. */
    @Test
    public void deleteMyPost() throws Exception {
        // Both posts are written straight to the store for a fresh user, so only this test owns
        // them.
        String phone = freshUser();
        String keep = addPost(userId(phone), "要删除的动态");
        String gone = addPost(userId(phone), "已被删除的动态");
        login(phone);
        FragmentFind find = openFind(startApp());
        clickTab(find, "我的");
        ListView mine = list(page(find, 1));
        waitFor(() -> row(mine, keep) != null && row(mine, gone) != null);

        // Delete asks through an AlertDialog; the negative button closes it without deleting, so
        // the row is still there for the second tap.
        click(row(mine, keep), R.id.iv_delete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(row(mine, keep), R.id.iv_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the row leaves the list, and the store no longer holds the
        // post.
        waitFor(() -> row(mine, keep) == null);
        assertEquals("删除成功", toast());
        assertNull(server.store.find("dynamics", "dynamic_id", keep));

        // The second post is removed from the store behind the app's back, so the backend's delete
        // fails; the app toasts 提交失败！ and keeps the row.
        server.store.table("dynamics").remove(server.store.find("dynamics", "dynamic_id", gone));
        click(row(mine, gone), R.id.iv_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "提交失败！".equals(toast()));
        assertNotNull(row(mine, gone));
    }

    /** Opening a post records the visitor; its author sees who came, and opens their homepage. */
    @Test
    public void seeWhoViewedAPost() throws Exception {
        String phone = freshUser();
        String post = addPost(userId(phone), "看看谁来过");
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        ListView feed = list(page(find, 0));
        waitFor(() -> row(feed, post) != null);
        // The visitor count on a row also needs a login.
        click(row(feed, post), R.id.tv_guest);
        next(main, ActLogin.class);

        login("13800000002");
        // Tapping the whole row opens the detail, which records the visit; the wait polls the
        // guests table for a row of this post.
        feed.performItemClick(row(feed, post), position(feed, post), 0);
        next(main, CircleDetailAct.class);
        waitFor(() -> !server.store.where("guests", g -> g.get("dynamic_id").getAsString().equals(post)).isEmpty());

        // Switching to the author and restarting the app reloads the feed with the new visitor
        // count.
        login(phone);
        find = openFind(startApp());
        ListView all = list(page(find, 0));
        waitFor(() -> row(all, post) != null);
        assertEquals("1", text(row(all, post), R.id.tv_guest));
        // find now belongs to the second MainActivity, which is the one that starts
        // GuestInFindAct.
        MainActivity main2 = (MainActivity) find.getActivity();
        click(row(all, post), R.id.tv_guest);
        GuestInFindAct guests = next(main2, GuestInFindAct.class);
        ListView lv = (ListView) guests.findViewById(R.id.lv_fragment_friendcircle);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("李四", text(rowAt(lv, 0), R.id.tv_adapter_comment_nicename));
        lv.performItemClick(rowAt(lv, 0), 0, 0);
        // Tapping a visitor starts their homepage with user_id "2", the account that opened the
        // post.
        assertEquals("2", shadowOf(guests).getNextStartedActivity().getStringExtra("user_id"));
    }

    /** Follow from the feed, see the user under 关注 and unfollow there; the detail's toggle. */
    @Test
    public void followUnfollowAndListFollowed() throws Exception {
        // A fresh user follows nobody, so post 3's author shows 关注.
        String phone = freshUser();
        login(phone);
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        ListView feed = list(page(find, 0));
        waitFor(() -> row(feed, "3") != null);
        assertEquals("关注", text(row(feed, "3"), R.id.tv_post));
        click(row(feed, "3"), R.id.tv_post);
        waitFor(() -> "已关注".equals(text(row(feed, "3"), R.id.tv_post)));
        assertEquals("关注成功", toast());

        // The 关注 tab is page 2, a FragmentFollow whose lv_fragment_col lists followed users.
        clickTab(find, "关注");
        settle(300);
        FragmentFollow follow = (FragmentFollow) page(find, 2);
        ListView lv = (ListView) follow.getView().findViewById(R.id.lv_fragment_col);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = rowAt(lv, 0);
        assertEquals("李四", text(row, R.id.tv_shop_name));
        // tv_collect in a followed row unfollows; the list empties and the focus table keeps no
        // row for this user.
        click(row, R.id.tv_collect);
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals("取消关注", toast());
        assertTrue(server.store.where("focus", f -> f.get("user_id").getAsString().equals(userId(phone))).isEmpty());

        // The original feed is still bound, so post 2 opens its detail, whose follow button
        // toggles both ways.
        click(row(feed, "2"), R.id.tv_comment);
        CircleDetailAct detail = next(main, CircleDetailAct.class);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.tv_post).getVisibility() == View.VISIBLE);
        click(root, R.id.tv_post);
        waitFor(() -> text(root, R.id.tv_post).equals("已关注"));
        click(root, R.id.tv_post);
        waitFor(() -> text(root, R.id.tv_post).equals("关注"));
        assertEquals("取消关注", toast());
    }

    /** Following on a homepage: 关注 toggles and stays after reopening; logged out it asks for a login; a failed follow says so. */
    @Test
    public void followFromHomepageRules() throws Exception {
        // homepage builds BidPersonalAct directly with a user_id extra; logged out, iv_collection
        // starts ActLogin.
        BidPersonalAct anon = homepage("1");
        click(anon.getWindow().getDecorView(), R.id.iv_collection);
        next(anon, ActLogin.class);

        String phone = freshUser();
        login(phone);
        BidPersonalAct page = homepage("2");
        View root = page.getWindow().getDecorView();
        click(root, R.id.iv_collection);
        waitFor(() -> text(root, R.id.iv_collection).equals("已关注"));
        // A freshly built homepage reads the follow state back from the backend, so it must show
        // 已关注 too.
        View again = homepage("2").getWindow().getDecorView();
        waitFor(() -> text(again, R.id.iv_collection).equals("已关注"));
        // A user's own homepage hides the follow button.
        assertEquals(View.GONE, homepage(userId(phone)).findViewById(R.id.iv_collection).getVisibility());

        // Following this user id fails on the backend, and the app shows 提交失败！.
        BidPersonalAct nobody = homepage("99999");
        click(nobody.getWindow().getDecorView(), R.id.iv_collection);
        waitFor(() -> "提交失败！".equals(toast()));
    }

    /** From a post's avatar to the author's homepage: name, shop link, their posts and the 需求 tab. */
    @Test
    public void viewUserHomepage() throws Exception {
        login("13800000002");
        MainActivity main = startApp();
        FragmentFind find = openFind(main);
        ListView feed = list(page(find, 0));
        waitFor(() -> row(feed, "2") != null);
        // Tapping the avatar opens BidPersonalAct for post 2's author.
        click(row(feed, "2"), R.id.iv_item_image);
        BidPersonalAct page = next(main, BidPersonalAct.class);
        View root = page.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_user_name).equals("张三"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_lookshop).getVisibility());
        List<Fragment> pages = page.getSupportFragmentManager().getFragments();
        // The homepage's first page is a FriendcircleFragment showing only the author's posts,
        // with follow and delete hidden on every row.
        ListView posts = list((FriendcircleFragment) pages.get(0));
        waitFor(() -> row(posts, "2") != null);
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            View r = rowAt(posts, i);
            assertEquals("张三", text(r, R.id.tv_name));
            assertEquals(View.GONE, r.findViewById(R.id.tv_post).getVisibility());
            assertEquals(View.GONE, r.findViewById(R.id.iv_delete).getVisibility());
        }
        click(rowAt(posts, 0), R.id.iv_item_image);
        // Tapping an avatar inside the homepage starts no activity.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("需求", ((TextView) tabs(page.findViewById(R.id.mi_fragment_fragment_circle)).getChildAt(1)).getText().toString());
        click(root, R.id.tv_lookshop);
        Intent shop = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopDetailAct.class.getName(), shop.getComponent().getClassName());
        // The shop opens with the author's user_id; a user without a shop gets tv_lookshop
        // INVISIBLE, not GONE.
        assertEquals("1", shop.getStringExtra("user_id"));

        View noShop = homepage("3").getWindow().getDecorView();
        waitFor(() -> text(noShop, R.id.tv_user_name).equals("王五"));
        assertEquals(View.INVISIBLE, noShop.findViewById(R.id.tv_lookshop).getVisibility());
    }

    // Helpers

    /** Logs in through ActLogin as the app does, with the seed password. */
    private static void login(String phone) {
        // A standalone ActLogin: signIn leaves FragmentUser.user set, and since AppTest clears it
        // only before each test, the login lasts for the rest of the test.
        signIn(Robolectric.buildActivity(ActLogin.class).setup().get(), phone, "123456");
    }

    /** A user of this test alone (no posts, no follows, no shop), with the seed password; returns the phone. */
    private static String freshUser() {
        // Example: if nextId gives 12, the phone ends in 0012 and the nickname is 用户12; %04d pads
        // to four digits, so ids of 10000 or more give a longer phone.
        long id = server.store.nextId("users", "user_id");
        // deepCopy lets the copy be edited without changing user 3, while keeping all its other
        // fields, password included.
        JsonObject u = server.store.find("users", "user_id", "3").deepCopy();
        u.addProperty("user_id", id);
        u.addProperty("user_phone", "1390000" + String.format("%04d", id));
        u.addProperty("user_nicename", "用户" + id);
        server.store.table("users").add(u);
        return u.get("user_phone").getAsString();
    }

    private static String userId(String phone) {
        // find returns null for an unknown phone, so this throws NullPointerException rather than
        // returning null.
        return server.store.find("users", "user_phone", phone).get("user_id").getAsString();
    }

    /**
     * Builds a dynamics row with the fields the publishing test checks on stored posts: no images,
     * no goods, empty address.
     */
    private static String addPost(String userId, String content) {
        JsonObject d = new JsonObject();
        long id = server.store.nextId("dynamics", "dynamic_id");
        d.addProperty("dynamic_id", id);
        d.addProperty("user_id", userId);
        d.addProperty("content", content);
        d.add("images", new JsonArray());
        d.addProperty("address", "");
        d.add("product_ids", new JsonArray());
        d.addProperty("create_time", "2024-07-01 10:00:00");
        server.store.table("dynamics").add(d);
        // Returned as a String because rows are matched against FriendCircleBean.getId strings.
        return "" + id;
    }

    /**
     * The user's post with the highest dynamic_id, or null when they have none.
     */
    private static JsonObject newestPostOf(String userId) {
        JsonObject last = null;
        for (JsonObject d : server.store.where("dynamics", d -> d.get("user_id").getAsString().equals(userId))) {
            if (last == null || d.get("dynamic_id").getAsLong() > last.get("dynamic_id").getAsLong()) {
                last = d;
            }
        }
        return last;
    }

    private static FragmentFind openFind(MainActivity main) {
        // Tab 3 is the find tab; settle lets its fragment attach before the search.
        main.showTab(3);
        settle(200);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentFind) {
                return (FragmentFind) f;
            }
        }
        throw new AssertionError("no FragmentFind");
    }

    private static Fragment page(FragmentFind find, int index) {
        // Pages are looked up by the "android:switcher:<pager id>:<index>" tag; waitFor fails the
        // test if the page is not created within 10 s.
        waitFor(() -> find.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment_circle + ":" + index) != null);
        return find.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_fragment_circle + ":" + index);
    }

    private static ListView list(Fragment f) {
        // Friend-circle pages keep their list under lv_fragment_friendcircle; this throws if the
        // fragment has no view yet.
        return (ListView) f.getView().findViewById(R.id.lv_fragment_friendcircle);
    }

    private static ViewGroup tabs(View indicator) {
        // The tab title views sit two levels under the MagicIndicator: its first child, then that
        // child's first child.
        return (ViewGroup) ((ViewGroup) ((MagicIndicator) indicator).getChildAt(0)).getChildAt(0);
    }

    /**
     * Finds the tab by its shown title and taps it, then gives the page time to switch and load.
     */
    private static void clickTab(FragmentFind find, String title) {
        ViewGroup tabs = tabs(find.getView().findViewById(R.id.mi_fragment_fragment_circle));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
                settle(200);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Returns -1 when the list has no adapter yet or no FriendCircleBean with this id; items of
     * other types are skipped.
     */
    private static int position(ListView lv, String dynamicId) {
        if (lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof FriendCircleBean && ((FriendCircleBean) item).getId().equals(dynamicId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The bound row of the post, or null when the list doesn't hold it. */
    private static View row(ListView lv, String dynamicId) {
        int i = position(lv, dynamicId);
        return i < 0 ? null : rowAt(lv, i);
    }

    private static View rowAt(ListView lv, int i) {
        // Binds a new row view through the adapter on each call, so it reflects current data even
        // for rows not on screen, and taps on it run the listeners getView attached.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static View latestPopup() {
        // Robolectric keeps the latest PopupWindow the application showed; the test fails when
        // none was shown.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(w);
        return w.getContentView();
    }

    /** The user's homepage as the app opens it (BidPersonalAct with the user's id). */
    private static BidPersonalAct homepage(String userId) {
        // settle gives the homepage's first loads time to run before the test reads it.
        BidPersonalAct a = Robolectric.buildActivity(BidPersonalAct.class, new Intent(RuntimeEnvironment.getApplication(), BidPersonalAct.class)
                .putExtra("user_id", userId)).setup().get();
        settle(300);
        return a;
    }

    /** Taps the camera cell and hands back n real image files as the picker would. */
    private static void pickPhotos(PublishDynamicsActivity publish, int n) throws Exception {
        android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.gv_activity_publish_dynamics);
        // last is the add cell's index. Example: an empty grid has count 1, so last is 0 and the
        // picker is asked for 6; with two photos last is 2, asking for 4.
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.iv_item_picture_list_dynamics).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectPicture.class.getName(), pick.getComponent().getClassName());
        assertEquals(6 - last, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<>();
        // Real PNG files in a temporary directory, so the app can read and upload them.
        File dir = java.nio.file.Files.createTempDirectory("pics").toFile();
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each bitmap gets a different red value from its index, so the files differ.
            b.eraseColor(Color.rgb(40 * i, 120, 200));
            File f = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(f.getAbsolutePath());
        }
        // Delivers RESULT_OK with the paths under select_result to the activity's result handler,
        // as ActivitySelectPicture would.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }
}
