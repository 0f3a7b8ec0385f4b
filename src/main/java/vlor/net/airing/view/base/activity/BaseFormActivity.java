/*
 * Gates a form's submit view on field validity: toggle and text fields write their current
 * validity into fieldValid under an integer key, and each change calls refreshSubmitState, which
 * enables the submit view only when all recorded entries are true. setSubmitView must be called
 * for anything to be applied; until then refreshSubmitState computes the result but changes no
 * view.
 */
package vlor.net.airing.view.base.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import vlor.net.airing.view.base.contract.FormView;
import vlor.net.airing.view.base.contract.FormViewBase;

public abstract class BaseFormActivity<P extends FormView> extends BaseActivity<P> implements
        FormViewBase {

    protected SparseArray<View> fieldViews = new SparseArray<>();
    /**
     * Only fields that report validity appear here; a text field added with validation false never
     * does, and a validated text field appears only after its first text change.
     */
    protected SparseArray<Boolean> fieldValid = new SparseArray<>();
    private View submitView;

    public void addToggleField(final int field, View view) {
        fieldViews.put(field, view);
        // A toggle starts valid exactly when its view is already selected.
        fieldValid.put(field, view.isSelected());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = v.isSelected();
                v.setSelected(!selected);
                fieldValid.put(field, !selected);
                refreshSubmitState();
            }
        });
    }

    public void addTextField(final int field, final EditText editText, final View clear, final boolean validation) {
        fieldViews.put(field, editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (validation) {
                    fieldValid.put(field, !TextUtils.isEmpty(text));
                }
                refreshSubmitState();
                if (clear != null) {
                    // The clear button shows only while there is text.
                    clear.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the clear button; gaining focus shows it again if text is
                // present.
                if (!hasFocus && clear != null) {
                    clear.setVisibility(View.GONE);
                } else if (clear != null) {
                    clear.setVisibility(!TextUtils.isEmpty(editText.getText().toString()) ? View.VISIBLE : View.GONE);
                }
            }
        });
        if (clear != null) {
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing goes through afterTextChanged, which marks a validated field
                    // invalid and hides the clear button.
                    editText.setText("");
                }
            });
        }
    }

    public void setSubmitView(View view) {
        submitView = view;
        // The submit view starts disabled until refreshSubmitState finds every recorded field
        // valid.
        submitView.setSelected(false);
        submitView.setClickable(false);
    }

    public void refreshSubmitState() {
        // An empty fieldValid leaves canSubmit true; for entries {1: true, 2: false} the loop
        // stops at index 1 and gives false.
        int size = fieldValid.size();
        boolean canSubmit = true;
        for (int i = 0; i < size; i++) {
            boolean valid = fieldValid.valueAt(i);
            if (!valid) {
                canSubmit = false;
                break;
            }
        }
        if (submitView != null) {
            setSubmitEnabled(canSubmit);
        }
    }

    protected void setSubmitEnabled(boolean enabled) {
        // Enabled means selected and clickable together.
        submitView.setSelected(enabled);
        submitView.setClickable(enabled);
    }
}
