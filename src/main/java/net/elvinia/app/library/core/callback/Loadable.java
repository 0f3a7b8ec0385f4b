package net.elvinia.app.library.core.callback;

/**
 * Work that runs for a while (e.g. a request); a screen shows its loading dialog while it runs.
 */
public interface Loadable {
}
