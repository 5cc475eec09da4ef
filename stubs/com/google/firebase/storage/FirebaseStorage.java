// Stand-in for the Firebase Storage SDK (com.google.firebase.storage.FirebaseStorage): the objects are
// files on this machine, under the application's files dir (or java.io.tmpdir when there is none).
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }

    /** Takes gs://bucket/path, https://firebasestorage.googleapis.com/v0/b/bucket/o/path and this stand-in's file:// URLs. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The bucket named in the URL is ignored here, where the SDK rejects a bucket that differs
        // from the one this instance uses.
        if ("gs".equalsIgnoreCase(scheme)) {
            return getReference(uri.getPath() == null ? "" : uri.getPath());
        }
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String encoded = uri.getEncodedPath();
            int objects = encoded == null ? -1 : encoded.indexOf("/o/");
            if (encoded != null && encoded.startsWith("/v0/b/")) {
                return getReference(objects < 0 ? "" : Uri.decode(encoded.substring(objects + 3)));
            }
        }
        if ("file".equalsIgnoreCase(scheme) && uri.getPath() != null) {
            String base = baseDir().getAbsolutePath() + File.separator;
            String path = new File(uri.getPath()).getAbsolutePath();
            if (path.startsWith(base)) {
                return getReference(path.substring(base.length()).replace(File.separatorChar, '/'));
            }
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }

    /** Where the objects are kept; looked up each time, as the application may change (tests). */
    File baseDir() {
        Context application = currentApplication();
        File parent = application != null ? application.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(parent, "firebase-storage");
        try {
            return dir.getCanonicalFile();
        } catch (IOException e) {
            return dir.getAbsoluteFile();
        }
    }

    static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return null;
        }
    }
}
