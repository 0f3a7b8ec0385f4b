/*
 * Delayed runnable for timed pauses: it clears the paused flag of the listener captured at pause
 * time, then restarts keyword listening only if that listener is still current and listening.
 */
package vlor.net.airing.comp.manager;

import net.elvinia.app.library.util.Logger2;

// 自动启动语音识别
class AutoStartAsrThread extends AsrManager.AsrStartThread {
    final AsrManager manager;

    AutoStartAsrThread(AsrManager manager) {
        // A qualified superclass constructor call is required because AsrStartThread is an inner
        // class that needs an enclosing AsrManager.
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger2.infoWithTag("SpeechManager", "autoStartAsrThread run.");
        if (listener == null) {
            Logger2.infoWithTag("SpeechManager", "autoStartAsrThread listener is null or not register.");
            return;
        }

        AsrManager.ListenerState asrState = manager.listenerStates.get(listener);
        if (asrState == null) {
            Logger2.infoWithTag("SpeechManager", "autoStartAsrThread listener is null or not register.");
            return;
        }

        asrState.paused = false;

        if (listener == manager.currListener && asrState.listening) {
            manager.startAsrListener(manager.currListener);
        } else {
            Logger2.infoWithTag("SpeechManager", "autoStartAsrThread listener != currAsrListener.");
        }

    }
}
