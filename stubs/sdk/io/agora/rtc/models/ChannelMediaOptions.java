// Stand-in for Agora's voice SDK (a device, not served here): options of a channel join.
package io.agora.rtc.models;

public class ChannelMediaOptions {
    public boolean autoSubscribeAudio = true;
}
