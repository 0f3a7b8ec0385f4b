/*
 * Wires the mobile-number screen's views into a MobileActivity and later releases them. The
 * constructor looks up each required view by id and stores it in the activity's fields. It also
 * routes clicks on the next button and the protocol text to the activity's single onClick, which
 * must tell them apart by view id. unbind undoes both steps, so it belongs after construction.
 */
package vlor.net.airing.view.account.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MobileActivityBinder<T extends MobileActivity> extends ActivityUnbinder<T> {

    /**
     * Both click views are kept here so unbind can remove their listeners. The protocol view is
     * stored nowhere else.
     */
    private View nextView;
    private View protocolView;

    public MobileActivityBinder(final T target, Finder finder, Object source) {
        super(target, finder, source);

        target.mEt = finder.findRequiredViewAsType(source, R.id.et_account_num, "field 'mEt'", EditText.class);
        target.mDelete = finder.findRequiredViewAsType(source, R.id.iv_account_delete, "field 'mDelete'", ImageView.class);
        target.mAccede = finder.findRequiredViewAsType(source, R.id.iv_account_accede, "field 'mAccede'", ImageView.class);
        // One lookup serves both the mNext field and the listener. The quoted label only feeds the
        // error raised when the id is missing from the layout.
        nextView = finder.findRequiredView(source, R.id.btn_account_next, "field 'mNext' and method 'onClick'");
        target.mNext = nextView;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        protocolView = finder.findRequiredView(source, R.id.tv_account_protocol, "method 'onClick'");
        protocolView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Taken into a local before super.unbind(), so the nulling below reaches the same activity
        // whatever the base class does with its own field.
        MobileActivity target = (MobileActivity) this.target;

        super.unbind();

        target.mEt = null;
        target.mDelete = null;
        target.mAccede = null;
        target.mNext = null;

        nextView.setOnClickListener(null);
        nextView = null;
        protocolView.setOnClickListener(null);
        protocolView = null;
    }
}
