// Stand-in for XhsEmoticonsKeyboard's EmoticonsFuncView (not on Maven Central): the pager of all
// emoticon pages; it tells its listener when the shown page moves to another set or within a set.
package sj.keyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;

@SuppressWarnings("rawtypes")
public class EmoticonsFuncView extends ViewPager {
    private PageSetAdapter pageSetAdapter;
    private OnEmoticonsPageViewListener listener;
    private int currentPosition = -1;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageChanged(position);
            }
        });
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        this.pageSetAdapter = adapter;
        currentPosition = -1;
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        this.listener = listener;
        if (pageSetAdapter != null && pageSetAdapter.getCount() > 0) pageChanged(getCurrentItem());
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (pageSetAdapter == null) return;
        int start = pageSetAdapter.getPageSetStartPosition(pageSetEntity);
        if (start >= 0) setCurrentItem(start);
    }

    private void pageChanged(int position) {
        if (pageSetAdapter == null) return;
        int start = 0;
        for (PageSetEntity set : pageSetAdapter.getPageSetEntityList()) {
            int end = start + set.getPageCount();
            if (position >= start && position < end) {
                boolean sameSet = currentPosition >= start && currentPosition < end;
                if (listener != null) {
                    if (sameSet) {
                        listener.playBy(currentPosition - start, position - start, set);
                    } else {
                        listener.emoticonSetChanged(set);
                        listener.playTo(position - start, set);
                    }
                }
                break;
            }
            start = end;
        }
        currentPosition = position;
    }

    public interface OnEmoticonsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        void playTo(int position, PageSetEntity pageSetEntity);

        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);
    }
}
