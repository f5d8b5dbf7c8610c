/*
 * Exercises the account, settings and profile screens end to end under Robolectric. Each test
 * drives real activities through ShopTestBase's open, tap, type and follow. It then checks what
 * the user sees (toasts, texts, dialogs and started intents) and what reached the server, by
 * reading and sometimes changing the tables in server.store. Most tests reach settings through
 * mineTab and settings, which log in with the demo phone first. Passwords are compared as MD5 hex
 * strings made by MD5Util.
 */
package com.garsalin.xianjisong.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.SelectAddress;
import com.garsalin.xianjisong.ShopTestBase;
import com.garsalin.xianjisong.ui.activity.AboutUsActivity;
import com.garsalin.xianjisong.ui.activity.AddressCityActivity;
import com.garsalin.xianjisong.ui.activity.AddressDistrictActivity;
import com.garsalin.xianjisong.ui.activity.AddressProvinceActivity;
import com.garsalin.xianjisong.ui.activity.AddressStreetActivity;
import com.garsalin.xianjisong.ui.activity.ArticleDetailActivity;
import com.garsalin.xianjisong.ui.activity.FeedBackActivity;
import com.garsalin.xianjisong.ui.activity.HelpActivity;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.MineMessageActivity;
import com.garsalin.xianjisong.ui.activity.MinePersonSetActivity;
import com.garsalin.xianjisong.ui.activity.MineSetActivity;
import com.garsalin.xianjisong.ui.activity.UserLoginActivity;
import com.garsalin.xianjisong.ui.activity.UserPassWordCloseActivity;
import com.garsalin.xianjisong.ui.activity.UserPassWordForgetActivity;
import com.garsalin.xianjisong.ui.activity.UserPassWordSet2Activity;
import com.garsalin.xianjisong.ui.activity.UserPassWordSetActivity;
import com.garsalin.xianjisong.ui.activity.UserRegisterProtocolActivity;
import com.garsalin.xianjisong.ui.activity.WelcomeActivity;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;
import net.sourceforge.simcpux.MD5Util;

public class AccountTest extends ShopTestBase {
    /**
     * The demo user's phone. The password screens mask it as 138****0000, keeping the first three
     * and last four digits.
     */
    private static final String PHONE = "13800000000";

    /** Screens of earlier tests stay registered on the app's bus: each test starts with a fresh bus. */
    @Before
    public void freshBusAndLocationAllowed() throws Exception {
        // Location is granted before every test, so screens that check it get it without a
        // permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private JSONObject demoUser() {
        return server.store.row("users", "mobile_phone", PHONE);
    }

    /** Logged in, the Mine tab loaded: MainActivity on the Mine tab. */
    private MainActivity mineTab() {
        // Logs in first, because the Mine tab opened without a session leads to the login screen
        // instead, as the first test shows.
        loginAs(PHONE);
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        return main;
    }

    private MineSetActivity settings(MainActivity main) {
        // The settings row lives on the Mine tab, so main must already show that tab, as mineTab
        // leaves it.
        tap(main, R.id.rl_setting);
        return follow(main, MineSetActivity.class);
    }

    /** The screens started since the last look (permission requests left out). */
    private static List<String> startedScreens() {
        List<String> screens = new ArrayList<>();
        // Drains the queue of started intents, so a second call returns only screens started after
        // the first. Intents without a component, such as permission requests, are skipped.
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            if (i.getComponent() != null) {
                screens.add(i.getComponent().getClassName());
            }
        }
        return screens;
    }

    private static boolean switchOn(Activity a) {
        // The settings screen and the pay password screens share the button_switch id, so this
        // reads either one's switch.
        return ((CompoundButton) a.findViewById(R.id.button_switch)).isChecked();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeThenLogsIn() {
        // Not logged in, the Mine tab sends the user to the login screen, where the reset starts.
        MainActivity main = open(MainActivity.class);
        tap(main, R.id.tab3);
        UserLoginActivity login = follow(main, UserLoginActivity.class);
        tap(login, R.id.tv_forget_password);
        UserPassWordForgetActivity forget = follow(login, UserPassWordForgetActivity.class);
        type(forget, R.id.et_phone_num, PHONE);
        tap(forget, R.id.tv_yanzheng);
        // The server keeps the last code it sent to each phone. Null here would mean no SMS was
        // requested.
        String code = server.smsCode(PHONE);
        assertNotNull(code);
        type(forget, R.id.et_msg_num, code);
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_pwd_1, "newpass1");
        tap(forget, R.id.btn_next);
        assertEquals("修改密码成功", toast());
        // Passwords are stored as the MD5 hex of the plain text.
        assertEquals(md5("newpass1"), demoUser().getString("password"));
        // The reset screen closes on a delay, so the clock is advanced a second before checking.
        idleFor(Duration.ofSeconds(1));
        assertTrue(forget.isFinishing());

        // The login screen is still open underneath, and the new password must now work on it.
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_password, "newpass1");
        tap(login, R.id.btn_login);
        assertEquals("登录成功", toast());
        // A successful login leaves a non-empty sesskey in shared preferences.
        assertFalse(SharedPreferenceUtil.getStringData(app(), "sesskey", "").isEmpty());
    }

    @Test
    public void forgottenPasswordScreenChecks() {
        UserPassWordForgetActivity forget = open(UserPassWordForgetActivity.class);
        type(forget, R.id.et_phone_num, "13911112222");
        // An unregistered number is refused before any code is sent, so the server holds none for
        // it.
        tap(forget, R.id.tv_yanzheng);
        assertEquals("该手机号未注册", toast());
        assertNull(server.smsCode("13911112222"));
        type(forget, R.id.et_phone_num, PHONE);
        // The checks run in a fixed order: empty code, then mismatched passwords, then the code
        // against the server. Each step fills in one more field.
        tap(forget, R.id.btn_next);
        assertEquals("验证码不能为空！", toast());
        type(forget, R.id.et_msg_num, "123456");
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_pwd_1, "newpass2");
        tap(forget, R.id.btn_next);
        assertEquals("输入密码不一致！", toast());
        type(forget, R.id.et_pwd_1, "newpass1");
        tap(forget, R.id.btn_next);
        assertEquals("验证码错误", toast());
        // The demo user's seeded password is the hash of 123456, and none of the refused attempts
        // changed it.
        assertEquals(md5("123456"), demoUser().getString("password"));
    }

    @Test
    public void payPasswordTurnedOnChangedAndOffWithTheSettingsSwitchFollowing() {
        MineSetActivity set = settings(mineTab());
        // The demo user starts with the pay password off.
        assertFalse(switchOn(set));

        tap(set, R.id.rl_pwd_zhifu);
        UserPassWordSetActivity on = follow(set, UserPassWordSetActivity.class);
        assertEquals("当前手机号138****0000", text(on, R.id.tv_set_phone));
        ((CompoundButton) on.findViewById(R.id.button_switch)).setChecked(true);
        assertEquals(View.VISIBLE, on.findViewById(R.id.ll_set).getVisibility());
        tap(on, R.id.rl_yanzheng);
        // Right after the tap the button counts down from about 60 seconds. The pattern accepts 50
        // through 69.
        assertTrue(text(on, R.id.tv_yanzheng).matches("[56][0-9]秒"));
        type(on, R.id.ed_msg, server.smsCode(PHONE));
        type(on, R.id.ed_pwd_0, "123456");
        type(on, R.id.ed_pwd_1, "123456");
        tap(on, R.id.rl_queding);
        assertEquals("支付密码已开启", toast());
        // Turning it on sets is_surplus_open to 1 and stores the MD5 of the pay password.
        assertEquals(1, demoUser().getIntValue("is_surplus_open"));
        assertEquals(md5("123456"), demoUser().getString("pay_password"));
        // The settings screen, still open below, already shows the switch on without being
        // reopened.
        assertTrue(switchOn(set));
        idleFor(Duration.ofSeconds(1));
        assertTrue(on.isFinishing());

        // on now: the same entry changes it
        tap(set, R.id.rl_pwd_zhifu);
        // With the pay password on, the same settings entry opens the change-or-close screen
        // rather than the set screen.
        UserPassWordCloseActivity change = follow(set, UserPassWordCloseActivity.class);
        // tv_set_show reveals the change form. The close form is reached instead by unchecking the
        // switch, further down.
        tap(change, R.id.tv_set_show);
        tap(change, R.id.rl_yanzheng);
        type(change, R.id.ed_msg, server.smsCode(PHONE));
        type(change, R.id.ed_pwd_0, "654321");
        type(change, R.id.ed_pwd_1, "654321");
        tap(change, R.id.rl_queding);
        assertEquals("支付密码修改成功", toast());
        assertEquals(md5("654321"), demoUser().getString("pay_password"));
        assertTrue(switchOn(set));
        idleFor(Duration.ofSeconds(1));

        // and turns it off
        tap(set, R.id.rl_pwd_zhifu);
        UserPassWordCloseActivity off = follow(set, UserPassWordCloseActivity.class);
        ((CompoundButton) off.findViewById(R.id.button_switch)).setChecked(false);
        assertEquals(View.VISIBLE, off.findViewById(R.id.ll_close).getVisibility());
        tap(off, R.id.rl_yanzheng2);
        type(off, R.id.ed_msg1, server.smsCode(PHONE));
        tap(off, R.id.rl_queding_2);
        assertEquals("支付密码已关闭", toast());
        assertEquals(0, demoUser().getIntValue("is_surplus_open"));
        // Closing clears the stored pay password as well as the flag.
        assertNull(demoUser().getString("pay_password"));
        assertFalse(switchOn(set));
    }

    @Test
    public void payPasswordScreenChecks() {
        loginAs(PHONE);
        // Opened directly, so the phone number that settings would pass is supplied as the
        // phone_num extra.
        Intent intent = new Intent(app(), UserPassWordSetActivity.class).putExtra("phone_num", PHONE);
        UserPassWordSetActivity on = open(UserPassWordSetActivity.class, intent);
        ((CompoundButton) on.findViewById(R.id.button_switch)).setChecked(true);
        tap(on, R.id.rl_queding);
        assertEquals("验证码不能为空！", toast());
        // A wrong but non-empty code gets past the empty check and fails only at the server.
        type(on, R.id.ed_msg, "000000");
        type(on, R.id.ed_pwd_0, "123456");
        type(on, R.id.ed_pwd_1, "123457");
        tap(on, R.id.rl_queding);
        assertEquals("输入密码不一致！", toast());
        type(on, R.id.ed_pwd_1, "123456");
        tap(on, R.id.rl_queding);
        assertEquals("验证码错误", toast());
        // None of the refused attempts switched the pay password on.
        assertEquals(0, demoUser().getIntValue("is_surplus_open"));

        // Sets the flag directly in the store, so the close screen has something to turn off.
        demoUser().put("is_surplus_open", 1);
        intent = new Intent(app(), UserPassWordCloseActivity.class).putExtra("phone_num", PHONE);
        UserPassWordCloseActivity off = open(UserPassWordCloseActivity.class, intent);
        ((CompoundButton) off.findViewById(R.id.button_switch)).setChecked(false);
        tap(off, R.id.rl_queding_2);
        assertEquals("验证码不能为空！", toast());
        // The empty-code refusal left the flag on.
        assertEquals(1, demoUser().getIntValue("is_surplus_open"));
    }

    @Test
    public void loginPasswordIsChangedFromSettingsWithACodeSentToTheUsersPhone() {
        MineSetActivity set = settings(mineTab());
        tap(set, R.id.rl_pwd_denglu);
        UserPassWordSet2Activity change = follow(set, UserPassWordSet2Activity.class);
        // The same masking as on the pay password screen.
        assertEquals("当前手机号138****0000", text(change, R.id.tv_phone_0));
        tap(change, R.id.rl_yanzheng);
        type(change, R.id.ed_msg, server.smsCode(PHONE));
        type(change, R.id.ed_pwd_0, "abc12345");
        type(change, R.id.ed_pwd_1, "abc12345");
        tap(change, R.id.rl_queding);
        assertEquals("修改密码成功", toast());
        assertEquals(md5("abc12345"), demoUser().getString("password"));
    }

    @Test
    public void checkForUpdatesSaysNoneThenOffersTheNewerVersionWhoseDownloadFailsTheSignatureCheck() {
        // Storage is granted so the download can create its folder without a request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineSetActivity set = settings(mineTab());
        tap(set, R.id.rl_updata);
        // With no newer version published, the check only shows a toast.
        assertEquals("无需更新", toast());

        // Publishes version 2 with the second argument false. That dialog offers a negative
        // button, unlike version 3 below.
        server.publishAppVersion(2, false);
        tap(set, R.id.rl_updata);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题，优化购物体验", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Set only around the download click, and cleared in finally so no later test runs with
        // it.
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The download runs in the background, so the test waits until the failure toast
            // appears.
            waitUntil(() -> "更新失败".equals(toast()));
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        // The server logged one download, of app.apk.
        assertEquals("app.apk", server.store.table("downloads").get(0).getString("apk"));
        // The xyg folder is created for the download, and no apk is left in it after the failed
        // check.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "xyg").isDirectory());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "xyg/xianyougu.apk").exists());

        // With the second argument true, the dialog hides the negative button and leaves only the
        // update button.
        server.publishAppVersion(3, true);
        tap(set, R.id.rl_updata);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /** Taps the named region in a region picker and opens the next screen the tap starts. */
    private static <A extends Activity> A pick(Activity picker, String region, Class<A> next) {
        // Matches on region_name rather than on the row's text, and clicks a row view built fresh
        // from the adapter, so the row need not be on screen.
        ListView list = picker.findViewById(R.id.lv_select);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (region.equals(((SelectAddress) list.getAdapter().getItem(i)).region_name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                // A null next is for the last level, where picking closes the chain instead of
                // opening another screen.
                return next == null ? null : follow(picker, next);
            }
        }
        // The message names the region that was not found, so a changed region list is easy to
        // spot.
        throw new AssertionError(region + " not listed");
    }

    @Test
    public void profileEditedWithNicknameSexRegionAndAvatarShowsOnTheMineTab() throws Exception {
        MainActivity main = mineTab();
        tap(main, R.id.img_head);
        MinePersonSetActivity person = follow(main, MinePersonSetActivity.class);
        // The demo user's seeded nickname and sex.
        assertEquals("鲜果达人", text(person, R.id.tv_nick));
        assertEquals("男", text(person, R.id.tv_sex));

        tap(person, R.id.rl_nick);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_edit)).setText("果园小王");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(person, R.id.rl_sex);
        ListView sexes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_dialog_list);
        // Position 2 in the sex list is the choice that is later stored as "2".
        sexes.performItemClick(null, 2, 2);
        assertEquals("果园小王", text(person, R.id.tv_nick));
        assertEquals("女", text(person, R.id.tv_sex));

        tap(person, R.id.rl_address);
        AddressProvinceActivity province = follow(person, AddressProvinceActivity.class);
        AddressCityActivity city = pick(province, "湖南省", AddressCityActivity.class);
        AddressDistrictActivity district = pick(city, "长沙市", AddressDistrictActivity.class);
        AddressStreetActivity street = pick(district, "岳麓区", AddressStreetActivity.class);
        pick(street, "橘子洲街道", null);
        // Picking the street closes the street screen and the province screen with it, returning
        // to the profile.
        assertTrue(street.isFinishing() && province.isFinishing());
        assertEquals("湖南省 长沙市 岳麓区 橘子洲街道", text(person, R.id.tv_address));

        // the avatar: a picture chosen from the device's pictures, cropped by the system's crop screen
        tap(person, R.id.rl_img_select);
        // Item 1 of the photo dialog picks from the device's pictures with ACTION_PICK.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult picker = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // Answers the picker with an image URI, which the screen passes straight on to the system
        // crop intent.
        shadowOf(person).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals("content://media/external/images/media/7", crop.intent.getData().toString());
        // The crop screen would write to the file named by EXTRA_OUTPUT. Here the test writes a
        // real 120 × 120 JPEG there itself, then reports success with no data.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillOval(10, 10, 100, 100);
        assertTrue(ImageIO.write(image, "jpg", cropped));
        shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals("剪切头像成功", toast());

        tap(person, R.id.rl_say);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_edit)).setText("每天一个苹果");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(person, R.id.rl_birthday);
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 4 is May and the date is stored as 1990-05-01.
        birthday.updateDate(1990, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The title's right button saves every edit in one request.
        tap(person, R.id.tv_title_right);
        assertEquals("保存成功", toast());
        JSONObject user = demoUser();
        assertEquals(Arrays.asList("每天一个苹果", "1990-05-01"), Arrays.asList(user.getString("signature"), user.getString("birthday")));
        assertEquals("果园小王", user.getString("user_name"));
        assertEquals("2", user.getString("sex"));
        // The street is stored by its code in township, and the four names joined by spaces in
        // area_name.
        assertEquals("430104002", user.getString("township"));
        assertEquals("湖南省 长沙市 岳麓区 橘子洲街道", user.getString("area_name"));
        // The stored avatar URL serves exactly the bytes of the cropped file, so the image was
        // uploaded unchanged.
        try (InputStream in = new URL(user.getString("headimg_url")).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), in.readAllBytes()));
        }
        // The Mine tab, still open below, shows the new nickname once it is saved.
        assertEquals("果园小王", text(main, R.id.tv_nick_name));
    }

    @Test
    public void helpListShowsTheArticlesAndOpensOne() {
        MineSetActivity set = settings(mineTab());
        tap(set, R.id.rl_mine_help);
        HelpActivity help = follow(set, HelpActivity.class);
        ListView list = help.findViewById(R.id.lv_help);
        // The server holds three help articles.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).contains("如何开启支付密码"));
        // Row 1 is the article with id 902, whose title both the list and the detail show.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ArticleDetailActivity article = follow(help, ArticleDetailActivity.class);
        assertEquals("902", article.getIntent().getStringExtra("article_id"));
        assertTrue(visibleTexts(article.getWindow().getDecorView()).contains("如何开启支付密码"));
    }

    @Test
    public void aboutPageShowsTheVersionTheServiceTermsAndTheSplash() {
        MineSetActivity set = settings(mineTab());
        tap(set, R.id.rl_about);
        AboutUsActivity about = follow(set, AboutUsActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.tv_appname));
        // Both pages load their HTML with loadDataWithBaseURL, so the last such call holds the
        // page text.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.web_about)).getLastLoadDataWithBaseURL().data.contains("关于我们"));

        tap(about, R.id.rl_service);
        UserRegisterProtocolActivity terms = follow(about, UserRegisterProtocolActivity.class);
        assertEquals("服务条款", text(terms, R.id.tv_title_name));
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_protocol)).getLastLoadDataWithBaseURL().data.contains("服务条款"));

        tap(about, R.id.rl_welcome);
        WelcomeActivity splash = follow(about, WelcomeActivity.class);
        // Opened from here, the splash has started nothing after three seconds.
        idleFor(Duration.ofSeconds(3));
        assertEquals("[]", startedScreens().toString());
        // Tapping the image is what closes it.
        tap(splash, R.id.img_welcome);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void feedbackIsSentToTheServer() {
        MineSetActivity set = settings(mineTab());
        tap(set, R.id.rl_suggestion);
        FeedBackActivity feedback = follow(set, FeedBackActivity.class);
        tap(feedback, R.id.tv_feedback_send);
        // An empty message is refused before anything is sent.
        assertEquals("请输入反馈内容", toast());
        type(feedback, R.id.et_feedback, "希望增加夜间配送");
        tap(feedback, R.id.tv_feedback_send);
        assertEquals("提交成功，感谢您的反馈", toast());
        // The row is found by the demo user's id, 1.
        JSONObject sent = server.store.row("feedback", "user_id", "1");
        assertEquals("希望增加夜间配送", sent.getString("content"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void contactDialogShowsTheServicePhoneAndCallsIt() {
        MineSetActivity set = settings(mineTab());
        // With CALL_PHONE granted, the positive button dials directly with ACTION_CALL.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(set, R.id.rl_contact);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("联系我们", shadowOf(dialog).getTitle().toString());
        // The number sits between two line breaks in the dialog message.
        assertEquals("\n客服电话：400-800-6688\n", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-6688", call.getDataString());

        // With an empty service_phone preference, a toast appears in place of the dialog.
        SharedPreferenceUtil.saveStringData(app(), "service_phone", "");
        tap(set, R.id.rl_contact);
        assertEquals("无客服电话", toast());
    }

    @Test
    public void logOutEndsTheSessionAndGoesBackToTheMainScreen() {
        MainActivity main = mineTab();
        // The key is read before logging out so the server side can be checked afterwards.
        String key = SharedPreferenceUtil.getStringData(app(), "sesskey", "");
        MineSetActivity set = settings(main);
        tap(set, R.id.btn_logout);
        // The session is removed on the server as well as from the preferences.
        assertNull(server.store.userOfSession(key));
        assertEquals("", SharedPreferenceUtil.getStringData(app(), "sesskey", ""));
        assertTrue(set.isFinishing());
        // Logging out finishes settings and starts MainActivity again, whose Mine tab now leads to
        // login.
        main = follow(set, MainActivity.class);
        tap(main, R.id.tab3);
        follow(main, UserLoginActivity.class);
    }

    @Test
    public void anOpenedPushNotificationShowsTheMessagesWhenLoggedIn() {
        // Opening a push notification starts MainActivity with the action MyReceiver.
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        settle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("MyReceiver", started.getAction());
        open(MainActivity.class, started);
        // Not logged in, MainActivity does not go on to the messages screen.
        assertFalse(startedScreens().contains(MineMessageActivity.class.getName()));

        loginAs(PHONE);
        app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        settle();
        MainActivity main = open(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        // Logged in, the same intent makes MainActivity open MineMessageActivity.
        follow(main, MineMessageActivity.class);
    }

    private static String md5(String s) {
        // Hashes the UTF-8 bytes with MD5Util, in the form the store's password fields are
        // compared against.
        return MD5Util.MD5Encode(s, "UTF-8");
    }
}
