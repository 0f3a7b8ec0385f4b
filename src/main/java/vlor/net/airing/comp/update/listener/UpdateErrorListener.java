/*
 * Receives each failed update check or download, on the main thread.
 */
package vlor.net.airing.comp.update.listener;

import vlor.net.airing.comp.update.UpdateError;

public interface UpdateErrorListener {
    void onError(UpdateError error);
}
