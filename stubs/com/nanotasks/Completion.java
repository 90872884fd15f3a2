/* Stand-in for nanotasks' com.nanotasks.Completion (not served): written from this project's callers. */
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
