/*
 * Shows a bottom-anchored, full-width dialog with one centred text row per entry of the
 * destructive array, all built in code in the constructor. The row whose index equals select gets
 * the highlight text colour and the second icon of its pair from imgIds, and the other rows get
 * the first. Clicking a row tells the listener its index and then dismisses the dialog.
 */
package vlor.net.airing.widget.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet of choices, each with an optional icon; the selected choice shows its "selected"
 * icon and is highlighted. A click reports the choice's index and closes the sheet.
 */
public class ImgSheet {

    private final Dialog dialog;

    /**
     * All views are made here from the builder, so changing the builder after build() has no
     * effect. context must be set first.
     */
    private ImgSheet(final Builder b) {
        dialog = new Dialog(b.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = b.context.getResources().getDisplayMetrics().density;
        // 14 dp in pixels from the density. At density 3 this is 42 px, and icons then sit 21 px
        // from their text.
        int pad = (int) (14 * density);
        LinearLayout root = new LinearLayout(b.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; b.destructive != null && i < b.destructive.length; i++) {
            // Copied into a final local so each click listener keeps its own row index.
            final int position = i;
            // select defaults to -1, which matches no row, so nothing is highlighted unless
            // setSelect is called.
            boolean selected = i == b.select;
            TextView item = new TextView(b.context);
            item.setText(b.destructive[i]);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(selected ? 0xff3bc8ca : 0xff444444);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            // Two icons per choice: normal, then selected; -1 means none.
            int iconIndex = i * 2 + (selected ? 1 : 0);
            // Example: row 2 uses imgIds[4], or imgIds[5] when selected. An array too short for
            // the index gives no icon rather than an exception. The icon goes to the left of the
            // text.
            if (b.imgIds != null && iconIndex < b.imgIds.length && b.imgIds[iconIndex] != -1) {
                item.setCompoundDrawablesWithIntrinsicBounds(b.imgIds[iconIndex], 0, 0, 0);
                item.setCompoundDrawablePadding(pad / 2);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (b.onItemClickListener != null) b.onItemClickListener.onItemClick(ImgSheet.this, position);
                    // The sheet closes even when no listener is set.
                    dialog.dismiss();
                }
            });
            root.addView(item);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The transparent window background, bottom gravity and full width pin the white list
            // to the screen's bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Controls both the back key and a touch outside the sheet.
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private Context context;
        private int select = -1;
        private String[] destructive;
        private int[] imgIds;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSelect(int select) {
            this.select = select;
            return this;
        }

        public Builder setDestructive(String... destructive) {
            this.destructive = destructive;
            return this;
        }

        public Builder setImgIds(int... imgIds) {
            this.imgIds = imgIds;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public ImgSheet build() {
            return new ImgSheet(this);
        }
    }
}
