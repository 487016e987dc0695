/*
 * Downloads whole objects from the default Firebase Storage bucket into memory and reports the
 * result through AppUtils callbacks. A caller sets onSuccess and onFailure, gets a reference from
 * getRoot(), and calls download(). The result arrives later, wrapped in a one-item ParamList.
 */
package com.jalbevex.martingale;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Files that the app fetches from its Firebase storage bucket.
 */
public class CloudStorage {

    public static class Loader {
        static final long MAX_BYTES = 1024 * 1024;
        /**
         * 16 MiB, against 1 MiB for MAX_BYTES.
         */
        static final long MAX_LARGE_BYTES = 16 * MAX_BYTES;

        /**
         * Called with the downloaded bytes in slot 0.
         */
        public AppUtils.Callback onSuccess;
        /**
         * Called with the exception in slot 0.
         */
        public AppUtils.Callback onFailure;

        public StorageReference getRoot() {
            return FirebaseStorage.getInstance().getReference();
        }

        /**
         * Fetches the object's bytes; large allows a bigger object. The callbacks run on the main
         * thread.
         */
        public void download(StorageReference ref, boolean large) {
            // getBytes() fails, and onFailure runs, when the object is bigger than the limit it is
            // given.
            ref.getBytes(large ? MAX_LARGE_BYTES : MAX_BYTES)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            // The callback fields are read only when the task finishes, so
                            // changing them after download() still affects this download.
                            call(onSuccess, bytes);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            call(onFailure, e);
                        }
                    });
        }

        private static void call(AppUtils.Callback callback, Object arg) {
            // With a null callback the result is dropped.
            if (callback != null) {
                AppUtils.ParamList<Object> args = new AppUtils.ParamList<>();
                args.add(arg);
                callback.call(args);
            }
        }
    }
}
