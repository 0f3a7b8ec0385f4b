/*
 * Holds one timed line's time label and text, and after init wraps the text into a StaticLayout
 * whose estimated height the view uses to stack entries one below another.
 */
package vlor.net.airing.widget.lrcview;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LrcEntry {

    private String time;
    private String text;
    private TextPaint paint;
    private StaticLayout staticLayout;

    public LrcEntry(String text, String time) {
        this.text = text;
        this.time = time;
    }

    /**
     * Must run before getStaticLayout or getTextHeight return anything useful; width is the wrap
     * width in pixels.
     */
    public void init(TextPaint paint, int width) {
        this.paint = paint;
        staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 2.0F, false);
    }

    StaticLayout getStaticLayout() {
        return staticLayout;
    }

    /**
     * Counts one text size per wrapped line plus 6 px between lines, e.g. 3 lines at 36 px give
     * 3*36 + 2*6 = 120; before init it is 0.
     */
    public float getTextHeight() {
        if (paint == null || staticLayout == null)
            return 0;
        return staticLayout.getLineCount() * paint.getTextSize() + (staticLayout.getLineCount() - 1) * 6;
    }

    public String getTime() {
        return time;
    }

    public String getText() {
        return text;
    }

    public String getVoice() {
        return time + "," + text;
    }
}
