/*
 * Models a drawable, tappable picture. A Sprite shows one frame of a shared bitmap sheet, with an
 * optional border, centred label lines and a Job to run when tapped. The view owns two lists,
 * drawn sprites and buttons; register() links a top sprite to them, and children inherit those
 * links so they join the lists too. Animation takes two calls per frame: tick() counts draws and
 * advance() steps the frame once enough draws have passed. release() marks a sprite and its
 * children removed, so hitTest() fails and the view can drop them.
 */
package com.jalbevex.martingale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The pictures that MartingaleView draws and hit-tests.
 */
public class Sprites {

    public static class Sprite {
        /**
         * advance() steps the frame only after tick() has run this many times since the last step.
         */
        static final int TICKS_PER_FRAME = 4;

        /**
         * Place of the label: x is the centre of its lines, y the top of the first one.
         */
        public float x;
        public float y;
        public AppUtils.LocalizedText label;
        public final Frames frames;
        public AppUtils.Job action;
        public int spriteLayer;
        public int buttonLayer;
        public boolean animated;

        /**
         * Both start at 0, so the first setPosition() moves x and y by the full new position.
         */
        private float left;
        private float top;
        private final int width;
        private final int height;
        private final Bitmap bitmap;
        private float borderWidth;
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect source = new Rect();
        private final RectF bounds = new RectF();
        private int ticks;
        private boolean removed;
        private final AppUtils.ParamList<Sprite> children = new AppUtils.ParamList<>();
        private AppUtils.ParamList<Sprite> sprites;
        private AppUtils.ParamList<Sprite> buttons;

        public Sprite(int res, int width, int height) {
            this(res, width, height, 1, 1, null);
        }

        /**
         * The picture holds columns x rows frames of equal size; width and height are the size of
         * one frame on screen. A given parent takes the sprite as its child.
         */
        public Sprite(int res, int width, int height, int columns, int rows, Sprite parent) {
            this.width = width;
            this.height = height;
            frames = new Frames(columns, rows);
            bitmap = ResourceManager.getInstance().getBitmap(res);
            borderPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Label text starts at a twentieth of the screen width, so 720 gives 36 px.
            // screenWidth must be set before sprites are made, or the size is 0.
            textPaint.setTextSize(AppContext.getInstance().screenWidth / 20f);
            if (parent != null) {
                // A parent that is not registered yet has null lists, so through it the child
                // joins no list.
                parent.addChild(this);
            }
        }

        /**
         * An inner class, so getWidth() reads the sprite's on-screen width, not the width of a
         * sheet cell.
         */
        public class Frames {
            public int frame;
            final int columns;
            final int rows;

            Frames(int columns, int rows) {
                this.columns = columns;
                this.rows = rows;
            }

            public void setFrame(int frame) {
                this.frame = frame;
            }

            /**
             * Width of one frame on screen.
             */
            public int getWidth() {
                return width;
            }
        }

        /**
         * Keeps the view's lists, so that children join them, and makes this sprite a button.
         */
        public void register(AppUtils.ParamList<Sprite> sprites, AppUtils.ParamList<Sprite> buttons) {
            this.sprites = sprites;
            this.buttons = buttons;
            // The sprite joins only the buttons; adding it to the drawn sprites is left to the
            // caller.
            buttons.add(this);
        }

        /**
         * The child joins the buttons; the caller adds it to the drawn sprites.
         */
        public void addChild(Sprite child) {
            children.add(child);
            child.sprites = sprites;
            child.buttons = buttons;
            if (buttons != null) {
                buttons.add(child);
            }
        }

        /**
         * A child that is both drawn and touched.
         */
        public Sprite createChild(int res, int width, int height) {
            Sprite child = new Sprite(res, width, height);
            addChild(child);
            if (sprites != null) {
                sprites.add(child);
            }
            return child;
        }

        /**
         * Moves the picture and its label with it.
         */
        public void setPosition(float left, float top) {
            // The label keeps its offset: moving left from 10 to 30 adds 20 to x.
            x += left - this.left;
            y += top - this.top;
            this.left = left;
            this.top = top;
        }

        public float getX() {
            return left;
        }

        public float getY() {
            return top;
        }

        public int getWidth() {
            return width;
        }

        public void setBorder(float width, int color) {
            borderWidth = width;
            borderPaint.setStrokeWidth(width);
            borderPaint.setColor(color);
        }

        public void setListener(AppUtils.Listener listener) {
            action = new AppUtils.Job();
            action.listener = listener;
        }

        /**
         * Centres the label on the sprite, its text sized to fit.
         */
        public void layout() {
            int lines = 0;
            float widest = 0;
            AppUtils.Cursor cursor = new AppUtils.Cursor();
            String line;
            // label must be set, because a null label throws here.
            while ((line = label.next(cursor)) != null) {
                lines++;
                widest = Math.max(widest, textPaint.measureText(line));
            }
            if (lines == 0) {
                return;
            }
            float size = textPaint.getTextSize();
            if (widest > width * 0.9f) {
                // Shrinks the text so the widest line fills 90% of the width. At size 36, with
                // width 200 and widest 250, the size becomes 36 × 180 / 250 = 25.92.
                size = size * width * 0.9f / widest;
            }
            // Then caps each line at 80% of the height divided by the line count: two lines in a
            // height of 100 allow at most 40. The size only ever shrinks, and each call starts
            // from the size left by the last one.
            size = Math.min(size, height * 0.8f / lines);
            textPaint.setTextSize(size);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            x = left + width / 2f;
            // Vertical centring counts one line height, descent minus ascent, per line. y is the
            // top of the block, as draw() expects.
            y = top + (height - lines * (metrics.descent - metrics.ascent)) / 2f;
        }

        public boolean hitTest(float x, float y) {
            // Ranges are half-open, so a point on the right or bottom edge misses. A removed
            // sprite never hits.
            return !removed && x >= left && x < left + width && y >= top && y < top + height;
        }

        /**
         * Moves to the next frame once the current one has been drawn TICKS_PER_FRAME times.
         */
        public void advance() {
            if (ticks >= TICKS_PER_FRAME) {
                ticks = 0;
                // Frames wrap in reading order: with 2 × 2 frames, frame 3 goes back to 0.
                frames.setFrame((frames.frame + 1) % (frames.columns * frames.rows));
            }
        }

        public void tick() {
            ticks++;
        }

        public void drawAnimated(Canvas canvas) {
            draw(canvas);
        }

        public void draw(Canvas canvas) {
            bounds.set(left, top, left + width, top + height);
            if (bitmap != null) {
                // Integer division: a sheet 400 wide with 4 columns gives 100 px per frame, and
                // any leftover pixels are never drawn.
                int frameWidth = bitmap.getWidth() / frames.columns;
                int frameHeight = bitmap.getHeight() / frames.rows;
                int column = frames.frame % frames.columns;
                // Frames run row by row: frame 5 with 3 columns is column 2, row 1.
                int row = frames.frame / frames.columns;
                source.set(column * frameWidth, row * frameHeight, (column + 1) * frameWidth, (row + 1) * frameHeight);
                canvas.drawBitmap(bitmap, source, bounds, null);
            }
            if (borderWidth > 0) {
                // The stroke is centred on its path, so insetting by half its width keeps the
                // whole border inside the sprite.
                bounds.inset(borderWidth / 2, borderWidth / 2);
                canvas.drawRect(bounds, borderPaint);
            }
            if (label != null) {
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                // ascent is negative, so this puts the top of the first line at y.
                float baseline = y - metrics.ascent;
                AppUtils.Cursor cursor = new AppUtils.Cursor();
                String line;
                while ((line = label.next(cursor)) != null) {
                    canvas.drawText(line, x, baseline, textPaint);
                    baseline += metrics.descent - metrics.ascent;
                }
            }
        }

        public boolean isRemoved() {
            return removed;
        }

        /**
         * Removes the sprite and its children: the view drops them from its lists.
         */
        public void release() {
            // Setting removed first makes hitTest() fail at once, before the lists are updated.
            removed = true;
            action = null;
            if (buttons != null) {
                buttons.remove(this);
            }
            AppUtils.Cursor cursor = new AppUtils.Cursor();
            Sprite child;
            while ((child = children.next(cursor)) != null) {
                child.release();
            }
            children.clear();
        }
    }
}
