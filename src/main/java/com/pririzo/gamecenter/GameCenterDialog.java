/*
 * Shows a single shared game-center dialog whose middle area holds one inflated page at a time.
 * showDialog moves to the UI thread, and showInstance creates the static instance or reuses the
 * existing one; closeDialog dismisses and clears it. InitUI sets the main layout, binds the
 * outside-tap close and the menu radio group, then loads the account page. Menu checks go through
 * switchTab. The account page's buttons open sub-pages whose back button reloads the last checked
 * menu tab through checkedMenuId. Every page change passes through loadLayout, which replaces the
 * container's children.
 */
package com.pririzo.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pririzo.loginlib.view.BaseDialog;
import com.pririzo.tracklib.R;

public class GameCenterDialog extends BaseDialog {


    /**
     * Shared by the static show and close methods; null means no dialog is open, so the next
     * showDialog builds a fresh one.
     */
    private static GameCenterDialog instance;

    private View rootView;
    private View contentView;

    /**
     * Starts at the first menu button, matching the account page that InitUI loads, so a back
     * press before any menu change returns to the account page.
     */
    private int checkedMenuId = R.id.gu_group_btn0;//当前选中的menu

    public GameCenterDialog(Context context) {
        super(context);
    }

    /**
     * 绑定listener
     */
    private void setupListeners(){
        //点击空白区关闭
        findViewById(R.id.gu_root_empty).setOnClickListener(GameCenterDialog::onCloseClick);

        RadioGroup menuRadioGroup = findViewById(R.id.gu_group_menu);
        // Each checked change goes to onMenuChecked, which switches the page first and then
        // records the id.
        menuRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId)->{
            onMenuChecked(group, checkedId);
        });
    }

    /**
     * 切换子菜单
     */
    private void switchTab(int checkedId){

        LinearLayout contentFrame = null;
        int contentResourceId = 0;


        // Maps each menu button to its layout; the frame looked up here only supplies the parent
        // for inflation in loadLayout.
        if(checkedId == R.id.gu_group_btn0){
            contentFrame = findViewById(R.id.gu_account_view);
            contentResourceId = R.layout.gu_gamecenter_account;
        }
        else if(checkedId == R.id.gu_group_btn1){
            contentFrame = findViewById(R.id.gu_services_view);
            contentResourceId = R.layout.gu_gamecenter_services;
        }
        else if(checkedId == R.id.gu_group_btn2){
            contentFrame = findViewById(R.id.gu_phone_view);
            contentResourceId = R.layout.gu_gamecenter_sub_phone;
        }else{
            // Unknown ids leave the current page in place and do not reach loadLayout.
            return;
        }


        loadLayout(contentFrame,contentResourceId, false);
    }

    /**
     * 显示对话框
     */
    private static void showInstance(Activity activity){
        // An existing instance is reused as is, so a call with a different activity shows the
        // dialog built for the first one.
        if(instance == null){
            instance = new GameCenterDialog(activity);

            instance.activity = activity;
        }
        instance.show();
    }

    /**
     * 关闭对话框
     */
    public static void closeDialog(){
        if(instance != null){
            instance.dismiss();
        }
        instance = null;
    }

    private static void onCloseClick(View v){
        GameCenterDialog.closeDialog();
    }

    /**
     * 加载页面
     */
    private void loadLayout(LinearLayout parent,int resourceId, boolean needBack){

        // The parent passed in only supplies layout parameters, because attachToRoot is false. The
        // page is actually shown inside gu_group_root, whose old children are removed, so exactly
        // one page is visible.
        ViewGroup contentFragmentContainer = findViewById(R.id.gu_group_root);

        //加载布局
        contentView = LayoutInflater.from(this.activity).inflate(resourceId, parent,false);

        // Runs after contentView is assigned, because the listeners are looked up inside the newly
        // inflated page.
        setupLayoutListeners(resourceId, needBack);

        //显示布局
        contentFragmentContainer.removeAllViews();
        contentFragmentContainer.addView(contentView);

    }

    /**
     * 设置布局控件监听器
     */
    private void setupLayoutListeners(int resourceId, boolean needBack){

        // Only sub-pages opened from the account page pass needBack, so their layouts must contain
        // gu_view_back.
        if(needBack){
            View backBtn = contentView.findViewById(R.id.gu_view_back);
            backBtn.setOnClickListener(this::onBackClick);
        }

        // Only the account page gets its four shortcut buttons wired; other pages get no listeners
        // here.
        if(resourceId == R.layout.gu_gamecenter_account){

            View passwordViewBtn = contentView.findViewById(R.id.gu_password_go);
            passwordViewBtn.setOnClickListener(this::onPasswordClick);

            View phoneViewBtn = contentView.findViewById(R.id.gu_phone_go);
            phoneViewBtn.setOnClickListener(this::onPhoneClick);

            View realnameViewBtn = contentView.findViewById(R.id.gu_realname_go);
            realnameViewBtn.setOnClickListener(this::onRealnameClick);

            View settingViewBtn = contentView.findViewById(R.id.gu_setting_go);
            settingViewBtn.setOnClickListener(this::onSettingClick);

        }
    }

    //--------------------------- 监听事件聚合处 --------------------------------
    private void onMenuChecked(RadioGroup group, int checkedId){

        switchTab(checkedId);

        // Recorded after switching so onBackClick can rebuild this tab; opening a sub-page never
        // changes it.
        checkedMenuId = checkedId;
    }


    /** 返回按钮被点击 */
    private void onBackClick(View v){
        // Reloads the last menu tab from scratch through a new inflation rather than restoring an
        // earlier view.
        switchTab(checkedMenuId);
    }

    /** 设置密码按钮被点击 */
    private void onPasswordClick(View v){
        LinearLayout frameLayout = findViewById(R.id.gu_password_view);

        loadLayout(frameLayout, R.layout.gu_gamecenter_sub_password, true);
    }

    private void onPhoneClick(View v){
        LinearLayout frameLayout = findViewById(R.id.gu_phone_view);

        loadLayout(frameLayout, R.layout.gu_gamecenter_sub_phone, true);
    }

    private void onRealnameClick(View v){
        LinearLayout frameLayout = findViewById(R.id.gu_realname_view);

        loadLayout(frameLayout, R.layout.gu_gamecenter_sub_realname, true);
    }

    private void onSettingClick(View v){
        LinearLayout frameLayout = findViewById(R.id.gu_setting_view);

        loadLayout(frameLayout, R.layout.gu_gamecenter_sub_setting, true);
    }



    /**
     * 显示对话框
     */
    public static void showDialog(Activity activity){
        // Creating and showing the dialog must happen on the UI thread, so this entry point may be
        // called from any thread.
        activity.runOnUiThread(()->{
            GameCenterDialog.showInstance(activity);

        });
    }


    //------------------------------- Dialog -----------------------------------------

    @Override
    protected View InitUI() {
        //找到界面
        setContentView(R.layout.gu_gamecenter_main_v);

        //绑定监听器
        setupListeners();

        //加载账号子页面
        LinearLayout loginFrameLayout = findViewById(R.id.gu_account_view);

        // Loads the account page first, which matches the initial checkedMenuId.
        loadLayout(loginFrameLayout, R.layout.gu_gamecenter_account,false);


        this.rootView = findViewById(R.id.gu_root);

        return this.rootView;
    }

}
