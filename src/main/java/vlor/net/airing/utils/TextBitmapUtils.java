/*
 * Renders one line of text into a new ARGB bitmap, with an optional drawable resource drawn to its
 * right, sized to fit both.
 */
package vlor.net.airing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import vlor.net.airing.AIRingApp;

public class TextBitmapUtils {
    /**
     * Width is the measured text width plus, when the drawable decodes, its width and 20 px;
     * height is the text bounds height. Example: text 100 px wide and a 40 px icon give 160 px,
     * with the icon at x 110. text must give a non-zero size, since createBitmap rejects a zero
     * width or height.
     */
    public static Bitmap createTextBitmap(String text, float textSize, int textColor, int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                AIRingApp.getContext().getResources(),
                drawableRes);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(textColor);
        mPaint.setTextSize(textSize);
        Rect textBound = new Rect();
        if (bitmap != null) {
            text = text.trim();
        }
        mPaint.getTextBounds(text, 0, text.length(), textBound);
        int textWidth = (int) (mPaint.measureText(text));

        Bitmap result = Bitmap.createBitmap(
                textWidth + ((bitmap != null) ? (bitmap.getWidth() + 20) : 0),
                textBound.height(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        mCanvas.drawText(text, textBound.left, textBound.height()
                - textBound.bottom, mPaint);
        if (bitmap != null) {
            mCanvas.drawBitmap(bitmap, textWidth + 10, 5, mPaint);
        }
        return result;
    }
}
