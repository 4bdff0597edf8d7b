/*
 * Drives the login SDK through the app's UI under Robolectric: each test starts the app through
 * TestApp, acts on dialogs by view id or button label through the host, and waits for toasts,
 * Unity messages or callback results. The server's settings object is edited live to switch the
 * real-name checks, and its smsCodes map gives the code each SMS carried. Results come back as
 * Unity messages read through TestApp or, for calls made directly on YHInstance, in the got list
 * that Got fills. The last two tests check the play-time slot rule and request signing without
 * starting the app.
 */
package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pririzo.core.AppManager;
import com.pririzo.core.SdkManager;
import com.pririzo.core.util.LocalData;
import com.pririzo.core.util.Utils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.YHRealName;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.reqest.YHPhoneLoginRequest;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.view.BoxDialog;
import com.pririzo.loginlib.view.LoginDialog;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;
import com.pririzo.tracklib.R;
import com.pririzo.tracklib.YHInstance;
import com.pririzo.yhtracklib.YHApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Jobs 5, 11 and 12: login from Unity, the login dialog with SMS, guest login and phone binding,
 * other-device logins, and the real-name checks; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Typed as the phone number and used as the key into the server's smsCodes map.
     */
    private static final String PHONE = "13800138000";
    /**
     * Eighteen characters; the real-name test drops its first two to get a length the dialog
     * rejects.
     */
    private static final String ID = "110101199001011234";
    private TestApp app;
    /**
     * Count of toasts already matched, so toast() only accepts one shown after the last match and
     * a repeated text needs a new toast.
     */
    private int toasts;
    private final List<String> got = new ArrayList<>();

    /** Keeps what the SDK's callbacks report. */
    private final class Got implements YHCallback, YHLoginCallback {
        /**
         * Each callback appends one entry: a plain success its string, a login success the user
         * id, an error its message after "error ", so a test can compare the whole sequence.
         */
        public void onSuccess(String s) { got.add(s); }
        public void onSuccess(YHLoginResponse r) { got.add(r.getUserId()); }
        public void onError(Exception e) { got.add("error " + e.getMessage()); }
    }

    @After
    public void tearDown() {
        // The rule tests never start the app, and a failed start leaves app null after stopping
        // itself, so reset() alone puts the singletons back.
        if (app != null) {
            app.stop();
        } else {
            TestApp.reset();
        }
    }

    /** The app; an app-open ad, when one came in time to show, is closed. */
    private void start(boolean realName) {
        app = TestApp.start();
        if (app.host.topDialog() != null) {
            tap("Close");
        }
        // realName() returns the settings' own object, so this edit changes what the server serves
        // from now on.
        realName().addProperty("real_name_switch", realName);
    }

    private JsonObject realName() {
        return app.server.settings.getAsJsonObject("apps").getAsJsonObject(TestApp.APP_ID).getAsJsonObject("real_name");
    }

    private void tap(String name) {
        app.host.tap(name);
    }

    private void type(String name, String text) {
        app.host.type(name, text);
    }

    private void waitDialog(Class<?> type) {
        // Passes when the top dialog is of this type or a subclass; the simple name only labels a
        // timeout.
        app.waitFor(type.getSimpleName(), () -> type.isInstance(app.host.topDialog()));
    }

    /** A new toast with this text. */
    private void toast(String text) {
        app.waitFor(text, () -> ShadowToast.shownToastCount() > toasts && text.equals(ShadowToast.getTextOfLatestToast()));
        toasts = ShadowToast.shownToastCount();
    }

    private List<String> succeeded() {
        // Each loginSucceed message carries the user id, which the tests compare with uids and
        // account ids.
        return TestApp.unityMessages("callback_loginSucceed");
    }

    private void waitSucceeded(int count) {
        app.waitFor("callback_loginSucceed " + count, () -> succeeded().size() == count);
    }

    /**
     * Returns as soon as any code is stored for PHONE, so a code left from an earlier send would
     * satisfy the wait.
     */
    private String sendCode() {
        type("yh_login_phoneNumber", PHONE);
        tap("yh_login_codebtn");
        app.waitFor("the SMS", () -> app.server.smsCodes.containsKey(PHONE));
        return app.server.smsCodes.get(PHONE);
    }

    /** Phone and code typed, then the login (or bind) button; the agreement is ticked already. */
    private void smsSubmit() {
        type("yh_login_code", sendCode());
        tap("yh_login_ok");
    }

    private void uuid(String uuid) {
        // Overwrites the device uuid the SDK keeps in local data, so later requests look like
        // another device's.
        LocalData.setUserLocalData(app.activity(), "yh_device", "uuid", uuid);
    }

    private YHApp yhApp() {
        // The first registered YHApp service; its private methods are invoked by name through
        // TestApp.call.
        return SdkManager.getInstance().getAppManager().getServices(YHApp.class).get(0);
    }

    // ------------------------------ job 5 ------------------------------

    @Test
    public void unityLoginOpensTheDialogThenASavedTokenLogsInAtOnceWithTheDailyBindOffer() {
        start(false);
        // with no service configured there is nothing to log in with
        assertFalse(new AppManager().Login(app.activity()));
        app.activity().Login();
        waitDialog(LoginDialog.class);
        // The agreement must be ticked first, or guest login only toasts, as the guest failure
        // test shows.
        tap("yh_login_check");
        tap("yh_login_guest");
        waitSucceeded(1);
        String uid = succeeded().get(0);
        // The greeting embeds the uid in quotes after a tab; the same text comes after the second
        // login, so the uid is unchanged.
        String greeting = "\t用户\"" + uid + "\"，欢迎您！";
        toast(greeting);

        // the first open of the day skipped the bind offer; the next login makes it
        app.activity().Login();
        // The bind offer reuses LoginDialog with another title, so the title text tells it from
        // the login form.
        app.waitFor("the bind offer", () -> app.host.topDialog() instanceof LoginDialog
                && ((TextView) app.host.topDialog().findViewById(R.id.yh_login_title)).getText().toString().equals("账号绑定"));
        toast(greeting);
        // Guest skips the binding here and the login still succeeds with the same uid.
        tap("yh_login_guest");
        waitSucceeded(2);
        assertEquals(uid, succeeded().get(1));

        // a start later on the same day offers nothing
        TestApp.call(yhApp(), "checkDay");
        // After the private checkDay ran again, as on a later start the same day, Login succeeds
        // with no dialog.
        app.activity().Login();
        waitSucceeded(3);
    }

    @Test
    public void silentLoginMakesADeviceAccountWithoutUiAndReportsFailure() {
        start(false);
        // With the server down the silent login reports callback_loginFailed once; after a restart
        // the same call succeeds.
        app.server.stop();
        TestApp.call(yhApp(), "silentLogin");
        app.waitFor("callback_loginFailed", () -> TestApp.unityMessages("callback_loginFailed").size() == 1);
        app.server.start();
        TestApp.call(yhApp(), "silentLogin");
        waitSucceeded(1);
        // The success carries the new account's id, and no dialog was shown along the way.
        assertEquals(YHLogin.getInstance().getAccountId(), succeeded().get(0));
        assertNull(app.host.topDialog());
    }

    // ------------------------------ job 11 ------------------------------

    @Test
    public void loginDialogChecksItsInputCountsDownTheCodeAndLogsInByPhone() throws InterruptedException {
        start(false);
        app.activity().Login();
        waitDialog(LoginDialog.class);
        tap("yh_login_privacybtn");
        // The privacy button starts a view intent for an https link, read from the application's
        // shadow.
        Intent link = shadowOf(app.host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://"));

        // Tapped with the phone field still empty, so the phone check toasts an error and nothing
        // is sent.
        tap("yh_login_codebtn");
        toast("手机号码有误");
        String code = sendCode();
        toast("验证码获取成功请注意查收");
        Button button = (Button) app.host.find("yh_login_codebtn");
        // The button shows a 29-second countdown and stays disabled.
        app.waitFor("the countdown", () -> button.getText().toString().equals("29秒后重发") && !button.isEnabled());
        // With the stored code removed, any send during the countdown would show as a new entry;
        // none comes after 300 ms, so the disabled button sends nothing.
        app.server.smsCodes.remove(PHONE);
        tap("yh_login_codebtn");
        app.host.pump(300);
        assertFalse(app.server.smsCodes.containsKey(PHONE));
        // Setting the live dialog's countdown to zero lets the timer's next ticks end it instead
        // of running 29 more seconds.
        TestApp.set(TestApp.getStatic(LoginDialog.class.getName(), "instance"), "countdown", 0);
        // the UI thread stalls while two ticks come
        Thread.sleep(2100);
        app.waitFor("the countdown's end", () -> button.getText().toString().equals("获取验证码") && button.isEnabled());

        // The code was removed for the countdown check, so it is put back for the server to
        // accept.
        app.server.smsCodes.put(PHONE, code);
        // A wrong three-digit code gets the error toast; the right code is then refused only
        // because the agreement is unticked.
        type("yh_login_code", "123");
        tap("yh_login_ok");
        toast("验证码错误");
        type("yh_login_code", code);
        tap("yh_login_ok");
        toast("请先同意用户隐私协议");
        tap("yh_login_check");
        // The phone and code typed before are reused, so no new SMS is needed.
        tap("yh_login_ok");
        waitSucceeded(1);
        // The phone login's toast names the uid that Unity received.
        toast("登录成功 uid:" + succeeded().get(0));
    }

    @Test
    public void guestLoginFailureOffersRetryAndReportsTheFailureOnExit() {
        start(false);
        app.activity().Login();
        waitDialog(LoginDialog.class);
        tap("yh_login_guest");
        toast("请先同意用户隐私协议");
        tap("yh_login_check");
        // With the server down the guest login shows BoxDialog; its retry label returns to
        // LoginDialog and its exit label ends the login with one callback_loginFailed.
        app.server.stop();
        tap("yh_login_guest");
        waitDialog(BoxDialog.class);
        tap("重试");
        waitDialog(LoginDialog.class);
        tap("yh_login_guest");
        waitDialog(BoxDialog.class);
        tap("退出");
        app.waitFor("callback_loginFailed", () -> TestApp.unityMessages("callback_loginFailed").size() == 1);
        assertTrue(succeeded().isEmpty());
        app.server.start();
    }

    @Test
    public void bindPhoneBindsTheCodedPhoneAndReportsItWhileSkipAndCloseCancel() {
        start(false);
        // Logs in first so there is an account to bind; got gets its user id as entry one.
        YHInstance.getInstance().silentLogin(app.activity(), new Got());
        app.waitFor("login", () -> got.size() == 1);
        // Closing the form and tapping guest, which the bind form uses to skip, each cancel the
        // bind with the same error.
        for (String cancel : new String[]{"yh_login_close", "yh_login_guest"}) {
            YHInstance.getInstance().bindPhone(app.activity(), new Got());
            waitDialog(LoginDialog.class);
            tap(cancel);
        }
        YHInstance.getInstance().bindPhone(app.activity(), new Got());
        waitDialog(LoginDialog.class);
        tap("yh_login_check");
        smsSubmit();
        // Entry four is the bound phone number.
        app.waitFor("the bind", () -> got.size() == 4);
        // The fifth bind is refused at once: the assertion follows without a wait, so the
        // already-bound error is reported before bindPhone returns.
        YHInstance.getInstance().bindPhone(app.activity(), new Got());
        assertEquals(List.of(got.get(0), "error 用户取消", "error 用户取消", PHONE, "error 账号已绑定:" + PHONE), got);
    }

    @Test
    public void anotherDeviceOnTheAccountStopsGuestTokenAndSmsLoginWithTheBox() {
        start(false);
        // This device's id before the change, to switch back to.
        String mine = Utils.getUUID(app.activity());
        uuid("other");
        // As device "other" the SMS login succeeds once; later logins of the account under a
        // changed uuid end in BoxDialog.
        app.activity().Login();
        waitDialog(LoginDialog.class);
        tap("yh_login_check");
        smsSubmit();
        waitSucceeded(1);

        // guest login in the dialog tries the saved token
        uuid(mine);
        YHInstance.getInstance().login(app.activity(), new Got());
        waitDialog(LoginDialog.class);
        tap("yh_login_check");
        tap("yh_login_guest");
        waitDialog(BoxDialog.class);
        tap("确定");

        // token login (quickLogin)
        uuid("other");
        // Token login from "other" gets the box as well; its switch-account label reopens
        // LoginDialog.
        app.activity().Login();
        waitDialog(BoxDialog.class);
        tap("切换账号");
        waitDialog(LoginDialog.class);

        uuid(mine);
        // SMS login as this device gets the box too; confirming returns to LoginDialog.
        smsSubmit();
        waitDialog(BoxDialog.class);
        tap("确定");
        waitDialog(LoginDialog.class);
        // Only the first login succeeded, the Got passed to login() was never called, and no login
        // response is kept.
        assertEquals(1, succeeded().size());
        assertTrue(got.isEmpty());
        assertNull(YHLogin.getInstance().getLoginResponse());
    }

    // ------------------------------ job 12 ------------------------------

    @Test
    public void unverifiedLoginGetsTheRealNameDialogWhichChecksLengthsAndVerifies() {
        start(true);
        // A one-second heartbeat makes the real-name checks poll the config quickly within the
        // test.
        realName().addProperty("heartbeat_second", 1);
        YHInstance.getInstance().silentLogin(app.activity(), new Got());
        waitDialog(RealNameDialog.class);
        // A one-character name, then the ID without its first two characters, each fail the check
        // with the format toast.
        for (String[] bad : new String[][]{{"张", ID}, {"张三", ID.substring(2)}}) {
            type("yh_real_name_text", bad[0]);
            type("yh_real_id", bad[1]);
            tap("yh_real_ok");
            toast("格式错误，请重新填写");
        }
        // The name field still holds the two-character name from the second round, so only the ID
        // is retyped.
        type("yh_real_id", ID);
        tap("yh_real_ok");
        toast("实名认证成功");
        app.waitFor("the dialog to close", () -> app.host.topDialog() == null);
        assertTrue(YHLogin.getInstance().getLoginResponse().isVerified());

        // Opened again through realName(), the dialog's tips show the real_name_verify string.
        YHInstance.getInstance().realName(app.activity(), true);
        waitDialog(RealNameDialog.class);
        assertEquals(app.activity().getString(R.string.real_name_verify),
                ((TextView) app.host.find("yh_real_tips")).getText().toString());

        // a config that comes while the adult plays leaves the checks on for the next player
        tap("yh_real_cancel");
        // 1.5 s of polling runs under the verified player before force is switched on; a new
        // random account then meets the exit dialog at its silent login.
        app.host.pump(1500);
        realName().addProperty("force_real_name_switch", true);
        YHInstance.getInstance().randomAccount();
        YHInstance.getInstance().silentLogin(app.activity(), new Got());
        waitDialog(YHRealNameExitDialog.class);
    }

    @Test
    public void realNameManagerPollsOnTheHeartbeatAndShowsTheExitDialogForAForbiddenSlotOrForce() {
        start(true);
        realName().addProperty("heartbeat_second", 1);
        // Kept to restore the schedule after the all-zero one.
        String allowed = realName().get("no_real_name_play_time").getAsString();
        YHInstance.getInstance().silentLogin(app.activity(), new Got());
        waitDialog(RealNameDialog.class);
        tap("yh_real_cancel");

        // 336 zeros forbid every half hour of the week, so a heartbeat poll shows the exit dialog.
        realName().addProperty("no_real_name_play_time", "0".repeat(336));
        waitDialog(YHRealNameExitDialog.class);
        // With the allowed schedule back, the dialog is closed and 1.5 s of polling brings no
        // dialog back.
        realName().addProperty("no_real_name_play_time", allowed);
        app.host.pump(1500);
        YHRealNameExitDialog.closeDialog();
        app.host.pump(1500);
        assertNull(app.host.topDialog());

        // Force alone brings the exit dialog back, although the schedule allows play.
        realName().addProperty("force_real_name_switch", true);
        waitDialog(YHRealNameExitDialog.class);
    }

    // ------------------------------ rules ------------------------------

    @Test
    public void isAllowPlayReadsTheCurrentHalfHourOfAChinaWeekWhateverTheDeviceZone() {
        // Saved so the finally block restores the JVM default zone for later tests.
        TimeZone saved = TimeZone.getDefault();
        // between them, these two zones are on another day than China at any time
        for (String zone : new String[]{"Etc/GMT+12", "Etc/GMT-14"}) {
            // Etc/GMT+12 is UTC-12 and Etc/GMT-14 is UTC+14; against China's UTC+8 the first is on
            // the previous day before 20:00 China time and the second on the next day from 18:00.
            TimeZone.setDefault(TimeZone.getTimeZone(zone));
            try {
                YHRealName rules = YHRealName.getInstance();
                // 336 is 7 days of 48 half hours; a string of 335 fails even when all ones.
                assertTrue(rules.isAllowPlay("1".repeat(336)));
                assertFalse(rules.isAllowPlay("0".repeat(336)));
                assertFalse(rules.isAllowPlay("1".repeat(335)));
                ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
                // Half hours counted from Sunday 00:00 China time, since day value modulo 7 puts
                // Sunday at 0: Monday 13:45 gives 1×48 + 13×2 + 1 = 75.
                int slot = now.getDayOfWeek().getValue() % 7 * 48 + now.getHour() * 2 + now.getMinute() / 30;
                // Allowing only this slot passes and forbidding only it fails, so the rule reads
                // exactly the current China slot.
                StringBuilder only = new StringBuilder("0".repeat(336));
                only.setCharAt(slot, '1');
                assertTrue(rules.isAllowPlay(only.toString()));
                StringBuilder allBut = new StringBuilder("1".repeat(336));
                allBut.setCharAt(slot, '0');
                assertFalse(rules.isAllowPlay(allBut.toString()));
            } finally {
                TimeZone.setDefault(saved);
            }
        }
    }

    @Test
    public void requestsSignTheSortedPresentValuesThenTheKey() throws Exception {
        // create() fills timestamp and sign; the expected text joins app id, phone, timestamp and
        // device uuid, then the key, and the null argument adds nothing.
        YHPhoneLoginRequest request = new YHPhoneLoginRequest("1001", "key", PHONE, null, RuntimeEnvironment.getApplication());
        request.create();
        String text = "1001" + PHONE + request.getTimestamp() + Utils.getUUID(RuntimeEnvironment.getApplication()) + "key";
        StringBuilder sha1 = new StringBuilder();
        // SHA-1 over the UTF-8 bytes, written as two lower-case hex digits per byte, 40 characters
        // in all.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), request.getSign());
    }
}
