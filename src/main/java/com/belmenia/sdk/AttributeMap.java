/*
 * Keeps a string-keyed map of typed values, each wrapped in a Device attribute object, filled
 * either by the typed put methods or by walking a JSONObject in the constructor. Every put
 * replaces whatever was stored under the key, whatever its type, so the last write wins. Scalar
 * getters check the stored value's runtime type and fall back to a default or null on a mismatch,
 * while array getters only check that the wrapper is an array attribute. A merge rule is kept
 * alongside the map but is only validated and stored here, and code in the package or in
 * subclasses reaches the raw map through getAttributes.
 */
package com.belmenia.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeMap {
    public static final int RULE_UPDATE = 1;
    public static final int RULE_REPLACE = 2;

    /**
     * Backing map for every accessor; keys are unique, so a second put for a key discards the
     * first entry.
     */
    private HashMap<String, Device.Attribute> attributes;
    /**
     * Starts as RULE_UPDATE; setMergeRules only ever admits RULE_UPDATE or RULE_REPLACE.
     */
    private int mergeRules = RULE_UPDATE;

    public AttributeMap() {
        attributes = new HashMap<>();
    }

    /**
     * A null payload yields an empty map. Each key is dispatched by the runtime class org.json
     * gave its value; nested objects, JSON nulls and empty arrays match no branch and are left
     * out.
     */
    public AttributeMap(@Nullable JSONObject payload) {
        this();

        if (payload != null) {
            for (@SuppressWarnings("unchecked") Iterator<String> iterator = payload.keys(); iterator.hasNext(); ) {
                String key = iterator.next();

                try {
                    Object value = payload.get(key);

                    if (value instanceof String) {
                        putString(key, (String) value);
                    } else if (value instanceof Integer || value instanceof Long) {
                        // Longs are narrowed with intValue, so 4294967301 (2^32 + 5) is stored as
                        // 5.
                        putInt(key, ((Number) value).intValue());
                    } else if (value instanceof Float || value instanceof Double) {
                        // Doubles are narrowed to float, so precision beyond about seven
                        // significant digits is lost.
                        putFloat(key, ((Number) value).floatValue());
                    } else if (value instanceof Boolean) {
                        putBoolean(key, (Boolean) value);
                    } else if (value instanceof JSONArray) {
                        JSONArray jsonArray = ((JSONArray) value);

                        if (jsonArray.length() > 0) {
                            parseJsonArray(key, jsonArray);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * The first element's class picks the element type for the whole array, so for [3, "a"] it is
     * Integer. Later elements are read with the matching getter, and one that cannot be read that
     * way throws before the put, so nothing is stored for the key. A first element that is a JSON
     * null or a nested value matches no branch and stores nothing.
     */
    private void parseJsonArray(String key, JSONArray jsonArray) throws JSONException {
        Object firstValue = jsonArray.get(0);
        Class clz = firstValue.getClass();

        if (clz == String.class) {
            ArrayList<String> array = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.getString(i));
            }

            putStringArray(key, array);
        } else if (clz == Integer.class || clz == Long.class) {
            ArrayList<Integer> array = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.getInt(i));
            }

            putIntArray(key, array);
        } else if (clz == Float.class || clz == Double.class) {
            ArrayList<Float> array = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // Reads through double and casts, matching the float narrowing used for single
                // values.
                array.add((float) jsonArray.getDouble(i));
            }

            putFloatArray(key, array);
        } else if (clz == Boolean.class) {
            ArrayList<Boolean> array = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.getBoolean(i));
            }

            putBooleanArray(key, array);
        }
    }

    public void putString(@NonNull String key, @Nullable String value) {
        Device.Attribute<String> attribute = new Device.GenericAttribute<>(value, String.class);
        attributes.put(key, attribute);
    }

    @Nullable
    public String getString(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr.getValue() instanceof String) {
                return (String) attr.getValue();
            }
        }

        return null;
    }

    public void putBoolean(@NonNull String key, boolean value) {
        Device.Attribute<Boolean> attribute = new Device.GenericAttribute<>(value, Boolean.class);
        attributes.put(key, attribute);
    }

    /**
     * Returns the default both for a missing key and for a key holding another type: after
     * putInt("k", 1), getBoolean("k", false) is false.
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr.getValue() instanceof Boolean) {
                return ((boolean) attr.getValue());
            }
        }

        return defaultValue;
    }

    public void putFloat(@NonNull String key, float value) {
        Device.Attribute<Float> attribute = new Device.GenericAttribute<>(value, Float.class);
        attributes.put(key, attribute);
    }

    /**
     * No widening: a value written with putInt, or a JSON integer such as 2 from the constructor,
     * gives the default rather than its float form.
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr.getValue() instanceof Float) {
                return ((float) attr.getValue());
            }
        }

        return defaultValue;
    }

    public void putInt(@NonNull String key, int value) {
        Device.Attribute<Integer> attribute = new Device.GenericAttribute<>(value, Integer.class);
        attributes.put(key, attribute);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr.getValue() instanceof Integer) {
                return ((int) attr.getValue());
            }
        }

        return defaultValue;
    }

    public void putDate(@NonNull String key, @Nullable Date value) {
        Device.Attribute<Date> attribute = new Device.DateAttribute(value);
        attributes.put(key, attribute);
    }

    /**
     * Any non-Date value stored under the key gives null, the same as a missing key.
     */
    @Nullable
    public Date getDate(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr.getValue() instanceof Date) {
                return (Date) attr.getValue();
            }
        }

        return null;
    }

    public void putStringArray(@NonNull String key, @Nullable ArrayList<String> value) {
        Device.Attribute<ArrayList<String>> attribute = new Device.ArrayAttribute<>(value, String.class);
        attributes.put(key, attribute);
    }

    /**
     * Checks only that the entry was stored as an array attribute; the element class given at put
     * time is not compared.
     */
    @Nullable
    public ArrayList<String> getStringArray(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr instanceof Device.ArrayAttribute) {
                try {
                    return (ArrayList<String>) attr.getValue();
                } catch (ClassCastException ignored) {
                }
            }
        }

        return null;
    }

    public void putDateArray(@NonNull String key, @Nullable ArrayList<Date> value) {
        Device.Attribute<ArrayList<Date>> attribute = new Device.ArrayAttribute<>(value, Date.class);
        attributes.put(key, attribute);
    }

    @Nullable
    public ArrayList<Date> getDateArray(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr instanceof Device.ArrayAttribute) {
                try {
                    return (ArrayList<Date>) attr.getValue();
                } catch (ClassCastException ignored) {
                }
            }
        }

        return null;
    }

    public void putIntArray(@NonNull String key, @Nullable ArrayList<Integer> value) {
        Device.Attribute<ArrayList<Integer>> attribute = new Device.ArrayAttribute<>(value, Integer.class);
        attributes.put(key, attribute);
    }

    @Nullable
    public ArrayList<Integer> getIntArray(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr instanceof Device.ArrayAttribute) {
                try {
                    return (ArrayList<Integer>) attr.getValue();
                } catch (ClassCastException ignored) {
                }
            }
        }

        return null;
    }

    public void putFloatArray(@NonNull String key, @Nullable ArrayList<Float> value) {
        Device.Attribute<ArrayList<Float>> attribute = new Device.ArrayAttribute<>(value, Float.class);
        attributes.put(key, attribute);
    }

    @Nullable
    public ArrayList<Float> getFloatArray(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr instanceof Device.ArrayAttribute) {
                try {
                    return (ArrayList<Float>) attr.getValue();
                } catch (ClassCastException ignored) {
                }
            }
        }

        return null;
    }

    public void putBooleanArray(@NonNull String key, @Nullable ArrayList<Boolean> value) {
        Device.Attribute<ArrayList<Boolean>> attribute = new Device.ArrayAttribute<>(value, Boolean.class);
        attributes.put(key, attribute);
    }

    @Nullable
    public ArrayList<Boolean> getBooleanArray(@NonNull String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            if (attr instanceof Device.ArrayAttribute) {
                try {
                    return (ArrayList<Boolean>) attr.getValue();
                } catch (ClassCastException ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Any value other than the two constants throws IllegalArgumentException and leaves the
     * current rule unchanged.
     */
    public void setMergeRules(int mergeRules) {
        if (mergeRules != RULE_REPLACE && mergeRules != RULE_UPDATE) {
            throw new IllegalArgumentException("Merge Rule must be RULE_UPDATE or RULE_REPLACE");
        }

        this.mergeRules = mergeRules;
    }

    public int getMergeRules() {
        return mergeRules;
    }

    public void clear() {
        attributes.clear();
    }

    public void remove(@Nullable String key) {
        attributes.remove(key);
    }

    public boolean containsKey(@Nullable String key) {
        return attributes.containsKey(key);
    }

    /**
     * Returns the unwrapped value of any type; null means either no entry or a stored null, which
     * containsKey tells apart.
     */
    @Nullable
    public Object get(@Nullable String key) {
        Device.Attribute<?> attr = attributes.get(key);

        if (attr != null) {
            return attr.getValue();
        } else {
            return null;
        }
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    /**
     * This is the HashMap's live key view, so removing a key through it removes the entry from
     * this map.
     */
    @NonNull
    public Set<String> keySet() {
        return attributes.keySet();
    }

    public int size() {
        return attributes.size();
    }

    /**
     * Hands out the internal map itself, not a copy, so changes made through it are seen by every
     * accessor here.
     */
    @NonNull
    protected HashMap<String, Device.Attribute> getAttributes() {
        return attributes;
    }
}
