package com.briletro.sdk.publisher.core.interfaces;

/**
 * Runs one call of the Briletro API, named by its interface in core.api, with the given request
 * body, and reports the parsed response to the callback.
 */
public interface ApiExecutor {
    <T> void execute(Class<?> api, Object request, Callback<T> callback);
}
