/*
 * Builds and runs a sprite-based calculator screen on a SurfaceView. The constructor lays out a
 * background with language, sound, calculate and license buttons, restores saved settings from
 * small files, and sorts sprites and buttons by layer. A RenderThread created by startGame draws
 * the sprite list on each pass while holding a lock on the SurfaceHolder, and onTouchEvent takes
 * the same lock to hit-test the button list. Pressing calculate may first show a timed loading
 * dialog, then opens an input dialog whose values feed calculateInvestments. That method doubles a
 * stake each round on a background thread and hands the lines to a result popup on the UI thread,
 * with the korean flag picking text and number format throughout.
 */
package com.jalbevex.martingale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.storage.StorageReference;

import java.math.BigInteger;
import java.util.Stack;

/**
 * The view owns the whole screen's state and registers itself as the holder callback, so surface
 * creation and destruction start and join the render thread.
 */
public class MartingaleView extends SurfaceView implements SurfaceHolder.Callback {
    public RenderThread renderThread;
    /**
     * Shared loop flag read by RenderThread.run on every pass; stopRendering and stopRunning clear
     * it to end the loop, and resumeRendering sets it again.
     */
    boolean running = true;
    /**
     * Set by startGame only while firstrun.dat does not exist yet, and cleared by the first
     * calculate press, which lets that press skip the loading dialog.
     */
    boolean firstRun;

    private SurfaceHolder surfaceHolder;
    AppContext appState;
    MainActivity activity;
    TextFactory textFactory;
    ResourceManager resourceManager;
    /**
     * Separate cursors for drawing and for touch, so the render thread and the touch handler each
     * keep their own position while walking the lists.
     */
    AppUtils.Cursor drawCursor;
    AppUtils.Cursor touchCursor;
    /**
     * Draw list and hit-test list; both are reordered in place by the sort methods, with lower
     * layers first.
     */
    AppUtils.ParamList<Sprites.Sprite> sprites;
    AppUtils.ParamList<Sprites.Sprite> buttons;
    Sprites.Sprite backgroundSprite;
    Sprites.Sprite localeToggle;
    Sprites.Sprite calcButton;
    Sprites.Sprite soundToggle;
    SoundPlayer tickSound;

    int screenWidth;
    int screenHeight;

    InfoDialog loadingDialog;
    InfoDialog calculatingDialog;
    /**
     * Text cached from the last successful download; while it is empty or null, showContactDialog
     * uses its built-in fallback number.
     */
    String contactPhone;

    /**
     * Popup from the latest calculation; it is replaced on each run and set back to null by its
     * own onClose job.
     */
    public AppUtils.ResultPopup resultPopup;

    /**
     * Switch for language and number format, restored from locale.dat in the constructor, where a
     * stored 1 means not Korean.
     */
    boolean korean = true;

    /**
     * Counts calculate presses for the loading-dialog cycle; it stays at 0 until a press goes
     * through the delayed path or the first-run path.
     */
    int adCounter = 0;

    /**
     * Everything is built inside one try block, so an exception part way through leaves the later
     * sprites unset without stopping the view from being created; the screen size is read once
     * here and also stored in the shared AppContext.
     */
    public MartingaleView(Context context, MainActivity activity) {
        super(context);
        try {
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);

            appState = AppContext.getInstance();

            appState.resources = context.getResources();

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            appState.screenWidth = this.screenWidth;
            appState.screenHeight = this.screenHeight;

            appState.soundEnabled = true;

            this.activity = activity;
            drawCursor = new AppUtils.Cursor();
            touchCursor = new AppUtils.Cursor();

            resourceManager = ResourceManager.getInstance();
            sprites = new AppUtils.ParamList<>();
            buttons = new AppUtils.ParamList<>();

            textFactory = new TextFactory(this.activity);

            tickSound = new SoundPlayer();
            tickSound.loadSound(R.raw.tick, false, false);

            // The background covers the full screen and gets buttonLayer 10, so after sorting it
            // is hit-tested after every button with a smaller layer.
            backgroundSprite = new Sprites.Sprite(R.drawable.bg, screenWidth, screenHeight);

            backgroundSprite.register(this.sprites, this.buttons);
            backgroundSprite.buttonLayer = 10;

            backgroundSprite.setBorder(3f, Color.WHITE);

            backgroundSprite.label = new AppUtils.LocalizedText();
            // Key 0 holds the Korean title and key 1 the English title with its version tag.
            backgroundSprite.label.put(0, "마틴게일 투자금 계산기");
            backgroundSprite.label.put(1, "Martingale Calculator ver1.07");

            // The offsets are added to the sprite's existing position rather than replacing it; on
            // a 1080-pixel-wide screen percentOf gives 604 pixels (1080 * 56 / 100, truncated).
            backgroundSprite.x += percentOf(screenWidth, 56);
            backgroundSprite.y += percentOf(screenHeight, 8);

            sprites.add(backgroundSprite);

            // A two-frame strip: frame 0 is shown for Korean and frame 1 for the general number
            // format, and the touch listener flips between them.
            localeToggle = new Sprites.Sprite(R.drawable.cur_selector, percentOf(screenWidth, 30), percentOf(screenHeight, 8), 2, 1, null);

            // A missing file keeps the default of Korean, and any stored value other than 1 also
            // means Korean.
            if(AppUtils.fileExists(appState.filesDir + "locale.dat")) {
                int locale = AppUtils.readInt(appState.filesDir + "locale.dat", 0);
                if(locale == 1) {
                    korean = false;
                }
                else {
                    korean = true;
                }
            }
            if(korean) {
                localeToggle.frames.setFrame(0);
            }
            else {
                localeToggle.frames.setFrame(1);
            }

            localeToggle.setPosition(percentOf(screenWidth, 5), percentOf(screenHeight, 15));
            backgroundSprite.addChild(localeToggle);

            sprites.add(localeToggle);

            localeToggle.setListener(new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        // The current frame, not the korean field, decides which way the toggle
                        // goes; the new choice is written at once, so the next constructor run
                        // restores it.
                        if (localeToggle.frames.frame == 0) {
                            localeToggle.frames.setFrame(1);
                            korean = false;
                            new ConfirmDialog(appState.context).show(false,
                                    "Do not select a specific country\n(특정 국가 선택 안함)",
                                    "The amount shown on the screen is in the form of a general number rather than the currency of a specific country\n(화면에 나타나는 금액이 특정 국가의 화폐 형식이 아닌 일반적인 숫자의 형식으로 표기됩니다)",
                                    "confirm(확인)");

                            AppUtils.writeInt(1, appState.filesDir, "locale.dat", 0);
                        }
                        else {
                            localeToggle.frames.setFrame(0);
                            korean = true;
                            new ConfirmDialog(appState.context).show(false,
                                    "한국 원화 선택\n(Korean Won Selected)",
                                    "화면에 나타나는 금액이 한국의 원화 형식으로 표기됩니다\n(The amount shown on the screen is in Korean Won)",
                                    "확인(confirm)");
                            AppUtils.writeInt(0, appState.filesDir, "locale.dat", 0);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            calcButton = backgroundSprite.createChild(R.drawable.calcmartin, percentOf(screenWidth, 17), percentOf(screenHeight, 10));

            // This places the right edge 2% of the width in from the screen's right edge, e.g.
            // 1080 - 183 - 21 = 876 for a 183-pixel button on a 1080-pixel screen.
            calcButton.setPosition(screenWidth - calcButton.getWidth() - percentOf(screenWidth, 2), percentOf(screenHeight, 15));

            calcButton.setBorder(3f, Color.WHITE);
            calcButton.label = new AppUtils.LocalizedText("계산하기");
            calcButton.label.put(1, "(Calculate)");
            calcButton.layout();

            calcButton.setListener(new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        // The counter cycles through 1..3; when it wraps to 0 the overlay is shown before the input dialog.
                        if (adCounter > 0) {
                            if (adCounter > 2) {
                                adCounter = 0;
                            } else {
                                adCounter++;
                            }
                        }

                        if (firstRun) {
                            firstRun = false;

                            adCounter++;
                        }

                        if (adCounter > 0) {
                            showInvestmentInput();
                        }
                        else {
                            String msg = "잠시 후 광고\n";
                            msg += "\n";
                            msg += "데이터 로딩 중입니다...\n";

                            if(!korean) {
                                msg = "Ad after a while\n";
                                msg += "\n";
                                msg += "Loading data...\n";
                            }

                            // A loading dialog from an earlier press that is still up is released
                            // before a new one replaces the field.
                            if (loadingDialog != null) {
                                loadingDialog.release();
                            }

                            loadingDialog = new InfoDialog(activity);

                            TextView text = new TextView(activity);
                            text.setText(msg);

                            loadingDialog.show(false, 0,
                                    null, null, null, null,
                                    new View[] {text});

                            // After two seconds on the main thread, the callback handles the
                            // overlay and bumps the counter to 1 so the next presses use the
                            // direct path. It then opens the input dialog and only afterwards
                            // releases the loading dialog, which happens even if those steps
                            // threw.
                            DelayedTask task = new DelayedTask();
                            task.callback = new AppUtils.Callback() {
                                @Override
                                public void call(AppUtils.ParamList<Object> eventArgs) {
                                    try {
                                        if (activity.overlay == null) {
                                            activity.showOverlay();
                                        }
                                        if (activity.overlay != null) {
                                            activity.overlay.dismiss();
                                        }

                                        adCounter++;

                                        showInvestmentInput();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (loadingDialog != null) {
                                        loadingDialog.release();
                                        loadingDialog = null;
                                    }
                                }
                            };

                            task.run(2000); // 2000ms = 2 seconds

                            // This call runs right away, before the delayed callback, so the
                            // overlay is requested while the loading text is still showing.
                            if (activity.overlay == null) {
                                activity.showOverlay();
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            soundToggle = new Sprites.Sprite(R.drawable.speaker, percentOf(screenWidth, 20), percentOf(screenHeight, 7), 2, 1, null);

            backgroundSprite.addChild(soundToggle);

            soundToggle.frames.setFrame(0);

            // Only a stored byte of 1 mutes; otherwise the view keeps sound on with frame 0. The
            // listener writes 1 or 0 on each toggle.
            if(AppUtils.fileExists(appState.filesDir + "sound.dat")) {
                int fileVal = AppUtils.readByte(appState.filesDir + "sound.dat", 0);
                if(fileVal == 1) {
                    soundToggle.frames.setFrame(1);
                    appState.soundEnabled = false;
                }
            }

            // Placed to the left of the calculate button by its own width plus 10% of the screen
            // width, at the same y, so calcButton has to be positioned before this line.
            soundToggle.setPosition(calcButton.getX() - soundToggle.frames.getWidth() - percentOf(screenWidth, 10), calcButton.getY());

            sprites.add(soundToggle);

            soundToggle.setListener(new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        if (soundToggle.frames.frame == 0) {
                            soundToggle.frames.setFrame(1);
                            appState.soundEnabled = false;
                            AppUtils.writeByte((byte)1, appState.filesDir, "sound.dat", 0);
                        }
                        else {
                            soundToggle.frames.setFrame(0);
                            appState.soundEnabled = true;
                            AppUtils.writeByte((byte)0, appState.filesDir, "sound.dat", 0);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Sprites.Sprite licenseIcon = backgroundSprite.createChild(R.drawable.license, percentOf(screenWidth, 10), percentOf(screenHeight, 10));

            // Sits in the lower right at 85% of the height; tapping it fetches the contact text
            // before showing the dialog.
            licenseIcon.setPosition(screenWidth - licenseIcon.getWidth() - percentOf(screenWidth, 2), percentOf(screenHeight, 85));

            licenseIcon.setListener(new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        loadContactInfo();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sorting last means every sprite and button created above is already in the lists
            // when they are reordered.
            sortSpritesByLayer();
            sortButtonsByLayer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null and length zero count the same; both overloads and their notEmptyArray inverses share
     * this rule.
     */
    boolean isEmptyArray(String[] arr) {
        if(arr == null) {
            return true;
        }
        try {
            if (arr.length < 1) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    boolean isEmptyArray(int[] arr) {
        if(arr == null) {
            return true;
        }
        try {
            if(arr.length < 1) {
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    boolean notEmptyArray(int[] arr) {
        return !(isEmptyArray(arr));
    }

    boolean notEmptyArray(String[] arr) {
        return !(isEmptyArray(arr));
    }

    /**
     * Returns the path up to and including the last slash, ignoring one trailing slash. For
     * "a/b/c/", the final '/' is skipped, the slash at index 3 is found and "a/b/" is returned. A
     * path with no other slash, such as "file" or "/", gives null, as does any path
     * AppUtils.isNotEmpty rejects.
     */
    String parentPath(String path) {
        try {
            if (AppUtils.isNotEmpty(path)) {
                int i = path.length();
                if (i > 0) {
                    i--;
                    if (path.charAt(i) == '/') {
                        i--;
                    }
                    int slashIndex = -1;
                    for (; i >= 0; i--) {
                        if (path.charAt(i) == '/') {
                            slashIndex = i;
                            break;
                        }
                    }
                    if (slashIndex >= 0) {
                        StringBuilder buffer = new StringBuilder();
                        for (i = 0; i <= slashIndex; i++) {
                            buffer.append(path.charAt(i));
                        }
                        return buffer.toString();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The RenderThread is only constructed here, and surfaceCreated is what starts it, so if the
     * surface already exists before this call nothing here starts drawing. firstrun.dat is written
     * right away, so firstRun is true only on the call that finds the file missing.
     */
    public void startGame() {
        try {
            if(!AppUtils.fileExists(appState.filesDir + "firstrun.dat")) {
                firstRun = true;
                AppUtils.writeByte((byte)1, appState.filesDir, "firstrun.dat", 0);
            }

            activity.showOverlay();

            renderThread = new RenderThread(surfaceHolder);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number class with the decimal and signed flags lets the keyboard offer '.' and '-', so
     * the entered text may contain both.
     */
    void setNumericInput(EditText editText) {
        if(editText == null) {
            return;
        }
        try {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument list or a failing get both give null, so callers that cast the result
     * receive null in those cases.
     */
    Object getArg(AppUtils.ParamList<Object> eventArgs, int index) {
        if(eventArgs != null) {
            try {
                return eventArgs.get(index);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a two-field dialog. On confirm, a zero or negative investment becomes 1 and a count
     * below 1 becomes 20, and calculateInvestments then runs with those values.
     */
    void showInvestmentInput() {
        try {
            String korStr = "[ 계 산 ]";
            String engStr = "Calculate";
            String cancelKor = "[ 취 소 ]";
            String cancelEng = "cancel";

            TextView title = new TextView(activity);
            title.setTextColor(Color.BLACK);

            if(korean) {
                title.setText("최초 투자금을 입력하세요");
            }
            else {
                title.setText("Enter your initial investment");
            }

            EditText investment = new EditText(activity);

            if(korean) {
                investment.setHint("투자금 입력 칸");
            }
            else {
                investment.setHint("Investment input field");
            }
            setNumericInput(investment);

            TextView title2 = new TextView(activity);
            title2.setTextColor(Color.BLACK);

            if(korean) {
                title2.setText("\n최대 투자 횟수를 입력하세요\n(아무것도 입력안하면 기본값:20회로 계산됩니다)");
            }
            else {
                title2.setText("\nPlease enter a maximum count of investments\n(If nothing is entered, the default count is calculated as 20)");
            }

            EditText investCount = new EditText(activity);

            if(korean) {
                investCount.setHint("투자 횟수 입력 칸");
            }
            else {
                investCount.setHint("Number of investment fields");
            }
            setNumericInput(investCount);

            View[] views = new View[] {title, investment, title2, investCount};

            InfoDialog dialog = new InfoDialog(activity);

            dialog.confirmJob = new AppUtils.Job();
            dialog.confirmJob.payload = new AppUtils.ParamList<>();
            // The EditTexts go at keys 2 and 3 so the confirm listener can hide the keyboard for
            // each; keys 0 and 1 are read as the two entered strings and are not set here.
            dialog.confirmJob.payload.put(2, investment);
            dialog.confirmJob.payload.put(3, investCount);
            dialog.confirmJob.listener = new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        // string, string, edittext, edittext
                        String value1 = (String) getArg(eventArgs, 0);
                        String value2 = (String) getArg(eventArgs, 1);
                        EditText edittext1 = (EditText) getArg(eventArgs, 2);
                        EditText edittext2 = (EditText) getArg(eventArgs, 3);

                        activity.hideKeyboard(edittext1);
                        activity.hideKeyboard(edittext2);
                        // Example: entering 0 for both fields leads to a stake of 1 over 20
                        // rounds.
                        long investment = AppUtils.parseLong(value1);
                        if(investment <= 0) {
                            investment = 1;
                        }
                        int investCount = AppUtils.parseInt(value2);
                        if(investCount < 1) {
                            investCount = 20;
                        }

                        calculateInvestments(investCount, investment);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(korean) {
                dialog.show(false, R.drawable.korean_won, null, korStr, cancelKor, null, views);
            }
            else {
                dialog.show(false, R.drawable.world_money, null, engStr, cancelEng, null, views);
            }

            // Half a second after the dialog is shown, the investment field is taken from payload
            // slot 0 and given the keyboard, so the dialog is already on screen before the
            // keyboard is requested.
            DelayedTask task = new DelayedTask();

            task.payload = new AppUtils.ParamList<>();
            task.payload.add(investment);

            task.callback = new AppUtils.Callback() {
                @Override
                public void call(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        EditText obj = (EditText) getArg(eventArgs, 0);

                        activity.showKeyboard(obj);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            task.run(500);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the exception's message through appState, or a fixed fallback text when the message is
     * null, and always prints the trace.
     */
    void showError(Exception e) {
        if(e == null) {
            return;
        }
        try {
            String errMsg = e.getMessage();
            if (errMsg != null) {
                this.appState.showMessage(errMsg);
            }
            else {
                this.appState.showMessage("undefined 9999");
            }
            e.printStackTrace();
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns null if the InfoDialog constructor throws, so replaceDialog can hand back null as
     * well.
     */
    InfoDialog newDialog() {
        InfoDialog dialog = null;

        try {
            dialog = new InfoDialog(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    InfoDialog replaceDialog(InfoDialog dialog) {
        try {
            if(dialog != null) {
                dialog.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return newDialog();
    }

    /**
     * Returns null so a caller can release the dialog and clear its field in one assignment, as
     * calculateInvestments does.
     */
    InfoDialog dismissDialog(InfoDialog dialog) {
        try {
            if(dialog != null) {
                dialog.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts a comma every three characters, counted from the right end of the whole-number part.
     * Characters are pushed from last to first, so CharStack.getString, which pops, returns them
     * in reading order. For example, "1234567" pushes 7, 6, 5, a comma, 4, 3, 2, a comma, then 1,
     * and returns "1,234,567". An empty or null input gives "0".
     */
    String formatWithCommas(String str, boolean withMoneySymbol) {
        if(AppUtils.isEmpty(str)) {
            return "0";
        }
        CharStack stack = new CharStack();
        int i = 0, len = str.length();
        // index of the decimal point; 0 means there is no fractional part
        int dotIndex = 0;
        while(i < len) {
            if(str.charAt(i) == '.') {
                dotIndex = i;
                break;
            }
            i++;
        }
        i = len - 1;
        int digits = 0;
        // Fraction digits and the point itself are not counted. For "1234.5", the '5' and '.' are
        // pushed with digits still at 0, dotIndex is reset at the point, and counting starts at
        // '4', giving "1,234.5".
        while(i >= 0) {
            if(digits > 0 && (digits % 3) == 0) {
                stack.push(',');
            }
            stack.push(str.charAt(i));

            if(dotIndex > 0) {
                if(i == dotIndex) {
                    dotIndex = 0;
                }
            }
            else {
                digits++;
            }
            i--;
        }

        // Pushed last, the symbol is popped first and so leads the returned string.
        if(withMoneySymbol) {
            stack.push('\uffe6');
        }

        return stack.getString();
    }

    /**
     * The progress dialog is posted to the UI thread first, then the table is built on a separate
     * thread, so the calculation itself does not run on the caller's thread.
     */
    void calculateInvestments(int rounds, long initialInvestment) {
        try {
            UiTask setup = new UiTask(null);

            setup.task.listener = new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        // Shows the progress dialog on the UI thread, separately from the
                        // calculation task below.
                        calculatingDialog = replaceDialog(calculatingDialog);

                        View tv = textFactory.createText((korean ? "계산 중" : "Calculating") + "...\n");

                        calculatingDialog.show(false, 0, null, null, null, null, new View[] {tv});
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            setup.run();

            // The round count reaches payload slot 0 through the constructor and the starting
            // stake goes into slot 1; the listener unboxes them back to int and long.
            BackgroundTask calculate = new BackgroundTask(rounds);

            calculate.task.payload.put(1,initialInvestment);

            calculate.task.listener = new AppUtils.Listener() {
                @Override
                public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                    try {
                        int rounds = (int)getArg(eventArgs, 0);

                        long investment = (long) getArg(eventArgs, 1);

                        if(resultPopup != null) {
                            resultPopup.release();
                            resultPopup = null;
                        }

                        // Slot 0 is the header and slots 1 through rounds hold one line each, so
                        // the array needs rounds + 1 entries.
                        String[] lines = new String[rounds + 1];

                        if(korean) {
                            lines[0] = "[투자금]" + " / " + "[누적 투자금]";
                        }
                        else {
                            lines[0] = "[Investment]" + " / " + "[Accumulated Investment]";
                        }

                        // BigInteger keeps the doubling exact beyond the long range. Each round
                        // adds the stake to the total and then doubles the stake. Starting from
                        // 1000, the lines read 1: 1,000 / 1,000, then 2: 2,000 / 3,000, then 3:
                        // 4,000 / 7,000, so each total is twice its stake minus the start.
                        BigInteger stake = BigInteger.valueOf(investment);
                        BigInteger total = BigInteger.ZERO;

                        for (int i = 1; i < rounds + 1; i++) {
                            total = total.add(stake);

                            if (korean) {
                                lines[i] = i + ": " + AppUtils.formatNumber(stake.toString()) + " / " + AppUtils.formatNumber(total.toString());
                            }
                            else {
                                lines[i] = i + ": " + formatWithCommas(stake.toString(), false) + " / " + formatWithCommas(total.toString(), false);
                            }

                            stake = stake.add(stake);
                        }

                        // The popup is anchored to calcButton and sized to the screen width and
                        // 63% of the height, but it is shown later from a UI task.
                        resultPopup = new AppUtils.ResultPopup(activity.mainLayout, calcButton, screenWidth, percentOf(screenHeight, 63));
                        resultPopup.setLayer(-1);

                        resultPopup.onClose = new AppUtils.Job();
                        // Clearing the field when the popup closes means the next run does not
                        // call release on a popup that has already closed.
                        resultPopup.onClose.listener = new AppUtils.Listener() {
                            @Override
                            public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                                try {
                                    resultPopup = null;
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The lines travel in UiTask payload slot 0, and the popup is shown 32% of
                        // the way down the screen; the button list is re-sorted afterwards.
                        UiTask setup = new UiTask(lines);

                        setup.task.listener = new AppUtils.Listener() {
                            @Override
                            public void onTouchEvent(AppUtils.ParamList<Object> eventArgs) {
                                try {
                                    String[] lines = (String[]) getArg(eventArgs, 0);

                                    if(resultPopup != null) {
                                        resultPopup.show(0f, percentOf(screenHeight, 32), lines, true, R.drawable.velvet);
                                    }

                                    sortButtonsByLayer();
                                }
                                catch (Exception e) {
                                    showError(e);
                                }
                            }
                        };

                        setup.run();
                    }
                    catch (Exception e) {
                        showError(e);
                    }
                    finally {
                        // The progress dialog is dismissed whether the calculation succeeded or
                        // failed, on the UI thread after the task that shows it.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                calculatingDialog = dismissDialog(calculatingDialog);
                            }
                        });
                    }
                }
            };

            calculate.run();
        }
        catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Falls back to a built-in number when no contact text has been loaded. The phone line is
     * added only when activity.soundEnabled is false, and the autolink mask makes email addresses
     * in the text tappable.
     */
    void showContactDialog() {
        try {
            String phone = contactPhone;
            if(AppUtils.isEmpty(phone)) {
                phone = "5550100100";
            }
            InfoDialog dialog = new InfoDialog(activity);

            TextView tv = new TextView(activity);

            tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);

            if (!activity.soundEnabled) {
                tv.setText("문의사항 및 오류 제보\n(QA or Error Reporting)\n\n이메일:\ncontact@support.example\ntel:" + phone);
            } else {
                tv.setText("문의사항 및 오류 제보\n(QA or Error Reporting)\n\n이메일:\ncontact@support.example");
            }

            dialog.show(false, 0, null, "닫기(close)", null, null, new View[] {tv});
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a network is available, every tap starts a fresh download of the css.phn object. A
     * successful download stores the decoded, normalized text in contactPhone, and both success
     * and failure end by showing the dialog. Without a network, the dialog shows the cached or
     * fallback number.
     */
    void loadContactInfo() {
        try {
            if (AppUtils.isNetworkAvailable(activity)) {
                CloudStorage.Loader loader = new CloudStorage.Loader();

                StorageReference root = loader.getRoot();

                StorageReference ref = root.child("css.phn");

                loader.onFailure = new AppUtils.Callback() {
                    @Override
                    public void call(AppUtils.ParamList<Object> eventArgs) {
                        try {
                            showContactDialog();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                loader.onSuccess = new AppUtils.Callback() {
                    @Override
                    public void call(AppUtils.ParamList<Object> eventArgs) {
                        try {
                            byte[] bytes = (byte[])getArg(eventArgs, 0);
                            if(bytes != null) {
                                contactPhone = AppUtils.bytesToString(bytes);
                                contactPhone = AppUtils.normalize(contactPhone);
                            }

                            showContactDialog();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                loader.download(ref, false);
            }
            else {
                showContactDialog();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases owned resources and nulls each field, so a second call skips whatever was already
     * released; the render thread is left to stopRendering.
     */
    void release() {
        try {
            if(textFactory != null) {
                textFactory.release();
                textFactory = null;
            }
            if(calculatingDialog != null) {
                calculatingDialog.release();
                calculatingDialog = null;
            }
            if(loadingDialog != null) {
                loadingDialog.release();
                loadingDialog = null;
            }
            if(tickSound != null) {
                tickSound.release();
                tickSound = null;
            }

            if(backgroundSprite != null) {
                backgroundSprite.release();
                backgroundSprite = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on ACTION_DOWN and returns true for every event, which keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 버튼 처리.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        if(action == MotionEvent.ACTION_DOWN) {
            // Buttons are hit-tested separately from the rendered sprites.
            synchronized(surfaceHolder) {
                try {
                    if (buttons != null) {
                        touchCursor.index = 0;
                        Sprites.Sprite btn;
                        // Only the first button hit in list order fires and plays the tick,
                        // because the loop breaks after it; sorting puts lower buttonLayer values
                        // earlier.
                        while ((btn = buttons.next(touchCursor)) != null) {

                            if (btn.hitTest(x, y)) {

                                if (btn.action != null) {
                                    btn.action.execute();
                                }

                                if(appState.soundEnabled) {
                                    if (tickSound != null) {
                                        tickSound.play(false);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * A stable bucket sort by spriteLayer: the list is copied, cleared and refilled layer by layer
     * from 0 up to the highest layer found, so entries within a layer keep their order. Only
     * layers 0 through that maximum are copied back. The copy is walked once per layer, so layers
     * 0, 2 and 5 mean six passes.
     */
    public void sortSpritesByLayer() {
        AppUtils.ParamList<Sprites.Sprite> tempSprites = this.sprites.copy();
        if (tempSprites == null) {
            return;
        }

        AppUtils.Cursor cur = new AppUtils.Cursor();
        int lastLayer = 0;

        Sprites.Sprite s;
        while ((s = this.sprites.next(cur)) != null) {
            if (lastLayer < s.spriteLayer) {
                lastLayer = s.spriteLayer;
            }
        }

        this.sprites.clear();

        for (int curLayer = 0; curLayer < lastLayer + 1; curLayer++) {
            cur = new AppUtils.Cursor();

            while ((s = tempSprites.next(cur)) != null) {
                if(s.spriteLayer == curLayer) {
                    this.sprites.add(s);
                }
            }
        }

        tempSprites.clear();
    }

    /**
     * Orders by buttonLayer the same way sortSpritesByLayer orders by spriteLayer; here the
     * maximum is found before the copy is made, and a null copy leaves the list untouched.
     */
    public void sortButtonsByLayer() {
        AppUtils.Cursor cur = new AppUtils.Cursor();
        int lastLayer = 0;

        Sprites.Sprite s;
        while ((s = this.buttons.next(cur)) != null) {
            if (lastLayer < s.buttonLayer) {
                lastLayer = s.buttonLayer;
            }
        }

        AppUtils.ParamList<Sprites.Sprite> tempButtons = this.buttons.copy();
        if(tempButtons != null) {

            this.buttons.clear();

            for (int curLayer = 0; curLayer < lastLayer + 1; curLayer++) {
                cur = new AppUtils.Cursor();

                while ((s = tempButtons.next(cur)) != null) {
                    if (s.buttonLayer == curLayer) {
                        this.buttons.add(s);
                    }
                }
            }

            tempButtons.clear();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Starts the thread created by startGame or resumeRendering; if neither has run yet, no
     * drawing begins.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(renderThread != null) {
            renderThread.start();
        }
    }

    /**
     * Blocks until the render thread ends, repeating the join after each interrupt; the thread's
     * loop only ends once running has been cleared.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(renderThread != null) {
            boolean retry = true;
            while (retry) {
                try {
                    renderThread.join();
                    retry = false;
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Integer math truncates: percentOf(1920, 8) is 153, not 153.6.
     */
    public int percentOf(int total, int percent) {
        return total * percent / 100;
    }

    /**
     * Clears the shared running flag so the loop exits at its next check, waits for the thread,
     * then drops it so resumeRendering builds a new one, since a Java Thread cannot be started
     * twice.
     */
    public void stopRendering() {
        RenderThread thread = renderThread;
        if(thread == null) {
            return;
        }
        running = false;
        try {
            thread.join();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        renderThread = null;
    }

    /**
     * Starts the new thread only if the surface is already valid; otherwise surfaceCreated starts
     * it once the surface appears.
     */
    public void resumeRendering() {
        running = true;
        if(renderThread == null) {
            renderThread = new RenderThread(surfaceHolder);
            if(surfaceHolder.getSurface().isValid()) {
                renderThread.start();
            }
        }
    }

    /**
     * Draw loop that locks the canvas, draws under the surfaceHolder lock, posts the canvas, and
     * then waits on itself while paused.
     */
    class RenderThread extends Thread {
        boolean paused = false;

        /**
         * Writes the holder into the outer view's field rather than into a field of its own.
         */
        public RenderThread(SurfaceHolder holder) {
            surfaceHolder = holder;
        }

        /**
         * Passing the current value does nothing; a change calls notify, so a thread waiting in
         * run wakes and checks again.
         */
        public void setPaused(boolean pause) {
            if(pause == paused) {
                return;
            }
            paused = pause;
            synchronized (this) {
                notify();
            }
        }

        public void stopRunning() {
            running = false;
            synchronized (this) {
                // wake thread
                notify();
            }
        }

        @Override
        public void run() {
            Canvas canvas = null;
            while (running) {
                try {
                    canvas = surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        // running is checked again under the lock, so a stop that arrives during
                        // lockCanvas ends the loop; the return still passes through finally, so
                        // the canvas is posted.
                        if (running) {
                            if (!paused) {
                                drawFrame(canvas);
                            }
                        }
                        else {
                            return;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if(canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // While paused, the thread waits here after posting a frame until setPaused(false)
                // or stopRunning calls notify.
                synchronized (this) {
                    if(paused) {
                        try {
                            this.wait();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Walks the sprite list in layer order and drops any sprite marked removed; animated
         * sprites move to their next frame and tick before they are drawn.
         */
        public void drawFrame(Canvas canvas) {
            if (canvas == null) {
                return;
            }
            try {

                if (sprites != null) {
                    drawCursor.index = 0;
                    Sprites.Sprite s;
                    while ((s = sprites.next(drawCursor)) != null) {

                        if (s.isRemoved()) {
                            sprites.remove(s);
                            continue;
                        }

                        if (s.animated) {
                            s.advance();

                            s.tick();

                            s.drawAnimated(canvas);
                        }
                        else {
                            s.draw(canvas);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a callback once on the main thread after a delay, passing it the payload. The posted
     * Runnable reads callback when it fires, so calling cancel() before then skips the call.
     */
    public static class DelayedTask {
        AppUtils.Callback callback;
        AppUtils.ParamList<Object> payload;

        public void cancel() {
            if(payload != null) {
                payload.clear();
                payload = null;
            }
            callback = null;
        }

        public void run(long ms) {
            if (callback == null) {
                return;
            }
            try {
                Handler handler = new Handler(Looper.getMainLooper());

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (callback == null) {
                            return;
                        }

                        callback.call(payload);
                    }
                }, ms);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs its Job on a new thread. Unless autoCancel is set, that thread calls cancel() when the
     * job returns, which releases the Job and interrupts the same thread as it finishes.
     */
    class BackgroundTask {
        public AppUtils.Job task;
        private Thread thread;

        public boolean autoCancel;

        /**
         * The payload list is created only for a non-null argument, so callers that put further
         * slots into it, as calculateInvestments does, pass a non-null value here.
         */
        public BackgroundTask(Object payload) throws Exception {
            task = new AppUtils.Job();
            if(payload != null) {
                task.payload = new AppUtils.ParamList<>();
                task.payload.put(0, payload);
            }
        }

        public void cancel() {
            try {
                if (task != null) {
                    task.release();
                    task = null;
                }
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Nothing starts once the task has been cancelled, because cancel leaves task null.
         */
        public void run() {
            try {
                if (task != null) {
                    thread = new Thread() {
                        public void run() {
                            try {
                                if (task != null) {
                                    task.execute();
                                }
                                if (!autoCancel) {
                                    cancel();
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs its Job on the UI thread through the activity, with the optional payload in slot 0.
     */
    class UiTask {
        public AppUtils.Job task;

        public UiTask(Object payload) {
            try {
                task = new AppUtils.Job();
                if(payload != null) {
                    task.payload = new AppUtils.ParamList<>();
                    task.payload.put(0, payload);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void run() {
            try {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (task != null) {
                                task.execute();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Character stack that formatWithCommas uses to reverse characters; after clear() the stack is
     * null, so pushes are ignored and pop returns the zero char.
     */
    class CharStack {
        private Stack<Character> stack;
        public CharStack() {
            try {
                stack = new Stack<>();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void clear() {
            try {
                if (stack != null) {
                    stack.removeAllElements();
                    stack = null;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void push(char c) {
            try {
                if (stack != null) {
                    stack.push(c);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        public char pop() {
            try {
                if (stack != null) {
                    return stack.pop();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        /**
         * Pops every element, so the stack is empty afterwards and a second call returns null; an
         * empty stack also gives null.
         */
        public String getString() {
            try {
                int remaining = stack.size();
                if(remaining < 1) {
                    return null;
                }
                StringBuilder buffer = new StringBuilder(remaining);
                for(int i = 0; i < remaining; i++) {
                    if(stack.isEmpty()) {
                        continue;
                    }
                    buffer.append(stack.pop());
                }
                return buffer.toString();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
