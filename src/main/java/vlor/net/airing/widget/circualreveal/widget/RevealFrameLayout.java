/*
 * FrameLayout that owns a ViewRevealManager and lets it transform the canvas before each child is
 * drawn, so reveal animators built by ViewAnimationUtils for its children can clip them. The
 * manager is created in the constructor and can be swapped, but the setter rejects null.
 */
package vlor.net.airing.widget.circualreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import vlor.net.airing.widget.circualreveal.animation.RevealViewGroup;
import vlor.net.airing.widget.circualreveal.animation.ViewRevealManager;

public class RevealFrameLayout extends FrameLayout implements RevealViewGroup {

    private ViewRevealManager manager;

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        manager = new ViewRevealManager();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean inval;
        // save/restore in finally keeps the manager's clip from leaking into sibling children even
        // if drawing throws. Because &= does not short-circuit, the child is drawn even when
        // transform returns false; the result is true only when both calls return true.
        try {
            canvas.save();
            inval = manager.transform(canvas, child);
            inval &= super.drawChild(canvas, child, drawingTime);
        } finally {
            canvas.restore();
        }
        return inval;
    }

    @Override
    public void setViewRevealManager(ViewRevealManager manager) {
        // Refusing null keeps drawChild and ViewAnimationUtils from ever receiving a null manager.
        if (manager == null) {
            throw new NullPointerException("ViewRevealManager is null");
        }
        this.manager = manager;
    }

    @Override
    public ViewRevealManager getViewRevealManager() {
        return manager;
    }
}
