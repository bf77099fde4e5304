// Stands in for React Native's bridge: a map that native code fills for JS.
package com.facebook.react.bridge;

/**
 * Only two puts. React Native's interface also puts numbers, booleans and maps.
 */
public interface WritableMap {
    void putString(String key, String value);

    void putArray(String key, WritableArray value);
}
