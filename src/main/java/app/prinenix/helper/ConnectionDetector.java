/*
 * Reports whether the active network is connected, answering false when there is no
 * ConnectivityManager or no active network.
 */
package app.prinenix.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network connection now. */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
