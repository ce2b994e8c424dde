package com.ixvino.android.http;

/**
 * Interface for gaining access to the response error code and
 * content.
 *
 * Context implementing this interface must be given to the constructor
 * of HttpPostFormDataTask.
 */
public interface HttpTaskLauncher {

    /**
     * Called when the async task is complete.
     *
     * @param responseStatus HTTP response status
     * @param response HTTP response message
     * @param content Response content, if any
     */
    public void onHttpTaskComplete(int responseStatus, String response, String content);

}
