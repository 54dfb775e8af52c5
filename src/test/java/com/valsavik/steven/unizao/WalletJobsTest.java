/*
 * Drives the wallet, withdrawal, recharge, VIP and certification screens against the same
 * in-process backend. Users are added straight to server.store; money and VIP status come from
 * recharge orders sent over HTTP with call and then settled with WalletActions.pay. login goes
 * through FragmentUser's gated wallet entry, so the returned MainActivity stays logged in for the
 * rest of the test. Client payments succeed only while PaidPayTask.paid is true: setPaid sets it,
 * and the @After method clears it after every test. The checks read rows back through user,
 * lastOrder and renzheng.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActMymoney;
import com.valsavik.steven.unizao.activities.user.ActMyVip;
import com.valsavik.steven.unizao.activities.user.ActPersonalData;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.activities.user.GetMoneyAct;
import com.valsavik.steven.unizao.activities.user.MoneyRecordAct;
import com.valsavik.steven.unizao.activities.user.WealthRechargeAct;
import com.valsavik.steven.unizao.activities.vip.ActCompanySup;
import com.valsavik.steven.unizao.activities.vip.ActCompanydata;
import com.valsavik.steven.unizao.activities.vip.ActPersonalSupplement;
import com.valsavik.steven.unizao.activities.vip.ActUserXieyi;
import com.valsavik.steven.unizao.activities.vip.ActZizhi;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.server.WalletActions;
import com.valsavik.steven.unizao.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

public class WalletJobsTest extends AppTest {
    /**
     * The start comes from the clock, so separate runs against a store that is kept between them
     * are unlikely to reuse a phone; for example a remainder of 123456 gives 13950000000 +
     * 12345600 = 13962345600. The factor of 100 leaves room for up to 100 numbers per run before
     * it reaches the next run's range.
     */
    private static long phones = 13950000000L + System.currentTimeMillis() % 1000000 * 100;

    /**
     * Runs even when a test fails, so that a true flag never carries over into the next test.
     */
    @After
    public void unpay() throws Exception {
        setPaid(false);
    }

    /** The wallet shows the balance, the frozen amount and the records the store holds; a pull-up loads the next page and ends. */
    @Test
    public void viewWallet() throws Exception {
        String phone = newUser();
        // The wallet is funded before login, so the first wallet screen already shows ￥120.00 and
        // holds one record.
        topUp(phone, "120");
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.tv_real_amount).equals("￥120.00"));
        assertEquals("￥0.00", text(wallet.getWindow().getDecorView(), R.id.tv_ice_amount));
        View row = row(wallet, R.id.lv_fragment_friendcircle, 0);
        assertEquals("余额充值", text(row, R.id.tv_name));
        assertEquals("+120.00", text(row, R.id.tv_content));
        View pull = wallet.findViewById(R.id.pl_fragment_friendcircle);
        ListView records = wallet.findViewById(R.id.lv_fragment_friendcircle);
        // A drag from y 900 up to y 600 is a 300-pixel pull-up, which starts loading the next
        // page.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 900, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 600, 0));
        // While the next page loads, a footer shows; it is removed when the load ends, and the
        // single record is all there is.
        assertEquals(1, records.getFooterViewsCount());
        waitFor(() -> records.getFooterViewsCount() == 0);
        assertEquals(1, records.getAdapter().getCount());
        click(wallet.getWindow().getDecorView(), R.id.tv_help);
        // The help popup's title mentions 冻结金额, the frozen amount.
        PopupWindow help = popup();
        assertTrue(text(help.getContentView(), R.id.tv_popwindow_confirm_cancel_title).contains("冻结金额"));
    }

    /** A top-up goes unpaid through the Alipay stand-in; paid (test hook), the amount reaches the wallet. */
    @Test
    public void rechargeWallet() throws Exception {
        String phone = newUser();
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        click(wallet.getWindow().getDecorView(), R.id.ll_wealth_recharge);
        WealthRechargeAct recharge = next(wallet, WealthRechargeAct.class);
        waitFor(() -> text(recharge.getWindow().getDecorView(), R.id.tv_layout_top_bar_title).equals("我的财富"));
        // ll_yue is hidden on a plain top-up.
        assertEquals(View.GONE, recharge.findViewById(R.id.ll_yue).getVisibility());
        type(recharge, R.id.et_Price, "50.555");
        // The field keeps at most two decimal places, so "50.555" becomes "50.55".
        assertEquals("50.55", text(recharge.getWindow().getDecorView(), R.id.et_Price));
        click(recharge.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(() -> "支付失败".equals(toast()));
        assertFalse(recharge.isFinishing());
        JsonObject order = lastOrder(phone);
        // Type "3" is a top-up order; status "0" with the balance still 0 shows that the failed
        // payment credited nothing.
        assertEquals("3", order.get("type").getAsString());
        assertEquals("0", order.get("status").getAsString());
        assertEquals(0, user(phone).get("user_money").getAsDouble(), 0.001);

        setPaid(true);
        click(recharge.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(() -> "支付成功".equals(toast()));
        // When the payment succeeds the recharge screen closes itself.
        assertTrue(recharge.isFinishing());
        WalletActions.pay(server.store, lastOrder(phone).get("unid").getAsString());
        // The wallet screen is opened again so that it loads the new balance.
        ActMymoney again = open(main, R.id.ll_my_money, ActMymoney.class);
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_real_amount).equals("￥50.55"));
    }

    /** A withdrawal with the SMS code the backend made freezes the amount, as the wallet's popup says. */
    @Test
    public void withdrawWithSmsCode() throws Exception {
        String phone = newUser();
        topUp(phone, "100");
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        click(wallet.getWindow().getDecorView(), R.id.ll_getmoney);
        GetMoneyAct get = next(wallet, GetMoneyAct.class);
        View root = get.getWindow().getDecorView();
        // The form is prefilled with the logged-in user's phone.
        assertEquals(phone, text(root, R.id.etPhone));
        click(root, R.id.tv_sendcode);
        waitFor(() -> "验证码发送成功！".equals(toast()));
        // The code is read from the store, where the backend kept it when it handled the send-code
        // request.
        fillWithdraw(get, "30", server.store.smsCode(phone));
        click(root, R.id.tv_comfirm);
        waitFor(get::isFinishing);
        assertEquals("提现申请已提交，金额已冻结，请等待处理", toast());
        ActMymoney again = open(main, R.id.ll_my_money, ActMymoney.class);
        // 100 minus the 30 withdrawn leaves ￥70.00 available, and the 30 shows as frozen.
        waitFor(() -> text(again.getWindow().getDecorView(), R.id.tv_real_amount).equals("￥70.00"));
        assertEquals("￥30.00", text(again.getWindow().getDecorView(), R.id.tv_ice_amount));
    }

    /** The withdrawal records show amount, account kind and state (processing, done, failed). */
    @Test
    public void withdrawalRecords() throws Exception {
        String phone = newUser();
        topUp(phone, "100");
        String uid = user(phone).get("user_id").getAsString();
        // Each pair is {amount, withdraw_type}; every withdrawal asks for a new code first,
        // because the code is read fresh for each call.
        for (String[] w : new String[][]{{"11", "2"}, {"12", "3"}, {"13", "4"}}) {
            call("GetWithDrawCode", "user_id", uid, "phone", phone);
            call("Withdraw", "user_id", uid, "withdraw_amount", w[0], "withdraw_type", w[1], "withdraw_account", "acc" + w[0],
                    "withdraw_name", "张三", "code", server.store.smsCode(phone));
        }
        // acc11 is settled as done and acc12 as failed, while acc13 is left to show as in
        // progress.
        WalletActions.settle(server.store, server.store.find("withdraws", "withdraw_account", "acc11").get("withdraw_id").getAsString(), true);
        WalletActions.settle(server.store, server.store.find("withdraws", "withdraw_account", "acc12").get("withdraw_id").getAsString(), false);
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        click(wallet.getWindow().getDecorView(), R.id.ll_getmoney);
        GetMoneyAct get = next(wallet, GetMoneyAct.class);
        click(get.getWindow().getDecorView(), R.id.tv_layout_top_bar_operate);
        MoneyRecordAct records = next(get, MoneyRecordAct.class);
        waitFor(() -> ((ListView) records.findViewById(R.id.lv_fragment_friendcircle)).getAdapter() != null);
        // Rows run newest first; withdraw_type 2, 3 and 4 show as 支付宝, 银行卡 and 对公 accounts.
        String[][] expected = {{"提现金额 ¥ 13.00", "对公账号：acc13", "处理中"}, {"提现金额 ¥ 12.00", "银行卡账号：acc12", "失败"},
                {"提现金额 ¥ 11.00", "支付宝账号：acc11", "成功"}};
        for (int i = 0; i < 3; i++) {
            View row = row(records, R.id.lv_fragment_friendcircle, i);
            assertEquals(expected[i][0], text(row, R.id.tv_name));
            assertEquals(expected[i][1], text(row, R.id.tv_time));
            assertEquals(expected[i][2], text(row, R.id.tv_content));
        }
    }

    /** The annual VIP at the price the code shows; unpaid it stays a purchase, paid (test hook) the screen shows the membership. */
    @Test
    public void buyVip() throws Exception {
        String phone = newUser();
        MainActivity main = login(phone);
        ActMyVip vip = open(main, R.id.ll_myvip, ActMyVip.class);
        // ll_newmall is the purchase area that a user who is not a member sees.
        waitFor(() -> vip.findViewById(R.id.ll_newmall).getVisibility() == View.VISIBLE);
        // A user who is not a mall member is offered the year at ¥899; rechargeBranches shows the
        // mall-member price.
        assertEquals("¥899", text(vip.getWindow().getDecorView(), R.id.tv_year_price));
        click(vip.getWindow().getDecorView(), R.id.tv_recharge_year);
        WealthRechargeAct recharge = next(vip, WealthRechargeAct.class);
        waitFor(() -> text(recharge.getWindow().getDecorView(), R.id.tv_layout_top_bar_title).equals("会员充值"));
        // The recharge screen is prefilled with the price as a double, hence "899.0", while the
        // order stores "899.00".
        assertEquals("899.0", text(recharge.getWindow().getDecorView(), R.id.et_Price));
        click(recharge.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(() -> "支付失败".equals(toast()));
        // The unpaid attempt leaves ym_vip at 0.
        assertEquals(0, user(phone).get("ym_vip").getAsInt());

        setPaid(true);
        click(recharge.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(() -> "支付成功".equals(toast()));
        JsonObject order = lastOrder(phone);
        assertEquals("899.00", order.get("money").getAsString());
        WalletActions.pay(server.store, order.get("unid").getAsString());
        ActMyVip member = open(main, R.id.ll_myvip, ActMyVip.class);
        waitFor(() -> member.findViewById(R.id.ll_yirenzheng).getVisibility() == View.VISIBLE);
        assertEquals("年度会员", text(member.getWindow().getDecorView(), R.id.tv_user_type));
        // The screen shows the membership end date exactly as stored in ym_edate.
        assertEquals(user(phone).get("ym_edate").getAsString(), text(member.getWindow().getDecorView(), R.id.tv_viptime));
        assertEquals(View.GONE, member.findViewById(R.id.ll_newmall).getVisibility());
    }

    /** Personal certification: profile data, then ID photos and team, stored as the backend's certification stages. */
    @Test
    public void personalCertification() throws Exception {
        String phone = newUser();
        // The user becomes a VIP before login, so the VIP screen opens in member mode with the
        // certification entries.
        becomeVip(phone);
        ActMyVip vip = memberVip(login(phone));
        click(vip.getWindow().getDecorView(), R.id.tv_geren);
        ActPersonalData data = next(vip, ActPersonalData.class);
        type(data, R.id.et_user_nicename, "李四");
        type(data, R.id.et_user_sfz, "110101199001011234");
        click(data.getWindow().getDecorView(), R.id.et_user_sex);
        // pick(1) chooses the second entry of the sex list, 女.
        pick(1);
        assertEquals("女", text(data.getWindow().getDecorView(), R.id.et_user_sex));
        type(data, R.id.et_user_address, "北京市朝阳区");
        WheelView provinces = (WheelView) data.findViewById(R.id.wv_activity_add_user_address_province);
        // Waits for the city data before turning the province wheel, so the city wheel has entries
        // to show.
        waitFor(() -> !data.listCity.isEmpty());
        // Province index 2 and city index 1 are stored as province "3" and city "302".
        provinces.setCurrentItem(2);
        click(data.getWindow().getDecorView(), R.id.ll_quanguo);
        click(data.getWindow().getDecorView(), R.id.ll_diqu);
        ((WheelView) data.findViewById(R.id.wv_activity_add_user_address__city)).setCurrentItem(1);
        type(data, R.id.et_user_email, "li@example.com");
        click(data.getWindow().getDecorView(), R.id.tv_save);
        waitFor(data::isFinishing);
        assertEquals("资料已保存", toast());
        // Saving the profile closes this screen and starts the supplement screen from it.
        ActPersonalSupplement sup = next(data, ActPersonalSupplement.class);
        click(sup.getWindow().getDecorView(), R.id.tv_user_picture_zm);
        choosePicture(sup);
        type(row(sup, R.id.lv_list, 0), R.id.et_name, "王五");
        // tv_addmore adds a second team row, which row then builds as index 1.
        click(sup.getWindow().getDecorView(), R.id.tv_addmore);
        type(row(sup, R.id.lv_list, 1), R.id.et_name, "赵七");
        click(sup.getWindow().getDecorView(), R.id.tv_save);
        waitFor(sup::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        JsonObject r = renzheng(phone);
        assertEquals(2, r.get("user_type").getAsInt());
        // user_type 2 is personal certification, against 1 for an enterprise; checked 5 is the
        // stage both forms reach once submitted.
        assertEquals(5, r.get("checked").getAsInt());
        assertEquals("李四", r.getAsJsonObject("user_data").get("user_nicename").getAsString());
        assertEquals("3", r.getAsJsonObject("user_data").get("province").getAsString());
        assertEquals("302", r.getAsJsonObject("user_data").get("city").getAsString());
        assertEquals(1, r.getAsJsonObject("images").getAsJsonArray("user_picture_zm").size());
        // The team names are stored together in the single user_taddress text.
        assertTrue(r.get("user_taddress").getAsString().contains("王五") && r.get("user_taddress").getAsString().contains("赵七"));
    }

    /** Enterprise certification: company data with qualifications (ActZizhi), then the licence photo and the team. */
    @Test
    public void enterpriseCertification() throws Exception {
        String phone = newUser();
        becomeVip(phone);
        ActMyVip vip = memberVip(login(phone));
        click(vip.getWindow().getDecorView(), R.id.tv_qiye);
        ActCompanydata data = next(vip, ActCompanydata.class);
        View root = data.getWindow().getDecorView();
        type(data, R.id.et_company_name, "某某建设有限公司");
        type(data, R.id.et_company_corporation, "赵六");
        type(data, R.id.et_company_licence, "91110000123456789X");
        type(data, R.id.et_user_address, "上海市浦东新区");
        type(data, R.id.et_user_email, "co@example.com");
        click(root, R.id.ll_company_type);
        pick(1);
        // The business-area list loads separately, so the test waits for it before opening that
        // picker.
        waitFor(() -> !data.listArea.isEmpty());
        click(root, R.id.ll_company_barea);
        pick(0);
        assertEquals("民营", text(root, R.id.et_company_type));
        assertEquals("房屋建筑", text(root, R.id.et_company_barea));
        click(root, R.id.et_company_bank);
        // ActZizhi is built from the started intent itself, so that its result can be passed back
        // to data against that same request.
        Intent toZizhi = shadowOf(data).getNextStartedActivityForResult().intent;
        ActZizhi zizhi = Robolectric.buildActivity(ActZizhi.class, toZizhi).setup().get();
        type(row(zizhi, R.id.lv_list, 0), R.id.et_name, "建筑工程施工总承包二级");
        click(zizhi.getWindow().getDecorView(), R.id.tv_addmore);
        type(row(zizhi, R.id.lv_list, 1), R.id.et_name, "市政公用工程三级");
        click(zizhi.getWindow().getDecorView(), R.id.tv_save);
        shadowOf(data).receiveResult(toZizhi, Activity.RESULT_OK, shadowOf(zizhi).getResultIntent());
        // The qualifications come back joined with commas and no spaces.
        assertEquals("建筑工程施工总承包二级,市政公用工程三级", text(root, R.id.et_company_bank));
        click(root, R.id.tv_save);
        waitFor(data::isFinishing);
        ActCompanySup sup = next(data, ActCompanySup.class);
        View supRoot = sup.getWindow().getDecorView();
        click(supRoot, R.id.tv_save);
        // Saving without a licence photo is refused before anything is sent.
        assertEquals("请上传营业执照！", toast());
        click(supRoot, R.id.tv_company_zj_photo);
        choosePicture(sup);
        // The photo is uploaded on its own step, confirmed by the 上传成功 toast, before the form is
        // saved.
        click(supRoot, R.id.sa_company_zj_photo);
        waitFor(() -> "上传成功".equals(toast()));
        type(row(sup, R.id.lv_list, 0), R.id.et_name, "孙八");
        click(supRoot, R.id.tv_addmore);
        type(row(sup, R.id.lv_list, 1), R.id.et_name, "周九");
        click(supRoot, R.id.tv_save);
        waitFor(sup::isFinishing);
        assertEquals("提交成功，请等待审核", toast());
        JsonObject r = renzheng(phone);
        assertEquals(1, r.get("user_type").getAsInt());
        assertEquals(5, r.get("checked").getAsInt());
        assertEquals("建筑工程施工总承包二级,市政公用工程三级", r.getAsJsonObject("company_data").get("company_bank").getAsString());
        assertTrue(r.get("user_taddress").getAsString().contains("孙八") && r.get("user_taddress").getAsString().contains("周九"));
        assertEquals("房屋建筑", r.getAsJsonObject("company_data").get("company_barea").getAsString());
        assertEquals(1, r.getAsJsonObject("images").getAsJsonArray("company_zj_photo").size());
    }

    /** The agreement screen loads the agreement page from the backend of the setting, which serves it as HTML. */
    @Test
    public void readAgreement() throws Exception {
        ActMyVip vip = open(login(newUser()), R.id.ll_myvip, ActMyVip.class);
        waitFor(() -> vip.findViewById(R.id.ll_newmall).getVisibility() == View.VISIBLE);
        click(vip.getWindow().getDecorView(), R.id.tv_xieyi);
        ActUserXieyi xieyi = next(vip, ActUserXieyi.class);
        String url = shadowOf((WebView) xieyi.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        // The address is the backend_url string resource plus the agreement path.
        assertEquals(xieyi.getString(R.string.backend_url) + "/index.php?g=Weixin&m=Index&a=agreement", url);
        // This is a real HTTP request to the backend, checking that the page the screen loads is
        // HTML with the agreement heading.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        assertTrue(read(c.getInputStream()).contains("<h3>用户协议</h3>"));
    }

    /** Logged out, the wallet and the VIP entries send the user to ActLogin. */
    @Test
    public void loggedOutUserIsSentToLogin() {
        // No login, so FragmentUser's gated entries lead to ActLogin.
        MainActivity main = startApp();
        main.showTab(4);
        for (int id : new int[]{R.id.ll_my_money, R.id.ll_myvip}) {
            click(userRoot(main), id);
            next(main, ActLogin.class);
        }
    }

    /** Withdrawal: each validation toast, and the backend refusing a wrong code or more than the balance (nothing frozen). */
    @Test
    public void withdrawRules() throws Exception {
        String phone = newUser();
        topUp(phone, "20");
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        click(wallet.getWindow().getDecorView(), R.id.ll_getmoney);
        GetMoneyAct get = next(wallet, GetMoneyAct.class);
        View root = get.getWindow().getDecorView();
        type(get, R.id.etPhone, "");
        click(root, R.id.tv_sendcode);
        assertEquals("请输入手机号", toast());
        type(get, R.id.etPhone, "12345");
        click(root, R.id.tv_sendcode);
        assertEquals("手机号格式错误，请重新输入", toast());
        // A phone number in the wrong format also empties the field.
        assertEquals("", text(root, R.id.etPhone));
        // With the phone field empty and nothing else typed, confirming gives the incomplete-data
        // toast.
        click(root, R.id.tv_comfirm);
        assertEquals("请补全信息", toast());
        type(get, R.id.etPhone, phone);
        fillWithdraw(get, "5", "0000");
        click(root, R.id.tv_comfirm);
        // The minimum-amount rule is checked before the code, so 5 is refused whatever code is
        // typed.
        assertEquals("提现金额要大于10元", toast());
        click(root, R.id.tv_sendcode);
        waitFor(() -> "验证码发送成功！".equals(toast()));
        String code = server.store.smsCode(phone);
        // The code is chosen so that it differs from the real one, whatever the backend made.
        fillWithdraw(get, "15", code.equals("0000") ? "1111" : "0000");
        click(root, R.id.tv_comfirm);
        // 25 is more than the balance of 20, so the backend refuses it even with the right code.
        fillWithdraw(get, "25", code);
        click(root, R.id.tv_comfirm);
        settle(500);
        assertFalse(get.isFinishing());
        // After both refusals the balance is still 20 and nothing is frozen.
        assertEquals(20, user(phone).get("user_money").getAsDouble(), 0.001);
        assertEquals(0, user(phone).get("ice_money").getAsDouble(), 0.001);
    }

    /** Recharge orders: a monthly VIP without a duration and a top-up without an amount are refused; the wallet may pay a VIP
     *  in full; WeChat hands over and pays nothing; a mall member is offered and charged the annual ¥888. */
    @Test
    public void rechargeBranches() throws Exception {
        String phone = newUser();
        topUp(phone, "1000");
        // Marking the user as a mall member changes the annual VIP price offered to ¥888.
        user(phone).addProperty("mallvip", 1);
        MainActivity main = login(phone);
        ActMymoney wallet = open(main, R.id.ll_my_money, ActMymoney.class);
        click(wallet.getWindow().getDecorView(), R.id.ll_wealth_recharge);
        WealthRechargeAct topUp = next(wallet, WealthRechargeAct.class);
        waitFor(() -> text(topUp.getWindow().getDecorView(), R.id.tv_layout_top_bar_title).equals("我的财富"));
        click(topUp.getWindow().getDecorView(), R.id.tv_confirm);
        // Confirming with no amount is refused with 请输入正确的充值金额.
        waitFor(() -> "请输入正确的充值金额".equals(toast()));
        type(topUp, R.id.et_Price, "10");
        // Choosing ll_weixin hands payment over: the screen closes, wxpayfrom becomes 1 and the
        // order stays unpaid with status "0".
        click(topUp.getWindow().getDecorView(), R.id.ll_weixin);
        click(topUp.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(topUp::isFinishing);
        assertEquals(1, FragmentUser.user.getWxpayfrom());
        assertEquals("0", lastOrder(phone).get("status").getAsString());

        ActMyVip vip = open(main, R.id.ll_myvip, ActMyVip.class);
        waitFor(() -> vip.findViewById(R.id.ll_newmall).getVisibility() == View.VISIBLE);
        assertEquals("¥888", text(vip.getWindow().getDecorView(), R.id.tv_year_price));
        click(vip.getWindow().getDecorView(), R.id.tv_recharge_month);
        WealthRechargeAct month = next(vip, WealthRechargeAct.class);
        waitFor(() -> text(month.getWindow().getDecorView(), R.id.tv_layout_top_bar_title).equals("会员充值"));
        // The monthly price is prefilled as 90.0, but with no duration chosen the screen refuses
        // with 请选择开通时长.
        assertEquals("90.0", text(month.getWindow().getDecorView(), R.id.et_Price));
        click(month.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(() -> "请选择开通时长".equals(toast()));

        click(vip.getWindow().getDecorView(), R.id.tv_recharge_year);
        WealthRechargeAct year = next(vip, WealthRechargeAct.class);
        // tv_yue shows the amount to take from the wallet, here the full 888.0.
        waitFor(() -> text(year.getWindow().getDecorView(), R.id.tv_yue).equals("888.0"));
        // iv_quan selects paying from the wallet; 1000 minus 888 leaves 112, and ym_vip becomes 2
        // at once, with no separate WalletActions.pay.
        click(year.getWindow().getDecorView(), R.id.iv_quan);
        click(year.getWindow().getDecorView(), R.id.tv_confirm);
        waitFor(year::isFinishing);
        assertEquals("成功！", toast());
        assertEquals(112, user(phone).get("user_money").getAsDouble(), 0.001);
        assertEquals(2, user(phone).get("ym_vip").getAsInt());
    }

    /** VIP screen: unticking the agreement blocks paying (需同意用户协议！). Certification forms: the required-data toast,
     *  and leaving through the confirm popup (cancel stays, ok leaves). */
    @Test
    public void vipAndCertificationRules() throws Exception {
        String phone = newUser();
        MainActivity main = login(phone);
        ActMyVip vip = open(main, R.id.ll_myvip, ActMyVip.class);
        waitFor(() -> vip.findViewById(R.id.ll_newmall).getVisibility() == View.VISIBLE);
        // The agreement starts ticked; this tap unticks it, so paying is refused.
        click(vip.getWindow().getDecorView(), R.id.iv_selectxieyi);
        click(vip.getWindow().getDecorView(), R.id.ll_zfb);
        click(vip.getWindow().getDecorView(), R.id.tv_paynow);
        assertEquals("需同意用户协议！", toast());
        // A user who is not a member does not see the certification entry.
        assertFalse(vip.findViewById(R.id.tv_geren).isShown());

        becomeVip(phone);
        ActMyVip member = memberVip(main);
        click(member.getWindow().getDecorView(), R.id.tv_geren);
        ActPersonalData data = next(member, ActPersonalData.class);
        click(data.getWindow().getDecorView(), R.id.tv_save);
        // Both certification forms refuse an empty save with the same toast.
        assertEquals("请填写完整资料!", toast());
        click(member.getWindow().getDecorView(), R.id.tv_qiye);
        ActCompanydata company = next(member, ActCompanydata.class);
        click(company.getWindow().getDecorView(), R.id.tv_save);
        assertEquals("请填写完整资料!", toast());
        // Pressing back shows a confirm popup instead of leaving: tv_cancel keeps the form open
        // and tv_ok closes it.
        company.onBackPressed();
        click(popup().getContentView(), R.id.tv_cancel);
        assertFalse(company.isFinishing());
        company.onBackPressed();
        click(popup().getContentView(), R.id.tv_ok);
        assertTrue(company.isFinishing());
    }

    private static void setPaid(boolean paid) {
        PaidPayTask.paid = paid;
    }

    /** Registers a fresh user through the backend (GetCode, Register) and returns the phone. */
    private static String newUser() {
        // Adds the account straight to the store with password "123456", which login types; the
        // phone is the counter's value before it is increased.
        String phone = "" + (phones++);
        server.store.addUser(phone, "123456", "");
        return phone;
    }

    /** Puts money in the user's wallet: a top-up order, paid through the test hook. */
    private static void topUp(String phone, String money) throws Exception {
        // Type "3" with a money amount is a top-up order; the unid in the response's data is what
        // WalletActions.pay settles.
        JsonObject o = call("SubmitRechargeOrder88", "user_id", user(phone).get("user_id").getAsString(), "type", "3", "money", money);
        WalletActions.pay(server.store, o.getAsJsonObject("data").get("unid").getAsString());
    }

    private static void becomeVip(String phone) throws Exception {
        // Type "2" without a money field is the VIP order that becomeVip settles right away.
        JsonObject o = call("SubmitRechargeOrder88", "user_id", user(phone).get("user_id").getAsString(), "type", "2");
        WalletActions.pay(server.store, o.getAsJsonObject("data").get("unid").getAsString());
    }

    /** Logs in as the app does: a gated entry of FragmentUser opens ActLogin, where phone and password are typed. */
    private static MainActivity login(String phone) {
        MainActivity main = startApp();
        main.showTab(4);
        // The wallet entry is gated, so for a logged-out user it opens ActLogin; once signIn
        // finishes, the same MainActivity is logged in.
        click(userRoot(main), R.id.ll_my_money);
        signIn(next(main, ActLogin.class), phone, "123456");
        return main;
    }

    private static View userRoot(MainActivity main) {
        // fragment(...) finds the FragmentUser attached to main; the gated entries live in its
        // view.
        return fragment(main, FragmentUser.class).getView();
    }

    private static <T extends Activity> T open(MainActivity main, int id, Class<T> type) {
        click(userRoot(main), id);
        return next(main, type);
    }

    private static ActMyVip memberVip(MainActivity main) {
        ActMyVip vip = open(main, R.id.ll_myvip, ActMyVip.class);
        // ll_yirenzheng shows only in member mode, so waiting for it makes sure the membership has
        // loaded before the caller taps certification.
        waitFor(() -> vip.findViewById(R.id.ll_yirenzheng).getVisibility() == View.VISIBLE);
        return vip;
    }

    private static void fillWithdraw(Activity a, String amount, String code) {
        type(a, R.id.et_withdraw_amount, amount);
        // The account, name and bank are fixed values; only the amount and the code change between
        // attempts.
        type(a, R.id.et_withdraw_account, "6222000011112222");
        type(a, R.id.et_withdraw_name, "张三");
        type(a, R.id.et_account_bank, "工商银行");
        type(a, R.id.etYzm, code);
    }

    private static PopupWindow popup() {
        // The same lookup as Shadows.shadowOf on the application, done through Shadow.extract.
        return ((ShadowApplication) org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication())).getLatestPopupWindow();
    }

    /** Taps item i of the list popup (view_list_question) the screen shows. */
    private static void pick(int i) {
        PopupWindow w = popup();
        ListView lv = (ListView) w.getContentView().findViewById(R.id.lv_view_list_question);
        // The row is built by the adapter, so this works before the popup's list is laid out; i
        // must be below the adapter's count.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Row i of a list the screen shows (laid out, or built by its adapter when the list has not been laid out yet). */
    private static View row(Activity a, int listId, int i) {
        ListView lv = (ListView) a.findViewById(listId);
        // Waits until the adapter holds more than i items, then settles briefly so the list can
        // lay itself out.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > i);
        settle(100);
        View v = lv.getChildAt(i);
        // getChildAt counts visible children, so it matches adapter position i only while the list
        // is scrolled to the top; otherwise the adapter builds a detached row.
        return v != null ? v : lv.getAdapter().getView(i, null, lv);
    }

    /**
     * This overload takes a View, so tests can type into a field inside a row as well as on a
     * screen.
     */
    private static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** Answers the picture picker the screen opened with one picture file. */
    private static void choosePicture(Activity a) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySelectPicture.class.getName(), pick.getComponent().getClassName());
        File f = File.createTempFile("pic", ".jpg");
        // The JPEG is written with javax.imageio on the JVM, since the picture picker only needs a
        // readable file path.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }

    private static JsonObject user(String phone) {
        // Returns the store's own row, so changing it, as rechargeBranches does with mallvip,
        // changes what the backend serves.
        return server.store.find("users", "user_phone", phone);
    }

    private static JsonObject lastOrder(String phone) {
        String uid = user(phone).get("user_id").getAsString();
        JsonObject last = null;
        // Keeps the last match, which is the newest order because rows keep their insertion order;
        // returns null if the user has no orders.
        for (JsonObject o : server.store.where("recharge_orders", o -> o.get("user_id").getAsString().equals(uid))) {
            last = o;
        }
        return last;
    }

    private static JsonObject renzheng(String phone) {
        // The certification row for the user, which holds user_data or company_data, images,
        // checked and user_taddress.
        return server.store.find("renzheng", "user_id", user(phone).get("user_id").getAsString());
    }

    /** Posts an IOSv4 action to the backend as a client would. */
    private static JsonObject call(String action, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // Arguments come in key, value pairs and build a form body; only the values are
            // URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException.
            body.append(body.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + "/index.php?g=App&m=IOSv4&a=" + action).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the body written below.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // Every action is expected to answer with a JSON object; a body that is not an object
        // throws.
        return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
    }

    private static String read(InputStream in) {
        // The \A delimiter makes one token of the whole stream; an empty stream gives "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
