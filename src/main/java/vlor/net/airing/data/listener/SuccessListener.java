/*
 * Argument-less callback interface with one onSuccess method.
 */
package vlor.net.airing.data.listener;

public interface SuccessListener {
    void onSuccess();
}
