package com.alnenex.services.utils;

/**
 * Receives the result of an APIRequestAsyncTask on the UI thread, with the tag the task was given.
 */
public interface AsyncTaskCompleteListener<T> {
    void onTaskComplete(T result, String tag);
}
