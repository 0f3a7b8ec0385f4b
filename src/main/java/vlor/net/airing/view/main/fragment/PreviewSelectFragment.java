/*
 * Displays one LocalMedia, passed in through the fragment arguments, in a zoomable image view, and
 * runs a frame animation on a loading view until Glide delivers a bitmap, an animated gif or an
 * error image. newInstance stores the item under the "info" key. onCreateView reads it back and
 * either shows the failure image directly or hands it to loadMedia, which picks a Glide request
 * from the item's type. Each Glide result callback first checks mImgView, because the unbind in
 * onDestroyView nulls the bound views and a load can finish after that.
 */
package vlor.net.airing.view.main.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.yongchun.library.model.LocalMedia;

import java.io.File;

import vlor.net.airing.R;
import vlor.net.airing.view.main.activity.PreviewSelectActivity;
import vlor.net.airing.widget.custom.GifTarget;

/**
 * Shows one picked media item, zoomable, with a loading animation while it loads. Every tap,
 * whether on the image, the background or the gif view, calls toggleBars on the hosting
 * PreviewSelectActivity.
 */
public class PreviewSelectFragment extends Fragment {

    /**
     * Taken from the container in onCreateView and used to build every Glide request; it stays
     * null until the view is created.
     */
    private Context mContext;

    /**
     * The binding returned by ButterKnife.bind; onDestroyView uses it to clear the bound views and
     * click listeners exactly once.
     */
    private Unbinder mUnbinder;

    /**
     * Its drawable must be an AnimationDrawable or null, because loadMedia casts it to that type.
     */
    @BindView(R.id.iv_preview_loading)
    ImageView mImgLoading;

    @BindView(R.id.iv_preview_jgp)
    ImageView mImgView;

    /**
     * Packs the item as a Serializable under "info", so it comes back with the fragment's
     * arguments when the system re-creates the fragment.
     */
    public static PreviewSelectFragment newInstance(LocalMedia info) {
        PreviewSelectFragment fragment = new PreviewSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_pre_delete, container, false);
        // Binding must come before loadMedia or showLoadFailed, because both use the bound image
        // views straight away.
        mUnbinder = ButterKnife.bind(this, view);

        // Set before loadMedia runs, since every Glide request in it is built with this context.
        mContext = container.getContext();
        final LocalMedia info = (LocalMedia) getArguments().getSerializable("info");

        // A null item, or one whose path is null or empty, skips Glide entirely and shows the
        // failure image at once.
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            showLoadFailed();
        } else {
            loadMedia(info);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // unbind nulls mImgView and mImgLoading and removes the click listeners; resetting
        // mUnbinder keeps a second pass from reaching unbind, which throws once bindings are
        // cleared.
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * Chooses the load path by info.type. LOCAL and CAMERA read info.path as a file, and URI
     * passes it through ContactUtils.getFileUrl first. Any other type changes no view.
     */
    public void loadMedia(LocalMedia info) {
        // Casting a null drawable gives null, which is why every callback guards animation; a
        // drawable of another type would throw ClassCastException here.
        final AnimationDrawable animation = (AnimationDrawable) mImgLoading.getDrawable();

        if ((info.type == LocalMedia.ImgType.LOCAL) || (info.type == LocalMedia.ImgType.CAMERA)) {

            mImgView.setVisibility(View.VISIBLE);
            // A new attacher wraps mImgView for pinch zoom on each load, and each later drawable
            // change is followed by update() so its matrix fits the new image size.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(mImgView);
            // The file is decoded as a bitmap sized to fit 480 by 800 pixels; onLoadFailed below
            // also sets the failure drawable itself.
            Glide.with(mContext)
                    .load(new File(info.path))
                    .asBitmap()
                    .error(R.drawable.icon_load_fail)
                    .into(new SimpleTarget<android.graphics.Bitmap>(480, 800) {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                            if (mImgView == null) return; // view destroyed before the load finished
                            if (animation != null) {
                                animation.stop();
                            }
                            // The loader is hidden before the bitmap is shown, and the tap
                            // listener is attached only once something is on screen.
                            mImgLoading.setVisibility(View.GONE);
                            mImgView.setImageBitmap(resource);
                            photoViewAttacher.update();

                            setupTapListener(photoViewAttacher);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if (mImgView == null) return; // view destroyed before the load finished
                            if (animation != null) {
                                animation.stop();
                            }
                            mImgLoading.setVisibility(View.GONE);

                            // The tap listener is set on failure too, so the host's bars can still
                            // be toggled over the error image.
                            setupTapListener(photoViewAttacher);
                            mImgView.setImageResource(R.drawable.icon_load_fail);
                            photoViewAttacher.update();
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Glide calls this when the request begins, so the animation starts
                            // here and one of the two result callbacks stops it.
                            if (animation != null) {
                                animation.start();
                            }
                            mImgLoading.setVisibility(View.VISIBLE);
                        }
                    });
        } else if (info.type == LocalMedia.ImgType.URI) {
            mImgView.setVisibility(View.VISIBLE);
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(mImgView);

            // The URL is parsed as a Uri below, so both the gif request and the still request load
            // from the same source.
            String imgUrl = vlor.net.airing.utils.ContactUtils.getFileUrl(info.path);
            // is_play selects the animated gif request; when it is false, the same source is
            // loaded as a still bitmap of the same size.
            if (info.is_play) {
                Glide.with(mContext)
                        .load(Uri.parse(imgUrl))
                        .asGif()
                        .error(R.drawable.icon_load_fail)
                        .into(new GifTarget<GifDrawable>(480, 800) {

                            @Override
                            public void onResourceReady(GifDrawable resource,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super GifDrawable> transition) {
                                if (mImgView == null) return; // view destroyed before the load finished
                                if (animation != null) {
                                    animation.stop();
                                }
                                mImgLoading.setVisibility(View.GONE);

                                mImgView.setImageDrawable(resource);
                                // -1 is Glide's loop-forever count, so the gif repeats without end
                                // after start().
                                resource.setLoopCount(-1);

                                resource.start();
                                photoViewAttacher.update();

                                setupTapListener(photoViewAttacher);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (mImgView == null) return; // view destroyed before the load finished
                                if (animation != null) {
                                    animation.stop();
                                }
                                mImgLoading.setVisibility(View.GONE);

                                setupTapListener(photoViewAttacher);
                                mImgView.setImageResource(R.drawable.icon_load_fail);
                                photoViewAttacher.update();
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                if (animation != null) {
                                    animation.start();
                                }
                                mImgLoading.setVisibility(View.VISIBLE);
                            }
                        });

            } else {
                // This still-image path for URI items uses the same callbacks as the file branch;
                // only the source differs.
                Glide.with(mContext)
                        .load(Uri.parse(imgUrl))
                        .asBitmap()
                        .error(R.drawable.icon_load_fail)
                        .into(new SimpleTarget<Bitmap>(480, 800) {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                if (mImgView == null) return; // view destroyed before the load finished
                                if (animation != null) {
                                    animation.stop();
                                }
                                mImgLoading.setVisibility(View.GONE);
                                mImgView.setImageBitmap(resource);
                                photoViewAttacher.update();
                                setupTapListener(photoViewAttacher);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (mImgView == null) return; // view destroyed before the load finished
                                if (animation != null) {
                                    animation.stop();
                                }
                                mImgLoading.setVisibility(View.GONE);
                                setupTapListener(photoViewAttacher);
                                mImgView.setImageResource(R.drawable.icon_load_fail);
                                photoViewAttacher.update();
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                if (animation != null) {
                                    animation.start();
                                }
                                mImgLoading.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    /**
     * Used when the item is unusable. It shows the failure drawable in a zoomable view with the
     * same tap handling and leaves the loading view untouched.
     */
    public void showLoadFailed() {
        mImgView.setVisibility(View.VISIBLE);
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(mImgView);
        setupTapListener(photoViewAttacher);
        mImgView.setImageResource(R.drawable.icon_load_fail);
        photoViewAttacher.update();
    }

    /**
     * Replaces any earlier view-tap listener on this attacher. Each tap on the image calls toggleBars on
     * the host.
     */
    private void setupTapListener(PhotoViewAttacher photoViewAttacher) {
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                // getActivity() returns null once the fragment is detached, so a late tap does
                // nothing; the cast expects the host to be PreviewSelectActivity.
                PreviewSelectActivity activity = (PreviewSelectActivity) getActivity();
                if (activity != null) {
                    activity.toggleBars();
                }
            }
        });
    }

    /**
     * Reached through PreviewSelectFragmentUnbinder, which wraps both views in a debouncing
     * listener before it forwards the click here.
     */
    @OnClick({R.id.rLayout_preview, R.id.iv_preview_gif})
    public void onClick(View v) {
        PreviewSelectActivity activity = (PreviewSelectActivity) getActivity();
        if (activity != null) {
            activity.toggleBars();
        }
    }
}
