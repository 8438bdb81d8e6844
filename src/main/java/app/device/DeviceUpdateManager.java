/*
 * Sends and listens for a device-update broadcast: sendDevUpdateBroadcast fires the action, and an
 * instance registers one DeviceUpdateBrocastReceiver for it that forwards to an UpdateListener.
 * Call register before unregister; unregister clears the receiver, so a later register can
 * subscribe again.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.solnevik.icloser.dlna.DeviceUpdateBrocastReceiver;

public class DeviceUpdateManager {

    private Context context;
    private DeviceUpdateBrocastReceiver receiver;

    public static final String ACTION_DEV_UPDATE = "com.sample.PARAM_DEV_UPDATE";

    public static void sendDevUpdateBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_DEV_UPDATE);
        context.sendBroadcast(intent);
    }
    

    public DeviceUpdateManager(Context context) {
        this.context = context;
    }

    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Only the first call takes effect while a receiver is registered, so any later listener is
     * ignored until unregister runs.
     */
    public void register(UpdateListener listener) {
        if (receiver == null) {
            receiver = new DeviceUpdateBrocastReceiver();
            receiver.setUpdateListener(listener);
            ContextCompat.registerReceiver(context, receiver, new IntentFilter(DeviceUpdateManager.ACTION_DEV_UPDATE), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
