/*
 * Robolectric tests of the game center dialog and the floating ball. The dialog test opens
 * GameCenterDialog and steps through each account sub-page and back, then through the tab buttons,
 * tapping views by name and finding pages by their text. The ball tests create a
 * SqWindowManagerFloatView and keep its window LayoutParams as at, then feed it touches built from
 * screen points. The ball updates those same params, so at shows where it sits after each drag.
 */
package com.pririzo.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.pririzo.TestApp;
import com.pririzo.gamecenter.floatView.SqWindowManagerFloatView;
import com.pririzo.tracklib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private TestApp app;
    private SqWindowManagerFloatView ball;
    private WindowManager.LayoutParams at;
    private DisplayMetrics screen;

    @Before
    public void setUp() {
        app = TestApp.start();
        screen = app.activity().getResources().getDisplayMetrics();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void tap(String view, String page) {
        app.host.tap(view);
        app.host.find(page);
    }

    @Test
    public void gameCenterTabsAndSubPagesSwitchAndAnEmptyTapCloses() {
        GameCenterDialog.showDialog(app.activity());
        // The dialog is read from GameCenterDialog's static instance field so the end of the test
        // can check it closed.
        Dialog dialog = (Dialog) TestApp.getStatic(GameCenterDialog.class.getName(), "instance");
        app.host.find("账号管理");
        // Pairs of a view to tap and the page text that must then show.
        String[] subs = {"gu_password_go", "修改密码", "gu_phone_go", "绑定手机", "gu_realname_go", "实名认证", "gu_setting_go", "设置"};
        for (int i = 0; i < subs.length; i += 2) {
            tap(subs[i], subs[i + 1]);
            tap("gu_view_back", "账号管理");
        }
        tap("gu_group_btn1", "客服服务");
        tap("gu_group_btn2", "绑定手机");
        tap("gu_group_btn0", "账号管理");
        // A tap on the gu_root_empty view closes the dialog.
        app.host.tap("gu_root_empty");
        app.waitFor("the game center to close", () -> !dialog.isShowing());
    }

    /**
     * A finger down at the first raw point, moved through the others and lifted at the last; then
     * the snap's time.
     */
    private void drag(int... raw) {
        long now = android.os.SystemClock.uptimeMillis();
        // Steps by two through the coordinate pairs plus one extra step. i of 0 is the down, each
        // later pair a move, and i equal to raw.length repeats the last pair as the up, since j is
        // capped at raw.length - 2. Four numbers give a down at pair 0, a move at pair 1 and an up
        // at pair 1.
        for (int i = 0; i < raw.length + 2; i += 2) {
            int j = Math.min(i, raw.length - 2);
            MotionEvent e = MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == raw.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, raw[j], raw[j + 1], 0);
            // Shifting by the ball's window position turns the screen points into view-local ones,
            // as a real touch would arrive.
            e.offsetLocation(-at.x, -at.y);
            ball.dispatchTouchEvent(e);
        }
        // 300 ms of idle clock lets the snap to an edge finish before the caller reads at.
        TestApp.idleFor(Duration.ofMillis(300));
    }

    private void showBall() {
        ball = new SqWindowManagerFloatView(app.activity(), R.drawable.gu_float_ball);
        ball.show();
        // Idles 100 ms so the ball is attached and laid out before its LayoutParams are read.
        TestApp.idleFor(Duration.ofMillis(100));
        at = (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    @Test
    public void floatBallShowsAtTheLeftFollowsADragSnapsAndATapToasts() {
        showBall();
        assertTrue(ball.isAttachedToWindow());
        // The ball starts at the left edge, at 40% of the screen height.
        assertEquals(0, at.x);
        assertEquals((int) (screen.heightPixels * 0.4), at.y);
        // Dropped right of the middle, the ball snaps to the right edge while y follows the
        // finger. The grab was 10 px below the top, so a release at 300 leaves y at 290.
        drag(10, at.y + 10, screen.widthPixels - 60, 300);
        assertEquals(screen.widthPixels - ball.getWidth(), at.x);
        assertEquals(290, at.y);
        // a drag in small steps, the finger on the ball all along, is no tap
        int x = at.x + 20;
        drag(x, 310, x - 10, 310, x - 20, 310);
        assertEquals(0, ShadowToast.shownToastCount());
        // A touch on the ball with no movement counts as a tap and shows the toast.
        app.host.touch("ball", ball);
        TestApp.idleFor(Duration.ofMillis(100));
        assertEquals("点击了悬浮球", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragStaysBetweenTopAndBottomAndReleaseSnapsToTheNearerEdgeAlsoAfterSmallSteps() {
        showBall();
        int right = screen.widthPixels - ball.getWidth();
        // Released right of the middle above the screen, y is clamped to 0 and x snaps to the
        // right edge.
        drag(10, at.y + 10, screen.widthPixels / 2 + 20, -50);
        assertEquals(right, at.x);
        assertEquals(0, at.y);
        // Released left of the middle below the screen, y clamps to the screen height less the
        // ball height, and x snaps to the left edge.
        drag(right + 10, 10, screen.widthPixels / 2 - 20, 2 * screen.heightPixels);
        assertEquals(0, at.x);
        assertEquals(screen.heightPixels - ball.getHeight(), at.y);
        // Six small 4 px steps near the left edge still end with the ball snapped to x 0.
        drag(10, 400, 14, 400, 18, 400, 22, 400, 26, 400, 30, 400);
        assertEquals(0, at.x);
    }
}
