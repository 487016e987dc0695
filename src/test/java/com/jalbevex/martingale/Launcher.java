/*
 * Renders one still image of the app as it looks at launch. It builds MainActivity through
 * Robolectric and idles the main looper so startup work and dialogs settle. It then draws the
 * window's view tree into a bitmap, lays the game frame and any showing alert dialog over it and
 * writes the result as a PNG. Native graphics mode makes the draw calls produce real pixels.
 */
package com.jalbevex.martingale;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would, prints the title of the dialog that shows and saves what a
 * person would see to target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the window.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        window.draw(canvas);

        // The host gives the SurfaceView no surface: its own render code draws the frame here.
        MartingaleView game = activity.mainView;
        // mainView is null while the terms dialog waits for agreement, so the frame is drawn only
        // when the view and its render thread both exist.
        if (game != null && game.renderThread != null) {
            Bitmap frame = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
            game.renderThread.drawFrame(new Canvas(frame));
            // The offset within the window places the frame exactly where the SurfaceView sits.
            int[] place = new int[2];
            game.getLocationInWindow(place);
            canvas.drawBitmap(frame, place[0], place[1], null);
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            View dialogWindow = dialog.getWindow().getDecorView();
            // A translucent black wash dims the screen; the dialog is a separate window outside
            // the activity's view tree, so it is drawn by hand and centred.
            canvas.drawColor(0x99000000);
            canvas.translate((screen.getWidth() - dialogWindow.getWidth()) / 2f, (screen.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }

        // FileOutputStream throws if the target folder does not exist, so the PNG can only be
        // written when target is present under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
