// Stand-in for IndexableRecyclerView's IndexableLayout (not on Maven Central): a RecyclerView whose
// rows are the header sections followed by the adapter's entities grouped under letter titles
// (sorted by pinyin as the compare mode says), with a side index bar that jumps to a group and
// shows the touched letter in the middle. Sticky titles are not drawn (setStickyEnable keeps the flag).
package me.yokeyword.indexablerv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class IndexableLayout extends FrameLayout {
    public static final int MODE_FAST = 0;
    public static final int MODE_ALL_LETTERS = 1;
    public static final int MODE_NONE = 2;

    private final RecyclerView recyclerView;
    private final IndexBar indexBar;
    private final TextView overlay;
    private final RealAdapter realAdapter = new RealAdapter();
    private final List<SimpleHeaderAdapter> headers = new ArrayList<>();
    private final List<EntityWrapper> rows = new ArrayList<>();
    private List<EntityWrapper> mainRows = new ArrayList<>();
    private IndexableAdapter adapter;
    private int compareMode = MODE_FAST;
    private boolean stickyEnable = true;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // This stub reads nothing from attrs, so the index bar's text size, colours and background
    // stay at the fixed values set below; the library's IndexableLayout takes these from its
    // indexBar XML attributes.
    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.END));
        overlay = new TextView(context);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        overlay.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(dp(8));
        overlay.setBackground(bg);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) this.adapter.attach(null);
        this.adapter = adapter;
        adapter.attach(this);
        recyclerView.setAdapter(realAdapter);
        onDatasChanged();
    }

    public <T extends IndexableEntity> void addHeaderAdapter(SimpleHeaderAdapter<T> header) {
        if (!headers.contains(header)) headers.add(header);
        rebuildRows();
    }

    public <T extends IndexableEntity> void removeHeaderAdapter(SimpleHeaderAdapter<T> header) {
        headers.remove(header);
        rebuildRows();
    }

    public void setStickyEnable(boolean enable) {
        this.stickyEnable = enable;
    }

    public void setCompareMode(int mode) {
        this.compareMode = mode;
        if (adapter != null && adapter.getItems() != null) onDatasChanged();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The adapter's entities changed: regroup and report them. */
    void onDatasChanged() {
        mainRows = new ArrayList<>();
        List items = adapter == null ? null : adapter.getItems();
        if (items != null) {
            String last = null;
            for (Object o : PinyinComparator.wrapAndSort(items, compareMode)) {
                EntityWrapper w = (EntityWrapper) o;
                if (!w.getIndex().equals(last)) {
                    mainRows.add(new EntityWrapper(w.getIndex(), w.getIndexTitle(), EntityWrapper.TYPE_TITLE));
                    last = w.getIndex();
                }
                mainRows.add(w);
            }
        }
        rebuildRows();
        if (adapter != null && items != null && adapter.getIndexCallback() != null)
            adapter.getIndexCallback().onFinished(new ArrayList<>(mainRows));
    }

    void onItemsChanged() {
        realAdapter.notifyDataSetChanged();
    }

    private void rebuildRows() {
        rows.clear();
        List<String> letters = new ArrayList<>();
        for (SimpleHeaderAdapter h : headers) {
            EntityWrapper title = new EntityWrapper(h.getIndex(), h.getIndexTitle(), EntityWrapper.TYPE_TITLE);
            title.setHeader(h);
            rows.add(title);
            for (Object item : h.getItems()) {
                EntityWrapper w = new EntityWrapper(h.getIndex(), h.getIndexTitle(), EntityWrapper.TYPE_CONTENT);
                w.setData(item);
                w.setHeader(h);
                rows.add(w);
            }
            if (h.getIndex() != null && !letters.contains(h.getIndex())) letters.add(h.getIndex());
        }
        rows.addAll(mainRows);
        for (EntityWrapper w : mainRows)
            if (w.isTitle() && !letters.contains(w.getIndex())) letters.add(w.getIndex());
        indexBar.setLetters(letters);
        realAdapter.notifyDataSetChanged();
    }

    private void scrollToIndex(String letter) {
        for (int i = 0; i < rows.size(); i++) {
            if (letter.equals(rows.get(i).getIndex())) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager)
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                else recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    private class RealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return rows.get(position).getItemType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == EntityWrapper.TYPE_TITLE ? adapter.onCreateTitleViewHolder(parent)
                    : adapter.onCreateContentViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EntityWrapper w = rows.get(position);
            IndexableAdapter a = w.getHeader() != null ? w.getHeader().getAdapter() : adapter;
            if (w.isTitle()) a.onBindTitleViewHolder(holder, w.getIndexTitle());
            else a.onBindContentViewHolder(holder, (IndexableEntity) w.getData());
        }

        @Override
        public int getItemCount() {
            return adapter == null ? 0 : rows.size();
        }
    }

    /** The letter column on the right edge. */
    private class IndexBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<String> letters = new ArrayList<>();
        private int touched = -1;

        IndexBar(Context context) {
            super(context);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        void setLetters(List<String> letters) {
            this.letters = letters;
            setVisibility(letters.isEmpty() ? GONE : VISIBLE);
            requestLayout();
            invalidate();
        }

        private float cellHeight() {
            return letters.isEmpty() ? 0 : Math.min(getHeight() / (float) letters.size(), paint.getTextSize() * 1.6f);
        }

        private float top() {
            return (getHeight() - cellHeight() * letters.size()) / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cell = cellHeight(), top = top();
            for (int i = 0; i < letters.size(); i++) {
                paint.setColor(i == touched ? 0xFF3F9AE8 : 0xFF666666);
                float y = top + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (letters.isEmpty()) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int i = (int) ((event.getY() - top()) / cellHeight());
                    i = Math.max(0, Math.min(letters.size() - 1, i));
                    if (i != touched) {
                        touched = i;
                        overlay.setText(letters.get(i));
                        overlay.setVisibility(VISIBLE);
                        scrollToIndex(letters.get(i));
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched = -1;
                    overlay.setVisibility(GONE);
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }
    }
}
