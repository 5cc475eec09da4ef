// Stand-in for the Firebase Storage SDK (com.google.firebase.storage.StorageReference): each object is a
// file below FirebaseStorage's folder; its download URL is that file's file:// URI.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    /** Keys joined by '/', without a leading '/'; "" is the root. */
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder result = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.equals(".") || key.equals("..")) {
                throw new IllegalArgumentException("Invalid storage path: " + pathString);
            }
            if (result.length() > 0) {
                result.append('/');
            }
            result.append(key);
        }
        return new StorageReference(storage, result.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Reads the content through the current application's ContentResolver (file: and content: URIs). */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = open(uri)) {
            return upload(in);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(null, new StorageException(StorageException.ERROR_UNKNOWN,
                    "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
    }

    /**
     * The file is written before this returns, where the SDK's upload task completes later, in the
     * background.
     */
    public UploadTask putBytes(byte[] bytes) {
        try {
            return upload(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return new UploadTask(null, new StorageException(StorageException.ERROR_UNKNOWN,
                    "An unknown error occurred, please check the HTTP result code and inner exception for server response.", e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return CompletedTask.forException(notFound());
        }
        return CompletedTask.forResult(Uri.fromFile(file));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) {
            return CompletedTask.forException(notFound());
        }
        if (file.length() > maxDownloadSizeBytes) {
            return CompletedTask.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "An unknown error occurred, please check the HTTP result code and inner exception for server response.",
                    new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded.")));
        }
        try {
            return CompletedTask.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return CompletedTask.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) {
            return CompletedTask.forException(notFound());
        }
        if (!file.delete()) {
            return CompletedTask.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                    "Could not delete " + getPath(), null));
        }
        return CompletedTask.forResult(null);
    }

    private UploadTask upload(InputStream in) throws IOException {
        if (path.isEmpty()) {
            throw new IOException("Cannot upload to the root of the bucket.");
        }
        File file = file();
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        // Written beside the target and then moved, so a reader never sees half a file.
        File partial = new File(parent, file.getName() + ".uploading");
        try (OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        Files.move(partial.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new UploadTask(new UploadTask.TaskSnapshot(this), null);
    }

    private static InputStream open(Uri uri) throws IOException {
        Context application = FirebaseStorage.currentApplication();
        InputStream in = null;
        if (application != null) {
            in = application.getContentResolver().openInputStream(uri);
        } else if ("file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        }
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        return in;
    }

    private File file() {
        return new File(storage.baseDir(), path.replace('/', File.separatorChar));
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The bucket part is fixed text here, where the SDK writes the name of the real bucket.
        return "gs://stand-in" + getPath();
    }
}
