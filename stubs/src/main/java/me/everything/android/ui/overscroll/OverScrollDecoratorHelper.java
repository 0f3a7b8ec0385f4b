// Stand-in for overscroll-decor's OverScrollDecoratorHelper (not on Maven Central): attaches a
// bounce over-scroll effect to a RecyclerView.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static IOverScrollDecor setUpOverScroll(RecyclerView recyclerView, int orientation) {
        if (orientation != ORIENTATION_VERTICAL && orientation != ORIENTATION_HORIZONTAL)
            throw new IllegalArgumentException("orientation");
        return new OverScrollBounceEffectDecorator(recyclerView, orientation == ORIENTATION_VERTICAL);
    }
}
