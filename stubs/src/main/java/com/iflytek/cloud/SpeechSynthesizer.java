// Stand-in for iFlytek MSC's SpeechSynthesizer (not on Maven Central): produces no audio; a speaking
// session reports begin, buffer and speaking progress character by character (speed parameter 50 =
// 200 ms a character) and completion, through a Handler on the main looper. What it speaks is kept in
// SPOKEN (the "speaker" that a run can listen to).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final java.util.List<String> SPOKEN = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Runnable step;
    private boolean speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        // Each call builds a new synthesizer here, whereas MSC keeps a single instance and hands
        // it back.
        final SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) {
            s.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return s;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (text == null || listener == null) return ErrorCode.ERROR_INVALID_PARAM;
        stopSpeaking();
        SPOKEN.add(text);
        speaking = true;
        int speed = 50;
        try {
            speed = Math.max(1, Math.min(100, Integer.parseInt(params.get(SpeechConstant.SPEED))));
        } catch (Exception ignore) {
        }
        final long perChar = 200L * 50 / speed;
        final int length = text.length();
        step = new Runnable() {
            int pos = -1;

            @Override
            public void run() {
                if (!speaking) return;
                if (pos < 0) {
                    listener.onSpeakBegin();
                    listener.onBufferProgress(100, 0, length, null);
                    pos = 0;
                }
                if (pos < length) {
                    pos++;
                    listener.onSpeakProgress(pos * 100 / length, pos - 1, pos);
                    handler.postDelayed(this, perChar);
                } else {
                    speaking = false;
                    listener.onCompleted(null);
                }
            }
        };
        handler.post(step);
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        speaking = false;
        if (step != null) handler.removeCallbacks(step);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
