/*
 * Builds a button dialog in code, with no layout file. The Builder collects texts, colours, style
 * and a click listener, and build() creates the Dialog with a view tree from buildAlert() or
 * buildActionSheet(). Alert shows a rounded white box four fifths of the screen wide: an optional
 * title and message sit over a row of equal-width buttons, with cancel leftmost. ActionSheet pins
 * a full-width list to the bottom, with the cancel button in its own box below. Every button goes
 * through performItemClick, which reports its position and then dismisses.
 */
package vlor.net.airing.widget.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of buttons. Style.Alert: a centred box with title, message and a row of buttons
 * (cancel first); Style.ActionSheet: a list of buttons at the bottom with the cancel button apart
 * below. A click reports the button (-1 cancel, else the index among the destructive buttons) and
 * closes the dialog.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final Builder params;
    private final Dialog dialog;

    /**
     * The content view is set before the window is sized. The window background is made
     * transparent so only the rounded box drawn by box() shows.
     */
    private AlertView(Builder params) {
        this.params = params;
        dialog = new Dialog(params.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(params.style == Style.Alert ? buildAlert() : buildActionSheet());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int screenWidth = params.context.getResources().getDisplayMetrics().widthPixels;
            if (params.style == Style.Alert) {
                // Example: a 1080 px wide screen gives an 864 px dialog, and the height follows
                // the content.
                window.setLayout(screenWidth * 4 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Converts dp to pixels for this screen. The cast drops the fraction, so 10 dp at density
     * 2.625 gives 26 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, params.context.getResources().getDisplayMetrics());
    }

    private GradientDrawable box(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    /**
     * Shared by titles, messages and buttons. Size is in sp, and every piece gets 16 dp side
     * padding and 12 dp top and bottom padding.
     */
    private TextView text(String text, int color, float sp, int gravity) {
        TextView view = new TextView(params.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(gravity);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        return view;
    }

    /**
     * position is fixed when the button is made and passed to performItemClick on click. The 48 dp
     * minimum keeps each button at least that tall.
     */
    private TextView button(String text, int color, final int position) {
        TextView view = text(text, color, 17, Gravity.CENTER);
        view.setMinHeight(dp(48));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(position);
            }
        });
        return view;
    }

    private View buildAlert() {
        LinearLayout root = new LinearLayout(params.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(box(Color.WHITE));
        // A null or empty title or message leaves its view out, so an Alert can be just a row of
        // buttons.
        if (!TextUtils.isEmpty(params.title)) {
            TextView title = text(params.title, params.titleColor, 18, Gravity.CENTER);
            root.addView(title);
        }
        if (!TextUtils.isEmpty(params.message)) {
            root.addView(text(params.message, 0xff666666, 15, params.messageGravity));
        }
        LinearLayout buttons = new LinearLayout(params.context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the row equally: one cancel and two destructive buttons
        // each take a third.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        if (!TextUtils.isEmpty(params.cancel)) {
            buttons.addView(button(params.cancel, params.cancelColor, -1), weight);
        }
        for (int i = 0; params.destructive != null && i < params.destructive.length; i++) {
            // Each destructive button gets its own copy of the weighted params rather than sharing
            // the object given to the cancel button.
            buttons.addView(button(params.destructive[i], params.destructiveColor, i), new LinearLayout.LayoutParams(weight));
        }
        root.addView(buttons);
        return root;
    }

    private View buildActionSheet() {
        LinearLayout root = new LinearLayout(params.context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The side and bottom padding leave a 10 dp gap between the sheet and the screen edges.
        root.setPadding(dp(10), 0, dp(10), dp(10));
        LinearLayout items = new LinearLayout(params.context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackground(box(Color.WHITE));
        if (!TextUtils.isEmpty(params.title)) {
            TextView title = text(params.title, params.titleColor, 14, Gravity.CENTER);
            // 0 means no background colour was set, so a fully transparent colour cannot be chosen
            // here.
            if (params.titleBgColor != 0) title.setBackgroundColor(params.titleBgColor);
            items.addView(title);
        }
        for (int i = 0; params.destructive != null && i < params.destructive.length; i++) {
            items.addView(button(params.destructive[i], params.destructiveColor, i));
        }
        root.addView(items);
        // The cancel button sits outside the items box, with its own rounded background and an 8
        // dp gap above it.
        if (!TextUtils.isEmpty(params.cancel)) {
            TextView cancel = button(params.cancel, params.cancelColor, -1);
            cancel.setBackground(box(Color.WHITE));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(8);
            root.addView(cancel, lp);
        }
        return root;
    }

    /** As if the button at position (-1 cancel) were clicked. */
    public void performItemClick(int position) {
        if (params.onItemClickListener != null) {
            params.onItemClickListener.onItemClick(this, position);
        }
        dismiss();
    }

    /**
     * Controls both the back key and a touch outside the dialog.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Checked first, so a second dismiss, such as one after a button click, does nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * context must be set before build(), because the AlertView constructor creates the Dialog and
     * reads resources from it at once.
     */
    public static class Builder {
        private Context context;
        /**
         * Defaults are Alert style and a centred message. The colour fields are ARGB ints passed
         * straight to setTextColor.
         */
        private Style style = Style.Alert;
        private String title;
        private String message;
        private int messageGravity = Gravity.CENTER;
        private String cancel;
        private String[] destructive;
        private int titleColor = 0xff333333;
        private int titleBgColor;
        private int cancelColor = 0xff999999;
        private int destructiveColor = 0xff3bc8ca;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setCancelText(String cancel) {
            this.cancel = cancel;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setDestructiveColor(int color) {
            this.destructiveColor = color;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }
}
