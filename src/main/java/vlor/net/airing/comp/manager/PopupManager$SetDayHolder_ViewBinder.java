/*
 * Binds PopupManager.SetDayHolder: createUnbinder writes the time container and the three day tabs
 * into the holder's fields, then gives PopupHolderBinding the five ids that the holder's @OnClick
 * lists.
 */
package vlor.net.airing.comp.manager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import vlor.net.airing.R;

public final class PopupManager$SetDayHolder_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (vlor.net.airing.comp.manager.PopupManager.SetDayHolder)target, source);
    }

    public Unbinder createUnbinder(Finder finder, final vlor.net.airing.comp.manager.PopupManager.SetDayHolder target,
        Object source) {
        // findRequiredViewAsType throws if a view is missing or of another type; these fields must
        // be set here because the holder's initView reads them right after ButterKnife.bind.
        target.mGroupTime = finder.findRequiredViewAsType(source, R.id.group_report_time, "field 'mGroupTime'", android.widget.LinearLayout.class);
        target.mTextClose = finder.findRequiredViewAsType(source, R.id.text_close, "field 'mTextClose'", android.widget.TextView.class);
        target.mTextCurrDay = finder.findRequiredViewAsType(source, R.id.text_curr_day, "field 'mTextCurrDay'", android.widget.TextView.class);
        target.mTextNextDay = finder.findRequiredViewAsType(source, R.id.text_next_day, "field 'mTextNextDay'", android.widget.TextView.class);
        return new PopupHolderBinding(finder, source, target, R.id.btn_cancle, R.id.btn_confirm, R.id.text_curr_day, R.id.text_next_day, R.id.text_close);
    }
}
