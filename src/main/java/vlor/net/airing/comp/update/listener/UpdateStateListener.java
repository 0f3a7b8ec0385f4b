package vlor.net.airing.comp.update.listener;

/** Download progress of the new APK, on the main thread. */
public interface UpdateStateListener {
    void onStart();

    void onProgress(int percent);

    void onFinish();
}
