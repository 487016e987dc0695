/*
 * A dark gray view that covers the whole main layout while shown. show() adds it to the layout the
 * first time and makes it visible. showing records whether it should be visible, so pause() can
 * hide it and resume() can restore that state. destroy() takes it out of the layout.
 */
package com.jalbevex.martingale;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the app's ad view: no ad service is contacted. It is a plain dark view over the
 * main layout, shown, hidden and removed as the ad would be.
 */
public class OverlayView extends View {
    private final RelativeLayout layout;
    private boolean showing;

    /**
     * deviceChecked tells whether MainActivity ran its device check; the stand-in has no use
     * for it.
     */
    public OverlayView(Activity activity, RelativeLayout layout, boolean deviceChecked) {
        super(activity);
        this.layout = layout;
        setBackgroundColor(Color.DKGRAY);
    }

    public void show() {
        showing = true;
        // Added only when it has no parent, so repeated show() calls never add it twice. After
        // destroy() it is added again.
        if (getParent() == null) {
            layout.addView(this, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        showing = false;
        setVisibility(GONE);
    }

    /**
     * Hidden while the activity is paused.
     */
    public void pause() {
        setVisibility(GONE);
    }

    public void resume() {
        // show, pause, resume leaves it visible; dismiss, pause, resume leaves it hidden.
        setVisibility(showing ? VISIBLE : GONE);
    }

    public void destroy() {
        showing = false;
        layout.removeView(this);
    }
}
