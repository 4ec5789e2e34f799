/*
 * Broadcast receiver that, on each connectivity change, runs either a start or a stop runnable on
 * a new thread, depending on whether a network allowed by the Wi-Fi-only setting is up. Its static
 * helpers give the same answer to other code, such as the strategy choice in Application. They
 * also provide a strict connectivity check that throws and a Wi-Fi lock helper.
 */
package com.soltato.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.soltato.reader.exception.ServiceException;

public class ConnectivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The runnables run on their own thread, so onReceive returns at once.
        if (isNetworkAvailable(AppSettings.isWifiOnly()))
        {
            (new Thread(new ConnectivityStartRunnable(this))).start();
        }
        else
        {
            (new Thread(new ConnectivityStopRunnable(this))).start();
        }
    }

    public static boolean isConnected()
    {
        return isNetworkAvailable(AppSettings.isWifiOnly());
    }

    public static boolean isNetworkAvailable(boolean wifiOnly)
    {
        Context context = Application.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return isNetworkTypeAllowed(connectivityManager.getActiveNetworkInfo(), context, wifiOnly);
    }

    /**
     * No active network gives false. A Wi-Fi network counts whenever it is connected. Other types
     * count only when wifiOnly is false: WiMAX, Bluetooth, Ethernet, or mobile with a known
     * subtype. For example, connected mobile with an unknown subtype gives false.
     */
    public static boolean isNetworkTypeAllowed(NetworkInfo active, Context context, boolean wifiOnly)
    {
        if (active != null)
        {
            int type = active.getType();
            if (type == ConnectivityManager.TYPE_WIFI )
            {
                return active.isConnected();
            }
            else if (!wifiOnly)
            {
                int subType = active.getSubtype();
                if ((type == ConnectivityManager.TYPE_MOBILE &&
                        subType != TelephonyManager.NETWORK_TYPE_UNKNOWN) ||
                        type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_BLUETOOTH
                        || type == ConnectivityManager.TYPE_ETHERNET)
                {
                    return active.isConnected();
                }
            }
        }
        return false;
    }

    public static void checkConnectionOrThrow() throws ServiceException
    {
        // Passes false, so any allowed network type will do, whatever the Wi-Fi-only setting is.
        if (!isNetworkAvailable(false))
        {
            throw new ServiceException();
        }
    }

    /**
     * Returns null if creating or acquiring the lock fails, so callers must check for null before
     * releasing it.
     */
    public static WifiManager.WifiLock acquireWifiLock()
    {
        WifiManager.WifiLock wifiLock = null;
        try
        {
            WifiManager wm = (WifiManager)Application.getInstance().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Reader");
            if (!wifiLock.isHeld())
            {
                wifiLock.acquire();
            }
        }
        catch (Throwable e)
        {
            wifiLock = null;
        }

        return wifiLock;
    }
}
