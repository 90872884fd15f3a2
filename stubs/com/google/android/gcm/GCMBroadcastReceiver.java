/* Stand-in for the GCM client's com.google.android.gcm.GCMBroadcastReceiver, named in the manifest: passes each
 * GCM broadcast on to the app's GCMIntentService (<package>.GCMIntentService). */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
        context.startService(service);
    }
}
