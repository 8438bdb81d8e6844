// Stand-in for the DLNA casting engine (it talks to TV renderers on the network, a device; not
// served here): starting it searches nothing and finds no renderer; it only sends
// DeviceUpdateManager's broadcast, as the engine does after each search.
package com.solnevik.icloser.dlna.center;

import android.content.Context;

import com.solnevik.icloser.CloserApp;

import java.util.ArrayList;
import java.util.List;

import app.device.DeviceUpdateManager;

public class MediaRenderProxy {
    private static final MediaRenderProxy instance = new MediaRenderProxy();
    private boolean running;

    public static MediaRenderProxy getInstance() {
        return instance;
    }

    public void startCustomEngine() {
        running = true;
        Context context = CloserApp.getContext();
        if (context != null) DeviceUpdateManager.sendDevUpdateBroadcast(context);
    }

    public void stopEngine() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** The renderers the last search found: none here. */
    public List<String> getDevices() {
        return new ArrayList<>();
    }
}
