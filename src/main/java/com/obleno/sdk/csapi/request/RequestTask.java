package com.obleno.sdk.csapi.request;

/**
 * Contract for one asynchronous request: performRequest does the blocking work on the thread
 * started by AdRequestManager.startThread, and onRequestFinished delivers the result.
 */
public interface RequestTask {
    void performRequest();

    /**
     * This method is called when the asynchronous request has finished
     * and the results are ready to be handled
     */
    void onRequestFinished();
}
