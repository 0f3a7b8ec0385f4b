/*
 * Click listener holding a position that callers set before clicks.
 */
package vlor.net.airing.data.listener;

import android.view.View;

public abstract class ItemClickListener implements View.OnClickListener {

    public int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
