/*
 * Records microphone audio to AMR files and plays voice clips from URLs one at a time, plus short
 * one-shot sound effects from raw resources. The recorder, player, playing URL, completion
 * listener and play token are static, so all instances share one recorder and one player. play()
 * tears down any current clip, notifying its listener on the main thread. A PlaybackThread then
 * prepares and starts the new clip only if its token still matches the latest request. Audio focus
 * is requested when recording or playback starts and abandoned when either stops.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Date;

import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AudioFocusManager.FocusLostListener;
import vlor.net.airing.data.listener.ResultListener;

///语音管理
public class AudioManager2 {

    /**
     * Static, so every instance shares it; null whenever no recorder is set up.
     */
    private static MediaRecorder mediaRecorder = null;
    private static MediaPlayer mediaPlayer = null;

    /**
     * Compared in play() against a new request, so asking again for the clip already loaded stops
     * it instead of restarting it.
     */
    private static String playingUrl = null;
    private static String recordingPath;//当前录制路径

    public static boolean isRecording = false;

    private AudioFocusManager audioFocus;
    private static OnCompletionListener completionListener;
    /**
     * Raised by each play request and by abandonPlayback; a PlaybackThread acts only while its id
     * equals this. Two quick play calls create threads with ids 1 and 2, and if thread 1 runs
     * after the second call it sees token 2 and does nothing.
     */
    private static int playToken = 0;
    private static int sampleRate = 8000;

    public AudioManager2(Context context) {
        audioFocus = new AudioFocusManager(context, new FocusLostListener() {
            @Override
            public void onFocusLost() {
                // The recorder is only cancelled if one is running, but playback is always
                // abandoned.
                if (isRecording)
                    cancelRecording();
                abandonPlayback();
            }
        });
    }

    public synchronized void startRecording(ResultListener callback) {
        // The millisecond timestamp gives each call its own file name.
        recordingPath = AppPaths.voiceDir + "airing_" + new Date().getTime() + ".amr";
        startRecording(recordingPath, callback);
    }

    public synchronized void startRecording(String path, ResultListener callback) {
        // The callback receives true once recording has started, or false if prepare threw.
        callback.onResult(tryStartRecording(path));
    }

    // 开始录音
    private synchronized boolean tryStartRecording(String path) {
        requestAudioFocus();
        if (mediaRecorder == null)
            mediaRecorder = new MediaRecorder();
        // A recorder that is still running is stopped and reset so it can be configured again.
        if (isRecording) {
            mediaRecorder.stop();
            mediaRecorder.reset();
        }
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setAudioSamplingRate(sampleRate);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            isRecording = true;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            return false;
        }

    }

    /**
     * 停止录音
     *
     * @return 录音文件路径
     */
    public synchronized String stopRecording() {
        abandonFocus();
        try {
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder = null;
        isRecording = false;
        // Only the overload without a path sets recordingPath, so this returns the last generated
        // path.
        return recordingPath;
    }

    // 取消录音
    public synchronized void cancelRecording() {
        abandonFocus();
        try {
            mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder = null;
        isRecording = false;
    }

    public MediaRecorder getRecorder() {
        return mediaRecorder;
    }

    public synchronized void play(String url, OnCompletionListener playCompletionListener) {
        if (TextUtils.isEmpty(url))
            return;
        // When a clip is loaded, its listener is notified and it is stopped. A request for the
        // same URL ends there and only notifies the new listener, acting as a toggle.
        boolean repeatedPlayRequest = false;
        if (mediaPlayer != null) {
            repeatedPlayRequest = url.equals(playingUrl);
            postCompletion(completionListener);
            stopPlayback();
        }
        if (repeatedPlayRequest) {
            postCompletion(playCompletionListener);
            return;
        }

        audioFocus.requestFocus();
        playingUrl = url;
        completionListener = playCompletionListener;
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                postCompletion(playCompletionListener);
                stopPlayback();
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                postCompletion(playCompletionListener);
                stopPlayback();
            }
        });
        // setDataSource and prepare can block on network URLs, so they run on this thread rather
        // than the caller's.
        PlaybackThread playbackThread = new PlaybackThread(++playToken);
        playbackThread.start();
    }

    private void stopPlayback() {
        try {
            abandonFocus();
            if (mediaPlayer != null) {
                try {
                    // stop throws IllegalStateException on a player that never started, for
                    // example one still preparing; catching it lets reset and release still run.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing the field in finally means later calls see no player even when teardown
            // failed.
            mediaPlayer = null;
        }
    }

    // 在主线程中通知播放结束
    private void postCompletion(final OnCompletionListener listener) {
        // Posting to the main looper runs listeners on the UI thread after the current call
        // returns, even when called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompletion(null);
                }
            }
        });
    }

    // 只有最新一次播放请求才会真正开始播放
    private class PlaybackThread extends Thread {

        /**
         * These values are copied at construction, so a later play call that replaces the static
         * fields does not change what this thread plays.
         */
        private int requestId;
        private MediaPlayer player;
        private String url;
        private OnCompletionListener listener;

        public PlaybackThread(int requestId) {
            this.requestId = requestId;
            this.player = mediaPlayer;
            this.url = playingUrl;
            this.listener = completionListener;
        }

        @Override
        public void run() {
            if (requestId == playToken) {
                try {
                    player.setDataSource(url);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The token is checked again on the main thread, because a newer
                            // request may have arrived while this one was preparing.
                            if (requestId == playToken) {
                                postCompletion(listener);
                                stopPlayback();
                            }
                        }
                    });
                }
            }
        }
    }

    public AudioManager2(Context context, FocusLostListener focusListner) {
        // Focus loss goes only to the given listener; recording and playback are not cancelled
        // automatically.
        audioFocus = new AudioFocusManager(context, focusListner);
    }

    /**
     * With no focus manager, requestAudioFocus and abandonFocus do nothing because of their null
     * checks.
     */
    public AudioManager2() {

    }

    /**
     * 停止播放语音
     */
    public void abandonPlayback() {
        // Bumping the token stops any PlaybackThread that has not yet passed its check. Unlike
        // postCompletion, the listener here is called synchronously.
        playToken++;
        if (mediaPlayer != null && completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
        stopPlayback();
    }

    public void release() {
        stopPlayback();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }

    }

    public static AudioManager2 create(Context context) {
        return new AudioManager2(context);
    }

    public static AudioManager2 create(Context context, FocusLostListener focusListner) {
        return new AudioManager2(context, focusListner);
    }

    public void playNewMessageSound(Context context) {
        // MediaPlayer.create returns null on failure, in which case nothing plays.
        MediaPlayer mp = MediaPlayer.create(context, R.raw.air_new_message);
        if (mp != null)
            startAndRelease(mp);
    }

    private void startAndRelease(MediaPlayer mp) {
        // Each one-shot player releases itself when it finishes.
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    public void playSound(Context context, int resId) {
        MediaPlayer mp = MediaPlayer.create(context, resId);
        if (mp != null)
            startAndRelease(mp);
    }

    /**
     * The caller owns the returned player, which may be null, and must stop and release it.
     */
    public MediaPlayer playSoundLooping(Context context, int resId, boolean looping) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
            mediaPlayer.start();
        }
        return mediaPlayer;
    }

    public void requestAudioFocus() {
        if (audioFocus != null)
            audioFocus.requestFocus();
    }

    public void abandonFocus() {
        if (audioFocus != null)
            audioFocus.abandonFocus();
    }
}
