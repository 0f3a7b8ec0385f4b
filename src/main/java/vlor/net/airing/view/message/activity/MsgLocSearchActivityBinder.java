/*
 * Connects MsgLocSearchActivity to its search screen: two recycler views for results and history,
 * the key EditText, the tv_msg_map_right TextView and four empty-state views. The right-side view
 * is looked up once. It is cast to TextView for target.mText and also given a debounced listener
 * that calls target.onClick. unbind clears all eight target fields, then removes the listener
 * through the kept mText2 reference.
 */
package vlor.net.airing.view.message.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MsgLocSearchActivityBinder<T extends MsgLocSearchActivity> extends ActivityUnbinder<T>{

    /**
     * An untyped copy of the view behind target.mText, kept so unbind can remove its click
     * listener.
     */
    private View mText2;

    public MsgLocSearchActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mRecycleView = finder.findRequiredViewAsType(source, R.id.recyclerView_message_address, "field 'mRecycleView'", RecyclerView.class);
        target.mHistoryView = finder.findRequiredViewAsType(source, R.id.recycler_view_history, "field 'mHistoryView'", RecyclerView.class);
        target.mKey = finder.findRequiredViewAsType(source, R.id.ev_msg_map_key, "field 'mKey'", EditText.class);
        View view;
        view = finder.findRequiredView(source, R.id.tv_msg_map_right, "field 'mText' and method 'onClick'");
        // castView checks that the view already found is a TextView, reporting with this
        // description if it is not, so the view is not looked up a second time.
        target.mText = finder.castView(view, R.id.tv_msg_map_right, "field 'mText'", TextView.class);
        mText2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The empty-state views are required like the rest. If any of these ids is absent from the
        // layout, the finder throws and the constructor does not finish, even though the click
        // listener above is already attached.
        target.mEmptyLayout = finder.findRequiredViewAsType(source, R.id.layout_abnormal, "field 'mEmptyLayout'", LinearLayout.class);
        target.mEmptyIv = finder.findRequiredViewAsType(source, R.id.img_abnormal, "field 'mEmptyIv'", ImageView.class);
        target.mEmptyText = finder.findRequiredViewAsType(source, R.id.text_abnormal, "field 'mEmptyText'", TextView.class);
        target.mEmptyNotify = finder.findRequiredViewAsType(source, R.id.text_abnormal_nitify, "field 'mEmptyNotify'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();
        target.mRecycleView = null;
        target.mHistoryView = null;
        target.mKey = null;
        target.mText = null;
        target.mEmptyLayout = null;
        target.mEmptyIv = null;
        target.mEmptyText = null;
        target.mEmptyNotify = null;

        // The listener is removed through mText2 because target.mText was already nulled above.
        mText2.setOnClickListener(null);
        mText2 = null;
    }
}
