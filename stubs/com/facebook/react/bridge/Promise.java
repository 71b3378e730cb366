// Stand-in for React Native's Promise (host program; not served as a Java library).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
