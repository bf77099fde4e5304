// Stands in for React Native's bridge: keeps what is put into it in a HashMap, for the caller to read.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        // Any WritableArray is kept, whereas React Native's version accepts only native arrays.
        put(key, value);
    }
}
