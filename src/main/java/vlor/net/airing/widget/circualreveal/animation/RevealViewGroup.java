/*
 * Implemented by parents that hold a ViewRevealManager; ViewAnimationUtils throws unless a view's
 * parent implements it.
 */
package vlor.net.airing.widget.circualreveal.animation;

public interface RevealViewGroup {

    void setViewRevealManager(ViewRevealManager manager);

    ViewRevealManager getViewRevealManager();
}
