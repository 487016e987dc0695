// Stand-in for Firebase's StorageReference: an object is a file under the bucket's folder (see
// FirebaseStorage), read when getBytes is called.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * Fails when the object does not exist or is larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        // The task is already complete on return in this stub, whereas Firebase finishes the
        // download asynchronously.
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        try {
            if (!file.isFile()) {
                // Firebase fails with a StorageException instead.
                throw new FileNotFoundException("Object does not exist at location: " + file);
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("the maximum allowed buffer size was exceeded");
            }
            source.setResult(Files.readAllBytes(file.toPath()));
        }
        catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
