/*
 * Caches decoded bitmaps by resource id in one shared instance for the life of the process.
 * AppContext.init() must have set resources before the first load.
 */
package com.jalbevex.martingale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Loads each picture once and keeps it for every sprite that shows it.
 */
public class ResourceManager {
    private static ResourceManager instance;
    private final HashMap<Integer, Bitmap> bitmaps = new HashMap<>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public synchronized Bitmap getBitmap(int res) {
        Bitmap bitmap = bitmaps.get(res);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppContext.getInstance().resources, res);
            // A failed decode gives null. It is stored but reads as missing, so the next call
            // decodes again.
            bitmaps.put(res, bitmap);
        }
        return bitmap;
    }
}
