// Part of the Firebase Realtime Database stand-in (not in the real SDK's API): the order, range and
// limit of a query, and the view of a node they select.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QueryParams {
    enum Order { KEY, CHILD, VALUE }

    static final QueryParams DEFAULT = new QueryParams(Order.KEY, null, false, null, false, null, 0, false);

    final Order order;
    final List<String> childPath;
    final boolean hasStart;
    final Object start;
    final boolean hasEnd;
    final Object end;
    final int limit;
    final boolean fromLast;

    private QueryParams(Order order, List<String> childPath, boolean hasStart, Object start, boolean hasEnd,
                        Object end, int limit, boolean fromLast) {
        this.order = order;
        this.childPath = childPath;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
        this.fromLast = fromLast;
    }

    QueryParams orderBy(Order newOrder, List<String> newChildPath) {
        return new QueryParams(newOrder, newChildPath, hasStart, start, hasEnd, end, limit, fromLast);
    }

    QueryParams startAt(Object value) {
        return new QueryParams(order, childPath, true, value, hasEnd, end, limit, fromLast);
    }

    QueryParams endAt(Object value) {
        return new QueryParams(order, childPath, hasStart, start, true, value, limit, fromLast);
    }

    QueryParams limit(int newLimit, boolean last) {
        if (newLimit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        return new QueryParams(order, childPath, hasStart, start, hasEnd, end, newLimit, last);
    }

    private boolean selectsAll() {
        return order == Order.KEY && !hasStart && !hasEnd && limit == 0;
    }

    /** The part of node this query selects, its children in query order; null when nothing. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (selectsAll() || !(node instanceof Map)) {
            return node;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> Values.KEY_ORDER.compare(a.getKey(), b.getKey());
        if (order != Order.KEY) {
            entries.sort(((Comparator<Map.Entry<String, Object>>) (a, b) ->
                    Values.compareValues(indexValue(a), indexValue(b))).thenComparing(byKey));
        }
        List<Map.Entry<String, Object>> selected = new ArrayList<>();
        for (Map.Entry<String, Object> entry : entries) {
            if ((!hasStart || compareToBound(entry, start) >= 0) && (!hasEnd || compareToBound(entry, end) <= 0)) {
                selected.add(entry);
            }
        }
        if (limit > 0 && selected.size() > limit) {
            selected = fromLast ? selected.subList(selected.size() - limit, selected.size()) : selected.subList(0, limit);
        }
        if (selected.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : selected) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private Object indexValue(Map.Entry<String, Object> entry) {
        if (order == Order.CHILD) {
            Object child = Values.get(entry.getValue(), childPath, 0);
            return child;
        }
        return entry.getValue();
    }

    private int compareToBound(Map.Entry<String, Object> entry, Object bound) {
        if (order == Order.KEY) {
            // When ordering by key, a bound that is not a string is turned into text here, where
            // the SDK rejects such a bound with an IllegalArgumentException.
            return Values.KEY_ORDER.compare(entry.getKey(), String.valueOf(bound));
        }
        return Values.compareValues(indexValue(entry), bound);
    }
}
