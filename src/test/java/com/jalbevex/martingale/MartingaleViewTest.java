/*
 * Tests MartingaleView, the SurfaceView that draws the game's sprites and handles taps on them.
 * Frames are drawn by calling the render thread's drawFrame on a bitmap-backed Canvas, so pixel
 * colours can be checked at sprite positions. Sound checks read the ShadowSoundPool behind
 * tickSound through reflection. The locale and sound choices persist, so a second launch() in the
 * same test finds what the first one left. The contact tests point FirebaseStorage at a temporary
 * folder through a system property, which the @After method clears so later tests see the default
 * folder again.
 */
package com.jalbevex.martingale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MartingaleViewTest extends AppTestBase {

    @After
    public void forgetBucket() {
        System.clearProperty("firebase.storage.dir");
    }

    static int pixel(Bitmap frame, Sprites.Sprite sprite, int dx, int dy) {
        return frame.getPixel((int) sprite.getX() + dx, (int) sprite.getY() + dy);
    }

    static int whitePixels(Bitmap frame, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Luminance above 0.8 counts as white, which tolerates anti-aliased text edges;
                // the tests only need a count showing that text was drawn in a region.
                count += Color.luminance(frame.getPixel(x, y)) > 0.8f ? 1 : 0;
            }
        }
        return count;
    }

    static Bitmap draw(MartingaleView game) {
        // The frame is drawn straight onto a bitmap of the view's screen size, because no real
        // surface exists in this host.
        Bitmap frame = Bitmap.createBitmap(game.screenWidth, game.screenHeight, Bitmap.Config.ARGB_8888);
        game.renderThread.drawFrame(new Canvas(frame));
        return frame;
    }

    static ShadowSoundPool pool(MartingaleView game) {
        // The field named pool inside tickSound holds the SoundPool whose shadow records which
        // resources were played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(game.tickSound, "pool"));
    }

    void tapLicense(MartingaleView game) {
        // The license icon takes the last 12 percent of the width from 85 percent of the height
        // down, so +1 on each coordinate lands just inside its top-left corner.
        tap(game, game.screenWidth - game.percentOf(game.screenWidth, 12) + 1, game.percentOf(game.screenHeight, 85) + 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsEverySpriteInLayerOrderAndState() {
        MartingaleView game = launchAgreed();
        Bitmap frame = draw(game);
        assertEquals(Color.WHITE, frame.getPixel(1, 1));
        assertEquals(0xff0e5e3a, frame.getPixel(10, game.screenHeight / 2));
        // More than 50 bright pixels in the band from 8 to 15 percent of the height show that the
        // title text was drawn, without depending on exact glyph pixels.
        assertTrue(whitePixels(frame, 0, game.percentOf(game.screenHeight, 8), game.screenWidth, game.percentOf(game.screenHeight, 15)) > 50);
        assertEquals(0xffc9a227, pixel(frame, game.localeToggle, 3, 3));
        assertEquals(0xffb34700, pixel(frame, game.calcButton, 5, 5));
        // At offset 1 the calc button shows its white border, and at offset 5 its fill.
        assertEquals(Color.WHITE, pixel(frame, game.calcButton, 1, 1));
        int labelTop = (int) game.calcButton.getY() + 4;
        int labelLeft = (int) game.calcButton.getX() + 4;
        // The label region is inset 4 pixels on each side and spans the button's width and 10
        // percent of the screen height, less the insets.
        assertTrue(whitePixels(frame, labelLeft, labelTop, labelLeft + game.calcButton.getWidth() - 8, labelTop + game.percentOf(game.screenHeight, 10) - 8) > 20);
        assertEquals(0xff2e7d32, pixel(frame, game.soundToggle, 3, 3));
        // Samples 8 pixels into the license icon's column at 90 percent of the height.
        assertEquals(0xff1565c0, frame.getPixel(game.screenWidth - game.percentOf(game.screenWidth, 12) + 8, game.percentOf(game.screenHeight, 90)));

        // The taps change each toggle's frame, so the same pixels then show the other state's
        // colours.
        tap(game, game.localeToggle);
        tap(game, game.soundToggle);
        frame = draw(game);
        assertEquals(0xff2f6fb0, pixel(frame, game.localeToggle, 3, 3));
        assertEquals(0xff616161, pixel(frame, game.soundToggle, 3, 3));
    }

    @Test
    public void onlyTheFirstSpriteHitRunsAndTicks() throws Exception {
        MartingaleView game = launchAgreed();
        ShadowSoundPool pool = pool(game);
        tap(game, game.calcButton);
        assertEquals("[ 계 산 ]", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The tick plays on another thread, hence the polling; the short sleep then gives any
        // second playback time to appear before the test asserts exactly one.
        await(() -> pool.wasResourcePlayed(R.raw.tick));
        Thread.sleep(50);
        assertEquals(1, pool.getResourcePlaybacks(R.raw.tick).size());

        // An ACTION_UP with no preceding down must not trigger the sprite, so its frame stays 0.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, game.soundToggle.getX() + 1, game.soundToggle.getY() + 1, 0));
        assertEquals(0, game.soundToggle.frames.frame);

        // A release before the tick's thread runs leaves that thread no pool, and it must not crash.
        List<Throwable> crashes = new ArrayList<>();
        // Threads join their creator's group by default, so this group also catches crashes from
        // any thread that play starts.
        ThreadGroup group = new ThreadGroup("tick") {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                crashes.add(error);
            }
        };
        Thread caller = new Thread(group, () -> {
            // Release comes before play, so any thread that play starts finds the pool already
            // gone.
            game.tickSound.release();
            game.tickSound.play(false);
        });
        caller.start();
        caller.join();
        // Waits for every thread in the group, including one that play may have started, before
        // checking for crashes.
        await(() -> group.activeCount() == 0);
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void localeToggleSwitchesTheFormAndIsKept() {
        MartingaleView game = launchAgreed();
        tap(game, game.localeToggle);
        assertEquals(1, game.localeToggle.frames.frame);
        assertFalse(game.korean);
        assertEquals("Do not select a specific country\n(특정 국가 선택 안함)", shadowOf(dialog()).getTitle().toString());

        // The new launch keeps the saved form (frame 1, korean false) instead of returning to won.
        game = launch().mainView;
        assertEquals(1, game.localeToggle.frames.frame);
        assertFalse(game.korean);
        tap(game, game.localeToggle);
        assertEquals(0, game.localeToggle.frames.frame);
        assertTrue(game.korean);
        assertEquals("한국 원화 선택\n(Korean Won Selected)", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void soundToggleMutesAndIsKept() throws Exception {
        MartingaleView game = launchAgreed();
        tap(game, game.soundToggle);
        assertEquals(1, game.soundToggle.frames.frame);
        assertFalse(AppContext.getInstance().soundEnabled);
        game.tickSound.play(false);
        // The sleep gives the tick's thread time to run, so a missing playback is not merely late.
        Thread.sleep(50);
        assertFalse(pool(game).wasResourcePlayed(R.raw.tick));

        game = launch().mainView;
        assertEquals(1, game.soundToggle.frames.frame);
        assertFalse(AppContext.getInstance().soundEnabled);
        tap(game, game.soundToggle);
        assertTrue(AppContext.getInstance().soundEnabled);
        ShadowSoundPool pool = pool(game);
        // With sound back on, the same tap plays the tick.
        await(() -> pool.wasResourcePlayed(R.raw.tick));
    }

    @Test
    public void renderThreadRunsFromSurfaceCreatedUntilPause() throws Exception {
        MartingaleView game = launchAgreed();
        // attach gives the view a BitmapHolder whose frames counter rises with every frame drawn;
        // surfaceCreated then starts the rendering.
        BitmapHolder holder = BitmapHolder.attach(game);
        MartingaleView.RenderThread first = game.renderThread;
        game.surfaceCreated(holder);
        await(() -> holder.frames.get() > 2);

        activity.onPause();
        // The thread is already dead when onPause returns, and the frame count stays the same
        // through the 30 ms wait.
        assertFalse(first.isAlive());
        assertNull(game.renderThread);
        int drawn = holder.frames.get();
        Thread.sleep(30);
        assertEquals(drawn, holder.frames.get());

        // The surface is still valid: the new thread starts at once.
        activity.onResume();
        // Resume creates a new thread, because a finished Thread cannot be started again.
        assertNotSame(first, game.renderThread);
        await(() -> holder.frames.get() > drawn + 2);
        // Stops the thread so it does not outlive the test.
        game.stopRendering();
    }

    @Test
    public void licenseIconShowsTheContactWithThePhoneFromStorage() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        // The stored text has a leading space and a trailing newline, and the dialog shows the
        // number trimmed.
        Files.write(new File(bucket, "css.phn").toPath(), " 02-555-0199\n".getBytes("UTF-8"));
        System.setProperty("firebase.storage.dir", bucket.getPath());
        MartingaleView game = launchAgreed();
        activity.soundEnabled = false;
        tapLicense(game);
        // The number arrives through a storage task, so the test polls the dialog text until it
        // appears.
        await(() -> dialogText().contains("tel:02-555-0199"));
        assertTrue(dialogText().contains("contact@support.example"));
        assertEquals("닫기(close)", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());

        // Offline, the dialog opens at once with what is known.
        game.contactPhone = null;
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapLicense(game);
        assertTrue(dialogText().contains("tel:5550100100"));
    }

    @Test
    public void contactDialogOpensWhenTheDownloadFails() throws Exception {
        // An empty folder has no css.phn, so getBytes fails; the dialog must still open with the
        // email line and no tel: entry, and contactPhone stays null.
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("empty").toString());
        MartingaleView game = launchAgreed();
        tapLicense(game);
        await(() -> dialog() != null && dialogText().contains("contact@support.example"));
        assertFalse(dialogText().contains("tel:"));
        assertNull(game.contactPhone);
    }
}
