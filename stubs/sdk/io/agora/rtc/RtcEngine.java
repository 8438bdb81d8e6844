// Stand-in for Agora's voice SDK (a device, not served here): no audio is captured or played. Engines
// of this process that join the same channel name meet there: each is told of the others' joins and
// leaves, and of their volumes (the recording volume while a stream is unmuted, else 0, the local one
// as uid 0). Events arrive on the main thread, as the SDK's callers expect them on a thread of its own.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.models.ChannelMediaOptions;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static RtcEngine created;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private int uid;
    private boolean muted;
    private boolean audioEnabled = true;
    private int recordingVolume = 100;
    private boolean volumeIndication;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** A new engine; the last one created is the one destroy() releases. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        created = new RtcEngine(handler);
        return created;
    }

    public static synchronized void destroy() {
        if (created != null) created.leaveChannel();
        created = null;
    }

    /**
     * Profile and scenario are ignored here, unlike Agora, which applies them.
     */
    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int setChannelProfile(int profile) { return 0; }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean vad) {
        volumeIndication = interval > 0;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) { return 0; }

    /**
     * Ignored here, unlike Agora, which switches playback to or from the speakerphone.
     */
    public int setEnableSpeakerphone(boolean speaker) { return 0; }

    /**
     * The volume is ignored here, unlike Agora, which scales the remote audio it plays.
     */
    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        muted = mute;
        reportVolumes();
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        reportVolumes();
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        reportVolumes();
        return 0;
    }

    /** Joins the channel under the account; a second join while in a channel is refused (-17, as the SDK does). */
    public synchronized int joinChannelWithUserAccount(String token, String channelId, String userAccount, ChannelMediaOptions options) {
        if (channel != null) return -17;
        if (token == null || token.isEmpty()) return -2;
        channel = channelId;
        uid = (userAccount.hashCode() & 0x7fffffff) | 1;
        List<RtcEngine> members = channels.computeIfAbsent(channelId, k -> new ArrayList<>());
        List<RtcEngine> others = new ArrayList<>(members);
        members.add(this);
        main.post(() -> handler.onJoinChannelSuccess(channelId, uid, 0));
        for (RtcEngine other : others) {
            other.main.post(() -> other.handler.onUserJoined(uid, 0));
            main.post(() -> handler.onUserJoined(other.uid, 0));
        }
        reportVolumes();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        List<RtcEngine> members = channels.get(channel);
        members.remove(this);
        int left = uid;
        channel = null;
        main.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        for (RtcEngine other : members) other.main.post(() -> other.handler.onUserOffline(left, 0));
        return 0;
    }

    private int volume() {
        return muted || !audioEnabled ? 0 : recordingVolume;
    }

    /** Tells each member of the channel who reports volumes what every member sends now. */
    private void reportVolumes() {
        List<RtcEngine> members = channel == null ? null : channels.get(channel);
        if (members == null) return;
        for (RtcEngine listener : new ArrayList<>(members)) {
            if (!listener.volumeIndication) continue;
            List<IRtcEngineEventHandler.AudioVolumeInfo> infos = new ArrayList<>();
            int total = 0;
            for (RtcEngine member : members) {
                int heard = member.volume();
                infos.add(new IRtcEngineEventHandler.AudioVolumeInfo(member == listener ? 0 : member.uid, heard));
                total = Math.max(total, heard);
            }
            int totalVolume = total;
            listener.main.post(() -> listener.handler.onAudioVolumeIndication(infos.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), totalVolume));
        }
    }
}
