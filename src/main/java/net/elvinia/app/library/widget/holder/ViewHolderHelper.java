/*
 * Wraps one RecyclerView item's root view, caches child views by id so repeated binds skip the
 * hierarchy search, and offers setters for text, image, visibility, clicks and selection that
 * return this for chaining. Every child access goes through findView, so the cache fills lazily on
 * the first use of each id. The margin and padding helpers turn dimension resource ids into
 * pixels, and getDataPosition maps a layout position back to a data index when header rows sit
 * above the items.
 */
package net.elvinia.app.library.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 说明：ViewHolder帮助操作类
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {

    /**
     * The item's root view, the same view handed to the superclass as itemView; every child lookup
     * searches below it.
     */
    public View           contentView;
    /**
     * Lookup cache keyed by view id, holding the view found for that id; it lives as long as this
     * holder is recycled.
     */
    private SparseArray<View> views;

    public ViewHolderHelper(View inflate) {
        super(inflate);
        views = new SparseArray<View>();
        this.contentView = inflate;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * textId is a string resource id; the view must be a TextView or the cast throws
     * ClassCastException.
     */
    public ViewHolderHelper setTextRes(int resId, int textId) {
        ((TextView) findView(resId)).setText(textId);
        return this;
    }

    public ViewHolderHelper setText(int resId, CharSequence text) {
        ((TextView) findView(resId)).setText(text);
        return this;
    }

    public ViewHolderHelper setImageRes(int resId, int imageId) {
        ((ImageView) findView(resId)).setImageResource(imageId);
        return this;
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so they give up their layout space.
     */
    public ViewHolderHelper setVisible(int resId, boolean visible) {
        View view = findView(resId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolderHelper setOnClickListener(int resId, View.OnClickListener listener) {
        View view = findView(resId);
        view.setOnClickListener(listener);
        return this;
    }

    public ViewHolderHelper setSelected(int resId, boolean b) {
        View view = findView(resId);
        view.setSelected(b);
        return this;
    }

    /**
     * The cast is unchecked: T is inferred from the caller's target type, so a wrong type fails
     * with ClassCastException where the result is used.
     */
    public <T extends View> T findView(int resId) {
        View rootView = views.get(resId);
        // A stored null also reads as a miss, so an id absent from the layout is searched again on
        // every call.
        if (rootView == null) { // 还没有缓存
            rootView = contentView.findViewById(resId);
            views.put(resId, rootView); // 保存起来（key：控件ID，value：找到的View）
        }
        return (T) rootView;
    }

    public void setMarginLeft(int resId, int dimenResId) {
        View view = findView(resId);
        // Only views whose layout params carry margins are touched; otherwise the call does
        // nothing.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Id 0 is taken as no resource and clears the margin rather than being looked up.
            if (dimenResId == 0) {
                marginLayoutParams.leftMargin = 0;
            } else {
                marginLayoutParams.leftMargin = view.getResources().getDimensionPixelOffset(dimenResId);
            }
        }
    }

    public void setMargins(int resId, int leftDimenResId, int topDimenResId, int rightDimenResId, int bottomDimenResId) {
        View view = findView(resId);
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Each side is handled on its own, so passing 0 for a side zeroes that margin, not
            // leaves it unchanged.
            if (leftDimenResId == 0) {
                marginLayoutParams.leftMargin = 0;
            } else {
                marginLayoutParams.leftMargin = view.getResources().getDimensionPixelOffset(leftDimenResId);
            }
            if (topDimenResId == 0) {
                marginLayoutParams.topMargin = 0;
            } else {
                marginLayoutParams.topMargin = view.getResources().getDimensionPixelOffset(topDimenResId);
            }
            if (rightDimenResId == 0) {
                marginLayoutParams.rightMargin = 0;
            } else {
                marginLayoutParams.rightMargin = view.getResources().getDimensionPixelOffset(rightDimenResId);
            }
            if (bottomDimenResId == 0) {
                marginLayoutParams.bottomMargin = 0;
            } else {
                marginLayoutParams.bottomMargin = view.getResources().getDimensionPixelOffset(bottomDimenResId);
            }
        }
    }

    public void setMarginTop(int resId, int dimenResId) {
        View view = findView(resId);
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (dimenResId == 0) {
                marginLayoutParams.topMargin = 0;
            } else {
                marginLayoutParams.topMargin = view.getResources().getDimensionPixelOffset(dimenResId);
            }
        }
    }

    public void setPaddingRight(int resId, int dimenResId) {
        View view = findView(resId);
        if (view != null) {
            // The parameter is reused to hold the pixel value; 0 skips the lookup and becomes a
            // right padding of 0.
            if (dimenResId != 0) {
                dimenResId = view.getResources().getDimensionPixelOffset(dimenResId);
            }
            // The other three sides are read back from the view so only the right padding changes.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), dimenResId, view.getPaddingBottom());
        }
    }

    public void setPaddings(int resId, int leftDimenResId, int topDimenResId, int rightDimenResId, int bottomDimenResId) {
        View view = findView(resId);
        if (view != null) {
            if (leftDimenResId != 0) {
                leftDimenResId = view.getResources().getDimensionPixelOffset(leftDimenResId);
            }
            if (topDimenResId != 0) {
                topDimenResId = view.getResources().getDimensionPixelOffset(topDimenResId);
            }
            if (rightDimenResId != 0) {
                rightDimenResId = view.getResources().getDimensionPixelOffset(rightDimenResId);
            }
            if (bottomDimenResId != 0) {
                bottomDimenResId = view.getResources().getDimensionPixelOffset(bottomDimenResId);
            }
            // Unlike setPaddingRight, all four sides are replaced, with 0 meaning zero padding on
            // that side.
            view.setPadding(leftDimenResId, topDimenResId, rightDimenResId, bottomDimenResId);
        }
    }

    /**
     * 带有header的列表中，ViewHolder的位置包含了Header占用的个数
     *
     * @return 减掉Header占用的个数后，元素在数据列表中的position
     */
    public int getDataPosition(HeaderAwareAdapter adapter) {
        // With 2 header rows, layout position 5 gives data index 3; a header row itself gives a
        // negative result.
        return getLayoutPosition() - adapter.getHeaderLayoutCount();
    }
}
