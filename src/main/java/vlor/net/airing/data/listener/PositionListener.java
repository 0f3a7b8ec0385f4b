/*
 * Callback reporting a selected item's integer position.
 */
package vlor.net.airing.data.listener;

public interface PositionListener {
    void onItemSelected(int position);
}
