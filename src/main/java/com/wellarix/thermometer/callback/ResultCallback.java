/*
 * Generic single-method callback that passes one value of type T to its implementer.
 */
package com.wellarix.thermometer.callback;

/**
 * 返回结果的回调。
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
