// Stand-in for XhsEmoticonsKeyboard's EmoticonsToolBarView (not on Maven Central): a row of icons,
// one per page set (a click selects the set) plus plain buttons; the shown set's icon is highlighted.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;

@SuppressWarnings("rawtypes")
public class EmoticonsToolBarView extends HorizontalScrollView {
    private final LinearLayout items;
    private OnToolBarItemClickListener listener;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.HORIZONTAL);
        addView(items, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private ImageView newItem(int iconRes) {
        ImageView iv = new ImageView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        iv.setPadding(pad, pad / 2, pad, pad / 2);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (iconRes != 0) iv.setImageResource(iconRes);
        items.addView(iv, new LinearLayout.LayoutParams((int) (56 * getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.MATCH_PARENT));
        return iv;
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        int icon = 0;
        try {
            icon = Integer.parseInt(pageSetEntity.getIconUri());
        } catch (Exception ignore) {
        }
        ImageView iv = newItem(icon);
        iv.setTag(pageSetEntity.getUuid());
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onToolBarItemClick(pageSetEntity);
            }
        });
    }

    public void addToolItemView(int iconRes, OnClickListener onClickListener) {
        newItem(iconRes).setOnClickListener(onClickListener);
    }

    public void setToolBtnSelect(String uuid) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            boolean selected = uuid != null && uuid.equals(v.getTag());
            v.setSelected(selected);
            v.setBackgroundColor(selected ? 0xFFE8E8E8 : 0);
            if (selected) smoothScrollTo(Math.max(0, v.getLeft() - getWidth() / 2), 0);
        }
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }
}
