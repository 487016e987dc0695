/*
 * Drives the calculate flow end to end. A tap on the calculate sprite opens an input dialog, and
 * the helpers below fill its two fields and confirm it. The result then appears as a ScrollView
 * popup added to the activity's main layout. It arrives only after a "calculating" dialog, not
 * when the button is clicked, so awaitResult polls until exactly one popup holds the expected
 * number of lines. The tests cover the first-run ad shown before the form, the form itself, the
 * doubling table in both number forms, the fallback for bad input and dismissal by back.
 */
package com.jalbevex.martingale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CalculateTest extends AppTestBase {

    /** Taps the calculate button, fills the input dialog and confirms it. */
    void calculate(MartingaleView game, String investment, String count) {
        tap(game, game.calcButton);
        // Fields are taken in layout order: the first EditText gets the investment and the second
        // the round count.
        List<EditText> fields = find(dialog().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(investment);
        fields.get(1).setText(count);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    List<ScrollView> popups() {
        return find(activity.mainLayout, ScrollView.class);
    }

    String[] awaitResult(int lines) throws Exception {
        // Both conditions are needed because an older popup may still be shown, or the text may
        // not hold every line yet; the count is rounds plus one for the header, so 3 rounds give 4
        // lines.
        await(() -> popups().size() == 1 && popupText().split("\n").length == lines);
        return popupText().split("\n");
    }

    String popupText() {
        // Reads the popup's first child, so this assumes the ScrollView wraps a single TextView.
        return ((TextView) popups().get(0).getChildAt(0)).getText().toString();
    }

    @Test
    public void aLaunchThatFindsFirstrunShowsTheAdBeforeTheInput() {
        launchAgreed();
        MartingaleView game = launch().mainView;
        tap(game, game.calcButton);
        assertTrue(dialogText().contains("잠시 후 광고\n\n데이터 로딩 중입니다...\n"));
        Dialog loading = dialog();

        // Two seconds of main-looper time let the loading dialog close and the input dialog take
        // its place, as the assertions below show.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, activity.overlay.getVisibility());
        assertEquals("[ 계 산 ]", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void inputDialogShowsTheFormInUseAndGivesTheKeyboard() {
        MartingaleView game = launchAgreed();
        tap(game, game.calcButton);
        View input = dialog().getWindow().getDecorView();
        ImageView icon = find(input, ImageView.class).get(1);
        assertEquals(R.drawable.korean_won, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("투자금 입력 칸", find(input, EditText.class).get(0).getHint().toString());
        assertEquals("[ 취 소 ]", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertTrue(popups().isEmpty());
    }

    @Test
    public void doublesTheStakeInKoreanWonAndReplacesThePopup() throws Exception {
        MartingaleView game = launchAgreed();
        calculate(game, "100", "3");
        String[] lines = awaitResult(4);
        assertEquals("[투자금] / [누적 투자금]", lines[0]);
        // Each stake doubles and the total is the sum so far: stakes 100, 200, 400 give totals
        // 100, 300, 700, one stake short of the next doubling.
        assertEquals("1: \u20a9100 / \u20a9100", lines[1]);
        assertEquals("2: \u20a9200 / \u20a9300", lines[2]);
        assertEquals("3: \u20a9400 / \u20a9700", lines[3]);
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) popups().get(0).getLayoutParams();
        // The expected top margin and height come from the view's own percentOf, so the test
        // follows its rounding: 32 and 63 percent of the screen height.
        assertEquals(game.percentOf(game.screenHeight, 32), place.topMargin);
        assertEquals(game.percentOf(game.screenHeight, 63), place.height);

        // "Calculating..." showed and is gone.
        Dialog calculating = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(dialogText(calculating).contains("계산 중...\n"));
        assertFalse(calculating.isShowing());

        // Bad or empty input falls back to 1 and 20 rounds; the new popup replaces the old one.
        calculate(game, "abc", "");
        // Twenty rounds plus the header give 21 lines, and a stake of 1 makes the first row 1 / 1.
        lines = awaitResult(21);
        assertEquals("1: \u20a91 / \u20a91", lines[1]);

        // Back first closes the result popup and clears resultPopup, and it raises no dialog in
        // its place.
        activity.onBackPressed();
        idle();
        assertTrue(popups().isEmpty());
        assertNull(game.resultPopup);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void plainNumbersGetEveryCommaRight() throws Exception {
        MartingaleView game = launchAgreed();
        // The locale tap switches to the plain-number form, and the positive click dismisses the
        // dialog that announces the switch.
        tap(game, game.localeToggle);
        click(DialogInterface.BUTTON_POSITIVE);
        calculate(game, "1000000", "30");
        String[] lines = awaitResult(31);
        assertEquals("[Investment] / [Accumulated Investment]", lines[0]);
        BigInteger stake = BigInteger.valueOf(1000000);
        BigInteger total = BigInteger.ZERO;
        // Thirty doublings of one million reach about 5.4e14 for the last stake, far past int
        // range, so the expected values use BigInteger; row 2, for example, is "2: 2,000,000 /
        // 3,000,000" in US grouping.
        for (int i = 1; i <= 30; i++) {
            total = total.add(stake);
            assertEquals(String.format(Locale.US, "%d: %,d / %,d", i, stake, total), lines[i]);
            stake = stake.shiftLeft(1);
        }
    }
}
