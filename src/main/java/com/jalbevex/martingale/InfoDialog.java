/*
 * Wraps caller-made views in a scrolling vertical layout inside an alert dialog, with the work
 * posted to the UI thread through AppContext's host. On confirm, the texts of the EditText views
 * are copied into confirmJob's payload and the job runs. release() dismisses the dialog and blocks
 * later shows. The released flag and the dialog field are read and written only in tasks on the UI
 * thread, so their effects follow the order in which those tasks are posted.
 */
package com.jalbevex.martingale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A dialog that shows the given views. Any thread may call it; the dialog is made and closed on
 * the UI thread.
 */
public class InfoDialog {
    private final Context context;
    private AlertDialog dialog;
    /**
     * Set only on the UI thread by release(). A show() posted before the release still runs, and
     * its dialog is then dismissed.
     */
    private boolean released;

    /**
     * Run by the confirm button, with the texts of the dialog's fields in payload slots 0, 1, …
     */
    public AppUtils.Job confirmJob;

    public InfoDialog(Context context) {
        this.context = context;
    }

    /**
     * A null confirm or cancel text leaves that button out. A modal dialog closes only by its
     * buttons.
     */
    public void show(final boolean modal, final int iconRes, final String title, final String confirm,
                     final String cancel, final String message, final View[] views) {
        AppContext.getInstance().host.runOnUiThread(new Runnable() {
            public void run() {
                if (released) {
                    return;
                }
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                // Padding in pixels: 32 at the sides, 24 at the top and none at the bottom.
                content.setPadding(32, 24, 32, 0);
                if (iconRes != 0) {
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(iconRes);
                    content.addView(icon);
                }
                for (View view : views) {
                    // A view may still have a parent from an earlier dialog. addView() throws
                    // IllegalStateException for such a view, so it is taken out first.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    content.addView(view);
                }
                ScrollView scroll = new ScrollView(context);
                scroll.addView(content);

                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setCancelable(!modal)
                        .setTitle(title)
                        .setMessage(message)
                        .setView(scroll);
                if (confirm != null) {
                    builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            confirm(views);
                        }
                    });
                }
                if (cancel != null) {
                    // With a null listener the button still closes the dialog but runs nothing.
                    builder.setNegativeButton(cancel, null);
                }
                // Kept so that release() can dismiss it.
                dialog = builder.show();
            }
        });
    }

    private void confirm(View[] views) {
        if (confirmJob == null) {
            return;
        }
        if (confirmJob.payload == null) {
            confirmJob.payload = new AppUtils.ParamList<>();
        }
        // Slots count EditTexts only: for views [label, field "a", field "b"], slot 0 gets "a" and
        // slot 1 gets "b". The payload is reused, so slots filled by an earlier confirm with more
        // fields keep their old texts.
        int slot = 0;
        for (View view : views) {
            if (view instanceof EditText) {
                confirmJob.payload.put(slot++, ((EditText) view).getText().toString());
            }
        }
        confirmJob.execute();
    }

    /**
     * Closes the dialog; a later show() does nothing.
     */
    public void release() {
        AppContext.getInstance().host.runOnUiThread(new Runnable() {
            public void run() {
                released = true;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
