package com.briletro.sdk.publisher.core.interfaces;

/**
 * Result of an asynchronous SDK call: the value on success, a message on failure.
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onFailure(String message);
}
