package vlor.net.airing.comp.manager;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

/**
 * Click part of the PopupManager holders' Butter Knife bindings: routes taps on the @OnClick ids
 * to the holder's onClick, and detaches them on unbind. The holders' _ViewBinder set the fields.
 */
final class PopupHolderBinding implements Unbinder {
    private View[] views;

    PopupHolderBinding(Finder finder, Object source, final View.OnClickListener target, int... ids) {
        views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = finder.findRequiredView(source, ids[i], "method 'onClick'");
            views[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.onClick(v);
                }
            });
        }
    }

    @Override
    public void unbind() {
        if (views == null) throw new IllegalStateException("Bindings already cleared.");
        for (View view : views) {
            view.setOnClickListener(null);
        }
        views = null;
    }
}
