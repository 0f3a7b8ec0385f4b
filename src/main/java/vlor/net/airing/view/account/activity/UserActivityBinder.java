/*
 * Connects the user profile screen's views to a UserActivity. The constructor resolves every view
 * by id and assigns most of them to activity fields. It attaches a listener to four views (avatar,
 * large tag, add button and info row), and all four forward to the activity's one onClick. The
 * binder keeps those four views in its own fields because unbind needs them to remove the
 * listeners after clearing the activity's references.
 */
package vlor.net.airing.view.account.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;
import vlor.net.airing.widget.pulltozoom.PullToZoomScrollView;
import vlor.net.airing.widget.tagView.TagView;

public class UserActivityBinder<T extends UserActivity> extends ActivityUnbinder<T> {

    /**
     * These are click targets retained for unbind. infoView has no matching activity field, so
     * this is its only reference.
     */
    private View avatarView;
    private View ltagView;
    private View addView;
    private View infoView;

    /**
     * Every lookup is required, so a layout lacking any of these ids fails here during binding
     * rather than later as a null field.
     */
    public UserActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.group = finder.findRequiredView(source, R.id.group, "field 'group'");
        target.mZoomScrollView = finder.findRequiredViewAsType(source, R.id.zoom_scroll_view, "field 'mZoomScrollView'", PullToZoomScrollView.class);
        // The avatar is fetched once as a plain View for the listener and then cast for the typed
        // field, so both refer to one view. castView checks that it really is a SimpleDraweeView.
        avatarView = finder.findRequiredView(source, R.id.iv_date_user, "field 'mImageUser' and method 'onClick'");
        target.mImageUser = finder.castView(avatarView, R.id.iv_date_user, "field 'mImageUser'", SimpleDraweeView.class);
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // onClick once.
        avatarView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The name, NeckName and phone rows are each bound as a container View plus its TextView,
        // giving the activity two fields per row.
        target.mLayoutNameOwn = finder.findRequiredView(source, R.id.rLayout_date_name_own, "field 'mLayoutNameOwn'");
        target.mTvNameOwn = finder.findRequiredViewAsType(source, R.id.tv_date_name_own, "field 'mTvNameOwn'", TextView.class);
        target.mLayoutNameOther = finder.findRequiredView(source, R.id.rLayout_date_name_other, "field 'mLayoutNameOther'");
        target.mTvNameOther = finder.findRequiredViewAsType(source, R.id.tv_date_name_other, "field 'mTvNameOther'", TextView.class);
        target.mLayoutNeckName = finder.findRequiredView(source, R.id.rLayout_date_neckName, "field 'mLayoutNeckName'");
        target.mTvNeckName = finder.findRequiredViewAsType(source, R.id.tv_date_neckName, "field 'mTvNeckName'", TextView.class);
        target.mLayoutPhone = finder.findRequiredView(source, R.id.rLayout_date_phone, "field 'mLayoutPhone'");
        target.mTvPhone = finder.findRequiredViewAsType(source, R.id.tv_date_phone, "field 'mTvPhone'", TextView.class);
        // mCall gets only a field; this binder sets no click listener on it.
        target.mCall = finder.findRequiredView(source, R.id.iv_date_call, "field 'mCall'");
        target.mLayoutVersion = finder.findRequiredView(source, R.id.rLayout_version, "field 'mLayoutVersion'");
        target.mTvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        target.mLayoutImpress = finder.findRequiredView(source, R.id.rLayout_date_impress, "field 'mLayoutImpress'");
        target.mTvPressTitle = finder.findRequiredViewAsType(source, R.id.press_title_date, "field 'mTvPressTitle'", TextView.class);
        target.mTagView = finder.findRequiredViewAsType(source, R.id.tag_date, "field 'mTagView'", TagView.class);
        target.mAbout = finder.findRequiredView(source, R.id.tv_about_date, "field 'mAbout'");
        target.mSTag = finder.findRequiredView(source, R.id.iv_date_stag, "field 'mSTag'");
        // This follows the avatar pattern: one lookup, a cast to ImageView for mLTag, and the
        // listener on the uncast view.
        ltagView = finder.findRequiredView(source, R.id.iv_date_ltag, "field 'mLTag' and method 'onClick'");
        target.mLTag = finder.castView(ltagView, R.id.iv_date_ltag, "field 'mLTag'", ImageView.class);
        ltagView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        addView = finder.findRequiredView(source, R.id.btn_date_add, "field 'mAdd' and method 'onClick'");
        target.mAdd = finder.castView(addView, R.id.btn_date_add, "field 'mAdd'", Button.class);
        addView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        // The info row only receives a listener and is not stored on the activity.
        infoView = finder.findRequiredView(source, R.id.rLayout_date_info, "method 'onClick'");
        infoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Taken as a local before super.unbind(), so the clearing below targets that same
        // activity.
        UserActivity target = (UserActivity) this.target;

        super.unbind();

        // Every field set in the constructor is nulled here. A view bound above but left out of
        // this list would stay referenced by the activity.
        target.group = null;
        target.mZoomScrollView = null;
        target.mImageUser = null;
        target.mLayoutNameOwn = null;
        target.mTvNameOwn = null;
        target.mLayoutNameOther = null;
        target.mTvNameOther = null;
        target.mLayoutNeckName = null;
        target.mTvNeckName = null;
        target.mLayoutPhone = null;
        target.mTvPhone = null;
        target.mCall = null;
        target.mLayoutVersion = null;
        target.mTvVersion = null;
        target.mLayoutImpress = null;
        target.mTvPressTitle = null;
        target.mTagView = null;
        target.mAbout = null;
        target.mSTag = null;
        target.mLTag = null;
        target.mAdd = null;

        // Listeners are removed before the fields are dropped, since afterwards the binder would
        // have no reference left to reach these views.
        avatarView.setOnClickListener(null);
        avatarView = null;
        ltagView.setOnClickListener(null);
        ltagView = null;
        addView.setOnClickListener(null);
        addView = null;
        infoView.setOnClickListener(null);
        infoView = null;
    }
}
