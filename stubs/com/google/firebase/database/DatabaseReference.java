// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.DatabaseReference):
// writes go to the in-memory data of this process and finish at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(Path path) {
        super(path, QueryParams.DEFAULT);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.child(pathString));
    }

    /** A new child whose key is unique and sorts after those made before it. */
    public DatabaseReference push() {
        return new DatabaseReference(path.child(PushIdGenerator.next()));
    }

    public String getKey() {
        return path.lastKey();
    }

    public DatabaseReference getParent() {
        Path parent = path.parent();
        return parent == null ? null : new DatabaseReference(parent);
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(Path.ROOT);
    }

    public Task<Void> setValue(Object value) {
        Repo.INSTANCE.write(Collections.singletonMap(path, Values.toTree(value)));
        return CompletedTask.forResult(null);
    }

    /** Each key may be a path below this location; a null value removes. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Overlapping paths are written in turn here; Firebase rejects an update where one path
        // lies below another.
        Map<Path, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(path.child(entry.getKey()), Values.toTree(entry.getValue()));
        }
        Repo.INSTANCE.write(values);
        return CompletedTask.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
