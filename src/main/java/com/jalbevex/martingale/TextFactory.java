/*
 * Creates plain TextViews with the given text for the game view's dialogs, bound to the Context it
 * was given; release() drops that Context reference.
 */
package com.jalbevex.martingale;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the text views that the game view puts in its dialogs.
 */
public class TextFactory {
    private Context context;

    public TextFactory(Context context) {
        this.context = context;
    }

    public View createText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        return view;
    }

    public void release() {
        context = null;
    }
}
