package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.push.BaseWebActivity;
import app.push.ReloadTask;

/**
 * Watches the connection for a web screen (context): when a connection is lost, the screen's
 * listener shows the reload screen (ReloadTask mode 1).
 */
public final class NetworkReceiver extends BroadcastReceiver {
    public BaseWebActivity context;
    public BaseWebActivity listener;
    public boolean connected;

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        NetworkInfo network = ((ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean nowConnected = network != null && network.isConnectedOrConnecting();
        if (connected && !nowConnected && listener != null) {
            listener.runOnUiThread(new ReloadTask(listener, 1));
        }
        connected = nowConnected;
    }
}
