// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.Query), over the
// in-memory data of this process.
package com.google.firebase.database;

public class Query {
    final Path path;
    final QueryParams params;

    Query(Path path, QueryParams params) {
        this.path = path;
        this.params = params;
    }

    /**
     * Here a later orderByChild, orderByKey or orderByValue call just replaces the earlier order,
     * where the SDK throws an IllegalArgumentException when two orderBy calls are combined.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, params.orderBy(QueryParams.Order.CHILD, Path.ROOT.child(path).segments));
    }

    public Query orderByKey() {
        return new Query(path, params.orderBy(QueryParams.Order.KEY, null));
    }

    public Query orderByValue() {
        return new Query(path, params.orderBy(QueryParams.Order.VALUE, null));
    }

    /**
     * Here a second limitToFirst or limitToLast call replaces the first one, where the SDK throws
     * instead.
     */
    public Query limitToFirst(int limit) {
        return new Query(path, params.limit(limit, false));
    }

    public Query limitToLast(int limit) {
        return new Query(path, params.limit(limit, true));
    }

    /**
     * Setting a bound twice, or calling equalTo after startAt or endAt, just overwrites that bound
     * here, where the SDK throws.
     */
    public Query startAt(String value) {
        return new Query(path, params.startAt(value));
    }

    public Query startAt(double value) {
        return new Query(path, params.startAt(Values.normalize(value)));
    }

    public Query endAt(String value) {
        return new Query(path, params.endAt(value));
    }

    public Query endAt(double value) {
        return new Query(path, params.endAt(Values.normalize(value)));
    }

    public Query equalTo(String value) {
        return new Query(path, params.startAt(value).endAt(value));
    }

    public Query equalTo(double value) {
        Object bound = Values.normalize(value);
        return new Query(path, params.startAt(bound).endAt(bound));
    }

    public Query equalTo(boolean value) {
        return new Query(path, params.startAt(value).endAt(value));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.INSTANCE.addValueListener(path, params, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.INSTANCE.addSingleListener(path, params, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.INSTANCE.removeListener(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
