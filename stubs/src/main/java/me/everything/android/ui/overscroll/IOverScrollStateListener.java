// Stand-in for overscroll-decor's IOverScrollStateListener (not on Maven Central): state changes.
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
