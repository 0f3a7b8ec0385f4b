package vlor.net.airing.comp.update.listener;

import vlor.net.airing.comp.update.UpdateInfo;

/** Asks the user about a newer version; UpdateInfo.update() starts the download. */
public interface UpdatePromptCallback {
    void onPrompt(UpdateInfo updateInfo);
}
