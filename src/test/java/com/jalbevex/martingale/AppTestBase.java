/*
 * Supplies shared setup and helpers for Robolectric tests of MainActivity. Each test gets a
 * security manager that turns System.exit into an exception. It launches the activity through its
 * full lifecycle, then drives it with dialog button clicks and taps on the game view, running the
 * main looper after each step so posted work takes effect. await() polls for effects of worker
 * threads, and BitmapHolder gives the view a real canvas whose frames are counted.
 */
package com.jalbevex.martingale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Surface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Callable;

/**
 * Starts the app as Android does and drives it as a person would.
 */
abstract class AppTestBase {
    MainActivity activity;

    @Before
    public void trapExit() {
        // exitApp ends the process; here it throws instead, so that the test can see it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status, so a test can look for "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void releaseExit() {
        // Clearing it keeps the exit trap from reaching later tests.
        System.setSecurityManager(null);
    }

    MainActivity launch() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches, agrees to the terms and returns the game view. */
    MartingaleView launchAgreed() {
        launch();
        // Relies on the terms dialog being the latest alert after launch.
        click(DialogInterface.BUTTON_POSITIVE);
        return activity.mainView;
    }

    static void idle() {
        // Runs every task now queued on the main looper, such as runOnUiThread work posted from
        // other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Every text that the latest dialog shows in its views, a line each. */
    static String dialogText() {
        return dialogText(dialog());
    }

    static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Buttons are TextViews too, so their labels appear along with the title and message.
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class)) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void tap(MartingaleView view, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }

    static void tap(MartingaleView view, Sprites.Sprite sprite) {
        // One pixel in from the top-left corner lands inside, since hitTest() includes the left
        // and top edges.
        tap(view, sprite.getX() + 1, sprite.getY() + 1);
    }

    /** Runs the main looper until the worker threads have brought the condition about. */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of a 10 ms sleep plus a looper run, about 5 seconds, before the final
        // check fails the test.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * The host's holder has no surface and no canvas; this one has a surface and counts the
     * frames drawn on its bitmap.
     */
    static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        /**
         * Atomic, because frames may be posted from a thread other than the test's.
         */
        final AtomicInteger frames = new AtomicInteger();

        static BitmapHolder attach(MartingaleView view) {
            BitmapHolder holder = new BitmapHolder();
            // The field name must match the one in MartingaleView.
            ReflectionHelpers.setField(view, "surfaceHolder", holder);
            return holder;
        }

        @Override
        public Surface getSurface() {
            return new Surface();
        }

        @Override
        public Canvas lockCanvas() {
            try {
                // Each lock waits about 2 ms. An interrupt restores the thread's interrupt flag,
                // and the canvas is still returned.
                Thread.sleep(2);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.incrementAndGet();
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, parent before children, so results follow the order of the view tree.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
