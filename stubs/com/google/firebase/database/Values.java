// Part of the Firebase Realtime Database stand-in (not in the real SDK's API): turns Java values into
// the stored tree and back, and orders keys and values as Firebase does.
// The tree: a node is a String, Long, Double, Boolean or a non-empty TreeMap of key to node (ordered
// by KEY_ORDER); nodes in the tree are never changed once stored, so snapshots can share them.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

final class Values {
    /** Models are mapped by their field names, as Gson does. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static final Pattern INT_KEY = Pattern.compile("^(0|-?[1-9][0-9]{0,9})$");

    /** Keys that are 32-bit integers come first, by number; then the others, by their characters. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private Values() {
    }

    private static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches()) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- Java value -> tree ----

    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Number) {
            return normalize((Number) value);
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = newMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String key = String.valueOf(entry.getKey());
                checkKey(key);
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(key, child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection) {
            return listToTree(new ArrayList<Object>((Collection<?>) value));
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return listToTree(list);
        }
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object listToTree(List<Object> list) {
        TreeMap<String, Object> map = newMap();
        for (int i = 0; i < list.size(); i++) {
            Object child = toTree(list.get(i));
            if (child != null) {
                map.put(String.valueOf(i), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void checkKey(String key) {
        if (!Path.isValidKey(key)) {
            throw new DatabaseException("Invalid key: " + key
                    + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return normalize(primitive.getAsNumber());
            }
            return primitive.getAsString();
        }
        TreeMap<String, Object> map = newMap();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                checkKey(entry.getKey());
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Whole numbers are kept as Long, others as Double. */
    static Object normalize(Number number) {
        if (number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte) {
            return number.longValue();
        }
        if (number instanceof BigInteger && ((BigInteger) number).bitLength() < 64) {
            return number.longValue();
        }
        if (!(number instanceof Double || number instanceof Float)) {
            try {
                return Long.parseLong(number.toString());
            } catch (NumberFormatException ignored) {
                // not a whole number
            }
        }
        double d = number.doubleValue();
        if (!Double.isInfinite(d) && d == Math.rint(d) && d >= Long.MIN_VALUE && d < Long.MAX_VALUE) {
            return (long) d;
        }
        return d;
    }

    // ---- tree -> Java value ----

    /** Maps whose keys are all small integers read back as lists, as in Firebase. */
    static boolean isArrayLike(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = intKey(key);
            if (index == null || index < 0) {
                return false;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size();
    }

    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (isArrayLike(map)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                int index = Integer.parseInt(entry.getKey());
                while (list.size() < index) {
                    list.add(null);
                }
                list.add(toJava(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static JsonElement toJson(Object node) {
        if (node == null) {
            return JsonNull.INSTANCE;
        }
        if (node instanceof String) {
            return new JsonPrimitive((String) node);
        }
        if (node instanceof Boolean) {
            return new JsonPrimitive((Boolean) node);
        }
        if (node instanceof Number) {
            return new JsonPrimitive((Number) node);
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (isArrayLike(map)) {
            JsonArray array = new JsonArray();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                int index = Integer.parseInt(entry.getKey());
                while (array.size() < index) {
                    array.add(JsonNull.INSTANCE);
                }
                array.add(toJson(entry.getValue()));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            object.add(entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    static <T> T toClass(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        Object plain = toJava(node);
        if (type.isInstance(plain)) {
            return type.cast(plain);
        }
        try {
            return GSON.fromJson(toJson(node), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + plain.getClass().getName()
                    + " to " + type.getName(), e);
        }
    }

    // ---- tree edits (copy on write) ----

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path, int from) {
        for (int i = from; i < path.size(); i++) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(path.get(i));
        }
        return node;
    }

    /** A copy of node with value put at path (null removes); empty maps disappear. */
    @SuppressWarnings("unchecked")
    static Object set(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((TreeMap<String, Object>) node) : newMap();
        String key = path.get(index);
        Object child = set(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---- ordering of values (orderByChild / orderByValue) ----

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    /** null, false, true, numbers ascending, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }
}
