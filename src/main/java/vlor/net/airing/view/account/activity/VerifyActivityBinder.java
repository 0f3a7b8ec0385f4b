/*
 * Binds the verification-code screen to a VerifyActivity, filling its title, input, delete, time
 * and next fields. Clicks on the time label and the next button go to its onClick. Both clickable
 * views are kept in this binder so unbind can remove their listeners after clearing the activity's
 * fields.
 */
package vlor.net.airing.view.account.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class VerifyActivityBinder<T extends VerifyActivity> extends ActivityUnbinder<T> {

    private View timeView;
    private View nextView;

    public VerifyActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_account_title, "field 'mTitle'", TextView.class);
        target.mEt = finder.findRequiredViewAsType(source, R.id.et_account_num, "field 'mEt'", EditText.class);
        target.mDelete = finder.findRequiredViewAsType(source, R.id.iv_account_delete, "field 'mDelete'", ImageView.class);
        // The time label is looked up once and then cast to TextView for mTime, so the field and
        // the listener share one view. A view of another type at this id fails the cast check.
        timeView = finder.findRequiredView(source, R.id.tv_account_time, "field 'mTime' and method 'onClick'");
        target.mTime = finder.castView(timeView, R.id.tv_account_time, "field 'mTime'", TextView.class);
        timeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        nextView = finder.findRequiredView(source, R.id.btn_account_next, "field 'mNext' and method 'onClick'");
        // mNext has the plain View type, so the looked-up view is stored without a cast.
        target.mNext = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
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
        VerifyActivity target = (VerifyActivity) this.target;

        super.unbind();

        target.mTitle = null;
        target.mEt = null;
        target.mDelete = null;
        target.mTime = null;
        target.mNext = null;

        timeView.setOnClickListener(null);
        timeView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }
}
