/*
 * Runs a recurring real-name and age check for the logged-in account. onLoginResponse, onResume
 * and onRealOver all lead to loadConfig, which asks YHLogin for the real-name config (or reads the
 * locally stored copy if the request fails) and hands it to onConfig. onConfig saves the config,
 * keeps a repeating timer that calls loadConfig again, and compares the config with the login
 * response to show the verification dialog or the exit dialog. The loading and showing flags
 * coordinate these steps: loading blocks overlapping requests until onConfig clears it, and
 * showing blocks every load while the dialog is open, until onRealOver resets it.
 */
package com.pririzo.loginlib;

import android.app.Activity;
import android.util.Log;

import com.pririzo.loginlib.callback.YHRealNameCallBack;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.loginlib.response.YHRealConfigResponse;
import com.pririzo.loginlib.view.RealNameDialog;
import com.pririzo.loginlib.view.YHRealNameExitDialog;

import java.util.Timer;
import java.util.TimerTask;

public class YHRealNameManager {

    /**
     * Set by onLoginResponse and used by the dialogs and the local config store, so it must be set
     * before the first config arrives.
     */
    protected Activity activity;
    protected boolean loading = false;
    protected boolean show = false;
    protected boolean showing = false;
    /**
     * Period of the current timer in seconds, compared in createTimer to decide whether the timer
     * must be rebuilt.
     */
    private int heartInterval;
    private static String logTag = "YH-RealNameManager";

    private Timer heartTimer;
    private static YHRealNameManager instance;
    public static synchronized YHRealNameManager getInstance() {
        if (instance == null) {
            instance = new YHRealNameManager();
        }
        return instance;
    }


    /**
     * Keeps at most one timer: an existing timer with the same interval is kept, and a different
     * interval cancels and replaces it. The first check runs at once (delay 0), then every
     * interval seconds, e.g. 30 gives a period of 30000 ms. The interval must be positive, because
     * Timer.schedule rejects a period of zero or less.
     */
    protected void createTimer(int interval) {
        if (heartTimer != null && interval == heartInterval) {
            return;
        }

        if (heartTimer != null && interval != heartInterval) {
            heartTimer.cancel();
        }

        this.heartTimer = new Timer();
        TimerTask heartTask = new TimerTask() {
            @Override
            public void run() {
                loadConfig();
            }
        };
        this.heartTimer.schedule(heartTask, 0, interval * 1000);
        this.heartInterval = interval;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Synchronized with onConfig, so the flag checks and the start of a request cannot interleave
     * across the timer thread and callers.
     */
    protected synchronized void loadConfig() {
        if (loading || showing) {
            return;
        }

        // Stays true until onConfig clears it; on the path that opens the verification dialog,
        // onRealOver clears it instead.
        loading = true;
        YHLogin.getInstance().postRealNameConfig(new YHRealNameCallBack() {
            @Override
            public void onError(Exception exception) {
                YHRealConfigResponse data = YHRealName.getInstance().getLocalRealConfig(activity);
                onConfig(data);
            }

            @Override
            public void onSuccess(YHRealConfigResponse data) {
                onConfig(data);
            }
        });
    }

    /**
     * Decision order: no data, config off, no login or an adult account all end the cycle. An
     * unverified account gets the dialog on the first pass, and an exit on later passes if the
     * config forces verification. Otherwise isAllowPlay checks the play-time text: the minor text
     * for verified accounts and the unverified text for the rest.
     */
    protected synchronized void onConfig(YHRealConfigResponse data) {
        if (data == null) {
            loading = false;
            return;
        }

        YHRealName.getInstance().setLocalRealConfig(activity, data);
        // Runs before the open check, so the heartbeat keeps polling even while the config is
        // switched off.
        createTimer(data.getHeart());

        if (!data.isOpen()) {
            loading = false;
            return;
        }

        YHLoginResponse response = YHLogin.getInstance().getLoginResponse();
        if (response == null) {
            loading = false;
            return;
        }

        if (response.isAdult()) {
            // Nulling the timer lets a later createTimer build a new one instead of treating the
            // cancelled timer as still running.
            if (heartTimer != null) {
                heartTimer.cancel();
                heartTimer = null;
            }
            loading = false;
            return;
        }

        if (!response.isVerified()) {
            if (!show) {
                showAlert();
                // Returns without clearing loading, so every load stays blocked until onRealOver.
                return;
            }
            // Only reached once show is true, i.e. after the dialog has already been shown once.
            if (data.isForce()) {
                loading = false;
                showExit();
                return;
            }
        }

        String message = response.isVerified()
                ? data.getNotAdult()
                : data.getNotVerified();

        boolean allowPlay = YHRealName.getInstance().isAllowPlay(message);
        if (!allowPlay) {
            showExit();
        }

        loading = false;
    }

    /**
     * Skips the request for adult accounts and when no login response exists, but still records
     * the activity.
     */
    public void onLoginResponse(Activity activity) {
        Log.d(logTag, "post real name");
        this.activity = activity;
        if (loading) {
            return;
        }

        YHLoginResponse response = YHLogin.getInstance().getLoginResponse();
        if (response == null) {
            return;
        }

        if (response.isAdult()) {
            return;
        }

        loadConfig();
    }

    /**
     * Does nothing unless the verification dialog is marked as showing; it then clears both flags
     * and runs the check again for the possibly updated account.
     */
    public void onRealOver(Activity activity) {
        if (!showing) {
            return;
        }

        loading = false;
        showing = false;
        onLoginResponse(activity);
    }

    public void onResume() {
        loadConfig();
    }

    public void onStop() {
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Setting show means a later unverified result goes to the force/exit branch instead of
     * opening the dialog again.
     */
    protected void showAlert() {
        show = true;
        showing = true;
        RealNameDialog.show(activity);
    }

    protected void showExit() {
        YHRealNameExitDialog.exitDialog(activity,false);
    }


}
