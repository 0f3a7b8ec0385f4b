// Stand-in for iFlytek MSC's SpeechRecognizer (not on Maven Central). Its "microphone" is a text
// source a run can feed: SpeechRecognizer.speak(text) queues an utterance, and with the system
// property "iflytek.mic.file" set, each line of that UTF-8 file is queued when the recognizer is
// created. A listening session takes the next utterance (at once, or as soon as one is spoken) and
// reports begin, volume, end and one result in the MSC result JSON shape
// {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":..,"w":"<text>"}]}]} (sc 100 for command
// recognition, subject "asr"; 0 otherwise). With VAD on (vad_enable not "false") a session with no
// utterance within vad_bos ms ends with error 10118. stopListening ends the session at once; as from
// a recogniser, its outcome (the utterance spoken so far, or 10118 with nothing said) reaches the
// listener after it returns. When asr_audio_path is set, the "recorded" audio (16 kHz 16-bit mono
// silence, 0.25 s a character) is written there. Callbacks run on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SpeechRecognizer {
    private static final LinkedList<String> utterances = new LinkedList<>();
    private static SpeechRecognizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener session;
    private Runnable beginTask, vadTask;
    private int sn;

    private SpeechRecognizer() {
    }

    /** Feeds an utterance to the microphone; a waiting session hears it at once. */
    public static void speak(String text) {
        synchronized (utterances) {
            utterances.add(text);
        }
        final SpeechRecognizer r = instance;
        if (r != null) {
            r.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (r.session != null) r.hear();
                }
            });
        }
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (instance == null) {
            instance = new SpeechRecognizer();
            String file = System.getProperty("iflytek.mic.file");
            if (file != null) {
                try {
                    for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8))
                        if (!line.trim().isEmpty()) utterances.add(line.trim());
                } catch (Exception e) {
                    android.util.Log.w("SpeechRecognizer", "mic file not read: " + e);
                }
            }
        }
        if (listener != null) {
            instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return instance;
    }

    public static SpeechRecognizer getRecognizer() {
        return instance;
    }

    /** "params" with a null value clears all parameters; a null value removes one. */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    public boolean isListening() {
        return session != null;
    }

    public int startListening(final RecognizerListener listener) {
        if (listener == null) return ErrorCode.ERROR_INVALID_PARAM;
        if (session != null) return ErrorCode.ERROR_ENGINE_BUSY;
        session = listener;
        vadTask = new Runnable() {
            @Override
            public void run() {
                if (session == listener) endSession();
            }
        };
        beginTask = new Runnable() {
            @Override
            public void run() {
                if (session != listener) return;
                listener.onBeginOfSpeech();
                if (hasUtterance()) hear();
                else if (!"false".equals(params.get("vad_enable"))) handler.postDelayed(vadTask, intParam("vad_bos", 5000));
            }
        };
        handler.post(beginTask);
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        RecognizerListener l = session;
        if (l == null) return;
        session = null;
        clearTasks();
        handler.post(outcome(l));
    }

    public void cancel() {
        session = null;
        clearTasks();
    }

    private void clearTasks() {
        handler.removeCallbacks(beginTask);
        handler.removeCallbacks(vadTask);
    }

    /** Keeps the lexicon (e.g. contact names) and reports success. */
    public int updateLexicon(final String lexiconName, String lexiconContent, final LexiconListener listener) {
        params.put("lexicon." + lexiconName, lexiconContent);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLexiconUpdated(lexiconName, null);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    private static boolean hasUtterance() {
        synchronized (utterances) {
            return !utterances.isEmpty();
        }
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private void hear() {
        if (session != null && hasUtterance()) endSession();
    }

    /** Ends the session: its listener hears the next utterance, or that nothing was said. */
    private void endSession() {
        RecognizerListener l = session;
        session = null;
        clearTasks();
        if (l != null) outcome(l).run();
    }

    /** Takes the next utterance (writing its audio) and returns the callbacks that report it to l. */
    private Runnable outcome(final RecognizerListener l) {
        final String text;
        synchronized (utterances) {
            text = utterances.poll();
        }
        if (text != null) writeAudio(text.length());
        final String json = text == null ? null : resultJson(text);
        return new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    l.onEndOfSpeech();
                    l.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                    return;
                }
                l.onVolumeChanged(12, new byte[0]);
                l.onEndOfSpeech();
                l.onResult(new RecognizerResult(json), true);
            }
        };
    }

    private String resultJson(String text) {
        int score = "asr".equals(params.get("subject")) ? 100 : 0;
        String w = text.replace("\\", "\\\\").replace("\"", "\\\"");
        return "{\"sn\":" + (++sn) + ",\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":" + score
                + ",\"w\":\"" + w + "\"}]}]}";
    }

    private void writeAudio(int chars) {
        String path = params.get("asr_audio_path");
        if (path == null) return;
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[(int) (16000 * 2 * Math.max(1.0, chars * 0.25))]);
        } catch (Exception e) {
            android.util.Log.w("SpeechRecognizer", "audio not written: " + e);
        }
    }
}
