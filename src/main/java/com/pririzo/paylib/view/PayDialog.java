/*
 * Shows a bottom panel for choosing a payment method, with one dialog kept in a static field.
 * showSinglePayDialog stores the config and activity and shows the dialog. onCreate then builds
 * the views, sizes the panel and slides it up, and fills the method list when the slide ends.
 * Picking a method calls YHPayment.doPay; the cancel button or a tap outside the panel reports a
 * cancel error instead. Each of these slides the panel down, then dismisses and clears the shared
 * instance. The interactive flag lets only the first such action reach doPay or the callback.
 */
package com.pririzo.paylib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririzo.core.util.ResUtils;
import com.pririzo.paylib.YHPayment;
import com.pririzo.paylib.config.PayItemInfo;

import java.util.List;

// 选择支付方式界面,有多种支付方式时使用
public class PayDialog extends Dialog {

    /**
     * Product, price, language and callback for the current flow; read by the views and by every
     * exit path.
     */
    private PayDialogConfig config;
    /**
     * Activity handed to the item adapter and to doPay.
     */
    private Activity activity;

    /**
     * Payment id of the tapped row, reset to -1 right after doPay.
     */
    private int selectedItemId;
    /**
     * Panel root "pay_ui", looked up in resizeLayout; hideDialog and showDialog do nothing while
     * it is null.
     */
    private RelativeLayout dialogLayout;

    /**
     * True from the end of onCreate until the first selection or cancel; it keeps a second tap
     * from paying or cancelling twice.
     */
    private boolean interactive;

    /**
     * Single shared dialog; cleared by closeSinglePayDialog so the next show builds a fresh one.
     */
    private static PayDialog instance;

    public PayDialog(Context context) {
        // Uses the style resource named PayDialog, looked up by name through ResUtils.
        super(context, ResUtils.getResourseId(context, "style", "PayDialog"));
    }

    private View findViewByResName(String name) {
        // Resolves a view by its id resource name, so layouts are matched by name rather than by
        // generated ids.
        return findViewById(ResUtils.getResourseId(getContext(), "id", name));
    }

    private void hideDialog() {
        if (dialogLayout == null) {
            return;
        }

        // The panel slides down from minBound - height to minBound on the shorter screen edge, the
        // reverse of showDialog. For example, a 1080 by 1920 screen with a 1080 panel moves it
        // from 0 to 1080.
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int minBound = width > height ? height : width;

        // 获取布局宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();
        Animation closeAnimation = new TranslateAnimation(
            Animation.ABSOLUTE,  0f,  Animation.ABSOLUTE,  0f,
            Animation.ABSOLUTE, minBound - params.height, Animation.ABSOLUTE, minBound
        );
        closeAnimation.setDuration(200);
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the 200 ms slide to finish, then clears the shared instance.
                PayDialog.closeSinglePayDialog();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });

        dialogLayout.startAnimation(closeAnimation);
    }

    /**
     * Treats large and extra-large screen size classes as pads. This picks the pad layout, the
     * text sizes and the scaled panel size.
     */
    private boolean isPadLayout(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 响应点击消息
    private boolean handleTouch(View v, MotionEvent event) {
        // Once inactive, every touch is consumed and ignored.
        if (!interactive) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Display display = getWindow().getWindowManager().getDefaultDisplay();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();
            // The panel is taken as horizontally centred and bottom-aligned. For example, a 1920
            // by 1080 screen with a 1080 panel gives left (1920 - 1080) / 2 = 420 and top 0.
            float left = (display.getWidth() - params.width) / 2;
            float top = display.getHeight() - params.height;

            // Only a release outside the panel's columns or above its top edge counts as a cancel.
            if (event.getX() >= left && event.getX() <= left + params.width
                && event.getY() >= top) {
                return true;
            }
            hideDialog();
            interactive = false;
            // Reports the same code 10110 and message as the cancel button, with null channel and
            // order id.
            this.config.callback.onError(10110, "Cancel the payment", this.config.productId, this.config.payload, null, null);
        }
        return true;
    }

    // 初始化界面
    private void initViews() {
        // Chooses the yh_pay_ipad layout on large screens and yh_pay otherwise.
        setContentView(ResUtils.getResourseId(getContext(), "layout", isPadLayout(getContext())?"yh_pay_ipad":"yh_pay"));

        // 设置
        Window window = getWindow();
        // The window fills the screen so taps around the panel reach the base view's touch
        // listener. System cancel and outside-touch cancel are turned off, so every exit goes
        // through paths that notify the callback.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        TextView name = (TextView)findViewByResName("pay_shop_name");
        if (name != null) {
            name.setText(this.config.getName());
        }

        TextView price = (TextView)findViewByResName("pay_shop_price");
        if (price != null) {
            // Price is shown after a yuan sign, at size 20 on pads and 30 otherwise.
            price.setText("￥" + this.config.getPrice());
            price.setTextSize(isPadLayout(getContext())?20:30);
        }

        TextView payee = (TextView)findViewByResName("pay_payee");
        if (payee != null) {
            // Language id 1 selects the Chinese text and any other id the English text; the cancel
            // button follows the same rule.
            payee.setText(this.config.getLanguageId() == 1 ? "收款方" : "Payee");
        }

        TextView payeeName = (TextView)findViewByResName("pay_payee_name");
        if (payeeName != null) {
            boolean isPad = isPadLayout(getContext());
            payeeName.setText("示例科技");
            payeeName.setTextSize(isPad ? 16 : 14);
        }

        // 取消按钮
        Button cancel = (Button)findViewByResName("pay_cancel");
        cancel.setText(this.config.getLanguageId() == 1 ? "取消支付" : "Cancel Payment");

        // 给按钮添加事件监听
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!interactive) {
                    return;
                }
                // Cleared before hiding, so a second tap during the slide does nothing.
                interactive = false;
                PayDialog.this.hideDialog();                                      //点击取消按钮
                PayDialog.this.config.callback.onError(10110, "Cancel the payment", PayDialog.this.config.productId, PayDialog.this.config.payload, null, null);
            }     
        });    
    }


    /**
     * Makes the panel a square. On pads the size is scaled from the landscape width or the
     * portrait height; on phones it is the shorter screen edge.
     */
    private void resizeLayout() {
        if (dialogLayout == null) {
            dialogLayout = (RelativeLayout)findViewByResName("pay_ui");
        }

        int size = 0;

        Display display = getWindow().getWindowManager().getDefaultDisplay();

        if (isPadLayout(getContext())) {
            float edge = 0;
            if (isLandscape()) {
                edge = display.getWidth();
            } else {
                edge = display.getHeight();
            }
            float scale = 0;
            // The 750 base is scaled by the ratio between the edge and 1334. Example: edge 1024
            // gives ceil(750 * 0.7676) = 576. Edge 2048 gives ceil(750 * 1.5352) = 1152.
            if (edge > 1334) {
                scale = 1.0f * edge / 1334.0f;
            } else {
                scale = edge / 1334.0f;
            }
            size = (int)Math.ceil(750 * scale);
        } else {
            if (display.getWidth() > display.getHeight()) {
                // For example, a 1080 by 2340 phone gives 1080, so the panel spans the full width
                // in portrait.
                size = display.getHeight();
            } else {
                size = display.getWidth();
            }
        }

        // 调整布局大小
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();  
        lp.width = size;
        lp.height = size;
        dialogLayout.setLayoutParams(lp);
    }

    public static void closeSinglePayDialog() {
        // When no dialog exists, only the field is reset; afterwards showSinglePayDialog creates a
        // new dialog.
        if (instance != null) {
            instance.dismiss();
        }

        instance = null;
    }


    private void initItemList() {
        // Runs only once the open slide has ended, so the list fills after the panel is in place.
        ListView listView = (ListView)findViewByResName("pay_items");
        if (listView != null) {
            // siyuanA is used for language 1 and siyuanB otherwise; each payment method builds its
            // item for that language and caches it.
            String fontName = this.config.getLanguageId() == 1 ? "siyuanA" : "siyuanB";
            List<PayItemInfo> items = YHPayment.getInstance().getPayItemInfoList(getContext(), this.config.getLanguageId(), fontName);
            PayItemAdapter payItemAdapter = new PayItemAdapter(items, activity);
            listView.setAdapter(payItemAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                
                if (interactive) {
                    // The adapter returns each payment's own id as the row id, so itemId is the
                    // payment id passed to doPay.
                    selectedItemId = (int)itemId;
                    YHPayment.getInstance().doPay(selectedItemId, activity, 
                        config.getProductId(), config.isConsumable(), 
                        config.getExtra(), config.getPayload(), 
                        config.callback);
                }
                // The dialog closes after any row tap, even when inactive; in that case no payment
                // starts.
                selectedItemId = -1;
                hideDialog();
                interactive = false;
            }
        });

    }

    private void setTouchListener() {
        // Touches land on the full-screen base view pay_ui_base; when it is absent, no outside-tap
        // cancel is wired.
        RelativeLayout viewBase = findViewById(ResUtils.getResourseId(getContext(), "id", "pay_ui_base"));
        if (viewBase == null) {
            return;
        }

        viewBase.setOnTouchListener((View view, MotionEvent event) -> handleTouch(view, event));
    }

    private void showDialog() {
        if (dialogLayout == null) {
            return;
        }

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Slides the panel up by its own height from the bottom of the shorter edge, over 200 ms.
        int minBound = width > height ? height : width;

        // 获取布局宽高
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialogLayout.getLayoutParams();
        Animation openAnimation = new TranslateAnimation(
            Animation.ABSOLUTE,  0f,  Animation.ABSOLUTE,  0f,
            Animation.ABSOLUTE, minBound, Animation.ABSOLUTE, minBound - params.height
        );
        openAnimation.setDuration(200);
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The item list is filled only after the open slide completes.
                PayDialog.this.initItemList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        dialogLayout.startAnimation(openAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters. The views must exist before resizeLayout finds pay_ui, and the size must
        // be set before showDialog reads the height for its slide. Interactive turns on last.
        initViews();
        resizeLayout();
        showDialog();
        setTouchListener();
        this.interactive = true;
    }


    public static void showSinglePayDialog(Activity activity, PayDialogConfig config) {

        // If a dialog is already open, only its config and activity are swapped. onCreate does not
        // run again on a second show, so the texts already shown stay as built.
        if (instance == null) {
            instance = new PayDialog(activity);
        }
        instance.config = config;
        instance.activity = activity;
        instance.show();
    }

    public boolean isLandscape() {

        // Any orientation other than landscape counts as portrait.
        int orientation = this.getContext().getResources().getConfiguration().orientation; 
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){   
           
            return true; 
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT){
            return false;
        }         
        return false; 
    }

}
