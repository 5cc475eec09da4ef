// Part of the Firebase Realtime Database stand-in (not in the real SDK's API): the in-memory data and
// the value listeners. Listeners are told on the main Looper, each time what they see changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Repo {
    static final Repo INSTANCE = new Repo();

    private static final class Registration {
        final Path path;
        final QueryParams params;
        final ValueEventListener listener;
        Object lastSeen;
        volatile boolean active = true;

        Registration(Path path, QueryParams params, ValueEventListener listener) {
            this.path = path;
            this.params = params;
            this.listener = listener;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private Repo() {
    }

    synchronized Object view(Path path, QueryParams params) {
        return params.view(Values.get(root, path.segments, 0));
    }

    /** Puts each tree value (null removes) at its path, in order, then tells the listeners once. */
    synchronized void write(Map<Path, Object> values) {
        for (Map.Entry<Path, Object> entry : values.entrySet()) {
            root = Values.set(root, entry.getKey().segments, 0, entry.getValue());
        }
        for (Registration registration : registrations) {
            Object seen = registration.params.view(Values.get(root, registration.path.segments, 0));
            if (!Objects.equals(seen, registration.lastSeen)) {
                registration.lastSeen = seen;
                deliver(registration, seen);
            }
        }
    }

    synchronized void addValueListener(Path path, QueryParams params, ValueEventListener listener) {
        Registration registration = new Registration(path, params, listener);
        registration.lastSeen = params.view(Values.get(root, path.segments, 0));
        registrations.add(registration);
        deliver(registration, registration.lastSeen);
    }

    synchronized void addSingleListener(Path path, QueryParams params, ValueEventListener listener) {
        Object seen = params.view(Values.get(root, path.segments, 0));
        post(() -> listener.onDataChange(new DataSnapshot(new DatabaseReference(path), seen)));
    }

    synchronized void removeListener(Path path, ValueEventListener listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /**
     * Only onDataChange is ever called from this class; the SDK also calls onCancelled, for
     * example when the server denies the read.
     */
    private static void deliver(Registration registration, Object seen) {
        post(() -> {
            if (registration.active) {
                registration.listener.onDataChange(new DataSnapshot(new DatabaseReference(registration.path), seen));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
