/*
 * Base for full-screen, non-cancelable dialogs whose subclasses build their content in InitUI
 * during onCreate. If InitUI returns a root view, that view fades in when the dialog is created
 * and fades out on dismiss, and the real dismissal waits until the 200 ms fade ends. A null root
 * skips both fades and dismisses at once.
 */
package com.pririzo.loginlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.pririzo.core.util.ResUtils;

public abstract class BaseDialog extends Dialog {

    /**
     * Root view returned by InitUI; when it is null, no fade animation runs.
     */
    protected View uiRoot;
    protected  Activity activity;


    protected abstract View InitUI();

    public BaseDialog(Context context) {
        // The theme is looked up by resource name at runtime rather than through a generated R
        // constant.
        super(context, ResUtils.getResourseId(context, "style", "MyDialogStyle"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside touches nor the back key close the dialog, so subclasses have to close
        // it through dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        uiRoot = InitUI();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        fadeUiRoot(true,null);
    }

    private void fadeUiRoot(boolean fadeIn, Animation.AnimationListener animationListener) {
        if(uiRoot==null)return;
        int duration = 200;
        // Alpha runs from 0 to 1 for a fade-in and from 1 to 0 for a fade-out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(fadeIn?0:1, fadeIn?1:0);
        alphaAnimation.setDuration(duration);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        if(animationListener!=null) animationSet.setAnimationListener(animationListener);
        uiRoot.startAnimation(animationSet);
    }

    @Override
    public void dismiss() {
        if(uiRoot==null){
            super.dismiss();
            return;
        }
        
        fadeUiRoot(false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The qualified super call reaches Dialog.dismiss; calling dismiss() here would
                // start another fade instead of closing.
                BaseDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
