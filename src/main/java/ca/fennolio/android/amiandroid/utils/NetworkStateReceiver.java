/*
 * Each broadcast queries the active network and compares it with the stored state. Only a change
 * from connected to disconnected, or back, reaches the listeners, which are called in the order
 * they were added.
 */
package ca.fennolio.android.amiandroid.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and tells its listeners when the network comes
 * back or goes away. The first broadcast (the sticky one delivered on registration) only records
 * the state, so registering does not trigger a refresh; later broadcasts notify only on a change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();
    /**
     * Null until the first broadcast; after that, the state seen by the latest broadcast.
     */
    private Boolean connected;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager and no active network both count as disconnected.
        boolean nowConnected = info != null && info.isConnected();
        Boolean before = connected;
        // The state is stored before the early return, so the first broadcast sets the baseline
        // and repeats of the same state stay silent.
        connected = nowConnected;
        if (before == null || before == nowConnected) {
            return;
        }
        // A copy, so a listener may remove itself while being notified.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (nowConnected) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }
}
