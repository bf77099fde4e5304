// Stands in for React Native's bridge: keeps what is pushed into it in an ArrayList, for the caller to read.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
