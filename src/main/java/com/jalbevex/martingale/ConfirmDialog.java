/*
 * Builds and shows a standard alert on the calling thread, wiring each button to a DialogOptions
 * through runs(). Set the options fields before calling showDialog(): runs() takes their current
 * values, so a later assignment does not change a dialog already shown.
 */
package com.jalbevex.martingale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a confirm button, which runs options, and an optional cancel button, which runs
 * cancelOptions. Either button closes the dialog. A modal dialog closes only by its buttons.
 */
public class ConfirmDialog {
    private final Context context;
    public DialogOptions options;
    public DialogOptions cancelOptions;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(boolean modal, String title, String message, String confirm) {
        // Icon resource 0 leaves the icon out, and a null cancel text leaves that button out.
        showDialog(modal, 0, title, message, confirm, null);
    }

    public void showDialog(boolean modal, int iconRes, String title, String message, String confirm) {
        showDialog(modal, iconRes, title, message, confirm, null);
    }

    public void showDialog(boolean modal, int iconRes, String title, String message, String confirm, String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(!modal)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, runs(options));
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, runs(cancelOptions));
        }
        builder.show();
    }

    private static DialogInterface.OnClickListener runs(final DialogOptions options) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Null options make the button only close the dialog.
                if (options == null) {
                    return;
                }
                if (options.action != null) {
                    options.action.onEvent();
                }
                if (options.resultAction != null) {
                    options.resultAction.onEvent(options.params);
                }
            }
        };
    }
}
