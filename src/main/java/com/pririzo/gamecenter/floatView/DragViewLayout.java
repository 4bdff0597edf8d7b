/*
 * Makes a layout that floats in its own panel window and follows the finger, while its children
 * still handle touches through normal dispatch. show adds it to the window manager at the left
 * edge, 40% down the screen, and creates the layoutParams that every later move edits, so show
 * must run before any touch moves it. dispatchTouchEvent records the touch offsets on down and
 * repositions the window on each move through updatePosition. On release after a real drag it
 * snaps the window to the nearer side with animateToEdge. onLayout caches the view size that the
 * clamp and the snap target need.
 */
package com.pririzo.gamecenter.floatView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

//继承自RelativeLayout
public class DragViewLayout extends RelativeLayout {
    /**
     * The raw values are screen coordinates of the latest touch. touchXInView and yInView are the
     * down point's offset inside the view, kept so the same spot stays under the finger.
     */
    private float touchRawX, touchRawY, touchXInView;
    public float yInView;
    //上一次滑动的位置X
    int lastRawX,lastRawY;
    //是否在拖动
    boolean dragging = false;
    //拖动距离阀值, 大于后再启用拖动
    int touchSlop =0;
    //屏幕宽度
    int screenWidth,screenHeight;
    //window管理者
    WindowManager windowManager;
    //悬浮窗口配置
    WindowManager.LayoutParams layoutParams;
    //本view的宽高
    int viewWidth, viewHeight;


    public DragViewLayout(Context context) {
        this(context,null);
    }

    public DragViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DragViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Screen size is read once here and used for both vertical clamping and side snapping.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Slop in pixels; movement up to this far from the down point still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //得到窗口管理者
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);


    }


    private void updatePosition(boolean animated){

        // The window origin is the finger position minus the in-view offset. For example, a touch
        // at raw x 500 that began 30 px into the view puts the window at x 470.
        int x = (int)(touchRawX - touchXInView);
        int y = (int)(touchRawY - yInView);

        // With animated set, x jumps to the screen edge on the finger's side; the touch handler
        // here only calls this with false.
        if(animated){
            x = isOnRightHalf()? screenWidth : 0;
        }


        //上沿/下沿判定
        if (y < 0) {
            y = 0;
        }
        // Keeps the whole view on screen vertically: a 1920 px screen and a 120 px view allow y up
        // to 1800. Before the first layout viewHeight is 0, so the limit is the full height.
        if (y > screenHeight - viewHeight) {
            y = screenHeight - viewHeight;
        }
        layoutParams.x =x;
        layoutParams.y =y;
        //要记得给windows管理者应用新参数
        windowManager.updateViewLayout(this, layoutParams);

    }

    private void animateToEdge(){
        ValueAnimator valueAnimator;
        // Picks the nearer side from the window's left edge. For example, with a 1080 px screen, a
        // 120 px wide view and x 700, it animates from 700 to 960 over 200 ms.
        if (layoutParams.x < screenWidth / 2) {//靠左吸附
            valueAnimator = ValueAnimator.ofInt(layoutParams.x, 0);
        } else {//靠右吸附
            valueAnimator = ValueAnimator.ofInt(layoutParams.x, screenWidth - viewWidth);
        }
        valueAnimator.setDuration(200);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the value into the shared layoutParams and reapplies it, so y
                // stays where the drag left it.
                layoutParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(DragViewLayout.this, layoutParams);
            }
        });
        valueAnimator.start();
    }


    boolean isOnRightHalf(){
        boolean onRight = touchRawX > (screenWidth / 2);
        return onRight;
    }

    /**
     * 跟踪触摸位置以拖动悬浮窗, 事件仍交由父类分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) ev.getRawX();
                lastRawY = (int) ev.getRawY();

                yInView = ev.getY();
                touchXInView = ev.getX();

                touchRawX = ev.getRawX();
                touchRawY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int currentX = (int) ev.getRawX() ;
                // lastRawX and lastRawY are set only on down, so the delta is the total distance
                // from the down point, not from the previous move.
                int dX = currentX - lastRawX;
                int currentY = (int) ev.getRawY() ;
                int dY = currentY - lastRawY;
                if (Math.abs(dX) > touchSlop||Math.abs(dY) > touchSlop) {
                    dragging = true;
                }
                touchRawX = ev.getRawX();
                touchRawY = ev.getRawY();
                // The window follows every move, even below the slop; dragging only decides
                // whether the release counts as a drag.
                updatePosition(false);
                break;

            case MotionEvent.ACTION_UP:
                // After the slop was exceeded the window snaps to a side, and the flag is cleared
                // for the next gesture.
                if (dragging) {
                    animateToEdge();
                    dragging = false;
                    // a drag ends without a click on the child under the finger
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }

                break;
        }




        // Every event, including the rewritten one, still reaches the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }




    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Size is captured once at the first layout because the clamp and snap need it; later size
        // changes are not picked up.
        if (viewWidth==0){
            //拿到窗口View的宽高
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

    }

    /**
     * 显示窗口
     */
    public void show() {

        //新建图层参数
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,   //宽度自适应
                WindowManager.LayoutParams.WRAP_CONTENT,  //高度自适应
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,    //显示类型为面板
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);   //悬浮窗不可聚焦
        // Top-left gravity makes layoutParams.x and y plain offsets from the screen's top-left
        // corner, which is what updatePosition and animateToEdge write.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;   //调整悬浮窗初始位置为左上角
        layoutParams.x = 0;  //调整悬浮窗初始位置X
        // For example, a 1920 px high screen starts the view at y 768.
        layoutParams.y = (int)(screenHeight*0.4);  //调整悬浮窗初始位置y
        windowManager.addView(DragViewLayout.this, layoutParams);  //在当前界面（Activity）加一个图层，参数为悬浮窗的控件view和位置参数





    }

}
