package vlor.net.airing.widget.custom;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A Glide target of a fixed size for animated (GIF) resources; callers get the decoded resource
 * in onResourceReady and start it themselves.
 */
public abstract class GifTarget<Z> extends SimpleTarget<Z> {

    public GifTarget(int width, int height) {
        super(width, height);
    }
}
