/*
 * End-to-end tests of the account screens, run under Robolectric against the backend data reached
 * as server.store. Each test makes its own user with a fresh phone number. It drives the screens
 * by typing, tapping and handing back activity results, then checks both the visible texts and the
 * stored rows. Login state lives in the static FragmentUser.user and the saved "user" preference,
 * so the helpers that restart the app or clear that state decide where each test begins. The first
 * group of tests follows the main flows; the second covers validation and error branches.
 */
package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsavik.steven.unizao.activities.user.ActAddAdress;
import com.valsavik.steven.unizao.activities.user.ActAddressManager;
import com.valsavik.steven.unizao.activities.user.ActAdvice;
import com.valsavik.steven.unizao.activities.user.ActChangePs;
import com.valsavik.steven.unizao.activities.user.ActChangeSex;
import com.valsavik.steven.unizao.activities.user.ActCity;
import com.valsavik.steven.unizao.activities.user.ActCnicename;
import com.valsavik.steven.unizao.activities.user.ActEditAddress;
import com.valsavik.steven.unizao.activities.user.ActForgetPs;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.activities.user.ActPersonalDetail;
import com.valsavik.steven.unizao.activities.user.ActRegister;
import com.valsavik.steven.unizao.activities.user.ActSetting;
import com.valsavik.steven.unizao.activities.user.ActivityImageViewUrl;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** Account, profile, addresses, settings, feedback, image viewer and log out. */
public class AccountJobsTest extends AppTest {
    /**
     * Static and atomic, so every number handed out stays distinct across all the tests of the
     * class in one run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A phone number no test used before. */
    private static String freshPhone() {
        // Eleven digits from the counter: the first call gives 13600010001 and the 42nd gives
        // 13600010042. From the 10000th call the number grows to twelve digits. Every such number
        // starts with 1360001, so it cannot equal the fixed 13699999999, 13699999998 or
        // 13800000001 used below.
        return String.format("1360001%04d", SEQ.incrementAndGet());
    }

    /** A user of the backend with password 123456, as one registered earlier. */
    private static JsonObject newUser() {
        // The user is put straight into the store, skipping the registration screens, so each test
        // starts with a known phone and password.
        return server.store.addUser(freshPhone(), "123456", "");
    }

    /** The user centre tab of a started app. */
    private static View userTab(MainActivity main) {
        // Index 4 is the user centre. The 50 ms idle on the main looper lets the tab switch settle
        // before the fragment's view is read.
        main.showTab(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return fragment(main, FragmentUser.class).getView();
    }

    /** As after a log out elsewhere: no user in memory nor saved. */
    private static void forgetSession() {
        // Both places are cleared. logInAndStayLoggedInAfterRestart shows that clearing only the
        // static field still leaves the user restored on the next start.
        FragmentUser.user = null;
        UtilSP.put(RuntimeEnvironment.getApplication(), "user", "");
    }

    private static ActLogin loginScreen() {
        MainActivity main = startApp();
        // With nobody logged in, the avatar opens ActLogin. The profile helper depends on the same
        // tap opening ActPersonalDetail once someone is logged in.
        click(userTab(main), R.id.iv_fragment_user_image);
        return next(main, ActLogin.class);
    }

    /** Logs in on ActLogin as a user centre tap opens it; returns the main screen. */
    private static MainActivity logIn(String phone, String password) {
        signIn(loginScreen(), phone, password);
        // A new main screen started after signIn makes the user centre read the state that signIn
        // just saved.
        return startApp();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the row holding the view (rows carry the android:onClick handlers). */
    private static void clickRow(Activity a, int childId) {
        // performClick returns true only when a click listener ran, so the assertion fails if the
        // parent row has no handler.
        assertTrue(((View) a.findViewById(childId).getParent()).performClick());
    }

    private static void waitToast(String text) {
        // The comparison uses equals, so the expected text must match exactly, spaces included.
        waitFor(() -> text.equals(toast()));
    }

    /** Hands a picked picture (a real PNG file) back to the activity that opened the picker. */
    private static void pickPicture(Activity a) throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Fails unless the very next activity started for a result is the picture picker.
        assertEquals(ActivitySelectPicture.class.getName(), picker.intent.getComponent().getClassName());
        File file = File.createTempFile("avatar", ".png");
        // A 64 × 64 RGB image with a filled square, written as PNG, gives the app a file it can
        // decode. Its path is the only entry of select_result.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(8, 8, 40, 40);
        ImageIO.write(img, "png", file);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getPath()))));
    }

    /** Whether the image view still shows a picture after the screen is laid out again. */
    private static boolean showsPicture(View v) {
        // The relayout and 50 ms idle let pending image work finish. Only a BitmapDrawable that
        // holds a bitmap counts; any other drawable reads as false.
        v.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Drawable d = ((ImageView) v).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static String sms(Activity a, String phone) {
        click(root(a), R.id.tv_sendcode);
        // Waits for both the stored code and the success toast, then returns the code the store
        // kept for that phone.
        waitFor(() -> server.store.smsCode(phone) != null && "验证码发送成功！".equals(toast()));
        return server.store.smsCode(phone);
    }

    private static List<JsonObject> addresses(JsonObject user) {
        // Filters the addresses table anew on each call, so rows that the app added or removed are
        // seen.
        return server.store.where("addresses", a -> a.get("user_id").getAsLong() == user.get("user_id").getAsLong());
    }

    private static JsonObject address(JsonObject user, String name, String phone, int status) {
        JsonObject a = new JsonObject();
        // Rows go straight into the store with the next free id. Status 1 marks the default
        // address, shown in the list as 默认地址.
        a.addProperty("address_id", server.store.nextId("addresses", "address_id"));
        a.addProperty("user_id", user.get("user_id").getAsLong());
        for (String[] kv : new String[][]{{"address_name", name}, {"address_phone", phone}, {"address_province", "北京市"},
                {"address_city", "北京市"}, {"address_area", "朝阳区"}, {"address_address", "建国路1号"}, {"address_zipcode", "100022"}}) {
            a.addProperty(kv[0], kv[1]);
        }
        a.addProperty("address_status", status);
        server.store.table("addresses").add(a);
        return a;
    }

    /** The address list, opened from the user centre, once both of its loads have arrived. */
    private static ActivityController<ActAddressManager> addressList(MainActivity main, int rows) {
        // ll_aboutus on the user centre opens the address list.
        click(userTab(main), R.id.ll_aboutus);
        ActivityController<ActAddressManager> c = controller(main, ActAddressManager.class);
        ListView lv = (ListView) c.get().findViewById(R.id.lv_address);
        // With 0 rows, this wait ends as soon as an adapter is set, so the settle after it is what
        // lets both loads finish.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows);
        settle(300);
        return c;
    }

    private static View row(ActAddressManager m, int i) {
        ListView lv = (ListView) m.findViewById(R.id.lv_address);
        // The idle lets the list lay out its rows; getChildAt then counts only rows that are on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return lv.getChildAt(i);
    }

    /** The profile screen of a fresh logged-in user, opened by the user centre's avatar. */
    private static ActivityController<ActPersonalDetail> profile(JsonObject u) {
        // Logs in with 123456, the password newUser gave the account.
        MainActivity main = logIn(u.get("user_phone").getAsString(), "123456");
        click(userTab(main), R.id.iv_fragment_user_image);
        return controller(main, ActPersonalDetail.class);
    }

    private static ActSetting settings(JsonObject u) {
        MainActivity main = logIn(u.get("user_phone").getAsString(), "123456");
        // iv_setting opens ActSetting only when someone is logged in; logged out it opens
        // ActLogin.
        click(userTab(main), R.id.iv_setting);
        return next(main, ActSetting.class);
    }

    // ---- jobs

    /** Log in from the user centre; the login lasts across a restart of the app. */
    @Test
    public void logInAndStayLoggedInAfterRestart() {
        JsonObject u = newUser();
        ActLogin login = loginScreen();
        // The login is typed by hand, not done through signIn, so the test can check the toast and
        // that ActLogin finishes.
        type(login, R.id.etPhone, u.get("user_phone").getAsString());
        type(login, R.id.etPwd, "123456");
        click(root(login), R.id.tv_login);
        waitToast("登陆成功！");
        assertTrue(login.isFinishing());
        assertEquals(u.get("user_id").getAsLong(), FragmentUser.user.getId());

        // Clearing only the in-memory user makes the restarted app take the user from what the
        // login saved. The tab then shows 用户 plus the phone's last four digits, e.g. 用户0001 for
        // 13600010001.
        FragmentUser.user = null;
        View tab = userTab(startApp());
        assertEquals("用户" + u.get("user_phone").getAsString().substring(7), text(tab, R.id.tv_fragment_user_name));
        assertEquals(u.get("user_phone").getAsString(), FragmentUser.user.getPhone());
    }

    /** Log out from the settings: the user centre shows 未登录 and a restart keeps it so. */
    @Test
    public void logOutFromSettings() {
        MainActivity main = logIn(newUser().get("user_phone").getAsString(), "123456");
        View userTab = userTab(main);
        // as a user would, log out once the tab has loaded (its replies need the user)
        settle(300);
        click(userTab, R.id.iv_setting);
        ActSetting setting = next(main, ActSetting.class);
        click(root(setting), R.id.tv_logout);
        assertEquals("已退出登录", toast());
        assertNull(FragmentUser.user);
        // The default "x" tells a missing key apart from a cleared one: only a stored "" passes.
        assertEquals("", UtilSP.get(RuntimeEnvironment.getApplication(), "user", "x"));

        View tab = userTab(startApp());
        assertNull(FragmentUser.user);
        assertEquals("未登录", text(tab, R.id.tv_fragment_user_name));
    }

    /** Register with an SMS code and an avatar; the new account then logs in. */
    @Test
    public void registerWithCodeAndAvatar() throws Exception {
        ActLogin login = loginScreen();
        click(root(login), R.id.tv_regist);
        ActRegister reg = next(login, ActRegister.class);
        // Opening registration also closes the login screen.
        assertTrue(login.isFinishing());
        String phone = freshPhone();
        type(reg, R.id.etPhone, phone);
        String code = sms(reg, phone);
        click(root(reg), R.id.iv_head);
        pickPicture(reg);
        assertTrue(showsPicture(reg.findViewById(R.id.iv_head)));
        type(reg, R.id.etYzm, code);
        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etPwd2, "abc123");
        click(root(reg), R.id.tv_login);
        waitToast("注册成功！获得红包（发布动态，需求也有红包）");
        assertTrue(reg.isFinishing());
        JsonObject u = server.store.find("users", "user_phone", phone);
        // An uploaded avatar is stored as a path containing /img/. registerRules checks that
        // skipping the avatar stores "".
        assertTrue(u.get("user_img").getAsString().contains("/img/"));
        assertEquals(u.get("user_id").getAsLong(), FragmentUser.user.getId());

        // Clears the session so the next logIn must really sign in, with the new password abc123.
        forgetSession();
        logIn(phone, "abc123");
        assertEquals(phone, FragmentUser.user.getPhone());
    }

    /** Reset a forgotten password by SMS; the new one logs in. */
    @Test
    public void resetForgottenPassword() {
        String phone = newUser().get("user_phone").getAsString();
        ActLogin login = loginScreen();
        click(root(login), R.id.tv_forget);
        ActForgetPs forget = next(login, ActForgetPs.class);
        // The phone goes into et_yuanps, and the code is then requested for that same phone.
        type(forget, R.id.et_yuanps, phone);
        type(forget, R.id.etYzm, sms(forget, phone));
        type(forget, R.id.et_newps1, "newpw1");
        type(forget, R.id.et_newps2, "newpw1");
        tapText(root(forget), "保存");
        waitToast("操作成功！");
        assertTrue(forget.isFinishing());
        logIn(phone, "newpw1");
        assertEquals(phone, FragmentUser.user.getPhone());
    }

    /** Change the password by SMS from the settings. */
    @Test
    public void changePasswordFromSettings() {
        JsonObject u = newUser();
        ActSetting setting = settings(u);
        tapText(root(setting), "修改密码");
        ActChangePs change = next(setting, ActChangePs.class);
        // No old password is asked for: the SMS code and the new password typed twice are enough.
        type(change, R.id.etYzm, sms(change, u.get("user_phone").getAsString()));
        type(change, R.id.et_newps1, "pw7777");
        type(change, R.id.et_newps2, "pw7777");
        tapText(root(change), "保存");
        waitToast("操作成功！");
        assertTrue(change.isFinishing());
        assertEquals("pw7777", u.get("user_pass").getAsString());
    }

    /** Change the avatar on the profile screen with a picked picture. */
    @Test
    public void changeAvatar() throws Exception {
        JsonObject u = newUser();
        ActPersonalDetail detail = profile(u).get();
        // The avatar row starts the picture picker for a result, which pickPicture then answers.
        clickRow(detail, R.id.iv_head);
        pickPicture(detail);
        waitToast("修改成功！");
        assertTrue(u.get("user_img").getAsString().contains("/img/"));
        assertEquals(u.get("user_img").getAsString(), FragmentUser.user.getImageUrl());
        assertTrue(showsPicture(detail.findViewById(R.id.iv_head)));
        // A restarted main screen must show the new avatar too. waitFor allows time for the image
        // to load after the tab appears.
        View tab = userTab(startApp());
        waitFor(() -> showsPicture(tab.findViewById(R.id.iv_fragment_user_image)));
    }

    /** Change the nickname; the profile screen shows it on return. */
    @Test
    public void changeNickname() {
        JsonObject u = newUser();
        ActivityController<ActPersonalDetail> c = profile(u);
        clickRow(c.get(), R.id.tv_nicename);
        ActCnicename nick = next(c.get(), ActCnicename.class);
        type(nick, R.id.et_nicename, "小明");
        tapText(root(nick), "提交");
        waitToast("修改成功！");
        assertTrue(nick.isFinishing());
        // The check comes after a pause and resume, the point at which the profile screen is
        // expected to show the change.
        c.pause().resume();
        assertEquals("小明", text(root(c.get()), R.id.tv_nicename));
        assertEquals("小明", u.get("user_nicename").getAsString());
    }

    /** Change the gender from 保密 to 女. */
    @Test
    public void changeGender() {
        JsonObject u = newUser();
        ActivityController<ActPersonalDetail> c = profile(u);
        // A new user's gender starts as 保密. Choosing 女 stores user_sex 2.
        assertEquals("保密", text(root(c.get()), R.id.tv_sex));
        clickRow(c.get(), R.id.tv_sex);
        ActChangeSex sex = next(c.get(), ActChangeSex.class);
        clickRow(sex, R.id.iv_nv);
        tapText(root(sex), "保存");
        waitToast("修改成功！");
        assertTrue(sex.isFinishing());
        c.pause().resume();
        assertEquals("女", text(root(c.get()), R.id.tv_sex));
        assertEquals(2, u.get("user_sex").getAsInt());
    }

    /** The profile's 地区: pick a province and a city on ActCity's wheels and save; a second change replaces the first. */
    @Test
    public void changeRegion() {
        JsonObject u = newUser();
        ActivityController<ActPersonalDetail> c = profile(u);
        // Two rounds on one profile screen, with provinces 2 and 3, show that the second save
        // replaces the first.
        for (int province = 2; province <= 3; province++) {
            // Clears the shown toasts; otherwise the first round's 修改成功！ would satisfy waitToast
            // in the second round at once.
            ShadowToast.reset();
            clickRow(c.get(), R.id.tv_address);
            ActCity city = next(c.get(), ActCity.class);
            ((WheelView) city.findViewById(R.id.wv_activity_add_user_address_province)).setCurrentItem(province);
            ((WheelView) city.findViewById(R.id.wv_activity_add_user_address__city)).setCurrentItem(1);
            // The province wheel is set before the city wheel, so city index 1 is read from the
            // newly chosen province's list. The district text fills in without its own wheel being
            // set here.
            String region = province == 2 ? "江苏省苏州市姑苏区" : "广东省深圳市福田区";
            assertEquals(region, text(root(city), R.id.tvProvince) + text(root(city), R.id.tvCity) + text(root(city), R.id.tvDistrict));
            click(root(city), R.id.tv_save);
            waitToast("修改成功！");
            assertTrue(city.isFinishing());
            c.pause().resume();
            assertEquals(region, text(root(c.get()), R.id.tv_address));
            assertEquals(region, u.get("user_address").getAsString());
        }
    }

    /** The address list shows the user's addresses; tapping a circle makes that one the default. */
    @Test
    public void listAddressesAndSetDefault() {
        JsonObject u = newUser();
        // home is the default. The list is expected to show it as row 0 and work as row 1.
        JsonObject home = address(u, "张一", "13900000001", 1);
        JsonObject work = address(u, "张二", "13900000002", 0);
        ActAddressManager m = addressList(logIn(u.get("user_phone").getAsString(), "123456"), 2).get();
        assertEquals("默认地址", text(row(m, 0), R.id.tv_moren));
        assertEquals("张二", text(row(m, 1), R.id.tv_adapter_name));
        assertEquals("北京市北京市朝阳区建国路1号", text(row(m, 1), R.id.tv_adapter_addressdetail));
        assertEquals("设为默认", text(row(m, 1), R.id.tv_moren));
        // Tapping work's circle should switch the default in the store: work becomes 1 and home
        // becomes 0.
        click(row(m, 1), R.id.iv_select);
        waitFor(() -> work.get("address_status").getAsInt() == 1);
        // The settle lets the list refresh after the store changed, before its rows are read.
        settle(200);
        assertEquals("默认地址", text(row(m, 1), R.id.tv_moren));
        assertEquals("设为默认", text(row(m, 0), R.id.tv_moren));
        assertEquals(0, home.get("address_status").getAsInt());
    }

    /** Add an address, picking the province on the wheel; the list shows it on return. */
    @Test
    public void addAddress() {
        JsonObject u = newUser();
        ActivityController<ActAddressManager> c = addressList(logIn(u.get("user_phone").getAsString(), "123456"), 0);
        click(root(c.get()), R.id.tv_addnew);
        ActAddAdress add = next(c.get(), ActAddAdress.class);
        ((WheelView) add.findViewById(R.id.wv_activity_add_user_address_province)).setCurrentItem(1);
        // Province index 1 is 上海市. No district is picked, yet the stored row is expected to hold
        // 黄浦区.
        assertEquals("上海市", text(root(add), R.id.tvProvince));
        type(add, R.id.et_address_name, "李雷");
        type(add, R.id.et_address_phone, "13912345678");
        type(add, R.id.et_address_detail, "南京路100号");
        click(root(add), R.id.tv_save);
        waitToast("保存成功！");
        assertTrue(add.isFinishing());
        JsonObject a = addresses(u).get(0);
        assertEquals("上海市", a.get("address_province").getAsString());
        assertEquals("黄浦区", a.get("address_area").getAsString());
        // A user's first address is stored as the default.
        assertEquals(1, a.get("address_status").getAsInt());

        c.pause().resume();
        ListView lv = (ListView) c.get().findViewById(R.id.lv_address);
        // After the resume, the test waits until the list holds the one new row.
        waitFor(() -> lv.getCount() == 1);
        assertEquals("李雷", text(row(c.get(), 0), R.id.tv_adapter_name));
    }

    /** Edit an address from the list, then delete it. */
    @Test
    public void editThenDeleteAddress() {
        JsonObject u = newUser();
        JsonObject a = address(u, "张一", "13900000001", 1);
        ActivityController<ActAddressManager> c = addressList(logIn(u.get("user_phone").getAsString(), "123456"), 1);
        ListView lv = (ListView) c.get().findViewById(R.id.lv_address);
        // A tap on row 0 opens the editor for that address.
        lv.performItemClick(row(c.get(), 0), 0, 0);
        ActEditAddress edit = next(c.get(), ActEditAddress.class);
        assertEquals("张一", text(root(edit), R.id.et_address_name));
        // The editor is prefilled from the stored row, district included.
        assertEquals("朝阳区", text(root(edit), R.id.tvDistrict));
        type(edit, R.id.et_address_name, "张三丰");
        click(root(edit), R.id.tv_save);
        waitToast("保存成功！");
        assertTrue(edit.isFinishing());
        assertEquals("张三丰", a.get("address_name").getAsString());
        assertEquals("朝阳区", a.get("address_area").getAsString());

        c.pause().resume();
        waitFor(() -> "张三丰".equals(text(row(c.get(), 0), R.id.tv_adapter_name)));
        lv.performItemClick(row(c.get(), 0), 0, 0);
        ActEditAddress del = next(c.get(), ActEditAddress.class);
        tapText(root(del), "删除地址");
        // The expected toast begins with a space, and waitToast compares exactly.
        waitToast(" 删除成功！");
        assertTrue(del.isFinishing());
        assertTrue(addresses(u).isEmpty());
    }

    /** Send feedback from the settings (an empty text is not sent). */
    @Test
    public void sendFeedback() {
        JsonObject u = newUser();
        ActSetting setting = settings(u);
        tapText(root(setting), "意见反馈");
        ActAdvice advice = next(setting, ActAdvice.class);
        tapText(root(advice), "提交");
        settle(300);
        // The first tap was made with empty text. After 300 ms the screen is still open, and the
        // count of 1 checked below shows that nothing was stored then.
        assertFalse(advice.isFinishing());
        type(advice, R.id.et_refund_remark, "希望增加夜间模式");
        tapText(root(advice), "提交");
        waitToast("您的意见已提交，我们会尽快处理！");
        assertTrue(advice.isFinishing());
        List<JsonObject> rows = server.store.where("guestbook", g -> g.get("user_id").getAsLong() == u.get("user_id").getAsLong());
        assertEquals(1, rows.size());
        assertEquals("希望增加夜间模式", rows.get(0).get("user_msg").getAsString());
    }

    /** The full-screen viewer opens at the tapped picture, pages on, and hands the list back. */
    @Test
    public void viewImagesFullScreen() {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // saveImage gets the same encoded string on each of three calls. Each return value
            // becomes one entry in the viewer's list.
            images.add(server.store.saveImage("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        }
        // Index 1 is the second entry, so the counter should read 2 / 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageViewUrl.class)
                .putStringArrayListExtra("images", images).putExtra("index", 1);
        ActivityImageViewUrl viewer = Robolectric.buildActivity(ActivityImageViewUrl.class, intent).setup().get();
        assertEquals("2 / 3", text(root(viewer), R.id.tv_activity_imageview_index));
        // The delete button stays hidden when the viewer is opened with this intent.
        assertEquals(View.GONE, viewer.findViewById(R.id.tv_activity_imageview_delete).getVisibility());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_activity_imageview);
        assertEquals(3, pager.getAdapter().getCount());
        // false jumps without smooth scrolling. The idle then lets the page change update the
        // counter.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("3 / 3", text(root(viewer), R.id.tv_activity_imageview_index));
        tapText(root(viewer), "返回");
        assertTrue(viewer.isFinishing());
        // 返回 finishes the viewer and returns the same list of images as its result.
        assertEquals(images, shadowOf(viewer).getResultIntent().getStringArrayListExtra("images"));
    }

    // ---- rules, branches and error paths

    /** Logged out, the user centre's actions open ActLogin; an unknown phone or a wrong password is refused. */
    @Test
    public void loggedOutUserIsSentToLoginAndBadLoginsAreRefused() {
        MainActivity main = startApp();
        View tab = userTab(main);
        assertEquals("未登录", text(tab, R.id.tv_fragment_user_name));
        // While logged out, each of the four actions must be followed by ActLogin.
        for (int id : new int[]{R.id.ll_aboutus, R.id.iv_setting, R.id.ll_myorder, R.id.ll_my_money}) {
            click(tab, id);
            next(main, ActLogin.class);
        }
        ActLogin login = loginScreen();
        // 13699999999 never comes from freshPhone, and the test expects the backend not to know
        // it.
        type(login, R.id.etPhone, "13699999999");
        type(login, R.id.etPwd, "123456");
        click(root(login), R.id.tv_login);
        waitToast("该手机号未注册");
        // A real user with a wrong password gets 密码错误. Neither failure finishes the screen or sets
        // a user.
        type(login, R.id.etPhone, newUser().get("user_phone").getAsString());
        type(login, R.id.etPwd, "654321");
        click(root(login), R.id.tv_login);
        waitToast("密码错误");
        assertFalse(login.isFinishing());
        assertNull(FragmentUser.user);
    }

    /** Registration: the phone checks before an SMS, a phone already registered, unequal passwords, a wrong code;
     *  then, without an avatar, it succeeds. */
    @Test
    public void registerRules() {
        ActLogin login = loginScreen();
        click(root(login), R.id.tv_regist);
        ActRegister reg = next(login, ActRegister.class);
        click(root(reg), R.id.tv_sendcode);
        // The first two checks run before any request, so their toasts are read at once, without
        // waiting.
        assertEquals("请输入手机号", toast());
        type(reg, R.id.etPhone, "12345");
        click(root(reg), R.id.tv_sendcode);
        assertEquals("手机号格式错误，请重新输入", toast());
        // A badly formed phone number is also cleared from the field.
        assertEquals("", text(root(reg), R.id.etPhone));
        // The test expects 13800000001 to be registered already in the backend's data.
        type(reg, R.id.etPhone, "13800000001");
        click(root(reg), R.id.tv_sendcode);
        waitToast("该手机已经注册过！");

        String phone = freshPhone();
        type(reg, R.id.etPhone, phone);
        String code = sms(reg, phone);
        type(reg, R.id.etPwd, "abc123");
        type(reg, R.id.etPwd2, "abc124");
        click(root(reg), R.id.tv_login);
        assertEquals("两次密码不一致", toast());
        type(reg, R.id.etPwd2, "abc123");
        // Picks a code that surely differs from the real one.
        type(reg, R.id.etYzm, code.equals("0000") ? "1111" : "0000");
        click(root(reg), R.id.tv_login);
        waitToast("验证码错误");
        // The failed attempt leaves no user row behind.
        assertNull(server.store.find("users", "user_phone", phone));
        type(reg, R.id.etYzm, code);
        click(root(reg), R.id.tv_login);
        waitToast("注册成功！获得红包（发布动态，需求也有红包）");
        // Registering without picking an avatar stores an empty user_img.
        assertEquals("", server.store.find("users", "user_phone", phone).get("user_img").getAsString());
    }

    /** Password reset and change: unequal new passwords, a wrong code, an unknown phone. */
    @Test
    public void passwordRules() {
        JsonObject u = newUser();
        String phone = u.get("user_phone").getAsString();
        ActLogin login = loginScreen();
        click(root(login), R.id.tv_forget);
        ActForgetPs forget = next(login, ActForgetPs.class);
        type(forget, R.id.et_yuanps, "13699999998");
        // The unknown phone is refused when the code is requested.
        click(root(forget), R.id.tv_sendcode);
        waitToast("该手机号未注册");
        type(forget, R.id.et_yuanps, phone);
        String code = sms(forget, phone);
        type(forget, R.id.et_newps1, "aaa111");
        type(forget, R.id.et_newps2, "aaa112");
        tapText(root(forget), "保存");
        assertEquals("两次密码不同，请重新输入！", toast());
        type(forget, R.id.et_newps2, "aaa111");
        type(forget, R.id.etYzm, code.equals("0000") ? "1111" : "0000");
        tapText(root(forget), "保存");
        waitToast("验证码错误");
        // Neither failed attempt changed the stored password.
        assertEquals("123456", u.get("user_pass").getAsString());

        ActSetting setting = settings(u);
        tapText(root(setting), "修改密码");
        ActChangePs change = next(setting, ActChangePs.class);
        // Unequal new passwords are refused before a code is needed, since this screen never
        // requested one.
        type(change, R.id.et_newps1, "bbb111");
        type(change, R.id.et_newps2, "bbb112");
        tapText(root(change), "保存");
        assertEquals("两次密码不同，请重新输入！", toast());
        assertFalse(change.isFinishing());
    }

    /** Profile: an empty or too long nickname, an unchanged gender. */
    @Test
    public void profileRules() {
        JsonObject u = newUser();
        ActivityController<ActPersonalDetail> c = profile(u);
        clickRow(c.get(), R.id.tv_nicename);
        ActCnicename nick = next(c.get(), ActCnicename.class);
        // A name of only spaces counts as empty.
        type(nick, R.id.et_nicename, "  ");
        tapText(root(nick), "提交");
        assertEquals("不能为空！", toast());
        // Eleven characters, one more than the limit of 10.
        type(nick, R.id.et_nicename, "一二三四五六七八九十一");
        tapText(root(nick), "提交");
        assertEquals("昵称长度最大为10！", toast());
        assertFalse(nick.isFinishing());

        clickRow(c.get(), R.id.tv_sex);
        ActChangeSex sex = next(c.get(), ActChangeSex.class);
        // 保密 is already the gender, so saving it changes nothing.
        clickRow(sex, R.id.iv_baomi);
        tapText(root(sex), "保存");
        assertEquals("无修改！", toast());
        // The nickname is still the default: 用户 followed by the phone's last four digits.
        assertEquals("用户" + u.get("user_phone").getAsString().substring(7), u.get("user_nicename").getAsString());
    }

    /** A new address needs a detail, a name, a phone, and a valid mobile number. */
    @Test
    public void addressRules() {
        JsonObject u = newUser();
        ActivityController<ActAddressManager> c = addressList(logIn(u.get("user_phone").getAsString(), "123456"), 0);
        click(root(c.get()), R.id.tv_addnew);
        ActAddAdress add = next(c.get(), ActAddAdress.class);
        // Each save reports the first missing field, in the order detail, name, phone.
        click(root(add), R.id.tv_save);
        assertEquals("请输入详细地址", toast());
        type(add, R.id.et_address_detail, "南京路100号");
        click(root(add), R.id.tv_save);
        assertEquals("请输入收货人姓名", toast());
        type(add, R.id.et_address_name, "李雷");
        click(root(add), R.id.tv_save);
        assertEquals("请输入收货人联系电话", toast());
        // 0211234567 is a ten-digit number, which the screen refuses as a contact phone.
        type(add, R.id.et_address_phone, "0211234567");
        click(root(add), R.id.tv_save);
        assertEquals("请输入正确的联系电话", toast());
        // The settle gives any request time to reach the store before the test checks that nothing
        // was saved.
        settle(200);
        assertTrue(addresses(u).isEmpty());
    }
}
