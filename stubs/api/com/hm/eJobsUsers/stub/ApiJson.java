package com.hm.eJobsUsers.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.Normalizer;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the app's API server (see ApiServer): small Gson helpers for building
 * and reading the JSON documents. Gson, not org.json, because this code also runs outside
 * Robolectric's sandbox, where android-all's org.json does not work.
 */
final class ApiJson {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String[] LUNI = {"Ian", "Feb", "Mar", "Apr", "Mai", "Iun", "Iul", "Aug", "Sep", "Oct", "Noi", "Dec"};

    private ApiJson() {
    }

    /** Object from key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value != null) {
            o.add(key, el(value));
        }
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(o, String.valueOf(e.getKey()), e.getValue());
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The value as text: strings as they are, numbers and booleans printed, null when absent. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String key, String def) {
        String v = s(o, key);
        return v == null ? def : v;
    }

    /** Non-empty text value. */
    static boolean has(JsonObject o, String key) {
        String v = s(o, key);
        return v != null && !v.isEmpty();
    }

    static int i(JsonObject o, String key, int def) {
        String v = s(o, key);
        if (v == null) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String key) {
        String v = s(o, key);
        return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The named array, created and stored when missing. */
    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** The named object, created and stored when missing. */
    static JsonObject sub(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            o.add(key, e);
        }
        return e.getAsJsonObject();
    }

    /** Ids sent as an array, a single value or a comma-separated text, as trimmed strings. */
    static List<String> ids(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) addId(out, x.getAsString());
            }
        } else if (e.isJsonPrimitive()) {
            for (String p : e.getAsString().split(",")) addId(out, p);
        }
        return out;
    }

    private static void addId(List<String> out, String v) {
        v = v.trim();
        if (v.endsWith(".0")) v = v.substring(0, v.length() - 2);
        if (!v.isEmpty() && !out.contains(v)) out.add(v);
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) for (JsonElement x : a) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        return out;
    }

    static JsonArray strArray(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static JsonArray intArray(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            try {
                a.add(Integer.parseInt(v));
            } catch (NumberFormatException ignored) {
            }
        }
        return a;
    }

    /** Removes the elements of an array whose key has the given value; true if any was removed. */
    static boolean removeWhere(JsonArray a, String key, String value) {
        boolean removed = false;
        for (int i = a.size() - 1; i >= 0; i--) {
            JsonElement x = a.get(i);
            if (x.isJsonObject() ? value.equals(s(x.getAsJsonObject(), key)) : value.equals(x.getAsString())) {
                a.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement x : a) {
            if (x.isJsonObject() && value.equals(s(x.getAsJsonObject(), key))) return x.getAsJsonObject();
        }
        return null;
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement x : a) if (x.isJsonPrimitive() && x.getAsString().equals(value)) return true;
        return false;
    }

    /** Lower case without diacritics, for searching ("Vânzări" matches "vanzari"). */
    static String fold(String s) {
        if (s == null) return "";
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return d.toLowerCase(Locale.ROOT);
    }

    static String day(int offsetDays) {
        return LocalDate.now().plusDays(offsetDays).toString();
    }

    /** "yyyy-MM-dd" as the app's "dd Lun" form, e.g. "07 Mar". */
    static String dayMonth(String isoDate) {
        LocalDate d = LocalDate.parse(isoDate.substring(0, 10));
        return String.format(Locale.ROOT, "%02d %s", d.getDayOfMonth(), LUNI[d.getMonthValue() - 1]);
    }
}
