// Stands in for React Native's bridge: the JS callback that native code hands its reply to.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
