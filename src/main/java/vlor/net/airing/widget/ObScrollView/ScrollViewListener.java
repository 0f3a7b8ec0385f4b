package vlor.net.airing.widget.ObScrollView;

/**
 * Both the new and old origins are passed so deltas can be computed. For example, y=120 with
 * oldy=100 means a 20 px move.
 */
public interface ScrollViewListener {

    /**
     * Called when the scroll position of this view changes.
     *
     * @param scrollView The view whose scroll position changed.
     * @param x The current horizontal scroll origin.
     * @param y The current vertical scroll origin.
     * @param oldx The previous horizontal scroll origin.
     * @param oldy The previous vertical scroll origin.
     */

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}
