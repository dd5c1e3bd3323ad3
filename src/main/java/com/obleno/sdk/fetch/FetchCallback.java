/*
 * Callback through which AdFetchTask hands its FetchResult to the caller.
 */
package com.obleno.sdk.fetch;

public interface FetchCallback {
    void onResult(AdFetchTask.FetchResult result);
}
