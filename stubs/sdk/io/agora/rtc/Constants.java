// Stand-in for Agora's voice SDK (a device, not served here): the constants VoiceTalkHelper passes.
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_FAILED = 5;

    public enum AudioProfile {
        DEFAULT, SPEECH_STANDARD, MUSIC_STANDARD, MUSIC_STANDARD_STEREO, MUSIC_HIGH_QUALITY, MUSIC_HIGH_QUALITY_STEREO;

        public static int getValue(AudioProfile profile) { return profile.ordinal(); }
    }

    public enum AudioScenario {
        DEFAULT, CHATROOM_ENTERTAINMENT, EDUCATION, GAME_STREAMING, SHOWROOM, CHATROOM_GAMING;

        public static int getValue(AudioScenario scenario) { return scenario.ordinal(); }
    }
}
