/*
 * An EditText that removes AppConstants.PASTE_MARK from clipboard text before a paste goes
 * through, and that resets its content on touch down while text is selected. Both hooks then hand
 * the event on to the normal EditText handling.
 */
package vlor.net.airing.widget.custom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import vlor.net.airing.common.AppConstants;

public class PasteEditText extends EditText{

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Rewrites the clipboard before calling super, so the paste inserts the cleaned text and
        // the clipboard keeps it without the mark afterwards; only the first clip item is checked.
        if (id == android.R.id.paste) {
            ClipboardManager cmb = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = cmb.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                ClipData.Item item = primaryClip.getItemAt(0);
                CharSequence clipText = item.getText();
                String textToPaste = clipText == null ? null : clipText.toString();
                // 粘贴前去掉剪贴板文本中的标记
                if (!TextUtils.isEmpty(textToPaste)&&textToPaste.contains(AppConstants.PASTE_MARK)){
                    cmb.setText(textToPaste.replace(AppConstants.PASTE_MARK,""));
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {// 有选中文本时按下，重置文本以清除选区
            // Writing the same text back drops the current selection before the touch is handled.
            if (getSelectionStart() != getSelectionEnd()) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    Editable text = getText();
                    setText(null);
                    setText(text);

                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            // Any exception during handling is swallowed and the event is reported as consumed.
            return true;
        }
    }
}
