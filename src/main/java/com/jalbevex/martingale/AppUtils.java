/*
 * Gathers small helpers: a synchronized list that carries arguments between threads, jobs that
 * pair a listener with its payload, and a text popup laid over a parent layout. It also reads and
 * writes single bytes and ints at fixed offsets in small files, and checks strings, the network,
 * the device and permissions. ParamList is the common carrier: callbacks and listeners receive
 * one, Cursor walks it, and LocalizedText stores its lines in it. Popup view work is posted to the
 * UI thread through AppContext's host, so that host must be set before any popup is used.
 */
package com.jalbevex.martingale;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists, jobs, small files and text helpers shared by the activity and the game view.
 */
public class AppUtils {

    /**
     * Cleared only by the device check in MainActivity for models that draw badly with it.
     */
    public static boolean renderOptimization = true;

    public interface Callback {
        void call(ParamList<Object> eventArgs);
    }

    public interface Listener {
        void onTouchEvent(ParamList<Object> eventArgs);
    }

    /**
     * Position of a walk over a ParamList with next().
     */
    public static class Cursor {
        /**
         * Starts at 0, and next() moves it on by one after each item it returns.
         */
        public int index;
    }

    /**
     * A listener and the payload it is called with.
     */
    public static class Job {
        public ParamList<Object> payload;
        public Listener listener;

        public void execute() {
            // The listener is read once into a local, so a release() from another thread between
            // the check and the call cannot make the call fail.
            Listener l = listener;
            if (l != null) {
                l.onTouchEvent(payload);
            }
        }

        public void release() {
            listener = null;
            payload = null;
        }
    }

    /**
     * A list that the render, touch and worker threads may share.
     */
    public static class ParamList<T> {
        /**
         * Every access takes the list's lock, so a walk with next() is safe item by item but can
         * see items added or removed between steps. copy() gives a fixed snapshot instead.
         */
        private final ArrayList<T> items = new ArrayList<>();

        public synchronized void add(T item) {
            items.add(item);
        }

        /**
         * Slots before index that do not exist yet are filled with null.
         */
        public synchronized void put(int index, T item) {
            // Example: put(3, x) on an empty list adds three nulls, giving [null, null, null, x].
            // A negative index throws from set().
            while (items.size() <= index) {
                items.add(null);
            }
            items.set(index, item);
        }

        /**
         * Null for an index outside the list.
         */
        public synchronized T get(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        /**
         * The item at the cursor, which then moves on; null past the end.
         */
        public synchronized T next(Cursor cursor) {
            if (cursor.index < 0 || cursor.index >= items.size()) {
                return null;
            }
            // Returns the item and then increments: with index 0 it returns item 0 and leaves the
            // index at 1. A null item also returns null, so loops that stop on null, as in
            // Sprites.Sprite, end at the first null slot.
            return items.get(cursor.index++);
        }

        public synchronized ParamList<T> copy() {
            ParamList<T> list = new ParamList<>();
            // Only references are copied, so the items themselves are shared with this list.
            list.items.addAll(items);
            return list;
        }

        public synchronized void clear() {
            items.clear();
        }

        public synchronized void remove(T item) {
            // Removes only the first item equal to the given one, so an item added twice stays
            // once.
            items.remove(item);
        }
    }

    /**
     * Lines of a text, line 0 first.
     */
    public static class LocalizedText extends ParamList<String> {
        public LocalizedText() {
        }

        public LocalizedText(String text) {
            put(0, text);
        }
    }

    /**
     * A box of text lines over the game view, added to the parent layout by show() and removed by
     * close() or release(). Any thread may call it; the view work is done on the UI thread.
     */
    public static class ResultPopup {
        private ViewGroup parent;
        private View view;
        private final int width;
        private final int height;
        /**
         * Stays -1 until setLayer() is called, and is passed as the index to addView().
         */
        private int layer = -1;
        public Job onClose;

        /**
         * anchor is the sprite whose tap made the popup; show() gives the popup its place.
         */
        public ResultPopup(ViewGroup parent, Sprites.Sprite anchor, int width, int height) {
            this.parent = parent;
            this.width = width;
            this.height = height;
        }

        /**
         * Index among the parent's children; -1 puts the popup on top.
         */
        public void setLayer(int layer) {
            this.layer = layer;
        }

        public void show(final float x, final float y, final String[] lines, final boolean scrollable, final int backgroundRes) {
            AppContext.getInstance().host.runOnUiThread(new Runnable() {
                public void run() {
                    // A release() that ran first has cleared parent, so a show() after it adds
                    // nothing.
                    if (parent == null) {
                        return;
                    }
                    // Each show() replaces the view of the previous one, so the parent holds at
                    // most one view of this popup.
                    if (view != null) {
                        parent.removeView(view);
                    }
                    TextView text = new TextView(parent.getContext());
                    text.setText(TextUtils.join("\n", lines));
                    text.setTextColor(Color.WHITE);
                    text.setPadding(16, 16, 16, 16);
                    view = text;
                    // A scrollable popup wraps the text in a ScrollView, which then takes the
                    // background and the size.
                    if (scrollable) {
                        ScrollView scroll = new ScrollView(parent.getContext());
                        scroll.addView(text);
                        view = scroll;
                    }
                    view.setBackgroundResource(backgroundRes);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
                    // Coordinates are cut to whole pixels, so 12.7 becomes 12. The margins place
                    // the popup only in a parent whose layout honours them.
                    params.leftMargin = (int) x;
                    params.topMargin = (int) y;
                    parent.addView(view, layer, params);
                }
            });
        }

        /**
         * Removes the popup and runs onClose.
         */
        public void close() {
            // onClose is read before release() clears it. The job runs on the calling thread after
            // the removal is posted; when that thread is the UI thread, runOnUiThread has already
            // removed the view.
            Job job = onClose;
            release();
            if (job != null) {
                job.execute();
            }
        }

        /**
         * Removes the popup without running onClose; a later show() does nothing.
         */
        public void release() {
            // Cleared at once rather than in the posted task, so a close() made after this runs no
            // job.
            onClose = null;
            AppContext.getInstance().host.runOnUiThread(new Runnable() {
                public void run() {
                    if (parent != null && view != null) {
                        parent.removeView(view);
                    }
                    // Dropping parent here is what makes every later show() do nothing.
                    view = null;
                    parent = null;
                }
            });
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    private static RandomAccessFile openForWrite(String dir, String name, int offset) throws IOException {
        // Creates any missing directories. "rw" creates the file if needed and keeps its existing
        // bytes, so a write changes only the bytes at the offset and grows the file when the
        // offset lies past its end.
        new File(dir).mkdirs();
        RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw");
        file.seek(offset);
        return file;
    }

    public static byte readByte(String path, int offset) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            // Throws EOFException when the offset is at or past the end of the file.
            return file.readByte();
        }
    }

    public static int readInt(String path, int offset) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            // Reads four bytes, high byte first. Fewer than four bytes left after the offset
            // throws EOFException.
            return file.readInt();
        }
    }

    public static void writeByte(byte value, String dir, String name, int offset) throws IOException {
        try (RandomAccessFile file = openForWrite(dir, name, offset)) {
            file.writeByte(value);
        }
    }

    /**
     * A flag is a marker byte: the file's existence is what callers test.
     */
    public static void writeFlag(byte value, String dir, String name, int offset) throws IOException {
        writeByte(value, dir, name, offset);
    }

    public static void writeInt(int value, String dir, String name, int offset) throws IOException {
        try (RandomAccessFile file = openForWrite(dir, name, offset)) {
            // Writes four bytes, high byte first, matching readInt() at the same offset.
            file.writeInt(value);
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    /**
     * 0 for empty or bad text, which callers replace with their defaults.
     */
    public static int parseInt(String text) {
        try {
            // Any exception counts as bad text. Null fails in trim(); " 42 " gives 42; "4.2" and a
            // value beyond the int range both give 0.
            return Integer.parseInt(text.trim());
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 for empty or bad text, which callers replace with their defaults.
     */
    public static long parseLong(String text) {
        try {
            // Same rules over the long range, so "9999999999" gives 9999999999.
            return Long.parseLong(text.trim());
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * A whole number in Korean Won: "1234567" gives "₩1,234,567".
     */
    public static String formatNumber(String number) {
        // Text that is not a plain integer, such as "1,000", throws NumberFormatException from
        // BigInteger, and nothing here catches it.
        return NumberFormat.getCurrencyInstance(Locale.KOREA).format(new BigInteger(number));
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Composed Unicode form, without surrounding white space or line ends.
     */
    public static String normalize(String text) {
        // NFC joins decomposed characters into composed ones, so two spellings of the same text
        // compare equal afterwards. trim() then drops leading and trailing characters up to the
        // space character.
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC).trim();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing connectivity service and no active network count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Maker and model, as in "Samsung SM-G935S".
     */
    public static String getDeviceModel() {
        String maker = Build.MANUFACTURER;
        if (isEmpty(maker)) {
            return Build.MODEL;
        }
        // Only the first letter of the maker is raised: maker "maker" with model "M1" gives "Maker
        // M1".
        return Character.toUpperCase(maker.charAt(0)) + maker.substring(1) + " " + Build.MODEL;
    }

    /**
     * Those of the given permissions that the app does not hold yet.
     */
    public static String[] getMissingPermissions(String[] permissions) {
        // Needs AppContext.init() to have run. checkSelfPermission() exists from API 23.
        Context context = AppContext.getInstance().context;
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty array means every permission is already granted.
        return missing.toArray(new String[0]);
    }
}
