/*
 * Shows a shared, non-cancelable form for real-name verification that takes a name and an ID
 * number. show and force set the static mode (0 or 1) that selects the tip text, then open records
 * an "enter_realname" event and shows the single static instance. Confirm checks the input lengths
 * and calls YHLogin.realNameVerify. Success, cancel and back all notify YHRealNameManager through
 * onRealOver, while an error only shows a toast and keeps the form open.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pririzo.core.YHUtils;
import com.pririzo.loginlib.YHLogin;
import com.pririzo.loginlib.YHRealNameManager;
import com.pririzo.loginlib.callback.YHLoginCallback;
import com.pririzo.loginlib.response.YHLoginResponse;
import com.pririzo.tracklib.R;
import com.pririzo.tracklib.YHEvent;
import com.pririzo.tracklib.YHInstance;

public class RealNameDialog extends BaseDialog{
    /**
     * Read only in InitUI, so it changes the tip text only when a new instance is first shown.
     */
    static int mode;
    private static RealNameDialog instance;

    public RealNameDialog(Context context) {
        super(context);
    }

    private static void open(Activity activity,String message){
        // The event is tracked on every call, even when the existing instance is reused.
        YHInstance.getInstance().trackEvent(new YHEvent("enter_realname"));
        if(instance==null){
            instance = new RealNameDialog(activity);
            instance.activity = activity;
        }
        instance.show();
    }

    private TextView tipsView;
    private EditText nameInput,idInput;
    private Button confirmButton,cancelButton;
    /**
     * When it is non-null, this text replaces the mode-based tip.
     */
    String message = null;
    boolean ready;

    private void onCancelClick(View view) {
        closeDialog();
        // Cancel counts as finishing the flow: the dialog closes and the manager is told, just as
        // on success.
        YHRealNameManager.getInstance().onRealOver(activity);
    }

    private void submitRealName() {
        // Rejects IDs shorter than 17 characters and names shorter than 2 characters before any
        // request is made.
        if(idInput.getText().length()<17|| nameInput.getText().length()<2){
            YHUtils.ToastShow(activity,"格式错误，请重新填写");
            return;
        }

        YHLogin.getInstance().realNameVerify(nameInput.getText().toString(),idInput.getText().toString(), new YHLoginCallback() {
            @Override
            public void onError(Exception e) {
                Log.d(TAG, "onError: "+e.getMessage());
                YHUtils.ToastShow(activity,"error: "+e.getMessage());
            }

            @Override
            public void onSuccess(YHLoginResponse response) {
                YHUtils.ToastShow(activity,"实名认证成功");
                // The manager is notified first, and the dismissal is then posted through
                // runOnUiThread.
                YHRealNameManager.getInstance().onRealOver(activity);
                activity.runOnUiThread(RealNameDialog::dismissDialog);
            }
        });
    }

    private static void dismissDialog() {
        closeDialog();
    }

    private void onConfirmClick(View view) {
        activity.runOnUiThread(this::submitRealName);
    }

    @Override
    protected View InitUI() {
        setContentView(R.layout.yh_real_name);

        ready = false;
        tipsView = findViewById(R.id.yh_real_tips);
        confirmButton = findViewById(R.id.yh_real_ok);
        nameInput = findViewById(R.id.yh_real_name_text);
        idInput = findViewById(R.id.yh_real_id);
        cancelButton = findViewById(R.id.yh_real_cancel);
        if(message==null){
            if(mode==1){
                tipsView.setText(R.string.real_name_verify);
            }else {
                tipsView.setText(R.string.real_name_tip);
            }
        }else {
            tipsView.setText(message);
        }
        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);

        // A null root means no fades, so dismissal is immediate.
        return null;
    }

    public static void closeDialog(){
        if(instance !=null) instance.dismiss();
        // instance is cleared so that the next open builds a new dialog, which reruns InitUI with
        // the current mode.
        instance = null;
    }

    public static void force(Activity activity){
        mode = 1;
        open(activity,"");
    }

    public static void show(Activity activity){
        mode = 0;
        open(activity,"");
    }

    private static String TAG = "YH-RealNameDialog";

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so Dialog's back handling does not close it, but the
        // manager is still notified.
        super.onBackPressed();
        Log.d(TAG, "onBackPressed: ");
        activity.runOnUiThread(this::notifyRealOver);
    }

    private void notifyRealOver() {
        YHRealNameManager.getInstance().onRealOver(activity);
    }
}
