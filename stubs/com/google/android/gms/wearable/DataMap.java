/*
 * Stand-in for Google Play services' DataMap, in the in-process data layer of stubs/ (README).
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class DataMap {
    private final HashMap<String, Object> map = new HashMap<>();

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public void putAll(DataMap dataMap) {
        map.putAll(dataMap.map);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = map.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public float getFloat(String key) {
        Object value = map.get(key);
        return value instanceof Float ? (Float) value : 0f;
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putAsset(String key, Asset value) {
        map.put(key, value);
    }

    public Asset getAsset(String key) {
        Object value = map.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    /**
     * The bytes are Java serialization of the key map, not the Play services wire format, so only
     * this stub's fromByteArray reads them back.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            dataMap.map.putAll((HashMap<String, Object>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Not a serialized DataMap", e);
        }
        return dataMap;
    }
}
