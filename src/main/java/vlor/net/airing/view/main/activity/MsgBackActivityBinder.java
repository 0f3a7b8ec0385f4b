/*
 * Stores the message-back screen's RecyclerView and bells view on a MsgBackActivity and clears
 * both in unbind(). The constructor's lookups throw if either ID is missing from source.
 */
package vlor.net.airing.view.main.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.internal.Finder;

import vlor.net.airing.R;
import vlor.net.airing.view.base.activity.ActivityUnbinder;

public class MsgBackActivityBinder<T extends MsgBackActivity> extends ActivityUnbinder<T> {
  public MsgBackActivityBinder(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // mImgBells is stored as a plain View, without a type check.
    target.mImgBells = finder.findRequiredView(source, R.id.img_bells, "field 'mImgBells'");
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.mRecyclerView = null;
    target.mImgBells = null;
  }
}
