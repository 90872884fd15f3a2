/*
 * Reports on the network through the system ConnectivityManager: whether any network is connected,
 * and whether the connected one is fast. Both public methods go through getNetworkInfo, so a null
 * connectivity service or no active network gives false rather than an exception.
 */
package com.alnenex.services.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Whether the device has a network, and whether it is a fast one (Wi-Fi, Ethernet, or mobile at
 * 3G speed or better).
 */
public class Connectivity {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; passing null on lets both callers answer false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
    }

    private static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        // Any connected type other than Wi-Fi, Ethernet or mobile, for example Bluetooth, counts
        // as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Only the listed mobile subtypes, UNKNOWN among them, are slow; every other subtype falls
        // to default and is fast, so EDGE gives false while LTE gives true.
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
