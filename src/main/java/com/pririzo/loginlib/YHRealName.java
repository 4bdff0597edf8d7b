/*
 * Enforces real-name play rules on a timer: each check stops any timer, fetches the server config
 * through YHLogin and caches it, falling back to the cached or built-in config on error.
 * runRealNameOperation then decides from the stored login response: adults stop the timer, while
 * minors and unverified users are checked against a weekly schedule string and are either
 * rechecked after the config's heart delay or shown the exit dialog. The first unverified check
 * shows the real-name dialog instead. onResume starts a check, and startHeartTimer replaces any
 * pending one, so at most one check is scheduled.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.pririzo.core.util.LocalData;
import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class YHRealName {

    private static String TAG = "YH-" + "RealName";

    private static YHRealName instance;

    /**
     * Delay used when the config is not open; reset to 60 after each successful fetch and
     * unchanged after a failed one.
     */
    int heartSeconds = 60;//60s 一次

    /**
     * Cleared by the first check that finds an unverified user, so the real-name dialog is shown
     * once per instance.
     */
    private boolean firstPrompt = true;
    /**
     * Fallback schedule for both minors and unverified users when no config has been cached.
     */
    String defaultPlaySchedule = "000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000000000000000000000000000000000000000000011000000";

    private Timer timer;

    private YHRealName() {
    }

    /**
     * Does nothing when no timer is pending; after cancel and purge the field is nulled so a new
     * Timer is built next time.
     */
    void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    /**
     * Schedules a single run, not a repeating one; the next check comes from runRealNameOperation
     * calling this again. The delay is second × 1000 ms, so a heart of 30 waits 30000 ms.
     */
    void startHeartTimer(Activity activity, int second) {
        Log.d(TAG, "verifyHeartEvent: " + second);
        stopTimer();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the check is moved onto the UI thread.
                activity.runOnUiThread(() -> {
                    doPostRealVerify(activity);
                });

            }
        }, second * 1000);
    }

    /**
     * 获取实名认证后台配置
     * @param activity
     */
    public void doPostRealVerify(Activity activity) {

        Log.d(TAG, "doRealVerify: ");
        activity.runOnUiThread(() -> verifyRealName(activity));

    }


    private void verifyRealName(Activity activity) {

        // The pending timer is stopped first; when there is no login the method returns with no
        // timer, and checks stop until the next onResume.
        stopTimer();
        if (YHLogin.getInstance().getLoginResponse() == null) {
            Log.d(TAG, "doRealVerify: 登录信息为 null");
            return;
        }
        YHLogin.getInstance().postRealNameConfig(new YHRealNameCallBack() {
            @Override
            public void onError(Exception e) {
                // On a fetch error the last cached config is used, or the defaults when none is
                // cached, and heartSeconds keeps its current value.
                YHRealConfigResponse response = getLocalRealConfig(activity);
                runRealNameOperation(activity, YHLogin.getInstance().getLoginResponse(), response);
            }

            @Override
            public void onSuccess(YHRealConfigResponse realConfig) {

                setLocalRealConfig(activity, realConfig);
                heartSeconds = 60;
                runRealNameOperation(activity, YHLogin.getInstance().getLoginResponse(), realConfig);
            }
        });
    }

    public YHRealConfigResponse getLocalRealConfig(Activity activity) {
        String response = LocalData.getUserLocalData(activity, "userInfo", "realNameResponse", null);
        // With nothing cached the defaults are: open, not forced, a 30 second heart, and
        // defaultPlaySchedule for both groups.
        if (response == null) {
            YHRealConfigResponse realConfig = new YHRealConfigResponse();
            realConfig.setOpen(true);
            realConfig.setForce(false);
            realConfig.setHeart(30);
            realConfig.setNotAdult(defaultPlaySchedule);
            realConfig.setNotVerified(defaultPlaySchedule);
            return realConfig;
        } else {

            return new Gson().fromJson(response, YHRealConfigResponse.class);
        }
    }

    public static synchronized YHRealName getInstance() {
        if (instance == null) {
            instance = new YHRealName();
        }
        return instance;
    }


    /**
     * The schedule is 48 half-hour slots per day of UTC+8, with day 0 being Sunday. A '1' means
     * play is allowed.
     */
    public boolean isAllowPlay(String playSchedule) {
        // 336 is 7 days × 48 slots; any shorter schedule denies play.
        if (playSchedule.length() < 336) {
            Log.d(TAG, "isAllowPlay: 长度不足");
            return false;
        }
        Long date = System.currentTimeMillis();
        Date currentTime = new Date(date);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(currentTime);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        day = day < 0 ? 0 : day;
        Long millisPerDay = 24 * 60 * 60 * 1000L;
        // start of the current day in UTC+8
        Long zeroTime = date - (date + 8 * 60 * 60 * 1000) % millisPerDay;
        // Example: at 10:15 UTC+8, (date + 8h) % day is 10h15m, so zeroTime is UTC+8 midnight and
        // slot = 615 / 30 = 20.
        int slot = (int) Math.floor((date - zeroTime) / (30 * 60 * 1000L));
        // Example: day 2 (Tuesday) reads characters 96 to 143, and slot 20 then checks character
        // 116.
        String daySchedule = playSchedule.substring(day * 48, day * 48 + 48);
        if (daySchedule.substring(slot, slot + 1).equals("1")) {
            return true;
        } else {
            return false;
        }
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume: ");
        doPostRealVerify(activity);
    }

    /**
     * A null login stops the timer; a config that is not open skips all rules and only schedules
     * the next check after heartSeconds.
     */
    protected void runRealNameOperation(Activity activity, YHLoginResponse loginResponse, YHRealConfigResponse realConfig) {
        if (loginResponse == null) {
            Log.d(TAG, "runRealOperation: 登录信息为 null");
            stopTimer();
            return;
        }



        if (!realConfig.isOpen()) {
            Log.d(TAG, "realConfig.isOpen :" + realConfig.isOpen());

            startHeartTimer(activity, heartSeconds);
            return;
        }

        Log.d(TAG, "runReal: isVerified " + loginResponse.isVerified() + ", isAdult " + loginResponse.isAdult());
        if (loginResponse.isVerified()) {
            if (loginResponse.isAdult()) {
                Log.d(TAG, "runReal: adult");
                stopTimer();
            } else {
                if (isAllowPlay(realConfig.getNotAdult())) {
                    Log.d(TAG, "runReal: notAdult allow");
                    startHeartTimer(activity, realConfig.getHeart());
                } else {
                    stopTimer();
                    YHRealNameExitDialog.exitDialog(activity, false);
                }
            }
        } else {

            // On the first unverified check the timer stays stopped and no further check is
            // scheduled from here; the dialog is shown instead.
            if (firstPrompt) {
                stopTimer();
                firstPrompt = false;
                RealNameDialog.show(activity);
                return;
            }

            // A forced config sends unverified users to the exit dialog without looking at the
            // schedule, and the timer is not restarted.
            if (realConfig.isForce()) {
                YHRealNameExitDialog.exitDialog(activity, false);
            } else {
                if (isAllowPlay(realConfig.getNotVerified())) {
                    Log.d(TAG, "runReal: notAdult allow");
                    startHeartTimer(activity, realConfig.getHeart());
                } else {
                    stopTimer();
                    YHRealNameExitDialog.exitDialog(activity, false);
                }
            }
        }
    }

    /**
     * Stored as Gson JSON under "userInfo"/"realNameResponse", the key getLocalRealConfig reads
     * back.
     */
    public void setLocalRealConfig(Activity activity, YHRealConfigResponse realConfig) {
        LocalData.setUserLocalData(activity, "userInfo", "realNameResponse", new Gson().toJson(realConfig));
    }
}
