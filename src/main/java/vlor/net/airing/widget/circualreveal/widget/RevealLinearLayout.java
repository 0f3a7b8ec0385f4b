/*
 * LinearLayout that owns a ViewRevealManager and lets it transform the canvas before each child is
 * drawn, so reveal animators built by ViewAnimationUtils for its children can clip them. The
 * manager is created in the constructor and can be swapped, but the setter rejects null.
 */
package vlor.net.airing.widget.circualreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import vlor.net.airing.widget.circualreveal.animation.RevealViewGroup;
import vlor.net.airing.widget.circualreveal.animation.ViewRevealManager;

public class RevealLinearLayout extends LinearLayout implements RevealViewGroup {

    private ViewRevealManager manager;

    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        manager = new ViewRevealManager();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean inval;
        // save/restore in finally confines the manager's clip to this child even if drawing
        // throws. The value transform returns is discarded here, so the result is only that of
        // super.drawChild.
        try {
            canvas.save();
            manager.transform(canvas, child);
            inval = super.drawChild(canvas, child, drawingTime);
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
