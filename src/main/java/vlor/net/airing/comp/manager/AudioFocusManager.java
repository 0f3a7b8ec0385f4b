/*
 * Manages audio focus for one client. requestFocus asks for transient focus on the music stream,
 * and when the system takes focus away, whether permanently or transiently, the supplied listener
 * is told and focus is abandoned.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;

import java.lang.ref.WeakReference;

public class AudioFocusManager {
    private AudioManager audioManager;
    /**
     * A strong reference kept alongside the weak one, so the weak reference stays non-null for as
     * long as this manager lives.
     */
    private OnAudioFocusChangeListener focusListener;
    private WeakReference<OnAudioFocusChangeListener> focusListenerRef;

    public AudioFocusManager(Context context, final AudioFocusManager.FocusLostListener listener) {
        this.audioManager = (AudioManager)context.getSystemService("audio");
        this.focusListener = new OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // -2 is transient loss and -1 is permanent loss. Both notify the listener and
                // abandon focus, while gain and ducking changes are ignored.
                if (focusChange == -2) {
                    listener.onFocusLost();
                    AudioFocusManager.this.audioManager.abandonAudioFocus(AudioFocusManager.this.focusListener);
                } else if (focusChange != 1 && focusChange == -1) {
                    listener.onFocusLost();
                    AudioFocusManager.this.audioManager.abandonAudioFocus(AudioFocusManager.this.focusListener);
                }

            }
        };
        this.focusListenerRef = new WeakReference(this.focusListener);
    }

    public boolean requestFocus() {
        // Succeeds only on API 8 and above, where audio focus exists, and only when the system
        // returns 1, meaning granted. Stream 3 is music, and 2 requests transient gain.
        return Build.VERSION.SDK_INT > 7 && this.focusListenerRef != null && this.focusListenerRef.get() != null && 1 == this.audioManager.requestAudioFocus(this.focusListenerRef.get(), 3, 2);
    }

    public void abandonFocus() {
        if (this.focusListenerRef != null && this.focusListenerRef.get() != null) {
            this.audioManager.abandonAudioFocus(this.focusListenerRef.get());
        }

    }

    public interface FocusLostListener {
        void onFocusLost();
    }
}
