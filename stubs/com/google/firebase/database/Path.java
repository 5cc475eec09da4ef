// Part of the Firebase Realtime Database stand-in (not in the real SDK's API): a location in the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Path {
    static final Path ROOT = new Path(Collections.<String>emptyList());

    final List<String> segments;

    private Path(List<String> segments) {
        this.segments = segments;
    }

    /** A path below this one; the given path may hold several keys joined by '/'. */
    Path child(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> result = new ArrayList<>(segments);
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!isValidKey(key)) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            result.add(key);
        }
        return new Path(Collections.unmodifiableList(result));
    }

    Path parent() {
        return segments.isEmpty() ? null : new Path(segments.subList(0, segments.size() - 1));
    }

    String lastKey() {
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    static boolean isValidKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        // Key length is not checked here; Firebase refuses keys over 768 bytes.
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && ((Path) o).segments.equals(segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return segments.isEmpty() ? "/" : "/" + String.join("/", segments);
    }
}
