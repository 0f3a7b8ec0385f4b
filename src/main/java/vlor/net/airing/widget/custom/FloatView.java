/*
 * Puts an icon button over other apps through the WindowManager and reflects the speech
 * recognizer's state by its opacity. show adds the view at most once and sets full or half
 * opacity, and hide removes it. The speech callbacks switch the opacity, and an error also plays a
 * short sideways shake.
 */
package vlor.net.airing.widget.custom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import vlor.net.airing.R;

/**
 * The floating voice-command button shown over other screens while voice commands are on. Its
 * look follows the recognizer: full while listening, faded while paused or after an error.
 */
public class FloatView extends ImageView {

    private final WindowManager windowManager;
    private boolean added;

    public FloatView(Context context) {
        // Holds the application context rather than the caller's, so a passed Activity is not kept
        // alive by the overlay.
        super(context.getApplicationContext());
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        setImageResource(R.drawable.icon_float);
    }

    private WindowManager.LayoutParams layoutParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // From Android 8.0 on, overlays must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE is used
        // below that; both require the draw-over-other-apps permission.
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        // Not focusable, so key events and input focus stay with the app underneath.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return lp;
    }

    /**
     * Puts the button on screen (once); listening says whether recognition is running.
     */
    public void show(boolean listening) {
        // The added flag prevents adding the same view to the WindowManager twice, which it
        // rejects.
        if (!added) {
            windowManager.addView(this, layoutParams());
            added = true;
        }
        setVisibility(View.VISIBLE);
        setAlpha(listening ? 1f : 0.5f);
    }

    public void hide() {
        // removeView is only called for a view that is currently attached.
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    public void onBeginOfSpeech() {
        setAlpha(1f);
    }

    public void onPauseOfSpeech() {
        setAlpha(0.5f);
    }

    public void onErrorOfSpeech() {
        setAlpha(0.5f);
        // Shakes the button 12 px to the right over 80 ms, then back to 0 over another 80 ms.
        animate().translationX(12).setDuration(80).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().translationX(0).setDuration(80);
            }
        });
    }
}
