/*
 * Connects the alarm screen's views to fields on an AlarmActivity and later releases them. The
 * constructor runs once per binding. It looks up each view in source by resource ID and stores it
 * on the target. unbind() then nulls every one of those same fields, so the activity holds no view
 * references afterwards. Each field set in the constructor has a matching null assignment in
 * unbind(), so adding a view means editing both.
 */
package vlor.net.airing.view.main.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class AlarmActivityBinder<T extends AlarmActivity> extends ActivityUnbinder<T> {
    /**
     * Each required lookup throws an exception naming the quoted field if the ID is absent from
     * source. The typed lookups also throw if the view is of another class, so a layout change
     * fails here rather than as a later null.
     */
    public AlarmActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.iv_0 = finder.findRequiredViewAsType(source, R.id.iv_ring_0, "field 'iv_0'", ImageView.class);
        target.iv_1 = finder.findRequiredViewAsType(source, R.id.iv_ring_1, "field 'iv_1'", ImageView.class);
        target.iv_2 = finder.findRequiredViewAsType(source, R.id.iv_ring_2, "field 'iv_2'", ImageView.class);
        target.iv_3 = finder.findRequiredViewAsType(source, R.id.iv_ring_3, "field 'iv_3'", ImageView.class);
        target.iv_4 = finder.findRequiredViewAsType(source, R.id.iv_ring_4, "field 'iv_4'", ImageView.class);
        target.iv_5 = finder.findRequiredViewAsType(source, R.id.iv_ring_5, "field 'iv_5'", ImageView.class);
        target.iv_6 = finder.findRequiredViewAsType(source, R.id.iv_ring_6, "field 'iv_6'", ImageView.class);
        target.iv_10 = finder.findRequiredViewAsType(source, R.id.iv_ring_10, "field 'iv_10'", ImageView.class);
        target.iv_20 = finder.findRequiredViewAsType(source, R.id.iv_ring_20, "field 'iv_20'", ImageView.class);
        // clock, vCenterLeft and vCenterRight use the untyped lookup, so they are stored as plain
        // View with no class check.
        target.clock = finder.findRequiredView(source, R.id.rLayout_clock, "field 'clock'");
        target.center = finder.findRequiredViewAsType(source, R.id.center, "field 'center'", LinearLayout.class);
        target.rCenter = finder.findRequiredViewAsType(source, R.id.rLayout_center, "field 'rCenter'", RelativeLayout.class);
        target.vCenterLeft = finder.findRequiredView(source, R.id.line_center_left, "field 'vCenterLeft'");
        target.vCenterRight = finder.findRequiredView(source, R.id.line_center_right, "field 'vCenterRight'");
        target.rText = finder.findRequiredViewAsType(source, R.id.rLayout_text, "field 'rText'", RelativeLayout.class);
        target.mTv = finder.findRequiredViewAsType(source, R.id.tv_alarm, "field 'mTv'", TextView.class);
        target.mRest = finder.findRequiredViewAsType(source, R.id.tv_alarm_rest, "field 'mRest'", TextView.class);
        target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    }

    @Override public void unbind() {
        // The target is copied to a local before super.unbind(), so the nulling below still has it
        // even if the base class clears its own field.
        T target = this.target;

        super.unbind();

        target.iv_0 = null;
        target.iv_1 = null;
        target.iv_2 = null;
        target.iv_3 = null;
        target.iv_4 = null;
        target.iv_5 = null;
        target.iv_6 = null;
        target.iv_10 = null;
        target.iv_20 = null;
        target.clock = null;
        target.center = null;
        target.rCenter = null;
        target.vCenterLeft = null;
        target.vCenterRight = null;
        target.rText = null;
        target.mTv = null;
        target.mRest = null;
        target.mTitle = null;
    }
}
