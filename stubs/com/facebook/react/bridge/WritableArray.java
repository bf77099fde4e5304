// Stands in for React Native's bridge: an array that native code fills for JS.
package com.facebook.react.bridge;

/**
 * Only pushMap. React Native's interface also pushes strings, numbers and more.
 */
public interface WritableArray {
    void pushMap(WritableMap map);
}
