package vlor.net.airing.widget.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the recording volume as moving sine waves across the view; setVolume (0-100, the
 * recorder's level) sets their height.
 */
public class VoiceLineView extends View {

    private static final int LINES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude;
    private float targetAmplitude = 0.05f;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xff3bc8ca);
    }

    public void setVolume(int volume) {
        targetAmplitude = Math.max(0.05f, Math.min(100, volume) / 100f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        amplitude += (targetAmplitude - amplitude) / 4f;
        phase -= 0.15f;
        float mid = h / 2f;
        for (int line = 0; line < LINES; line++) {
            float scale = 1f - line * 0.3f;
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                float t = (float) x / w;
                // The wave is damped towards both ends, so the lines meet at the edges.
                float envelope = (float) Math.sin(Math.PI * t);
                float y = mid + (float) Math.sin(2 * Math.PI * 1.5 * t + phase + line) * envelope * amplitude * scale * mid;
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
        // Keeps moving until the height has settled; each setVolume starts it again.
        if (Math.abs(targetAmplitude - amplitude) > 0.005f) postInvalidateOnAnimation();
    }
}
