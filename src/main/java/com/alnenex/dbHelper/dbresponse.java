/*
 * Callback that receives whether a database insert succeeded.
 */
package com.alnenex.dbHelper;

public interface dbresponse {
	
	void onSuccess(boolean result);

}
