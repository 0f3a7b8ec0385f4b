/*
 * Lays out tag labels left to right and wraps to a new line when the next one would pass the right
 * padding edge. addTags turns each Tag into an outlined TextView child. onMeasure and onLayout
 * apply the same wrap rule, so the height that is measured fits the lines that are laid out. Gaps
 * between tags and between lines are both 8 dp.
 */
package vlor.net.airing.widget.tagView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows tags as outlined labels that wrap onto new lines when a line is full.
 */
public class TagView extends ViewGroup {

    private final int spacing;
    private final int padH;
    private final int padV;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // This one gap is used both horizontally between tags and vertically between lines.
        spacing = (int) (8 * density);
        padH = (int) (10 * density);
        padV = (int) (4 * density);
    }

    /**
     * Labels are appended after any existing ones; earlier tags are never removed here.
     */
    public void addTags(List<Tag> tags) {
        if (tags == null) return;
        for (Tag tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(tag.text);
            label.setTextColor(tag.tagTextColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
            label.setPadding(padH, padV, padH, padV);
            GradientDrawable bg = new GradientDrawable();
            // The radius is applied in raw pixels, without density scaling.
            bg.setCornerRadius(tag.radius);
            // The stroke is the density rounded down but never less than 1 px, so it stays visible
            // at density 0.75.
            bg.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), tag.tagTextColor);
            label.setBackground(bg);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available for content is the width from the spec minus the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // When the width is UNSPECIFIED, no wrapping happens and every tag sits on one line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 test keeps a tag wider than a whole line on its own line instead of
            // wrapping it forever. For example, with maxWidth 300, spacing 16 and widths of 120, x
            // is 272 after two tags, and 272 + 120 > 300, so the third tag wraps.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += w + spacing;
            // Subtracting the spacing leaves out the gap added after the last tag on the line.
            widest = Math.max(widest, x - spacing);
            lineHeight = Math.max(lineHeight, h);
        }
        // With a bounded width the view takes the full spec width, and otherwise the width of its
        // widest line.
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize respects an EXACTLY or AT_MOST height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // This is the same wrap test as in onMeasure, only shifted by the left padding, so the
            // laid-out lines match the measured height.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
