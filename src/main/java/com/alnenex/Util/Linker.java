/*
 * Opens Google Maps at a destination, with directions from a start point when one is given, and
 * otherwise as a labelled pin.
 */
package com.alnenex.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Linker {
    public static void openMapLatLong(Context context, double fromLat, double fromLong, double latitude, double longitude, String label) {
        Uri uri;
        // A coordinate of exactly 0 counts as no start point, so if either one is 0 the code falls
        // back to the geo: pin query.
        if (fromLat != 0 && fromLong != 0) {
            uri = Uri.parse("http://maps.google.com/maps?saddr=" + fromLat + "," + fromLong + "&daddr=" + latitude + "," + longitude);
        } else {
            uri = Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + label + ")");
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        intent.setPackage("com.google.android.apps.maps");
        // The intent is tied to the Maps package; if that app is not installed, nothing opens and
        // no error is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
