/*
 * Manages a call's audio routing and restores the device's audio afterwards. start saves the
 * current mode, speakerphone and mute state, requests transient voice-call focus, switches to
 * communication mode and unmutes. It then fills the device set and picks the speaker, or the
 * headset when one is plugged in. setSpeakerphoneOn works out the selected device from that set
 * and reports it to the listener passed to start. stop puts back the saved state and drops the
 * listener, and the running flag makes repeated start or stop calls do nothing.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The audio side of a call: takes audio focus in communication mode while the call runs, switches
 * speakerphone and microphone mute, and gives back the earlier audio state when stopped.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

    public interface AudioManagerEvents {
        /** The selected device changed, or the set of available devices did. */
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Filled by start; setSpeakerphoneOn chooses the device it reports from this set.
     */
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    private AudioManagerEvents audioManagerEvents;
    private boolean running;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    /**
     * Focus changes are only logged, so losing focus leaves the call's audio setup as it is.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange: " + focusChange);
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * While running, a second call returns at once and its listener is ignored.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) return;
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        // Read before anything is changed, so stop can return to exactly the state found here.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        setMicrophoneMute(false);

        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            audioDevices.add(AudioDevice.EARPIECE);
        if (audioManager.isWiredHeadsetOn())
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        // A video call plays on the speaker unless a headset is plugged in.
        setSpeakerphoneOn(!audioDevices.contains(AudioDevice.WIRED_HEADSET));
    }

    public void stop() {
        if (!running) return;
        running = false;
        // Only the saved values are restored; speakerphone or mute changes made during the call
        // are discarded.
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioManagerEvents = null;
        Log.d(TAG, "AudioManager stopped");
    }

    public void setSpeakerphoneOn(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        // With on false and the set {SPEAKER_PHONE, EARPIECE}, EARPIECE is selected; if
        // WIRED_HEADSET is in the set, WIRED_HEADSET is selected instead.
        AudioDevice selected = on ? AudioDevice.SPEAKER_PHONE
                : audioDevices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET : AudioDevice.EARPIECE;
        Log.d(TAG, "Audio device: " + selected);
        // The listener is null before start and after stop, so calls made then only switch the
        // speaker.
        if (audioManagerEvents != null) audioManagerEvents.onAudioDeviceChanged(selected, audioDevices);
    }

    public void setMicrophoneMute(boolean on) {
        audioManager.setMicrophoneMute(on);
    }
}
