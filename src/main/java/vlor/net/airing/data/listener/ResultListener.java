/*
 * Callback reporting a single boolean outcome.
 */
package vlor.net.airing.data.listener;

public interface ResultListener {
    void onResult(boolean b);
}
