/*
 * Drives the buyer's shopping flow through real screens under Robolectric: goods and their spec
 * popup, the cart, order submission, payment, the order list and detail, refund, platform
 * intervention and rating. Each test clicks views, then checks both the text on screen and the
 * rows in `server.store`. The helpers at the bottom chain the screens: `loggedIn` signs in as
 * `BUYER`, `openGood` finds a product in the mall tab, `specPopup` opens the spec popup,
 * `addToCart` and `buyNow` go through it, and `submitOrder` waits for the payment screen. Order
 * statuses are moved on by writing to the store directly through `moveOrder`. Shared state lives
 * in the store and in `PaidPayTask.paid`, so the `@Before` and `@After` hooks reset both around
 * every test.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.mall.ActGoodDetail;
import com.valsavik.steven.unizao.activities.mall.ActOrderDetail;
import com.valsavik.steven.unizao.activities.mall.ActPayNow;
import com.valsavik.steven.unizao.activities.mall.ActRate;
import com.valsavik.steven.unizao.activities.mall.ActReqBack;
import com.valsavik.steven.unizao.activities.mall.ActReqHelp;
import com.valsavik.steven.unizao.activities.mall.ActSubmitOrder;
import com.valsavik.steven.unizao.activities.user.ActAddressManager;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMyOrder;
import com.valsavik.steven.unizao.activities.user.ActShoppingCar;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.entities.EntityMall;
import com.valsavik.steven.unizao.fragments.FragmentMall;
import com.valsavik.steven.unizao.fragments.FragmentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Cart, checkout, payment and orders, run through the app's screens against the backend replacement. */
public class OrderJobsTest extends AppTest {
    /**
     * User id whose cart and order rows every store query here filters on; `logIn` also appends it
     * to the phone prefix to form the buyer's login name.
     */
    private static final long BUYER = 3;

    /**
     * Runs before each test so that `cart().get(0)` and `orders().get(0)` can only see rows
     * created by the current test.
     */
    @Before
    public void clearBuyerData() {
        // Only the buyer's rows are removed, so seeded rows of other users stay in the shared
        // store.
        server.store.table("shopcar").removeIf(c -> c.get("user_id").getAsLong() == BUYER);
        server.store.table("orders").removeIf(o -> o.get("user_id").getAsLong() == BUYER);
    }

    /**
     * Runs even when a test fails, so a `true` set by `paidAlipayOpensOrderDetail` cannot leak
     * into later tests that expect 支付失败.
     */
    @After
    public void unpay() throws Exception {
        setPaid(false);
    }

    /** A good's 加入购物车 opens the spec popup; the chosen spec goes into the cart, which then shows it. */
    @Test
    public void addsGoodWithChosenSpecToCart() {
        MainActivity main = loggedIn();
        // Spec index 1 of product 1 is expected to be stored as spec_id 102, with the default
        // quantity of 1.
        addToCart(main, 1, 1);
        JsonObject row = cart().get(0);
        assertEquals(102, row.get("spec_id").getAsInt());
        assertEquals(1, row.get("shopcar_number").getAsInt());
        click(userTab(main), R.id.ll_mycar);
        ActShoppingCar car = next(main, ActShoppingCar.class);
        ListView list = car.findViewById(R.id.lv_goodlist);
        // The cart list is filled after the screen starts, so the test waits until an adapter
        // exists and holds exactly this one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Passing a null convertView makes the adapter build a fresh row, whose bound texts can
        // then be read.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("42.5级 袋装", text(item, R.id.tv_adapter_spec_title));
        assertEquals("420.00", text(item, R.id.tv_order_price));
    }

    /** Adding to the cart: logged out → ActLogin; no spec → 请选择商品规格; not below the least order; that least amount goes in. */
    @Test
    public void addToCartRules() {
        // Starts without logging in, so the first cart tap has to send the user to ActLogin.
        MainActivity main = startApp();
        ActGoodDetail good = openGood(main, 2);
        click(good.getWindow().getDecorView(), R.id.tv_tocar);
        // `next` takes the login screen that the logged-out tap started; after signing in, the
        // good's page is used again.
        logIn(next(good, ActLogin.class));
        View popup = specPopup(good, R.id.tv_tocar);
        // Product 2 starts the popup at its least order quantity, 5.
        assertEquals("5", text(popup, R.id.tv_buynum));
        // Pressing minus at the least quantity is refused with a toast, and the number stays at 5.
        click(popup, R.id.iv_carsub);
        assertEquals("不可小于最小起订量", toast());
        // Tapping spec 0, which starts out chosen, leaves no spec chosen; both popup buttons then
        // refuse with the same toast.
        pickSpec(popup, 0);
        click(popup, R.id.tv_pop_car);
        assertEquals("请选择商品规格", toast());
        click(popup, R.id.tv_pop_buynow);
        assertEquals("请选择商品规格", toast());
        pickSpec(popup, 1);
        // One press of plus raises 5 to 6, which is the quantity checked in the stored row below.
        click(popup, R.id.iv_caradd);
        click(popup, R.id.tv_pop_car);
        waitFor(() -> cart().size() == 1);
        assertEquals(6, cart().get(0).get("shopcar_number").getAsInt());
        assertEquals(202, cart().get(0).get("spec_id").getAsInt());
    }

    /** Quantity up and down (not below 1), selection and 全选 with the total, delete, 结算 with nothing selected. */
    @Test
    public void managesCart() {
        MainActivity main = loggedIn();
        // Products 6 and 7 both go in with their first spec.
        addToCart(main, 6, 0);
        addToCart(main, 7, 0);
        click(userTab(main), R.id.ll_mycar);
        ActShoppingCar car = next(main, ActShoppingCar.class);
        View root = car.getWindow().getDecorView();
        ListView list = car.findViewById(R.id.lv_goodlist);
        // This 全选 tap comes before the rows are loaded and leaves nothing selected, as the 结算
        // toast below shows.
        tapText(root, "全选");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Gives the freshly loaded list time to settle before it is tapped.
        settle(500);
        tapText(root, "结算");
        assertEquals("您没有选择任何商品", toast());
        View first = list.getAdapter().getView(0, null, list);
        // Minus at quantity 1 leaves it at 1; plus then makes it 2, and the stored row follows.
        click(first, R.id.iv_carsub);
        click(first, R.id.iv_caradd);
        waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.tv_buynum).equals("2"));
        assertEquals(2, cart().get(0).get("shopcar_number").getAsInt());
        // Selecting row 0 at quantity 2 gives ￥25.00, so its unit price is 12.50.
        click(list.getAdapter().getView(0, null, list), R.id.iv_quan);
        assertEquals("￥25.00", text(root, R.id.tv_totalprice));
        tapText(root, "全选");
        // 全选 adds row 1: 25.00 + 35.00 = ￥60.00. The next 全选 tap clears all selections, and the
        // total drops back to ￥0.
        assertEquals("￥60.00", text(root, R.id.tv_totalprice));
        tapText(root, "全选");
        assertEquals("￥0", text(root, R.id.tv_totalprice));
        // Only row 1 (product 7) is selected for deletion, so product 6 is the row that remains,
        // unselected, with a total of ￥0.
        click(list.getAdapter().getView(1, null, list), R.id.iv_quan);
        click(root, R.id.ll_delete);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", toast());
        assertEquals(6, cart().get(0).get("product_id").getAsInt());
        assertEquals("￥0", text(root, R.id.tv_totalprice));
    }

    /** Buy now from a good (default address filled in) and check out the cart, both ending at the payment screen; a good sold out meanwhile is refused. */
    @Test
    public void checksOutBuyingNowAndFromCart() {
        MainActivity main = loggedIn();
        // Product 5 with spec index 1 is expected to cost 799.00 for the least quantity.
        ActGoodDetail good = openGood(main, 5);
        View popup = specPopup(good, R.id.tv_buynow);
        pickSpec(popup, 1);
        click(popup, R.id.tv_pop_buynow);
        ActSubmitOrder submit = next(good, ActSubmitOrder.class);
        View root = submit.getWindow().getDecorView();
        assertEquals("799.00", text(root, R.id.tv_totalprice));
        // The buyer's default address is filled in after the screen loads, so the test waits for
        // it.
        waitFor(() -> text(root, R.id.tv_address).equals("北京市北京市朝阳区建国路88号"));
        ListView goods = submit.findViewById(R.id.lv_goodlist);
        ((TextView) goods.getAdapter().getView(0, null, goods).findViewById(R.id.et_remark)).setText("请尽快发货");
        ActPayNow pay = submitOrder(submit);
        View payRoot = pay.getWindow().getDecorView();
        assertEquals("799.00", text(payRoot, R.id.tv_order_price));
        assertEquals("王五", text(payRoot, R.id.tv_order_name));
        // The cleared tables leave this buy-now order as the buyer's only one.
        JsonObject order = orders().get(0);
        assertEquals(text(payRoot, R.id.tv_order_unid), order.get("order_unid").getAsString());
        // Status 0 is the new, unpaid state; later tests show it under 未支付 and 待付款.
        assertEquals(0, order.get("order_status").getAsInt());
        assertEquals("GBH 2-28", order.get("order_spec").getAsString());
        assertEquals("请尽快发货", order.get("order_remark").getAsString());

        addToCart(main, 6, 0);
        // Product 9 goes in with spec index 1, and together with product 6 the cart total becomes
        // 711.50.
        addToCart(main, 9, 1);
        click(userTab(main), R.id.ll_mycar);
        ActShoppingCar car = next(main, ActShoppingCar.class);
        ListView list = car.findViewById(R.id.lv_goodlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tapText(car.getWindow().getDecorView(), "全选");
        tapText(car.getWindow().getDecorView(), "结算");
        ActSubmitOrder fromCar = next(car, ActSubmitOrder.class);
        assertEquals("711.50", text(fromCar.getWindow().getDecorView(), R.id.tv_totalprice));
        pay = submitOrder(fromCar);
        assertEquals("711.50", text(pay.getWindow().getDecorView(), R.id.tv_order_price));
        // One buy-now order plus one order for each of the two cart rows gives 3; checkout also
        // empties the cart.
        assertEquals(3, orders().size());
        assertTrue(cart().isEmpty());

        ActGoodDetail last = openGood(main, 10);
        click(specPopup(last, R.id.tv_buynow), R.id.tv_pop_buynow);
        ActSubmitOrder refused = next(last, ActSubmitOrder.class);
        // Waits for the address to load, so that the submit screen is ready before stock is taken
        // away.
        waitFor(() -> !text(refused.getWindow().getDecorView(), R.id.tv_name).isEmpty());
        JsonObject p = server.store.find("products", "product_id", "10");
        long stock = p.get("product_number").getAsLong();
        // Stock is zeroed only after the screen has loaded, so the refusal comes from the server
        // side at submission. The `finally` block restores it so later tests still find product 10
        // in stock.
        p.addProperty("product_number", 0);
        try {
            toastAfter(() -> tapText(refused.getWindow().getDecorView(), "提交订单"), "库存不足");
        } finally {
            p.addProperty("product_number", stock);
        }
        // The refused submission adds no order.
        assertEquals(3, orders().size());
    }

    /** 选择收货地址 opens the address list for a result; the picked address fills the order and goes with it. */
    @Test
    public void picksDeliveryAddressDuringCheckout() {
        JsonObject extra = new JsonObject();
        // `nextId` gives an id that is not yet used in addresses, so this second address does not
        // collide with the seeded one.
        extra.addProperty("address_id", server.store.nextId("addresses", "address_id"));
        extra.addProperty("user_id", BUYER);
        for (String[] kv : new String[][]{{"address_name", "赵六"}, {"address_phone", "13900000009"}, {"address_province", "上海市"},
                {"address_city", "上海市"}, {"address_area", "浦东新区"}, {"address_address", "世纪大道1号"}, {"address_zipcode", "200120"}}) {
            extra.addProperty(kv[0], kv[1]);
        }
        // Even with this row present, the submit screen first shows the buyer's existing address,
        // as the wait below checks.
        extra.addProperty("address_status", 0);
        // The row goes into the shared store, so it is removed again in the `finally` block at the
        // end.
        server.store.table("addresses").add(extra);
        try {
            MainActivity main = loggedIn();
            ActGoodDetail good = openGood(main, 1);
            click(specPopup(good, R.id.tv_buynow), R.id.tv_pop_buynow);
            ActSubmitOrder submit = next(good, ActSubmitOrder.class);
            View root = submit.getWindow().getDecorView();
            waitFor(() -> text(root, R.id.tv_name).equals("王五"));
            tapText(root, "收货地址（点击选择）");
            // The request intent is peeked before `next` takes the started screen, so the result
            // can be delivered for this same request.
            Intent asked = shadowOf(submit).peekNextStartedActivityForResult().intent;
            ActAddressManager addresses = next(submit, ActAddressManager.class);
            ListView list = addresses.findViewById(R.id.lv_address);
            // The list holds the seeded address plus the one added above.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            // Position 1 is the added address; picking it closes the list.
            list.performItemClick(null, 1, 0);
            assertTrue(addresses.isFinishing());
            // Robolectric does not hand the result back on its own, so the list's result code and
            // intent are passed to the submit screen here.
            shadowOf(submit).receiveResult(asked, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
            assertEquals("赵六", text(root, R.id.tv_name));
            assertEquals("上海市上海市浦东新区世纪大道1号", text(root, R.id.tv_address));
            submitOrder(submit);
            // The submitted order carries the phone of the picked address, not the default one.
            assertEquals("13900000009", orders().get(0).get("order_phone").getAsString());
        } finally {
            server.store.table("addresses").remove(extra);
        }
    }

    /** The payment screen; no method chosen does nothing; Alipay and WeChat stand-ins leave the order unpaid (支付失败). */
    @Test
    public void paysForAnOrderButStandInsLeaveItUnpaid() {
        MainActivity main = loggedIn();
        ActPayNow pay = buyNow(main, 6);
        View root = pay.getWindow().getDecorView();
        // Clears earlier toasts, so the count below reflects only this tap.
        ShadowToast.reset();
        click(root, R.id.tv_paynow);
        settle(300);
        // With no payment method chosen, the tap shows no toast within the settle time.
        assertEquals(0, ShadowToast.shownToastCount());
        click(root, R.id.ll_zfb);
        toastAfter(() -> click(root, R.id.tv_paynow), "支付失败");
        click(root, R.id.ll_weixin);
        click(root, R.id.tv_paynow);
        // WeChat payment leaves the screen open, and the order stays at status 0.
        settle(500);
        assertFalse(pay.isFinishing());
        assertEquals(0, orders().get(0).get("order_status").getAsInt());
    }

    /** The payment screen's paid branch (test code sets the Alipay stand-in to paid): 支付成功 and the order's detail opens. */
    @Test
    public void paidAlipayOpensOrderDetail() throws Exception {
        MainActivity main = loggedIn();
        ActPayNow pay = buyNow(main, 6);
        String unid = orders().get(0).get("order_unid").getAsString();
        // Setting `PaidPayTask.paid` makes the Alipay branch report payment; the `@After` hook
        // turns it back off.
        setPaid(true);
        click(pay.getWindow().getDecorView(), R.id.ll_zfb);
        toastAfter(() -> click(pay.getWindow().getDecorView(), R.id.tv_paynow), "支付成功");
        // Success closes the payment screen and opens the detail of the same order number.
        assertTrue(pay.isFinishing());
        ActOrderDetail detail = next(pay, ActOrderDetail.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_unid).equals(unid));
    }

    /** My orders by status: an unpaid order under 未支付, moved on by the seller it shows under 待发货 and 待收货. */
    @Test
    public void listsMyOrdersByStatus() {
        MainActivity main = loggedIn();
        buyNow(main, 7);
        String unid = orders().get(0).get("order_unid").getAsString();
        // Tab 0 lists status-0 orders. In these tests the tab index matches the `order_status`
        // that is set: 0 through 3.
        ActMyOrder my = myOrders(main, 0);
        assertEquals("不锈钢自攻螺丝", text(row(my, 0, 1), R.id.tv_adapter_mall_title));
        assertEquals("¥35.00", text(row(my, 0, 1), R.id.tv_order_price));
        // Status 1 moves the order to tab 1, whose row offers 提醒卖家发货.
        moveOrder(unid, 1, 0);
        tab(my, 1);
        assertEquals("提醒卖家发货", text(row(my, 0, 1), R.id.tv_tixin));
        tab(my, 0);
        // After the move, tab 0 reaches zero rows, so `row` returns null.
        assertNull(row(my, 0, 0));
        moveOrder(unid, 2, 0);
        tab(my, 2);
        // At status 2 the row offers 确认收货 under tab 2.
        assertEquals("确认收货", text(row(my, 0, 1), R.id.tv_confirm));
    }

    /** An order's detail from the list, with the actions of its status (待付款: cancel and pay; pay opens ActPayNow). */
    @Test
    public void showsOrderDetail() {
        MainActivity main = loggedIn();
        buyNow(main, 9);
        ActMyOrder my = myOrders(main, 0);
        // Waits until the list holds the order, so that the item click has a row to act on.
        row(my, 0, 1);
        ((ListView) my.findViewById(R.id.lv_fragment_mall)).performItemClick(null, 0, 0);
        ActOrderDetail detail = next(my, ActOrderDetail.class);
        View root = detail.getWindow().getDecorView();
        // A status-0 order shows 待付款, with the unpaid action bar visible and the receipt bar
        // hidden.
        waitFor(() -> text(root, R.id.tv_order_status).equals("待付款"));
        assertEquals("内墙乳胶漆", text(root, R.id.tv_order_title));
        assertEquals("5L 白色", text(root, R.id.tv_spec_title));
        assertEquals("￥268.00", text(root, R.id.tv_order_price));
        assertEquals("北京市北京市朝阳区建国路88号", text(root, R.id.tv_order_address));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_daifukuan).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_daishouhuo).getVisibility());
        // The pay button opens the payment screen for this same order.
        click(root, R.id.tv_pay);
        ActPayNow pay = next(detail, ActPayNow.class);
        assertEquals(orders().get(0).get("order_unid").getAsString(), text(pay.getWindow().getDecorView(), R.id.tv_order_unid));
    }

    /** Cancel an unpaid order from the list, from its detail and from the payment screen; stock comes back. */
    @Test
    public void cancelsUnpaidOrders() {
        MainActivity main = loggedIn();
        // The stock is remembered so the test can check that all three cancellations give it back
        // in full.
        int stock = server.store.find("products", "product_id", "10").get("product_number").getAsInt();
        ActPayNow pay = buyNow(main, 10);
        toastAfter(() -> tapText(pay.getWindow().getDecorView(), "取消订单"), "订单已取消");
        // Cancelling from the payment screen closes it.
        assertTrue(pay.isFinishing());
        buyNow(main, 10);
        buyNow(main, 10);
        ActMyOrder my = myOrders(main, 0);
        // Waits for both remaining orders, then cancels the first from its row.
        toastAfter(() -> click(row(my, 0, 2), R.id.tv_cancel), "订单已取消");
        // Waits until the list drops to the one order left, then opens its detail.
        row(my, 0, 1);
        ((ListView) my.findViewById(R.id.lv_fragment_mall)).performItemClick(null, 0, 0);
        ActOrderDetail detail = next(my, ActOrderDetail.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_status).equals("待付款"));
        toastAfter(() -> click(detail.getWindow().getDecorView(), R.id.tv_cancel), "订单已取消");
        assertTrue(detail.isFinishing());
        // Status 4 is the cancelled state: one order was cancelled from each of the three places.
        assertEquals(3, server.store.where("orders", o -> o.get("user_id").getAsLong() == BUYER && o.get("order_status").getAsInt() == 4).size());
        // Stock is back to its value before the three orders, so each cancellation returned the
        // quantity it took.
        assertEquals(stock, server.store.find("products", "product_id", "10").get("product_number").getAsInt());
    }

    /** Remind the seller of a paid order (待发货) from the list; a second reminder is refused; the detail shows 已提醒. */
    @Test
    public void remindsSellerToShip() {
        MainActivity main = loggedIn();
        buyNow(main, 7);
        String unid = orders().get(0).get("order_unid").getAsString();
        // Status 1 puts the order under 待发货, tab 1.
        moveOrder(unid, 1, 0);
        ActMyOrder my = myOrders(main, 1);
        toastAfter(() -> click(row(my, 0, 1), R.id.tv_tixin), "提交成功！");
        assertEquals("已提醒", text(row(my, 0, 1), R.id.tv_tixin));
        // The reminder is stored on the order as `order_remind` 1, and a second tap is refused
        // with a toast.
        assertEquals(1, orders().get(0).get("order_remind").getAsInt());
        toastAfter(() -> click(row(my, 0, 1), R.id.tv_tixin), "您已经提醒过卖家了");
        ((ListView) my.findViewById(R.id.lv_fragment_mall)).performItemClick(null, 0, 0);
        ActOrderDetail detail = next(my, ActOrderDetail.class);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_order_status).equals("待发货"));
        assertEquals("已提醒", text(root, R.id.tv_remind));
        // The detail shows 待发货 with its own action bar and the 已提醒 label.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_daifahuo).getVisibility());
    }

    /** Confirm receipt of a shipped order from the list (row removed, order 已完成) and from its detail. */
    @Test
    public void confirmsReceipt() {
        MainActivity main = loggedIn();
        buyNow(main, 7);
        buyNow(main, 7);
        // Both orders are moved to status 2, so both are listed under tab 2.
        for (JsonObject o : orders()) {
            moveOrder(o.get("order_unid").getAsString(), 2, 0);
        }
        ActMyOrder my = myOrders(main, 2);
        // Confirms the first of two rows; the next line waits until that row has left the list.
        toastAfter(() -> click(row(my, 0, 2), R.id.tv_confirm), "提交成功！");
        row(my, 0, 1);
        ((ListView) my.findViewById(R.id.lv_fragment_mall)).performItemClick(null, 0, 0);
        ActOrderDetail detail = next(my, ActOrderDetail.class);
        // In the detail a status-2 order reads 待确认; confirming turns it into 已完成 in place.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_status).equals("待确认"));
        toastAfter(() -> click(detail.getWindow().getDecorView(), R.id.tv_comfirm), "确认收货成功");
        assertEquals("已完成", text(detail.getWindow().getDecorView(), R.id.tv_order_status));
        // Each order, whether confirmed from the list or from the detail, ends at status 3.
        for (JsonObject o : orders()) {
            assertEquals(3, o.get("order_status").getAsInt());
        }
    }

    /** Ask for a refund with a photo from the picker; the order shows 已申请退款; a second request is refused. */
    @Test
    public void asksForRefundWithPhotos() throws Exception {
        MainActivity main = loggedIn();
        buyNow(main, 7);
        String unid = orders().get(0).get("order_unid").getAsString();
        // Status 2 with `deal_status` 0 makes the row's `tv_cancel` open the refund request
        // screen.
        moveOrder(unid, 2, 0);
        ActMyOrder my = myOrders(main, 2);
        click(row(my, 0, 1), R.id.tv_cancel);
        ActReqBack back = next(my, ActReqBack.class);
        View root = back.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_order_unid).equals(unid));
        GridView grid = back.findViewById(R.id.gv_activity_add_specification);
        // Tapping grid position 0 asks ActivitySelectPicture for pictures, and the request is
        // peeked so the result can be fed back.
        grid.performItemClick(null, 0, 0);
        Intent asked = shadowOf(back).peekNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectPicture.class.getName(), asked.getComponent().getClassName());
        // A real 40×30 PNG in a temporary directory gives the screen a readable file at the
        // returned path.
        File photo = new File(Files.createTempDirectory("refund").toFile(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Paths come back as a string list under "select_result", the key the screen reads.
        shadowOf(back).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // With one photo picked, the grid shows 2 cells.
        assertEquals(2, grid.getAdapter().getCount());
        type(back, R.id.et_refund_remark, "货物破损");
        toastAfter(() -> tapText(root, "提交申请"), "提交成功！");
        assertTrue(back.isFinishing());
        JsonObject o = orders().get(0);
        // A request sets `deal_status` 1 and stores the remark and the one image.
        assertEquals(1, o.get("deal_status").getAsInt());
        assertEquals("货物破损", o.get("refund_remark").getAsString());
        assertEquals(1, o.getAsJsonArray("refund_images").size());
        // Switching to another tab and back reloads tab 2, so the row picks up the new refund
        // state.
        tab(my, 3);
        tab(my, 2);
        waitFor(() -> text(row(my, 0, 1), R.id.tv_cancel).equals("已申请退款"));
        // A second refund screen is built directly with the same `order_unid`; its submission is
        // refused because a request already exists.
        Intent again = new Intent(main, ActReqBack.class).putExtra("order_unid", unid);
        ActReqBack second = Robolectric.buildActivity(ActReqBack.class, again).setup().get();
        toastAfter(() -> tapText(second.getWindow().getDecorView(), "提交申请"), "已申请过退款");
    }

    /**
     * A refused refund (deal_status 3) offers 申请平台介入 in the order's detail and in the list; the request is
     * stored; a second one shows 提交失败!.
     */
    @Test
    public void asksPlatformToIntervene() {
        MainActivity main = loggedIn();
        buyNow(main, 7);
        String unid = orders().get(0).get("order_unid").getAsString();
        // `deal_status` 3 is the refused-refund state that offers 申请平台介入.
        moveOrder(unid, 2, 3);
        ActMyOrder my = myOrders(main, 2);
        // This row is built once here and reused below, after the detail screen has been visited.
        View item = row(my, 0, 1);
        ((ListView) my.findViewById(R.id.lv_fragment_mall)).performItemClick(null, 0, 0);
        ActOrderDetail detail = next(my, ActOrderDetail.class);
        View detailRoot = detail.getWindow().getDecorView();
        waitFor(() -> text(detailRoot, R.id.tv_shenqintuikuan).equals("申请平台介入"));
        // The detail's button opens ActReqHelp for this order; that screen is only checked for the
        // order number and is not submitted.
        click(detailRoot, R.id.tv_shenqintuikuan);
        ActReqHelp fromDetail = next(detail, ActReqHelp.class);
        waitFor(() -> text(fromDetail.getWindow().getDecorView(), R.id.tv_order_unid).equals(unid));
        assertEquals("申请平台介入", text(item, R.id.tv_cancel));
        click(item, R.id.tv_cancel);
        ActReqHelp help = next(my, ActReqHelp.class);
        View root = help.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.tv_order_unid).equals(unid));
        type(help, R.id.et_refund_remark, "卖家拒绝退款");
        toastAfter(() -> tapText(root, "提交申请"), "提交成功！");
        assertTrue(help.isFinishing());
        // The list's request is stored as `intervene_status` 1 with its remark; a second request
        // for the same order fails.
        assertEquals(1, orders().get(0).get("intervene_status").getAsInt());
        assertEquals("卖家拒绝退款", orders().get(0).get("intervene_remark").getAsString());
        click(row(my, 0, 1), R.id.tv_cancel);
        ActReqHelp again = next(my, ActReqHelp.class);
        toastAfter(() -> tapText(again.getWindow().getDecorView(), "提交申请"), "提交失败!");
    }

    /** Rate a received good from 已完成 with 4 stars; it shows 已评价 and among the good's reviews; a second rating fails. */
    @Test
    public void ratesABoughtGood() {
        MainActivity main = loggedIn();
        buyNow(main, 10);
        String unid = orders().get(0).get("order_unid").getAsString();
        // Status 3 puts the order under 已完成, tab 3, where the row's `tv_tixin` opens the rating
        // screen.
        moveOrder(unid, 3, 0);
        ActMyOrder my = myOrders(main, 3);
        click(row(my, 0, 1), R.id.tv_tixin);
        ActRate rate = next(my, ActRate.class);
        View root = rate.getWindow().getDecorView();
        // Tapping the fourth star sets the stored level to 4.
        click(root, R.id.iv_activity_question_coefficient_4);
        // Surrounding spaces are trimmed off before the comment is stored.
        type(rate, R.id.et_ratedetail, " 质量很好 ");
        toastAfter(() -> tapText(root, "提交评价"), "评价成功！");
        assertTrue(rate.isFinishing());
        assertEquals(1, orders().get(0).get("order_judgement").getAsInt());
        // The comment is stored against the product (`post_table` "product", `post_id` 10) and the
        // buyer.
        JsonObject c = server.store.where("comments", x -> x.get("post_table").getAsString().equals("product")
                && x.get("user_id").getAsLong() == BUYER && x.get("post_id").getAsLong() == 10).get(0);
        assertEquals(4, c.get("level").getAsInt());
        assertEquals("质量很好", c.get("content").getAsString());
        // Switching away and back reloads tab 3, so the row shows 已评价.
        tab(my, 0);
        tab(my, 3);
        waitFor(() -> text(row(my, 0, 1), R.id.tv_tixin).equals("已评价"));
        assertEquals("已评价", text(row(my, 0, 1), R.id.tv_tixin));
        // A rating screen started with no intent extras fails to submit.
        ActRate again = Robolectric.buildActivity(ActRate.class).setup().get();
        toastAfter(() -> tapText(again.getWindow().getDecorView(), "提交评价"), "评价失败！");
    }

    // ---- helpers ----

    /** Starts the app and logs in as the buyer through ActLogin (from the 我的 tab's avatar). */
    private static MainActivity loggedIn() {
        MainActivity main = startApp();
        // Tab 4 holds FragmentUser; tapping its avatar while logged out opens ActLogin.
        main.showTab(4);
        click(fragment(main, FragmentUser.class).getView(), R.id.iv_fragment_user_image);
        logIn(next(main, ActLogin.class));
        return main;
    }

    private static void logIn(ActLogin login) {
        // The login name is the phone prefix with `BUYER` appended; "123456" is the password.
        signIn(login, "1380000000" + BUYER, "123456");
    }

    private static View userTab(MainActivity main) {
        // Shows the user tab first, so that the fragment's view exists before its buttons are
        // clicked.
        main.showTab(4);
        return fragment(main, FragmentUser.class).getView();
    }

    /** Opens a good from the mall tab's product list, as a user taps it. */
    private static ActGoodDetail openGood(MainActivity main, int productId) {
        // Tab 1 holds FragmentMall, whose products can appear in either a grid or a list, so both
        // are searched.
        main.showTab(1);
        View root = fragment(main, FragmentMall.class).getView();
        AdapterView<?>[] lists = {(GridView) root.findViewById(R.id.gv_fragment_mall), (ListView) root.findViewById(R.id.lv_fragment_mall)};
        // Holds the matching list index and position; an array is used because the lambda can only
        // write through an effectively final reference.
        int[] at = {-1, -1};
        waitFor(() -> {
            for (int l = 0; l < lists.length; l++) {
                // The null check comes first, because an adapter may not be set yet while the wait
                // is polling.
                for (int i = 0; lists[l].getAdapter() != null && i < lists[l].getAdapter().getCount(); i++) {
                    if (((EntityMall) lists[l].getAdapter().getItem(i)).getProduct_id() == productId) {
                        at[0] = l;
                        at[1] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        // `at` is only filled once a match is found, so the item click uses the list and position
        // found above.
        lists[at[0]].performItemClick(null, at[1], 0);
        ActGoodDetail good = next(main, ActGoodDetail.class);
        // The stock label starting with 库存 shows that the detail data has loaded.
        waitFor(() -> text(good.getWindow().getDecorView(), R.id.tv_kucun).startsWith("库存"));
        return good;
    }

    /** Taps a good's tv_tocar or tv_buynow: the spec popup's view. */
    private static View specPopup(ActGoodDetail good, int button) {
        click(good.getWindow().getDecorView(), button);
        // The popup is taken as the application's most recent PopupWindow and must be showing.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView();
    }

    private static void pickSpec(View popup, int index) {
        ((ViewGroup) popup.findViewById(R.id.id_flowlayout)).getChildAt(index).performClick();
    }

    private static List<JsonObject> cart() {
        // Queries the store on every call, so the result always reflects the latest writes.
        return server.store.where("shopcar", c -> c.get("user_id").getAsLong() == BUYER);
    }

    private static List<JsonObject> orders() {
        return server.store.where("orders", o -> o.get("user_id").getAsLong() == BUYER);
    }

    /** Adds a good with its spec at `index` (the first is chosen from the start) to the cart, as a user does from the good's page. */
    private static void addToCart(MainActivity main, int productId, int index) {
        // Counts the rows first, so the wait below ends when the new row appears.
        int before = cart().size();
        View popup = specPopup(openGood(main, productId), R.id.tv_tocar);
        // Index 0 is skipped because the first spec starts chosen, and tapping it again would
        // leave none chosen.
        if (index > 0) {
            pickSpec(popup, index);
        }
        click(popup, R.id.tv_pop_car);
        waitFor(() -> cart().size() > before);
    }

    /** Buys a good now (first spec, least quantity) and submits the order: the payment screen. */
    private static ActPayNow buyNow(MainActivity main, int productId) {
        ActGoodDetail good = openGood(main, productId);
        // With no spec tapped, buy now uses the first spec and the popup's starting quantity.
        click(specPopup(good, R.id.tv_buynow), R.id.tv_pop_buynow);
        return submitOrder(next(good, ActSubmitOrder.class));
    }

    private static ActPayNow submitOrder(ActSubmitOrder submit) {
        View root = submit.getWindow().getDecorView();
        // Waits until the address fills the receiver name, so submission has an address.
        waitFor(() -> !text(root, R.id.tv_name).isEmpty());
        tapText(root, "提交订单");
        // Submission finishes after the tap, so the test waits until the next screen has been
        // started before taking it.
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        return next(submit, ActPayNow.class);
    }

    /** Puts the buyer's only order into a later status, as the seller or the payment would. */
    private static JsonObject moveOrder(String unid, int status, int dealStatus) {
        // Looks the order up by its number; the store row is changed in place and the order is
        // returned.
        JsonObject o = server.store.find("orders", "order_unid", unid);
        o.addProperty("order_status", status);
        o.addProperty("deal_status", dealStatus);
        return o;
    }

    private static ActMyOrder myOrders(MainActivity main, int tab) {
        click(userTab(main), R.id.ll_myorder);
        ActMyOrder my = next(main, ActMyOrder.class);
        ListView list = my.findViewById(R.id.lv_fragment_mall);
        // Waits for the first tab's list before any other tab is selected.
        waitFor(() -> list.getAdapter() != null);
        // Tab 0 is shown on opening, so only the other tabs need to be selected.
        if (tab > 0) {
            tab(my, tab);
        }
        return my;
    }

    /** Selects a status tab and waits for its list. */
    private static void tab(ActMyOrder my, int index) {
        ListView list = my.findViewById(R.id.lv_fragment_mall);
        // Remembers the current adapter; the wait ends once the selected tab has set a different
        // one.
        Object shown = list.getAdapter();
        ((TabLayout) my.findViewById(R.id.tab_FindFragment_title)).getTabAt(index).select();
        waitFor(() -> list.getAdapter() != shown);
    }

    /** A row view of the order list, once it holds `count` orders (null when it holds none). */
    private static View row(ActMyOrder my, int position, int count) {
        ListView list = my.findViewById(R.id.lv_fragment_mall);
        // Waits for exactly `count` rows; with `count` 0, no row view is built and null is
        // returned.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return count == 0 ? null : list.getAdapter().getView(position, null, list);
    }

    private static void setPaid(boolean paid) {
        // Static flag read by `PaidPayTask`, shared by every test until `unpay` clears it.
        PaidPayTask.paid = paid;
    }

    /** Runs a tap and waits for the toast it leads to. */
    private static void toastAfter(Runnable action, String expected) {
        // Clears earlier toasts, so an older toast with the same text cannot end the wait.
        ShadowToast.reset();
        action.run();
        // Compares against the latest toast's text until it equals `expected`.
        waitFor(() -> expected.equals(toast()));
    }
}
