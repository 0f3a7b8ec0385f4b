package vlor.net.airing.widget.keyboard;

import android.view.View;

/**
 * Exposes a view's layout width and height as properties, so an ObjectAnimator can animate
 * "width" / "height".
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getWidth() {
        return target.getLayoutParams().width;
    }

    public void setWidth(int width) {
        target.getLayoutParams().width = width;
        target.requestLayout();
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        target.getLayoutParams().height = height;
        target.requestLayout();
    }
}
