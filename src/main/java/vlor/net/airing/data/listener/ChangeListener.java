/*
 * Callback taking a boolean and an arbitrary object on change.
 */
package vlor.net.airing.data.listener;

public interface ChangeListener {
    void onChanged(boolean b, Object object);
}
