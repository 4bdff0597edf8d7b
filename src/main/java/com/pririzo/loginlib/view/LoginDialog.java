/*
 * Drives one shared phone-number dialog that serves either SMS login (mode 0) or binding a phone
 * to a guest account (any other mode). showDialog moves to the UI thread, reuses or creates the
 * static instance, stores the mode and the static callback, then shows the dialog; InitUI sets
 * labels and styles according to the mode. The send-code button starts a Timer that ticks once a
 * second, and each tick passes through a Handler to count the button down from 30. The submit,
 * guest and close paths call the YHLogin singleton and, when they finish, stop the timer, dismiss
 * and clear the instance, and report to the callback.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.core.util.Utils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.callback.YHCallback;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginDialog extends BaseDialog {
    private TextView privacyView, agreeText, titleView;
    private Button okButton, guestButton, codeButton, closeButton, changeButton;
    private CheckBox agreeCheck;
    private EditText codeInput, phoneInput;

    /**
     * Only one dialog exists at a time; closeDialog clears this field so the next showDialog
     * builds a fresh dialog.
     */
    private static LoginDialog instance;

    private static String TAG = "YH-LoginDialog";

    private int loginMode;

    /**
     * Shared by all instances; each showDialog call replaces it.
     */
    private static YHLoginCallback loginCallback;
    /**
     * True from sending a code until the countdown resets the button; while it is true, repeat
     * sends are blocked.
     */
    private boolean waitingCode = false;
    /**
     * timerTask also serves as the running flag: a non-null value means a countdown is active.
     */
    TimerTask timerTask;
    Timer timer;

    public LoginDialog(Context context) {
        super(context);
    }

    public static void showDialog(Activity activity, String mode, YHLoginCallback userLoginCallback) {
        // Callers may be on any thread; the dialog is created and shown on the UI thread, so
        // countdownHandler, built during construction, is bound to that thread's looper.
        activity.runOnUiThread(() -> showInternal(activity, mode, userLoginCallback));
    }

    private static void showInternal(Activity activity, String mode, YHLoginCallback userLoginCallback) {

        if (instance == null) {
            instance = new LoginDialog(activity);
            // activity is set only when the instance is created, so a later call with a different
            // activity keeps the first one.
            instance.activity = activity;
        }

        // mode must parse as an integer, or this throws NumberFormatException. Dialog.onCreate
        // runs only the first time an instance is shown, so a new mode on an existing instance
        // changes the submit and guest behaviour but not the labels set in InitUI.
        instance.loginMode = Integer.parseInt(mode);
        loginCallback = userLoginCallback;

        instance.show();
    }


    @Override
    protected View InitUI() {
        setContentView(R.layout.yh_login);
        titleView = findViewById(R.id.yh_login_title);
        privacyView = findViewById(R.id.yh_login_privacybtn);
        okButton = findViewById(R.id.yh_login_ok);
        guestButton = findViewById(R.id.yh_login_guest);
        codeButton = findViewById(R.id.yh_login_codebtn);
        changeButton = findViewById(R.id.yh_login_change);
        closeButton = findViewById(R.id.yh_login_close);
        agreeCheck = findViewById(R.id.yh_login_check);
        agreeText = findViewById(R.id.yh_login_checkText);
        phoneInput = findViewById(R.id.yh_login_phoneNumber);
        codeInput = findViewById(R.id.yh_login_code);


        // Mode 0 gets the login texts; every other value gets the bind texts.
        titleView.setText(loginMode == 0 ? "用户登录" : "账号绑定");
        guestButton.setText(loginMode == 0 ? "游客登录" : "跳过");
        okButton.setText(loginMode == 0 ? "手机号登录" : "绑定手机号");

        TextView tipView = findViewById(R.id.yh_login_tips);
        tipView.setText(loginMode == 0 ?
                "温馨提示：为了保障您的游戏存档和数据安全，建议使用手机号登录。"
                :
                "温馨提示: 您当前为游客状态，请及时绑定账号以保障您的游戏存档和数据安全。");
        // The tip and the close button appear only in bind mode, so in login mode the dialog can
        // be left only by logging in, by phone or as a guest.
        tipView.setVisibility(loginMode==0? View.GONE:View.VISIBLE);

        closeButton.setVisibility(loginMode==0? View.GONE:View.VISIBLE);

        // The change button is hidden whenever the UI is built.
        changeButton.setVisibility(View.GONE);

        okButton.setBackgroundResource(loginMode == 0 ? R.drawable.bg_round2_yellow : R.drawable.bg_round2_blue);
        codeButton.setBackgroundResource(loginMode == 0 ? R.drawable.bg_round2_yellow : R.drawable.bg_round2_blue);

        codeButton.setOnClickListener(this::onSendCodeClick);
        okButton.setOnClickListener(this::onLoginClick);
        guestButton.setOnClickListener(this::onGuestClick);

        privacyView.setOnClickListener(this::onPrivacyClick);
        agreeText.setOnClickListener(this::onAgreeClick);
        changeButton.setOnClickListener(this::onChangeClick);
        closeButton.setOnClickListener(this::onCloseClick);

        // Returning the root view turns on the BaseDialog fade-in and fade-out.
        return findViewById(R.id.yh_login);
    }


    /*************************   event ***********************************/


    private void onLoginClick(View view) {
        submitLogin();
    }


    private void onGuestClick(View view) {
        guestLogin();
    }

    private void onSendCodeClick(View view) {
        sendSmsCode();
    }

    private void onAgreeClick(View view) {
        // Tapping the agreement text toggles the checkbox as well.
        agreeCheck.setChecked(!agreeCheck.isChecked());
    }

    private void onPrivacyClick(View view) {
        openPrivacyPolicy();
    }

    private void onChangeClick(View view) {
        // exitDialog clears the instance, so the following showDialog builds a new dialog in login
        // mode with the same callback.
        exitDialog();
        showDialog(activity, "0", loginCallback);
    }

    private void onCloseClick(View view) {
        exitDialog();
        // Closing in bind mode is reported as an error, not as a success.
        if (loginCallback != null) loginCallback.onError(new Exception("用户取消"));
    }

    /******************* func ***************************/

    int countdown = 30;
    /**
     * Timer ticks arrive on a background thread, and this handler updates the button on the thread
     * the dialog was built on. Example: the first tick shows 30 and each later tick lowers the
     * number by one down to 1; the 31st tick, about 30 seconds after sending, sees 0, stops the
     * timer and re-enables the button.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (countdown <= 0) {
                cancelTimer();
                resetCodeButton();
            } else {
                codeButton.setEnabled(false);
                codeButton.setText(countdown + "秒后重发");
            }

            Log.i(TAG, "time: " + countdown);
            countdown--;
            return false;
        }

    });

    private void startCountdown() {
        // A running countdown is never restarted, so repeated calls cannot stack timers.
        if (timerTask != null) return;
        countdown = 30;
        Log.d(TAG, "usingTimer: " + activity.getLocalClassName());
        (timer = new Timer()).schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                // The message code is not used; handleMessage reads the countdown field directly.
                countdownHandler.sendEmptyMessage(countdown);
            }
        }, 0, 1000);
    }

    private void resetCodeButton() {
        codeButton.setEnabled(true);
        codeButton.setText("获取验证码");
        // Clearing waitingCode here is what allows sendSmsCode to run again.
        waitingCode = false;
    }

    private void submitLogin() {

        String phoneNumber = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        // The checks run in the order phone, code, agreement, so only the first rule that fails is
        // shown in a toast and no request is sent.
        if (phoneNumber.length() < 11 || !YHUtils.isMobilePhoneNumber(phoneNumber)) {
            YHUtils.ToastShow(activity, "手机号码有误");
            return;
        }

        if (code.length() < 4) {
            Log.d(TAG, "code length : " + code.length());
            YHUtils.ToastShow(activity, "验证码错误");
            return;
        }

        if (!agreeCheck.isChecked()) {
            Log.d(TAG, "请先同意用户隐私协议");
            YHUtils.ToastShow(activity, "请先同意用户隐私协议");
            return;
        }

        // Mode 0 logs in by SMS; any other mode binds the phone to the current account.
        if (loginMode == 0) {
            YHLogin.getInstance().smsLogin(activity, phoneNumber, code, new YHLoginCallback() {
                @Override
                public void onError(Exception e) {
                    YHUtils.ToastShow(activity, "登录失败 : " + e.getMessage());
                }

                @Override
                public void onSuccess(YHLoginResponse response) {
                    //首先判断是否需要弹窗顶号提示
                    if (response.getOnlineData() != null
                            && !TextUtils.isEmpty(response.getOnlineData().getUuid())
                            && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {

                        // Reaching this point means the account is online on a device whose UUID
                        // differs from this one, so the login dialog stays open and the callback
                        // is not called. The device label uses the first non-empty value among
                        // device name, hardware name and device type, or is left empty.
                        String device = "";
                        if (!TextUtils.isEmpty(response.getOnlineData().getDeviceName())) {
                            device = "，登录设备：" + response.getOnlineData().getDeviceName();
                        } else if (!TextUtils.isEmpty(response.getOnlineData().getHardWareName())) {
                            device = "，登录设备：" + response.getOnlineData().getHardWareName();
                        } else if (!TextUtils.isEmpty(response.getOnlineData().getDeviceType())) {
                            device = "，登录设备：" + response.getOnlineData().getDeviceType();
                        }
                        BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + device,
                                "确定", "退出", new YHResultCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        // Choosing yes only closes the box and leaves the login
                                        // dialog up; the other button ends the process.
                                        if (!result.equals("yes")) {
                                            System.exit(0);
                                        }
                                    }
                                });

                        return;
                    }

                    // Only on this success path are the countdown stopped and the dialog closed
                    // before the callback is told.
                    exitDialog();

                    if (loginCallback != null) loginCallback.onSuccess(response);
                    YHUtils.ToastShow(activity, "登录成功 uid:" + response.getUserId());
                }
            });

        } else {
            YHLogin.getInstance().smsBindPhone(phoneNumber, code, new YHCallback() {
                @Override
                public void onError(Exception e) {
                    YHUtils.ToastShow(activity, "绑定失败: " + e.getMessage());
                }

                @Override
                public void onSuccess(String data) {
                    exitDialog();
                    // Binding returns no login response, so on success the callback receives null.
                    if (loginCallback != null) loginCallback.onSuccess(null);
                }
            });

        }
    }

    private void cancelTimer() {
        if (timerTask != null) {
            // Both the task and its Timer are cancelled; setting the task to null lets
            // startCountdown run again.
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
        }
    }

    private void guestLogin() {
        // In bind mode this button is the skip button, and it cancels instead of logging in.
        if (loginMode == 0) {

            if (!agreeCheck.isChecked()) {
                Log.d(TAG, "请先同意用户隐私协议");
                YHUtils.ToastShow(activity, "请先同意用户隐私协议");
                return;
            }

            YHLogin.getInstance().silentLogin(activity, new YHLoginCallback() {
                @Override
                public void onError(Exception e) {
                    // On failure the login dialog stays open. Yes (retry) only closes the box so
                    // the user can tap guest again, while the other choice closes everything and
                    // passes on the original exception.
                    BoxDialog.showDialog(activity, "登录失败", "游客登录失败 error : " + e.getMessage(),
                            "重试", "退出", new YHResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    if (!result.equals("yes")) {
                                        exitDialog();
                                        if(loginCallback!=null) loginCallback.onError(e);
                                    }
                                }
                            });
                }

                @Override
                public void onSuccess(YHLoginResponse response) {

                    //首先判断是否需要弹窗顶号提示
                    if (response.getOnlineData() != null
                            && !TextUtils.isEmpty(response.getOnlineData().getUuid())
                            && !response.getOnlineData().getUuid().equals(Utils.getUUID(activity))) {

                        String device = "";
                        if (!TextUtils.isEmpty(response.getOnlineData().getDeviceName())) {
                            device = "，登录设备：" + response.getOnlineData().getDeviceName();
                        } else if (!TextUtils.isEmpty(response.getOnlineData().getHardWareName())) {
                            device = "，登录设备：" + response.getOnlineData().getHardWareName();
                        } else if (!TextUtils.isEmpty(response.getOnlineData().getDeviceType())) {
                            device = "，登录设备：" + response.getOnlineData().getDeviceType();
                        }
                        BoxDialog.showDialog(activity, "登录失败", "该账号已经在其他地方登陆" + device,
                                "确定", "退出", new YHResultCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        if (!result.equals("yes")) {
                                            System.exit(0);
                                        }
                                    }
                                });

                        return;
                    }

                    exitDialog();
                    if (loginCallback != null) loginCallback.onSuccess(response);
                    // Bound accounts are greeted by their phone number, all others by their user
                    // id.
                    String showName = response.getUserId();
                    if (response.isBind()) {
                        showName = response.getPhone();
                    }
                    YHUtils.ToastShow(activity, "\t用户\"" + showName + "\"，欢迎您！");
                }
            });
        } else {
            exitDialog();
            // Skipping in bind mode is reported to the callback as a cancellation error.
            if (loginCallback != null) loginCallback.onError(new Exception("用户取消"));
        }

    }

    private void openPrivacyPolicy() {
        // Opens the privacy policy page in whatever app handles the VIEW intent.
        Uri uri = Uri.parse("https://www.studio.example/cn/PrivacyPolicy.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    private void sendSmsCode() {

        // Taps are ignored while a code is pending, and after the first tick the button is also
        // disabled.
        if (waitingCode) {
            Log.d(TAG, "isWaitCode: ");
            return;
        }

        String phoneNumber = phoneInput.getText().toString();
        if (phoneNumber.length() < 11 || !YHUtils.isMobilePhoneNumber(phoneNumber)) {
            YHUtils.ToastShow(activity, "手机号码有误");
            return;
        }

        YHLogin.getInstance().sendSms(phoneNumber, new YHCallback() {
            @Override
            public void onError(Exception e) {
                YHUtils.ToastShow(activity, "获取验证码失败 : " + e.getMessage());
            }

            @Override
            public void onSuccess(String message) {
                YHUtils.ToastShow(activity, "验证码获取成功请注意查收");
            }
        });

        // This is set right after the request goes out, not inside its callbacks, so the 30-second
        // lock applies whether or not sending succeeds.
        waitingCode = true;
        startCountdown();

    }

    private void exitDialog() {
        Log.d(TAG, "exit: ");
        // closeDialog alone would leave the timer running, so exitDialog stops it first.
        cancelTimer();
        closeDialog();
    }

    public static void closeDialog() {
        // dismiss runs the fade-out, but instance is cleared at once, so a showDialog call during
        // the fade creates a new dialog.
        if (instance != null) instance.dismiss();
        instance = null;
    }


    @Override
    public void onBackPressed() {
    }
}
