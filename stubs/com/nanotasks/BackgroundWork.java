/* Stand-in for nanotasks' com.nanotasks.BackgroundWork (not served): written from this project's callers. */
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
