// Stand-in for overscroll-decor's IOverScrollUpdateListener (not on Maven Central): gets the
// current state and the over-scroll offset in pixels (positive at the start side, negative at the end).
package me.everything.android.ui.overscroll;

public interface IOverScrollUpdateListener {
    void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
