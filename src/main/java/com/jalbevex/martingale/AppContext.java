/*
 * Holds one shared set of app-wide values. getInstance() creates it on first use. The activity
 * sets host and then calls init(), which derives the context, the resources and the two directory
 * paths from host. Other classes read these public fields directly, so init() must have run before
 * they do.
 */
package com.jalbevex.martingale;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * State shared by the activity, the game view and the sound player. init() fills it from host.
 */
public class AppContext {
    private static AppContext instance;

    public MainActivity host;
    public Context context;
    public Resources resources;
    // Both end in '/', as callers append the file name directly.
    public String dataDir;
    public String filesDir;
    public String deviceModel;
    public boolean soundEnabled = true;
    public int screenWidth;
    public int screenHeight;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * Needs host to be set first, because every field filled here is read from it.
     */
    public void init() {
        context = host;
        resources = host.getResources();
        dataDir = host.getApplicationInfo().dataDir + "/";
        filesDir = host.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Shows the text in a toast. It may be called from any thread.
     */
    public void showMessage(final String message) {
        // The context is read now, on the calling thread, not when the toast later runs.
        final Context toastContext = context;
        host.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(toastContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
