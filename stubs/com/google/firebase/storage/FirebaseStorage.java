// Stand-in for Firebase's FirebaseStorage, which no registry here serves: the bucket is the folder
// named by the system property firebase.storage.dir (default: "storage" in the working directory).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        // A new object each call, unlike Firebase's shared instance.
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "storage")));
    }
}
