/*
 * Robolectric tests drive the mall tab, good detail, shop, search and favourites screens through
 * their real views. They assert on both the rendered text and the records in the test server's
 * store. Each test starts a fresh app with mall(), taps views by id, and uses waitFor to poll
 * until asynchronous loads reach an adapter. It then follows each started activity with next. Rows
 * are built straight from adapters by row(), so their text and click listeners come from adapter
 * code. Favourite state is written and read directly in the "collects" table, so a test can set up
 * or verify it without going through the screens.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.bid.PersonalBidDetailAct;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.mall.ActRateList;
import com.valsavik.steven.unizao.activities.mall.ActSearchForGood;
import com.valsavik.steven.unizao.activities.mall.ActSearchResult;
import com.valsavik.steven.unizao.activities.mall.SearchShopAct;
import com.valsavik.steven.unizao.activities.mall.ShopDetailAct;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyCol;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MallJobsTest extends AppTest {

    /** The mall tab lists the goods on sale, filtered by city, by category and by tag with a sort. */
    @Test
    public void browseMallByCityCategoryTagAndSort() {
        // MainActivity comes from mall(), which starts the app and switches to tab 1.
        MainActivity main = mall();
        AdapterView<?> grid = main.findViewById(R.id.gv_fragment_mall);
        // The first page of the grid holds ten goods; every later check waits, because the adapter
        // is filled by a later load.
        waitFor(() -> count(grid) == 10);

        click(main.getWindow().getDecorView(), R.id.ll_left);
        // The city list lives in the latest popup window, so popup() must be read right after the
        // tap that opens it.
        AdapterView<?> cities = popup().findViewById(R.id.lv_view_list_question);
        // Id 0 makes texts() read each row view itself as a TextView, so indexOf gives the city's
        // position; performItemClick with a null view still runs the item-click listener for that
        // position.
        cities.performItemClick(null, texts(cities, 0).indexOf("上海市"), 0);
        waitFor(() -> texts(grid, R.id.tv_adapter_mall_title).equals(Arrays.asList("不锈钢自攻螺丝", "HRB400E 螺纹钢", "Q235 热轧工字钢")));
        // The left tab's label takes the chosen city name.
        assertEquals("上海市", text(main.getWindow().getDecorView(), R.id.tv_mall_type));

        click(main.getWindow().getDecorView(), R.id.ll_middle);
        // The three category levels are lists in the main layout rather than in a popup.
        AdapterView<?> first = main.findViewById(R.id.lv_activity_goods_type_first);
        AdapterView<?> second = main.findViewById(R.id.lv_activity_goods_type_second);
        AdapterView<?> third = main.findViewById(R.id.lv_activity_goods_type_third);
        // Four top-level categories must load before a row can be picked.
        waitFor(() -> count(first) == 4);
        // Picking a first-level row and then a second-level row fills the next list.
        row(first, 0).performClick();
        row(second, 1).performClick();
        // The third level begins with 全部 before its subcategories.
        assertEquals(Arrays.asList("全部", "螺纹钢", "型钢"), texts(third, R.id.tv_item_goods_type_name));
        // Index 2 is 型钢, which narrows the grid to one good and becomes the middle tab's label.
        row(third, 2).performClick();
        waitFor(() -> texts(grid, R.id.tv_adapter_mall_title).equals(Arrays.asList("Q235 热轧工字钢")));
        assertEquals("型钢", text(main.getWindow().getDecorView(), R.id.tv_mall_middle));

        click(main.getWindow().getDecorView(), R.id.ll_middle);
        // Row 3 of the first level and then city row 0 undo the earlier choices, so the grid
        // returns to a full page of ten.
        row(first, 3).performClick();
        click(main.getWindow().getDecorView(), R.id.ll_left);
        cities = popup().findViewById(R.id.lv_view_list_question);
        cities.performItemClick(null, 0, 0);
        waitFor(() -> count(grid) == 10);

        click(main.getWindow().getDecorView(), R.id.ll_right);
        // The filter popup holds two grids: gv_sort for tags and gv_paixu for sort orders.
        View filter = popup();
        AdapterView<?> tags = filter.findViewById(R.id.gv_sort);
        AdapterView<?> sorts = filter.findViewById(R.id.gv_paixu);
        // The click goes to the row's rl_item view, not through performItemClick, and is made on a
        // row built by the adapter.
        row(tags, texts(tags, R.id.tv_item_picture_explain_dynamics).indexOf("热卖")).findViewById(R.id.rl_item).performClick();
        row(sorts, texts(sorts, R.id.tv_item_picture_explain_dynamics).indexOf("价格最高")).findViewById(R.id.rl_item).performClick();
        // The choices take effect only when tv_ok confirms them.
        click(filter, R.id.tv_ok);
        // With 热卖 and the 价格最高 sort, three goods are expected in exactly this order.
        waitFor(() -> texts(grid, R.id.tv_adapter_mall_title).equals(Arrays.asList("HRB400E 螺纹钢", "P.O 42.5 普通硅酸盐水泥", "内墙乳胶漆")));
        // tv_from shows the origin as two parts joined by a space.
        assertEquals("北京 北京市", text(row(grid, 1), R.id.tv_from));
    }

    /** After pulling up to page 2, a city, the filter's 确定 and the category's 全部 each list their goods from page 1. */
    @Test
    public void choicesAfterPageTwoStartAtPageOne() {
        MainActivity main = mall();
        AdapterView<?> grid = main.findViewById(R.id.gv_fragment_mall);
        // Page one must be fully loaded before pullUp, which then waits for more than ten rows.
        waitFor(() -> count(grid) == 10);
        pullUp(main);
        click(main.getWindow().getDecorView(), R.id.ll_left);
        AdapterView<?> cities = popup().findViewById(R.id.lv_view_list_question);
        cities.performItemClick(null, texts(cities, 0).indexOf("上海市"), 0);
        // Exactly three rows, not three added to two pages, shows that the city choice reloaded
        // from page one.
        waitFor(() -> count(grid) == 3);
        click(main.getWindow().getDecorView(), R.id.ll_left);
        ((AdapterView<?>) popup().findViewById(R.id.lv_view_list_question)).performItemClick(null, 0, 0);
        // Exactly ten again after city row 0 means only page one is shown.
        waitFor(() -> count(grid) == 10);
        pullUp(main);
        click(main.getWindow().getDecorView(), R.id.ll_right);
        // Confirming the filter with nothing changed still reloads page one, as the count of ten
        // shows.
        click(popup(), R.id.tv_ok);
        waitFor(() -> count(grid) == 10);
        pullUp(main);
        click(main.getWindow().getDecorView(), R.id.ll_middle);
        AdapterView<?> first = main.findViewById(R.id.lv_activity_goods_type_first);
        waitFor(() -> count(first) == 4);
        // Per the test's description, first-level row 3 is 全部; picking it also drops back to one
        // page of ten.
        row(first, 3).performClick();
        waitFor(() -> count(grid) == 10);
    }

    /** A search from the mall shows the results, lands in the history (deletable) and counts for the hot words. */
    @Test
    public void searchGoodsWithHistoryAndHotWords() {
        MainActivity main = mall();
        // While logged out, rl_car is gated and starts ActLogin, which login() completes.
        click(main.getWindow().getDecorView(), R.id.rl_car);
        login(main, "13800000003");
        ActSearchForGood search = openSearch(main);
        AdapterView<?> hot = search.findViewById(R.id.lv_hot);
        waitFor(() -> count(hot) > 0);
        // Each hot-word row shows the word and, in tv_hot, its count from the seeded searches.
        assertEquals("水泥", text(row(hot, 0), R.id.tv_his));
        assertEquals("1", text(row(hot, 0), R.id.tv_hot));

        type(search, R.id.et_search, "地板");
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ActSearchResult result = next(search, ActSearchResult.class);
        AdapterView<?> list = result.findViewById(R.id.lv_fragment_mall);
        waitFor(() -> texts(list, R.id.tv_adapter_mall_title).equals(Arrays.asList("强化复合地板")));
        list.performItemClick(null, 0, 0);
        // The result row passes the good's store id as the int extra product_id.
        assertEquals(12, shadowOf(result).getNextStartedActivity().getIntExtra("product_id", 0));

        // A fresh search screen shows the word just searched at the top of the history.
        search = openSearch(main);
        AdapterView<?> his = search.findViewById(R.id.lv_his);
        waitFor(() -> count(his) > 0);
        assertEquals("地板", text(row(his, 0), R.id.tv_his));
        // The history is counted in the store for user 3, the user whose search was recorded, so
        // the delete can be checked as exactly one fewer.
        int before = server.store.where("searches", h -> h.get("user_id").getAsLong() == 3).size();
        // iv_cha inside the history row deletes that entry on the server; the toast confirms it.
        row(his, 0).findViewById(R.id.iv_cha).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        assertEquals(before - 1, server.store.where("searches", h -> h.get("user_id").getAsLong() == 3).size());

        hot.performItemClick(null, 0, 0);
        ActSearchResult hotResult = next(search, ActSearchResult.class);
        AdapterView<?> hotList = hotResult.findViewById(R.id.lv_fragment_mall);
        // The top hot word leads to a result list holding only the one cement good.
        waitFor(() -> texts(hotList, R.id.tv_adapter_mall_title).equals(Arrays.asList("P.O 42.5 普通硅酸盐水泥")));
    }

    /** A good from the mall grid shows its title, lowest spec price, stock, services, latest reviews and specs. */
    @Test
    public void viewGoodWithSpecsStockAndReviews() {
        MainActivity main = mall();
        ActGoodDetail detail = openGood(main, "P.O 42.5 普通硅酸盐水泥");
        View root = detail.getWindow().getDecorView();
        // The price line shows the lower of the two spec prices, 380.00 against 420.00, as 380.0
        // with its unit.
        assertEquals("¥380.0/吨", text(root, R.id.tv_order_price));
        // Stock is read from the store, so the assertions hold whatever number is seeded.
        String stock = server.store.find("products", "product_title", "P.O 42.5 普通硅酸盐水泥").get("product_number").getAsString();
        assertEquals("库存：" + stock, text(root, R.id.tv_kucun));
        // The heading counts all three reviews, while the list below shows only the latest two.
        assertEquals("商品评价（3）", text(root, R.id.tv_comments));
        assertEquals("支持退货", text(root, R.id.tv_activity_gooddetail_refund));
        assertEquals("包邮", text(root, R.id.tv_activity_gooddetail_baoyou));
        // The stock tip stays hidden while the good is in stock.
        assertEquals(View.GONE, root.findViewById(R.id.tv_tip).getVisibility());
        AdapterView<?> comments = detail.findViewById(R.id.lv_comments);
        waitFor(() -> count(comments) == 2);
        assertEquals("价格实惠，会回购。", text(row(comments, 0), R.id.tv_adapter_comment_content));
        assertEquals("好评！", text(row(comments, 1), R.id.tv_adapter_comment_content));

        // ll_spec opens the spec picker as a popup window.
        click(root, R.id.ll_spec);
        View pop = popup();
        assertEquals("库存" + stock + "件", text(pop, R.id.tv_kucun));
        // The popup prints the price with two decimals, unlike the one decimal on the detail
        // screen.
        assertEquals("380.00", text(pop, R.id.tv_price));
        ViewGroup tags = pop.findViewById(R.id.id_flowlayout);
        // There are two tags in the flow layout, one per spec.
        assertEquals(2, tags.getChildCount());
        // Picking the second tag updates both the detail screen's tv_spec and the popup price,
        // from 380.00 to 420.00.
        tags.getChildAt(1).performClick();
        assertEquals("42.5级 袋装", text(root, R.id.tv_spec));
        assertEquals("420.00", text(pop, R.id.tv_price));
        // The plus button raises the buy count from its starting 1 to 2.
        click(pop, R.id.iv_caradd);
        assertEquals("2", text(pop, R.id.tv_buynum));
    }

    /** "查看全部评价" lists every review of the good, an empty one shown as 好评！. */
    @Test
    public void readAllReviewsOfAGood() {
        ActGoodDetail detail = openGood(mall(), "P.O 42.5 普通硅酸盐水泥");
        // tapText finds the view by its visible text rather than by id.
        tapText(detail.getWindow().getDecorView(), "查看全部评价");
        ActRateList rates = next(detail, ActRateList.class);
        AdapterView<?> list = rates.findViewById(R.id.lv_ratelist);
        waitFor(() -> count(list) == 3);
        // The full list keeps the detail screen's first two entries in the same order and adds the
        // third review.
        assertEquals(Arrays.asList("价格实惠，会回购。", "好评！", "水泥质量稳定，送货及时。"), texts(list, R.id.tv_adapter_comment_content));
        // Each row also shows the reviewer's nickname.
        assertEquals("王五", text(row(list, 0), R.id.tv_adapter_comment_nicename));
    }

    /** From a good to its shop: the shop's head and goods, then a search in the shop picked on SearchShopAct. */
    @Test
    public void visitShopAndSearchItsGoods() {
        MainActivity main = mall();
        click(main.getWindow().getDecorView(), R.id.rl_car);
        login(main, "13800000003");
        ActGoodDetail detail = openGood(main, "内墙乳胶漆");
        click(detail.getWindow().getDecorView(), R.id.ll_shopper);
        // Keeping the ActivityController lets the test pause and resume the shop screen later.
        ActivityController<ShopDetailAct> controller = controller(detail, ShopDetailAct.class);
        ShopDetailAct shop = controller.get();
        View root = shop.getWindow().getDecorView();
        AdapterView<?> grid = shop.findViewById(R.id.gv_fragment_mall);
        // The grid and the shop header load separately, so the wait covers both.
        waitFor(() -> count(grid) == 6 && text(root, R.id.tv_user_name).length() > 0);
        assertEquals("张三建材商行", text(root, R.id.tv_user_name));
        assertEquals("6", text(root, R.id.tv_lookshop));
        // A tap on a grid image opens the good's detail screen.
        row(grid, 0).findViewById(R.id.iv_img).performClick();
        assertEquals(ActGoodDetail.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        click(root, R.id.ll_search);
        SearchShopAct search = next(shop, SearchShopAct.class);
        ViewGroup hotTags = search.findViewById(R.id.id_flowlayout);
        // The shop's hot tags must load into the flow layout before the search is typed.
        waitFor(() -> hotTags.getChildCount() > 0);
        type(search, R.id.et_search, "漆");
        click(search.getWindow().getDecorView(), R.id.iv_search);
        // Searching finishes SearchShopAct, and the shop screen only shows the search after it
        // pauses and resumes.
        assertTrue(search.isFinishing());
        controller.pause().resume();
        // Two goods of this shop have 漆 in their titles.
        waitFor(() -> texts(grid, R.id.tv_adapter_mall_title).equals(Arrays.asList("外墙真石漆", "内墙乳胶漆")));
        // Exactly one history row holds the word, for user 1.
        assertTrue(server.store.where("shop_search_history", h -> h.get("user_id").getAsLong() == 1
                && "漆".equals(h.get("content").getAsString())).size() == 1);
    }

    /** Favourite and unfavourite a good, a shop, a story and a tender from their own screens. */
    @Test
    public void favouriteAndUnfavourite() {
        MainActivity main = mall();
        click(main.getWindow().getDecorView(), R.id.rl_car);
        login(main, "13800000002");
        ActGoodDetail detail = openGood(main, "钢卷尺");
        // iv_collection toggles; the toast reports whether the tap added or removed the favourite.
        click(detail.getWindow().getDecorView(), R.id.iv_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        // The store check uses user 2, table "product" and post id 6.
        assertTrue(collected(2, "product", 6));
        click(detail.getWindow().getDecorView(), R.id.iv_collection);
        waitFor(() -> "取消收藏".equals(toast()));
        assertTrue(!collected(2, "product", 6));

        click(detail.getWindow().getDecorView(), R.id.ll_shopper);
        ShopDetailAct shop = next(detail, ShopDetailAct.class);
        waitFor(() -> text(shop.getWindow().getDecorView(), R.id.tv_user_name).length() > 0);
        click(shop.getWindow().getDecorView(), R.id.iv_collection);
        // On the shop screen, iv_collection is read as text, and its label changes to 已收藏 instead
        // of a toast appearing.
        waitFor(() -> "已收藏".equals(text(shop.getWindow().getDecorView(), R.id.iv_collection)));
        assertTrue(collected(2, "user", 2));

        // "stroy" is the table name exactly as the app stores it. Seeding gives the favourites
        // tabs a story and a tender to open.
        seedCollect(2, "stroy", 2);
        seedCollect(2, "bid", 9);
        ActMyCol col = openMyCol(main);
        ActStoryDetail story = openColStory(col);
        click(story.getWindow().getDecorView(), R.id.iv_collection);
        waitFor(() -> "取消收藏".equals(toast()));
        assertTrue(!collected(2, "stroy", 2));
        click(story.getWindow().getDecorView(), R.id.iv_collection);
        waitFor(() -> "收藏成功".equals(toast()));
        assertTrue(collected(2, "stroy", 2));
        PersonalBidDetailAct bid = openColBid(col);
        click(bid.getWindow().getDecorView(), R.id.iv_collect);
        // The tender screen's toggle is checked only through the store.
        waitFor(() -> !collected(2, "bid", 9));
        click(bid.getWindow().getDecorView(), R.id.iv_collect);
        waitFor(() -> collected(2, "bid", 9));
    }

    /** My favourites in four tabs; a shop is unfavourited from its row. */
    @Test
    public void myFavouritesInFourTabs() {
        MainActivity main = mall();
        click(main.getWindow().getDecorView(), R.id.rl_car);
        login(main, "13800000001");
        // One favourite of each kind fills each of the four tabs with a single row.
        seedCollect(1, "stroy", 3);
        seedCollect(1, "product", 5);
        seedCollect(1, "user", 2);
        seedCollect(1, "bid", 9);
        ActMyCol col = openMyCol(main);
        List<AdapterView<?>> lists = tabLists(col);
        // The tabs load independently, so the wait covers all four lists.
        waitFor(() -> count(lists.get(0)) == 1 && count(lists.get(1)) == 1 && count(lists.get(2)) == 1 && count(lists.get(3)) == 1);
        assertEquals("装配式建筑在城市更新中的应用", text(row(lists.get(0), 0), R.id.tv_adapter_story_title));
        assertEquals("电锤 冲击钻", text(row(lists.get(1), 0), R.id.tv_adapter_mall_title));
        assertEquals("李四五金店", text(row(lists.get(2), 0), R.id.tv_shop_name));
        // The tender row's title starts with the bid_name from the store and may carry more text
        // after it.
        assertTrue(text(row(lists.get(3), 0), R.id.tv_bid_title).startsWith(server.store.find("bids", "id", "9").get("bid_name").getAsString()));

        lists.get(1).performItemClick(null, 0, 0);
        // A good row passes product_id as an int, while a shop row passes user_id as the string
        // "2".
        assertEquals(5, shadowOf(col).getNextStartedActivity().getIntExtra("product_id", 0));
        lists.get(2).performItemClick(null, 0, 0);
        assertEquals("2", shadowOf(col).getNextStartedActivity().getStringExtra("user_id"));
        // tv_collect in a shop row unfavourites the shop and removes the row from the list.
        row(lists.get(2), 0).findViewById(R.id.tv_collect).performClick();
        waitFor(() -> count(lists.get(2)) == 0);
        assertTrue(!collected(1, "user", 2));
    }

    /** Sharing a good, a shop, a story and a tender runs the app's share call without error. */
    @Test
    public void shareGoodShopStoryAndTender() {
        MainActivity main = mall();
        click(main.getWindow().getDecorView(), R.id.rl_car);
        login(main, "13800000003");
        ActGoodDetail detail = openGood(main, "钢卷尺");
        // No assertions follow; the test passes when none of these share taps throws.
        tapText(detail.getWindow().getDecorView(), "分享");
        click(detail.getWindow().getDecorView(), R.id.ll_shopper);
        ShopDetailAct shop = next(detail, ShopDetailAct.class);
        click(shop.getWindow().getDecorView(), R.id.iv_share);
        // Seeding makes the story and tender tabs non-empty so that openColStory and openColBid
        // can open a row.
        seedCollect(3, "stroy", 1);
        seedCollect(3, "bid", 10);
        ActMyCol col = openMyCol(main);
        click(openColStory(col).getWindow().getDecorView(), R.id.iv_share);
        click(openColBid(col).getWindow().getDecorView(), R.id.iv_share);
    }

    /** Rules: empty result, logged-out gates, empty searches, short history, a failed favourite, a good out of stock. */
    @Test
    public void mallRulesAndErrorPaths() {
        MainActivity main = mall();
        AdapterView<?> grid = main.findViewById(R.id.gv_fragment_mall);
        waitFor(() -> count(grid) == 10);
        click(main.getWindow().getDecorView(), R.id.ll_right);
        View filter = popup();
        AdapterView<?> tags = filter.findViewById(R.id.gv_sort);
        // The 特价 tag alone leaves three goods.
        row(tags, texts(tags, R.id.tv_item_picture_explain_dynamics).indexOf("特价")).findViewById(R.id.rl_item).performClick();
        click(filter, R.id.tv_ok);
        waitFor(() -> count(grid) == 3);
        click(main.getWindow().getDecorView(), R.id.ll_left);
        AdapterView<?> cities = popup().findViewById(R.id.lv_view_list_question);
        // 特价 together with 上海市 matches no good, so the empty view shows and the list container
        // hides.
        cities.performItemClick(null, texts(cities, 0).indexOf("上海市"), 0);
        waitFor(() -> "暂无相关商品!".equals(toast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_nogood).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mpl_fragment_story).getVisibility());
        click(main.getWindow().getDecorView(), R.id.ll_right);
        filter = popup();
        tags = filter.findViewById(R.id.gv_sort);
        // Tapping 特价 again and confirming must bring back a list holding the steel beam, which
        // openGood waits for.
        row(tags, texts(tags, R.id.tv_item_picture_explain_dynamics).indexOf("特价")).findViewById(R.id.rl_item).performClick();
        click(filter, R.id.tv_ok);

        ActGoodDetail detail = openGood(main, "Q235 热轧工字钢");
        View root = detail.getWindow().getDecorView();
        // This good shows the low-stock tip and offers self pickup only.
        assertEquals("提示：当前商品库存不足。", text(root, R.id.tv_tip));
        assertEquals("仅支持上门自提", text(root, R.id.tv_activity_gooddetail_pick));
        // While logged out, both the favourite tap and the shop tap start ActLogin; next fails if
        // they do not.
        click(root, R.id.iv_collection);
        next(detail, ActLogin.class);
        click(root, R.id.ll_shopper);
        next(detail, ActLogin.class);

        // A second app start gives a logged-in session for the remaining checks.
        MainActivity again = mall();
        click(again.getWindow().getDecorView(), R.id.rl_car);
        login(again, "13800000003");
        ActGoodDetail gone = openGood(again, "外墙真石漆");
        JsonObject product = server.store.find("products", "product_id", "10");
        // With the product removed from the store, the favourite request fails and shows 提交失败！.
        server.store.table("products").remove(product);
        try {
            click(gone.getWindow().getDecorView(), R.id.iv_collection);
            waitFor(() -> "提交失败！".equals(toast()));
        } finally {
            // The finally block puts the product back even if the wait fails, so the store stays
            // whole for later tests.
            server.store.table("products").add(product);
        }

        ActSearchForGood search = openSearch(again);
        // settle gives the search screen time to load before the empty search is sent.
        settle(300);
        ((EditText) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty search field starts no result screen.
        assertNull(shadowOf(search).getNextStartedActivity());
        // With user 3's history cleared, ll_more has no entries to show and toasts instead.
        server.store.table("searches").removeIf(h -> h.get("user_id").getAsLong() == 3);
        search = openSearch(again);
        settle(300);
        click(search.getWindow().getDecorView(), R.id.ll_more);
        assertEquals("无更多历史记录", toast());

        // The detail screen from before is still used to reach the shop.
        ShopDetailAct shop = openGoodShop(gone);
        click(shop.getWindow().getDecorView(), R.id.ll_search);
        SearchShopAct shopSearch = next(shop, SearchShopAct.class);
        click(shopSearch.getWindow().getDecorView(), R.id.iv_search);
        assertEquals("请输入搜索内容", toast());
        // An empty shop search only toasts, and the search screen stays open.
        assertTrue(!shopSearch.isFinishing());
    }

    /** Drags the goods grid up as a finger does, once to its end and once more past its footer; waits for the next page. */
    private static void pullUp(MainActivity main) {
        AdapterView<?> grid = main.findViewById(R.id.gv_fragment_mall);
        int before = count(grid);
        // The drag goes to the grid's parent, which handles the pull.
        View pull = (View) grid.getParent();
        // Two full drags are sent, each with down, moves and up.
        for (int i = 0; i < 2; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 900, 0));
            // y steps from 800 down to -2000 in 100s, which is 29 moves; settle(1) after each one
            // lets the layout react.
            for (int y = 800; y >= -2000; y -= 100) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, y, 0));
                settle(1);
            }
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, -2000, 0));
        }
        // Only a rise above the earlier count proves that the next page arrived.
        waitFor(() -> count(grid) > before);
    }

    private static MainActivity mall() {
        // Each call starts the app afresh, so tests can open more than one MainActivity.
        MainActivity main = startApp();
        main.showTab(1);
        return main;
    }

    /** Logs in on the ActLogin screen that a gated tap of `from` opened. */
    private static void login(Activity from, String phone) {
        // Every login uses the same password and only the phone number changes.
        signIn(next(from, ActLogin.class), phone, "123456");
    }

    private static ActSearchForGood openSearch(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.ll_search);
        return next(main, ActSearchForGood.class);
    }

    /** Taps the good titled `title` in the mall grid and waits for its detail. */
    private static ActGoodDetail openGood(MainActivity main, String title) {
        AdapterView<?> grid = main.findViewById(R.id.gv_fragment_mall);
        // Waiting until the title is present means indexOf never returns -1 below.
        waitFor(() -> texts(grid, R.id.tv_adapter_mall_title).contains(title));
        grid.performItemClick(null, texts(grid, R.id.tv_adapter_mall_title).indexOf(title), 0);
        ActGoodDetail detail = next(main, ActGoodDetail.class);
        // The detail screen's title matching shows that its data has loaded, not just that the
        // activity started.
        waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.tv_title)));
        return detail;
    }

    private static ShopDetailAct openGoodShop(ActGoodDetail detail) {
        click(detail.getWindow().getDecorView(), R.id.ll_shopper);
        return next(detail, ShopDetailAct.class);
    }

    private static ActMyCol openMyCol(MainActivity main) {
        // Tab 4 holds the entry to the favourites screen.
        main.showTab(4);
        click(main.getWindow().getDecorView(), R.id.ll_mycolloect);
        return next(main, ActMyCol.class);
    }

    /** The lists of the four favourite tabs (ViewPager keeps its neighbours, so each page is shown once). */
    private static List<AdapterView<?>> tabLists(ActMyCol col) {
        // The favourites pager is the support-library ViewPager.
        android.support.v4.view.ViewPager pager = col.findViewById(R.id.vp_fragment_circle);
        List<AdapterView<?>> lists = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Switching without smooth scrolling, plus settle, lets each page's fragment create
            // its view before it is read.
            pager.setCurrentItem(i, false);
            settle(50);
            // instantiateItem returns the fragment for position i, and its lv_fragment_col is the
            // tab's list.
            lists.add(((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.lv_fragment_col));
        }
        return lists;
    }

    private static ActStoryDetail openColStory(ActMyCol col) {
        AdapterView<?> stories = tabLists(col).get(0);
        waitFor(() -> count(stories) > 0);
        // The story row is opened through its image view.
        row(stories, 0).findViewById(R.id.iv_img).performClick();
        return next(col, ActStoryDetail.class);
    }

    private static PersonalBidDetailAct openColBid(ActMyCol col) {
        AdapterView<?> bids = tabLists(col).get(3);
        waitFor(() -> count(bids) > 0);
        bids.performItemClick(null, 0, 0);
        // The bid row starts its activity later, so the wait precedes next.
        waitFor(() -> shadowOf(col).peekNextStartedActivity() != null);
        return next(col, PersonalBidDetailAct.class);
    }

    private static void seedCollect(long uid, String table, long id) {
        // Seeding adds a row only when none matches, so repeated seeding leaves one record.
        if (!collected(uid, table, id)) {
            JsonObject c = new JsonObject();
            // The id comes from the store's nextId for collect_id, so new rows do not clash with
            // seeded ones.
            c.addProperty("collect_id", server.store.nextId("collects", "collect_id"));
            c.addProperty("user_id", uid);
            c.addProperty("post_table", table);
            c.addProperty("post_id", id);
            // create_time is a fixed timestamp string.
            c.addProperty("create_time", "2024-09-01 10:00:00");
            server.store.table("collects").add(c);
        }
    }

    private static boolean collected(long uid, String table, long id) {
        // A favourite matches on user id, table name and post id together.
        return !server.store.where("collects", c -> c.get("user_id").getAsLong() == uid
                && table.equals(c.get("post_table").getAsString()) && c.get("post_id").getAsLong() == id).isEmpty();
    }

    private static View popup() {
        // Only the most recently shown popup is reachable, which is why every call follows the tap
        // that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static int count(AdapterView<?> list) {
        // A null adapter counts as zero, so waitFor can poll before the list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row `i` of a list as its adapter builds it (with the listeners the adapter sets). */
    private static View row(AdapterView<?> list, int i) {
        // A new view is built on each call with no recycled view, so it is not the row on screen
        // but carries the same listeners.
        return list.getAdapter().getView(i, null, list);
    }

    /** The text of view `id` in each row (id 0: the row itself). */
    private static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View r = row(list, i);
            // For id 0 the row itself must be the TextView; otherwise the view with that id inside
            // the row is read.
            out.add(((TextView) (id == 0 ? r : r.findViewById(id))).getText().toString());
        }
        return out;
    }

}
