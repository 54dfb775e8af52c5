/*
 * Drives the app through Robolectric across the story pages, likes, story detail, comments, seller
 * chat, the conversation list and the update check, and checks both the screens and the rows in
 * server.store. Each test starts from startApp or a built MainActivity, reaches inner pages
 * through storyPage or page, and waits for asynchronous list loads with rows and waitFor before
 * reading any view. An action taken while logged out opens ActLogin; login signs in there, and the
 * test then repeats the action. Rows a test adds to server.store are removed again, so later tests
 * see the seeded data.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActConversationList;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ChatActivity;
import com.valsavik.steven.unizao.adapters.vp.VpFragmentAdapter;
import com.valsavik.steven.unizao.fragments.FragmentStoryNew;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.fragments.StoryNewsFragment;
import com.valsavik.steven.unizao.fragments.StoryYuanFragment;
import com.valsavik.steven.unizao.utils.UtilSP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Stories by type, likes, reading, comments, chat, conversations and the update check. */
public class StoryJobsTest extends AppTest {

    /** The chat stand-in is a static singleton: forget the conversations and the listeners of earlier tests' fragments. */
    @Before
    public void resetChat() throws Exception {
        // The manager comes from EMClient.getInstance, so the same object carries messages and
        // listeners from one test into the next.
        Object chat = EMClient.getInstance().chatManager();
        for (String name : new String[]{"store", "listeners"}) {
            // getDeclaredField finds only fields declared on the manager's own class, and
            // setAccessible opens them even if they are private.
            Field f = chat.getClass().getDeclaredField(name);
            f.setAccessible(true);
            Object v = f.get(chat);
            // Each field holds either a Map or a List; both are emptied in place rather than
            // replaced.
            if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else {
                ((List<?>) v).clear();
            }
        }
    }

    /** The screen `from` opened for a logged-out user is ActLogin: log in there as the seeded user. */
    private static void login(Activity from, String phone) {
        // Every seeded phone uses the password 123456; the toast check makes sure the sign-in went
        // through before the caller repeats its action.
        signIn(next(from, ActLogin.class), phone, "123456");
        assertEquals("登陆成功！", toast());
    }

    private static <T extends Fragment> T storyPage(MainActivity main, Class<T> type) {
        // The first fragment of MainActivity is taken to be the story container, as startApp
        // leaves it.
        FragmentStoryNew stories = (FragmentStoryNew) main.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : stories.getChildFragmentManager().getFragments()) {
            // Pages without a view, such as those the ViewPager has taken down, are skipped, so
            // the caller always gets a page it can read rows from.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The list of a fragment once it shows rows (lists are laid out on the main looper). */
    private static ListView rows(Fragment page, int id) {
        ListView lv = (ListView) page.getView().findViewById(id);
        // All three conditions are needed: an adapter with data but no laid-out children would
        // still give null from getChildAt.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0);
        return lv;
    }

    private static View row(ListView lv, int position) {
        // settle lets pending layout run first, so the children match the current scroll.
        settle(100);
        // A child index is the position minus the first visible position; for example, with
        // positions 2 to 5 on screen, position 3 is child 1.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void tapItem(ListView lv, int position) {
        // performItemClick calls the list's item click listener directly, without any touch
        // events.
        lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
    }

    private static ActStoryDetail openStory(MainActivity main, int position) {
        // Stories are always opened from the 资讯 page; position 0 is its banner and position 1 its
        // first row.
        ListView lv = rows(storyPage(main, StoryNewsFragment.class), R.id.lv_fragment_friendcircle);
        tapItem(lv, position);
        ActStoryDetail detail = next(main, ActStoryDetail.class);
        // The scroll view turns visible only once the story has loaded, so reading the fields
        // earlier would find them empty.
        waitFor(() -> detail.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void browseStoriesByType() throws Exception {
        MainActivity main = startApp();
        ListView news = rows(storyPage(main, StoryNewsFragment.class), R.id.lv_fragment_friendcircle);
        // the newest 资讯 is the banner, the others follow as rows
        assertEquals("装配式建筑在城市更新中的应用", text(news.getChildAt(0), R.id.tv_title));
        assertEquals("上半年全国建材价格走势分析", text(row(news, 1), R.id.tv_adapter_story_title));
        assertEquals("行情", text(row(news, 1), R.id.tv_adapter_story_seennum));
        assertEquals(View.GONE, row(news, 1).findViewById(R.id.iv_video).getVisibility());
        assertEquals(3, news.getCount());

        // a story published since: a pull down puts it into the banner and the old banner story into the rows
        JsonObject story = server.store.find("stories", "stroy_id", "3").deepCopy();
        story.addProperty("stroy_id", 7);
        story.addProperty("stroy_title", "绿色建材认证新规");
        server.store.table("stories").add(story);
        // a pull down ends in the page's refresh listener (Robolectric draws no frame for the spinner that calls it)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is read from the list's parent, so the test relies on the ListView sitting
        // directly inside the SwipeRefreshLayout.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(news.getParent())).onRefresh();
        // The fourth item is the new story next to the three seen before; the row is taken out of
        // the store right after, so later tests see the seeded stories.
        waitFor(() -> news.getCount() == 4);
        server.store.table("stories").remove(story);
        assertEquals("绿色建材认证新规", text(news.getChildAt(0), R.id.tv_title));
        assertEquals("装配式建筑在城市更新中的应用", text(row(news, 1), R.id.tv_adapter_story_title));

        // Tabs are chosen by tapping their text inside the tab bar.
        tapText(main.findViewById(R.id.mi_fragment_fragment_circle), "视频");
        ListView videos = rows(storyPage(main, StoryYuanFragment.class), R.id.lv_fragment_friendcircle);
        assertEquals(2, videos.getCount());
        assertEquals("视频：钢筋班组绑扎工艺示范", text(row(videos, 0), R.id.tv_adapter_story_title));
        assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.iv_video).getVisibility());
    }

    @Test
    public void likeAndUnlikeStory() {
        MainActivity main = startApp();
        ListView news = rows(storyPage(main, StoryNewsFragment.class), R.id.lv_fragment_friendcircle);
        // This first tap happens while logged out and only opens ActLogin; the count is read after
        // login, so it holds the value the server gives for this user.
        click(row(news, 1), R.id.iv_zan);
        login(main, "13800000002");
        int before = Integer.parseInt(text(row(news, 1), R.id.tv_adapter_story_zan));

        click(row(news, 1), R.id.iv_zan);
        waitFor(() -> "点赞成功".equals(toast()));
        // For example, a count of 4 before the like must read 5 after it.
        assertEquals("" + (before + 1), text(row(news, 1), R.id.tv_adapter_story_zan));
        // 0xffff0000 is opaque red, the colour the count takes once the user has liked the story.
        assertEquals(0xffff0000, ((TextView) row(news, 1).findViewById(R.id.tv_adapter_story_zan)).getCurrentTextColor());
        // Exactly one zans row must join user 2 with story 2, the story at row 1, so a like stored
        // twice would also fail here.
        assertEquals(1, server.store.where("zans", z -> z.get("user_id").getAsLong() == 2 && z.get("post_id").getAsLong() == 2).size());

        click(row(news, 1), R.id.iv_zan);
        waitFor(() -> "取消点赞".equals(toast()));
        assertEquals("" + before, text(row(news, 1), R.id.tv_adapter_story_zan));
        // Unliking deletes the zans row instead of flagging it.
        assertTrue(server.store.where("zans", z -> z.get("user_id").getAsLong() == 2 && z.get("post_id").getAsLong() == 2).isEmpty());
    }

    /** A like in 原创 goes to the backend as in 资讯: logged out it asks for a login, then the icon and count follow. */
    @Test
    public void likeStoryInOriginals() {
        MainActivity main = startApp();
        tapText(main.findViewById(R.id.mi_fragment_fragment_circle), "原创");
        // Index 2 of the pager is the 原创 page; its row 0 has no likes yet, so after the like its
        // count reads 1.
        ListView originals = rows(page(main, 2), R.id.lv_fragment_friendcircle);
        click(row(originals, 0), R.id.iv_zan);
        login(main, "13800000002");
        click(row(originals, 0), R.id.iv_zan);
        waitFor(() -> "点赞成功".equals(toast()));
        assertEquals("1", text(row(originals, 0), R.id.tv_adapter_story_zan));
        assertEquals(0xffff0000, ((TextView) row(originals, 0).findViewById(R.id.tv_adapter_story_zan)).getCurrentTextColor());
        assertEquals(1, server.store.where("zans", z -> z.get("user_id").getAsLong() == 2 && z.get("post_id").getAsLong() == 6).size());
    }

    /** The ViewPager rebuilds the view of a page two steps away: the page comes back as it was, neither crashing nor blank. */
    @Test
    public void switchStoryPagesBackAndForth() {
        MainActivity main = startApp();
        // Moving to 原创 leaves 资讯 two steps away, so the pager takes down its view; back on 视频,
        // both neighbours must rebuild their views and fill them again.
        for (String tab : new String[]{"视频", "资讯", "视频", "原创", "视频"}) {
            tapText(main.findViewById(R.id.mi_fragment_fragment_circle), tab);
            // settle after each tap lets the pager finish one switch before the next one starts.
            settle(100);
        }
        assertEquals("一个项目经理的十年：从工地到公司", text(row(rows(page(main, 2), R.id.lv_fragment_friendcircle), 0), R.id.tv_adapter_story_title));
        assertEquals(3, rows(page(main, 0), R.id.lv_fragment_friendcircle).getCount());
    }

    private static Fragment page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_fragment_circle);
        // Reads the page straight from the pager's adapter by index; in these tests 0 is 资讯 and 2
        // is 原创.
        return ((VpFragmentAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void likeOfAStoryTheBackendNoLongerHoldsFails() {
        // Both stories exist before the app starts; 901 takes the banner and pushes 900 to row 1,
        // as the next assertion checks.
        JsonObject gone = story(900, "已下线的资讯");
        JsonObject banner = story(901, "最新资讯");
        try {
            MainActivity main = startApp();
            ListView news = rows(storyPage(main, StoryNewsFragment.class), R.id.lv_fragment_friendcircle);
            assertEquals("已下线的资讯", text(row(news, 1), R.id.tv_adapter_story_title));
            click(row(news, 1), R.id.iv_zan);
            login(main, "13800000003");
            // The row is removed only after login, so the list still shows it while the like goes
            // to a story the backend no longer holds.
            server.store.table("stories").remove(gone);
            click(row(news, 1), R.id.iv_zan);
            waitFor(() -> "提交失败！".equals(toast()));
        } finally {
            // Runs however the test ends, so no later test sees either story; removing the
            // already-removed row again leaves the table as it is.
            server.store.table("stories").remove(gone);
            server.store.table("stories").remove(banner);
        }
    }

    /**
     * Builds a type 1 story with zero views and the fields the list reads, and adds it to the
     * store at once, so the caller must remove it.
     */
    private static JsonObject story(int id, String title) {
        JsonObject s = new JsonObject();
        s.addProperty("stroy_id", id);
        s.addProperty("type_id", "1");
        s.addProperty("stroy_title", title);
        s.addProperty("stroy_image", "");
        s.addProperty("biaoqian", "0");
        s.addProperty("stroy_browse", 0);
        s.addProperty("create_time", "2024-07-01");
        s.addProperty("stroy_flash", "");
        s.addProperty("stroy_info", "");
        server.store.table("stories").add(s);
        return s;
    }

    @Test
    public void readStoryAndItsVideo() {
        MainActivity main = startApp();
        // The view count is read before the story is opened, since opening it raises the count by
        // one: 10 before must show 11.
        int seen = server.store.find("stories", "stroy_id", "2").get("stroy_browse").getAsInt();
        ActStoryDetail detail = openStory(main, 1);
        assertEquals("上半年全国建材价格走势分析", text(detail.findViewById(android.R.id.content), R.id.tv_detailtitle));
        assertEquals("行情", text(detail.findViewById(android.R.id.content), R.id.tv_biaoqian_story));
        assertEquals("" + (seen + 1), text(detail.findViewById(android.R.id.content), R.id.tv_seennum));
        ViewGroup ll_detail = (ViewGroup) detail.findViewById(R.id.ll_detail);
        // The body is the first child of ll_detail, a WebView; shadowOf returns the HTML last
        // passed to loadDataWithBaseURL.
        String html = shadowOf((WebView) ll_detail.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<li>螺纹钢：环比上涨3%</li>"));
        assertEquals(View.GONE, detail.findViewById(R.id.videoContainer).getVisibility());

        // the banner story of 视频 has a video: the player shows above the text
        tapText(main.findViewById(R.id.mi_fragment_fragment_circle), "视频");
        ListView videos = rows(storyPage(main, StoryYuanFragment.class), R.id.lv_fragment_friendcircle);
        tapItem(videos, 0);
        ActStoryDetail video = next(main, ActStoryDetail.class);
        waitFor(() -> video.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoContainer).getVisibility());
        assertEquals("视频：钢筋班组绑扎工艺示范", text(video.findViewById(android.R.id.content), R.id.tv_detailtitle));
    }

    @Test
    public void commentOnStoryAndReply() {
        MainActivity main = startApp();
        // Position 0 opens the banner story.
        ActStoryDetail detail = openStory(main, 0);
        View root = detail.findViewById(android.R.id.content);
        type(detail, R.id.et_comment, "好文章");
        click(root, R.id.et_SubmitCommont);
        login(detail, "13800000001");

        // An empty comment is refused with a toast straight after the click, with no wait.
        type(detail, R.id.et_comment, "");
        click(root, R.id.et_SubmitCommont);
        assertEquals("发布内容不能为空！", toast());

        ListView comments = (ListView) detail.findViewById(R.id.lv_comments);
        int count = comments.getCount();
        type(detail, R.id.et_comment, "好文章");
        click(root, R.id.et_SubmitCommont);
        // Both the toast and the one extra row are awaited, since the list reloads only after the
        // post succeeds.
        waitFor(() -> "发布成功！".equals(toast()) && comments.getCount() == count + 1);
        // The new comment is expected at position 0, the top of the list; 张三 is the name seeded
        // for 13800000001.
        View first = row(comments, 0);
        assertEquals("好文章", text(first, R.id.tv_adapter_comment_content));
        assertEquals("张三", text(first, R.id.tv_adapter_comment_nicename));
        assertEquals("" + (count + 1), text(root, R.id.tv_commentnum));
        assertEquals("", text(root, R.id.et_comment));

        // tap the comment to answer it
        click(first, R.id.tv_adapter_comment_content);
        assertEquals("回复 张三", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
        type(detail, R.id.et_comment, "谢谢支持");
        click(root, R.id.et_SubmitCommont);
        // Replies sit in a nested list inside the comment row, under the id
        // lv_fragment_friendcircle; the wait ends once that list holds one reply.
        waitFor(() -> "发布成功！".equals(toast()) && ((ListView) row(comments, 0).findViewById(R.id.lv_fragment_friendcircle)).getCount() == 1);
        ListView replies = (ListView) row(comments, 0).findViewById(R.id.lv_fragment_friendcircle);
        // The reply row is built straight from the adapter, since the nested list may not have
        // laid out its children.
        View reply = replies.getAdapter().getView(0, null, replies);
        assertTrue(text(reply, R.id.tv_adapter_comment_comment).endsWith(":谢谢支持"));
        // A reply adds no comment at the top level.
        assertEquals(comments.getCount(), count + 1);

        // blank text passes the app's check but the backend refuses it
        type(detail, R.id.et_comment, "   ");
        click(root, R.id.et_SubmitCommont);
        waitFor(() -> "发布失败！".equals(toast()));
    }

    @Test
    public void chatWithSeller() {
        MainActivity main = startApp();
        main.showTab(1);
        AbsListView goods = (AbsListView) main.findViewById(R.id.gv_fragment_mall);
        // The mall grid is awaited the same way rows awaits a list.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0 && goods.getChildCount() > 0);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        ActGoodDetail good = next(main, ActGoodDetail.class);
        settle(500);
        click(good.getWindow().getDecorView(), R.id.ll_xiaoxi);
        login(good, "13800000003");

        click(good.getWindow().getDecorView(), R.id.ll_xiaoxi);
        // peekNextStartedActivity reads the chat intent without taking it off the queue, so next
        // can still open ChatActivity from it.
        Intent intent = shadowOf(good).peekNextStartedActivity();
        String seller = intent.getStringExtra("userId");
        String productId = "" + good.getIntent().getIntExtra("product_id", 0);
        // The chat partner must be the product's owner, the product_uid of the product named in
        // the detail screen's intent.
        assertEquals(server.store.find("products", "product_id", productId).get("product_uid").getAsString(), seller);
        ChatActivity chat = next(good, ChatActivity.class);
        type(chat, R.id.et_content, "请问有现货吗？");
        tapText(chat.findViewById(android.R.id.content), "发送");
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(seller);
        assertEquals("请问有现货吗？", conversation.getLastMessage().getBody().getMessage());
        assertEquals(seller, conversation.getLastMessage().getTo());
        ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("", text(chat.findViewById(android.R.id.content), R.id.et_content));

        // an empty message is not sent
        tapText(chat.findViewById(android.R.id.content), "发送");
        // Sending with an empty box adds nothing, so the conversation keeps its single message.
        assertEquals(1, conversation.getAllMessages().size());
    }

    @Test
    public void conversationsAndUnreadBadge() {
        MainActivity main = startApp();
        main.showTab(4);
        View user = null;
        // The last FragmentUser found gives the view; user stays null if none is present.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            user = f instanceof FragmentUser ? f.getView() : user;
        }
        click(user, R.id.iv_clock);
        login(main, "13800000001");
        assertEquals(View.GONE, user.findViewById(R.id.tv_new).getVisibility());

        // Two messages from user 2 arrive through the chat manager; the badge counts the unread
        // messages, so it must read 2.
        EMClient.getInstance().chatManager().receiveTextMessage("2", "水泥还有货吗？");
        EMClient.getInstance().chatManager().receiveTextMessage("2", "要二十吨");
        settle(100);
        assertEquals(View.VISIBLE, user.findViewById(R.id.tv_new).getVisibility());
        assertEquals("2", text(user, R.id.tv_new));

        click(user, R.id.iv_clock);
        ActConversationList list = next(main, ActConversationList.class);
        ListView conversations = (ListView) ((ViewGroup) list.findViewById(R.id.container)).getChildAt(0);
        // Each conversation row is a TextView that starts with the sender's name and ends with the
        // last message.
        waitFor(() -> conversations.getChildCount() > 0 && ((TextView) conversations.getChildAt(0)).getText().toString().startsWith("李四"));
        assertTrue(((TextView) conversations.getChildAt(0)).getText().toString().contains("要二十吨"));

        tapItem(conversations, 0);
        ChatActivity chat = next(list, ChatActivity.class);
        assertEquals("李四", text(chat.findViewById(android.R.id.content), R.id.tv_title));
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount());
        // Opening the chat marks its messages read, bringing the unread count back to 0.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("2").getUnreadMsgCount());
    }

    /** After a turn of the device a message marks the chat unread through the rebuilt story page; the page taken down hears it no more. */
    @Test
    public void messageAfterTurn() {
        // setup().recreate() rebuilds MainActivity as a turn of the device would, and the message
        // is then delivered with no settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        EMClient.getInstance().chatManager().receiveTextMessage("2", "水泥还有货吗？");
        // The havemsg preference holds the string true once a listener has seen the message; the
        // empty string is the default returned when it is unset.
        assertEquals("true", UtilSP.get(main, "havemsg", ""));
    }

    @Test
    public void updatePopupOnlyWhenBackendIsNewer() {
        startApp();
        settle(500);
        // With only the seeded version rows, nothing on the backend is newer, so no popup appears.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        JsonObject v = new JsonObject();
        // Code 58 is taken to be newer than the app's own version; the finally block removes the
        // row, so later startApp calls find no update.
        v.addProperty("version_code", 58);
        v.addProperty("version_name", "3.0.5.8");
        v.addProperty("update_info", "发现新版本3.0.5.8");
        server.store.table("app_version").add(v);
        try {
            MainActivity main = startApp();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View content = popup.getContentView();
            assertEquals("发现新版本3.0.5.8", text(content, R.id.tv_title));
            // Going by the code, tv_cancel opens the market page and closes the popup.
            click(content, R.id.tv_cancel);
            Intent market = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            // The market address carries the package name under the pkgname parameter.
            assertTrue(market.getDataString().contains("pkgname="));
            assertFalse(popup.isShowing());
        } finally {
            server.store.table("app_version").remove(v);
        }
    }
}
