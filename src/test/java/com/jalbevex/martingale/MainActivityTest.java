/*
 * Checks MainActivity's startup gate and its app-level behaviour. A first launch shows a terms
 * dialog and builds no main view. Agreeing writes agreed.dat to the app's data folder, and that
 * file lets a later launch skip the dialog. Every quit path leads to a SecurityException here, so
 * the tests assert that exception, thrown from idle() or from the menu handler. Other tests cover
 * permission results, the permissions notice, the URL and keyboard helpers, and the overlay across
 * pause, resume and destroy.
 */
package com.jalbevex.martingale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTermsAndAgreeOpensMainView() {
        launch();
        AlertDialog terms = dialog();
        assertEquals("이용약관", shadowOf(terms).getTitle().toString());
        assertEquals(activity.getAgreementText(), shadowOf(terms).getMessage().toString());
        assertEquals("앱종료(quit)", terms.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(activity.mainView);

        // One click both writes agreed.dat and attaches mainView to mainLayout.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(AppContext.getInstance().dataDir, "agreed.dat").isFile());
        assertEquals(activity.mainLayout, activity.mainView.getParent());

        // A later launch finds agreed.dat and opens the main view at once.
        launch();
        assertNotNull(activity.mainView);
        // Passes when no dialog is showing or when the showing dialog is not the terms dialog.
        assertFalse(dialog().isShowing() && "이용약관".equals(shadowOf(dialog()).getTitle().toString()));
    }

    @Test
    public void quittingTheTermsEndsTheApp() {
        launch();
        // The quit work is posted, so its exception only surfaces when idle() runs the main
        // looper.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertThrows(SecurityException.class, AppTestBase::idle);
        assertTrue(activity.isFinishing());
        // Declining writes no agreed.dat, so the next launch asks again.
        assertFalse(new File(AppContext.getInstance().dataDir, "agreed.dat").exists());
    }

    @Test
    public void backAsksToQuitAndOnlyQuitEndsTheApp() {
        launchAgreed();
        activity.onBackPressed();
        assertEquals("종료(Quit)", shadowOf(dialog()).getTitle().toString());
        // The quit dialog's negative button cancels: the activity keeps running and mainView
        // survives.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNotNull(activity.mainView);

        activity.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertThrows(SecurityException.class, AppTestBase::idle);
        // Quitting clears mainView as well as finishing the activity.
        assertNull(activity.mainView);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuQuitEndsTheApp() {
        launchAgreed();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Quit", menu.getItem(0).getTitle().toString());
        // The menu item quits directly, so the exception comes straight out of
        // onOptionsItemSelected with no looper step.
        assertThrows(SecurityException.class, () -> activity.onOptionsItemSelected(menu.getItem(0)));
    }

    @Test
    public void permissionResults() {
        launch();
        // Request code 1 with a grant goes on to build the main view, even though the terms were
        // never agreed in this launch.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(activity.mainView);

        // Code 3 with a denial raises the settings dialog, whose positive button opens this app's
        // details page, addressed by a package: URI.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("권한 설정", shadowOf(dialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.jalbevex.martingale"), settings.getData());
    }

    @Test
    public void agreementWithPermissionsRequestsOnlyTheMissingOnes() {
        launch();
        // CAMERA is granted up front, so agreeing should request only RECORD_AUDIO; showAgreement
        // filters out permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.showAgreement(null, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        click(DialogInterface.BUTTON_POSITIVE);
        // With permissions passed, agreeing shows the access notice before any main view is built.
        assertTrue(shadowOf(dialog()).getTitle().toString().startsWith("접근 권한 고지서"));
        assertNull(activity.mainView);

        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1, the code that permissionResults shows leads on to the main view
        // once granted.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, String.join(",", request.requestedPermissions));
    }

    @Test
    public void urlAndKeyboard() {
        launchAgreed();
        activity.openUrl("https://example.com/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/help"), view.getData());

        EditText edit = new EditText(activity);
        activity.mainLayout.addView(edit);
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The EditText is added to mainLayout first so it belongs to a window; show, hide and
        // toggle each flip the soft-input state that the shadow reports.
        activity.showKeyboard(edit);
        assertTrue(shadowOf(input).isSoftInputVisible());
        activity.hideKeyboard(edit);
        assertFalse(shadowOf(input).isSoftInputVisible());
        activity.toggleKeyboard();
        assertTrue(shadowOf(input).isSoftInputVisible());
    }

    @Test
    public void lifecyclePausesResumesAndDestroysTheOverlay() {
        launchAgreed();
        OverlayView overlay = activity.overlay;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.onPause();
        assertEquals(View.GONE, overlay.getVisibility());
        // Pausing also stops rendering and drops renderThread.
        assertNull(activity.mainView.renderThread);
        // A BitmapHolder is attached before resume, as the render test does, so the restarted
        // render thread has a holder to draw to.
        BitmapHolder.attach(activity.mainView);
        activity.onResume();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.onPause();
        // onPause runs before onDestroy to keep the lifecycle order; destroying detaches the
        // overlay from its parent.
        activity.onDestroy();
        assertNull(overlay.getParent());
    }
}
