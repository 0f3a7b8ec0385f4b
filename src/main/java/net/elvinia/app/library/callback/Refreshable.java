package net.elvinia.app.library.callback;

import net.elvinia.app.library.core.callback.Loadable;

/**
 * A Loadable that tells its listener once it has finished (successfully or not).
 */
public interface Refreshable extends Loadable {

    void setOnRefreshListener(OnRefreshListener listener);

    interface OnRefreshListener {
        void onRefresh();
    }
}
