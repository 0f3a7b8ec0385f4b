/*
 * Screen where the user types a mobile number. The base form gets a text field with a delete
 * button, a toggle that starts selected, and a submit view. The presenter receives protocol clicks
 * and the trimmed number. It comes from createMobilePresenter, which a subclass can override to
 * supply another MobilePresenter.
 */
package vlor.net.airing.view.account.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.account.contract.MobileContract.MobilePresenter;
import vlor.net.airing.view.account.contract.MobileContract.MobileView;
import vlor.net.airing.view.account.profile.BindPhonePresenter;
import vlor.net.airing.view.base.activity.BaseFormActivity;
import vlor.net.airing.widget.custom.Appbar;

public class MobileActivity extends BaseFormActivity implements MobileView {

    @BindView(R.id.iv_account_accede)
    ImageView mAccede;
    @BindView(R.id.iv_account_delete)
    ImageView mDelete;
    @BindView(R.id.et_account_num)
    EditText mEt;
    @BindView(R.id.btn_account_next)
    View mNext;

    /**
     * These are IDs handed to the base form when the text field and the toggle are registered.
     */
    private int clearType = 1;
    private int acceptType = 2;

    @Override
    protected Contract.Presenter createPresenter() {
        return createMobilePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_mobile;
    }

    protected MobilePresenter createMobilePresenter() {
        return new BindPhonePresenter();
    }

    @Override
    protected void init() {
        // The toggle is set selected before it is registered with the form.
        mAccede.setSelected(true);
        addTextField(clearType, mEt, mDelete, true);
        addToggleField(acceptType, mAccede);
        setSubmitView(mNext);
    }

    @OnClick({R.id.tv_account_protocol, R.id.btn_account_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_account_protocol:
                ((MobilePresenter)presenter).onProtocolClick();
                break;
            case R.id.btn_account_next:
                ((MobilePresenter)presenter).submitMobile(mEt.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onAppbarClick(View btn, int index) {
        // Only the left image button acts. The keyboard is hidden before going back, so it doesn't
        // stay up after the screen closes.
        if (index == Appbar.LEFT_IMAGE) {
            if (appbar != null) {
                ViewUtils.hideSoftInputForView(appbar);
            }
            onBackPressed();
        }
    }
}
