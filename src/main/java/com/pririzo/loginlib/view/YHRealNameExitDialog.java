/*
 * Shows one shared dialog that tells the player either to complete real-name verification or that
 * the game will exit. exitDialog writes the verify flag and optional message into static fields,
 * then showDialog creates the single instance if none exists and shows it. InitUI reads those
 * static fields to choose the message and which buttons appear. closeDialog dismisses the dialog
 * and clears the instance, so the next exitDialog call builds a new one.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.tracklib.R;

public class YHRealNameExitDialog extends BaseDialog {

    /**
     * Chooses between the verify layout (go button and spacer shown) and the exit-only layout, and
     * picks the default message resource.
     */
    private static boolean needRealNameVerify = false;

    /**
     * Custom message that replaces the default string resource when it is set.
     */
    private static String tipMessage = null;

    /**
     * The dialog currently on screen, or null after closeDialog.
     */
    private static YHRealNameExitDialog instance = null;

    public YHRealNameExitDialog(Context context) {
        super(context);
    }

    private void goRealNameVerify() {
        // Clears the shared instance before the forced verification flow opens, so a later
        // exitDialog creates a new dialog instead of reusing this one.
        closeDialog();
        RealNameDialog.force(activity);
    }

    private static void showDialog(final Activity activity, String tipMessage) {
        // A second call while a dialog exists only shows it again and does not create a new
        // dialog.
        if (instance == null) {
            instance = new YHRealNameExitDialog(activity);
            instance.activity = activity;
        }
        instance.show();
    }

    private void onVerifyClick(View view) {
        activity.runOnUiThread(() -> {
            goRealNameVerify();
        });
    }

    private void exitGame() {
        YHUtils.ToastShow(activity, "退出游戏");
        closeDialog();
        // Ends the whole process right after the toast and the dismiss, so nothing queued after
        // this line runs.
        System.exit(0);
    }

    private void onExitClick(View view) {
        activity.runOnUiThread(() -> {
            exitGame();
        });
    }

    @Override
    protected View InitUI() {
        setContentView(R.layout.yh_real_name_tips);

        TextView messageView = findViewById(R.id.yh_real_tip_msg);
        // The literal text "null" and the empty string count as no message and fall back to the
        // resource that matches the verify flag.
        if (tipMessage != null && !tipMessage.equals("null") && !tipMessage.equals("")) {
            messageView.setText(tipMessage);
        } else {
            messageView.setText(needRealNameVerify ? R.string.real_name_verify : R.string.real_name_exit);
        }
        findViewById(R.id.yh_real_tip_space).setVisibility(needRealNameVerify ? View.VISIBLE : View.GONE);

        Button go = findViewById(R.id.yh_real_tip_go);
        go.setVisibility(needRealNameVerify ? View.VISIBLE : View.GONE);
        if (needRealNameVerify) {
            go.setOnClickListener(this::onVerifyClick);
        }

        Button exit = findViewById(R.id.yh_real_tip_exit);
        exit.setOnClickListener(this::onExitClick);

        return null;
    }

    public static void closeDialog() {
        BaseDialog dialog = instance;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cleared even when there was nothing to dismiss, so repeated calls are harmless.
        instance = null;
    }

    public static void exitDialog(Activity activity, boolean needRealNameVerify) {
        exitDialog(activity, needRealNameVerify, null);
    }

    public static void exitDialog(Activity activity, boolean needRealNameVerify, String tipMessage) {
        YHRealNameExitDialog.needRealNameVerify = needRealNameVerify;
        YHRealNameExitDialog.tipMessage = tipMessage;
        showDialog(activity, "");
    }
}
