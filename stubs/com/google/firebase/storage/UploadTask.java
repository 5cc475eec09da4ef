// Stand-in for the Firebase Storage SDK (com.google.firebase.storage.UploadTask): the upload is done
// when the task is handed back.
package com.google.firebase.storage;

import com.google.android.gms.tasks.CompletedTask;

public class UploadTask extends CompletedTask<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
