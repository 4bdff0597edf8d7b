/*
 * Shows a modal message box with a title, a message and up to two buttons, and reports the user's
 * choice to a callback as the string "yes" or "no". The static showDialog overloads fill the
 * fields before show(), so InitUI, which runs from onCreate, already sees them. A click closes the
 * box first and then fires the callback.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pririzo.loginlib.callback.YHResultCallback;
import com.pririzo.tracklib.R;

public class BoxDialog extends BaseDialog {

    public BoxDialog(Context context) {
        super(context);
    }

    private String titleText, messageText, yesText, noText;
    private YHResultCallback resultCallback;


    /**
     * With both button texts null, the yes and no buttons keep their layout labels and both stay
     * visible.
     */
    public static void showDialog(Activity activity, String title, String message, YHResultCallback callback) {
        showDialog(activity, title, message, null, null, callback);
    }

    public static void showDialog(Activity activity, String title, String message, String yesText, YHResultCallback callback) {
        // Passing "-1" as the no text hides the no button, which leaves a single-choice box.
        showDialog(activity, title, message, yesText, "-1", callback);
    }

    public static void showDialog(Activity activity, String title, String message, String yesText, String noText, YHResultCallback callback) {

        BoxDialog dialog = new BoxDialog(activity);
        dialog.activity = activity;
        dialog.titleText = title;
        dialog.messageText = message;
        dialog.yesText = yesText;
        dialog.noText = noText;
        dialog.resultCallback = callback;
        // InitUI reads these fields during onCreate, so they must be set before this call.
        dialog.show();

    }

    @Override
    protected View InitUI() {
        setContentView(R.layout.yh_text_box);

        TextView titleView = findViewById(R.id.yh_box_title);
        titleView.setText(titleText);

        TextView messageView = findViewById(R.id.yh_box_text);
        // append adds the message to whatever text the layout already holds rather than replacing
        // it.
        messageView.append(messageText);

        Button yesButton = findViewById(R.id.yh_box_yes);
        Button noButton = findViewById(R.id.yh_box_no);

        if (!TextUtils.isEmpty(yesText)) {
            yesButton.setText(yesText);
        }

        // "-1" hides the "no" button
        noButton.setVisibility("-1".equals(noText)?View.GONE:View.VISIBLE);


        if (!TextUtils.isEmpty(noText)) {
            noButton.setText(noText);
        }


        yesButton.setOnClickListener(this::onYesClick);
        noButton.setOnClickListener(this::onNoClick);


        // Returning null turns off the BaseDialog fades, so dismissal happens immediately.
        return null;
    }

    /*************************   event ***********************************/

    private void onYesClick(View view) {
        // Clicks already arrive on the UI thread, so runOnUiThread runs the handler right away.
        activity.runOnUiThread(this::handleYes);
    }

    private void handleYes() {
        // The box is closed first, so it is already gone by the time the callback sees the result.
        closeDialog();
        if(resultCallback!=null) resultCallback.onResult("yes");
    }

    private void onNoClick(View view) {
        activity.runOnUiThread(this::handleNo);
    }

    private void handleNo() {
        closeDialog();
        if(resultCallback!=null) resultCallback.onResult("no");
    }

    /*************************   end   ***********************************/

    public void closeDialog() {
        dismiss();
    }
}
