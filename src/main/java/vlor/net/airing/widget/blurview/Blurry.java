/*
 * Builds a blurred bitmap of a view in three stages. Composer collects radius (default 25) and
 * sampling (default 1), and ImageComposer draws the view into a bitmap shrunk by the sampling
 * factor. blur then runs three rounds of a horizontal and a vertical box blur on that bitmap's
 * pixels. The radius is divided by the same factor, so the spread looks about the same at the
 * smaller size. into wraps the result as an ImageView's image or any other view's background.
 */
package vlor.net.airing.widget.blurview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs a snapshot of a view: Blurry.with(ctx).radius(r).sampling(s).capture(view), then
 * into(target) (as its image or background) or getBitmap(). The snapshot is first scaled down by
 * the sampling factor, then box-blurred three times (close to a Gaussian blur).
 */
public class Blurry {

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        private int radius = 25;
        private int sampling = 1;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            // Never below 1, so the divisions in getBitmap cannot divide by zero.
            this.sampling = Math.max(1, sampling);
            return this;
        }

        public ImageComposer capture(View view) {
            return new ImageComposer(context, view, radius, sampling);
        }
    }

    public static class ImageComposer {
        private final Context context;
        private final View capture;
        private final int radius;
        private final int sampling;

        ImageComposer(Context context, View capture, int radius, int sampling) {
            this.context = context;
            this.capture = capture;
            this.radius = radius;
            this.sampling = sampling;
        }

        public Bitmap getBitmap() {
            // Integer division kept to at least 1 px: a 1080 x 600 view at sampling 4 gives 270 x
            // 150, and the canvas scale shrinks the drawing to fit.
            int w = Math.max(1, capture.getWidth() / sampling), h = Math.max(1, capture.getHeight() / sampling);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / sampling, 1f / sampling);
            // The view draws at its current size; a view of width 0 still yields a 1 x 1 bitmap.
            capture.draw(canvas);
            // Radius 25 at sampling 4 becomes 6 px on the small bitmap, and never less than 1.
            return blur(bitmap, Math.max(1, radius / sampling));
        }

        public void into(View target) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), getBitmap());
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(drawable);
            } else {
                target.setBackground(drawable);
            }
        }
    }

    static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Each pass reads one array and writes the other, so after every vertical pass the result
        // is back in pixels, which setPixels then reads.
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One box blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // Seeds the running sums with the window centred on position 0. Indexes outside the
            // line clamp to its ends, so with r = 2 the window reads elements 0, 0, 0, 1, 2.
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[index(line, Math.min(len - 1, Math.max(0, i)), w, horizontal)];
                // Alpha uses >>> so a pixel with its top bit set still gives 0-255, not a negative
                // value.
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int size = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                // Writes each channel's window mean, then slides the window by one. The pixel at i
                // - r leaves and the one at i + r + 1 enters, both clamped, so each step costs the
                // same whatever r is.
                dst[index(line, i, w, horizontal)] = ((a / size) << 24) | ((red / size) << 16) | ((g / size) << 8) | (b / size);
                int out = src[index(line, Math.max(0, i - r), w, horizontal)];
                int in = src[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Row-major either way; a vertical pass reads column line, so element i sits at row i.
        return horizontal ? line * w + i : i * w + line;
    }
}
