/*
 * Edits a name: the presenter calls showName with the current name, which fills the text field and
 * starts watching edits. Each edit recomputes whether saving is allowed, shown by switching the
 * right app bar text between white and white_44. Tapping that text while allowed submits the
 * trimmed name to the presenter's onNameSubmit.
 */
package vlor.net.airing.view.account.activity;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import net.elvinia.app.library.view.contract.Contract;
import vlor.net.airing.R;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.account.contract.UserNameContract;
import vlor.net.airing.view.account.profile.NameEditPresenter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.widget.custom.Appbar;

public class UserNameActivity extends BaseActivity implements UserNameContract.UserNameView {
  @BindView(R.id.et_user_name)
  EditText mEt;

  /**
   * True only when the trimmed text is non-blank and differs from originalName.
   */
  private boolean canSave;

  private String originalName;

  @Override protected Contract.Presenter createPresenter() {
    return createNamePresenter();
  }

  @Override protected int getLayoutId() {
    return R.layout.act_user_name;
  }

  protected UserNameContract.UserNamePresenter createNamePresenter() {
    return new NameEditPresenter();
  }

  /**
   * Assigned in showName and read by updateSaveState, so showName must run before any save-state
   * update.
   */
  private Resources resources;

  @Override public void showName(String name) {
    resources = getResources();

    originalName = name;
    // The text is set before the watcher is attached, so the initial fill triggers no callback and
    // the state is computed explicitly on the next line.
    mEt.setText(name);
    updateSaveState();
    mEt.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable s) {
        updateSaveState();
      }
    });
  }

  @Override public void onAppbarClick(View view, int clickType) {
    if (clickType == Appbar.RIGHT_TEXT) {
      // A disabled save returns before super, so the base class never sees that right-text tap; an
      // enabled one submits and then falls through.
      if (!canSave) return;
      ((UserNameContract.UserNamePresenter) presenter).onNameSubmit(mEt.getText().toString().trim());
    }
    super.onAppbarClick(view, clickType);
  }

  private void updateSaveState() {
    String newName = mEt.getText().toString().trim();
    // E.g. with originalName "Amy", typing " Amy " trims to "Amy" and stays disabled, "Amy2"
    // enables, and a null originalName enables any non-blank text.
    if (!FormatUtils.isBlank(newName) && (originalName == null || !originalName.equals(newName))) {
      canSave = true;
      appbar.getRightTextView().setTextColor(resources.getColor(R.color.white));
    } else {
      canSave = false;
      appbar.getRightTextView().setTextColor(resources.getColor(R.color.white_44));
    }
  }
}
