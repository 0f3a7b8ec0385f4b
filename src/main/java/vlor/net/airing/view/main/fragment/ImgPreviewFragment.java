/*
 * Shows one image of a paged preview, chosen by the LocalMedia passed to newInstance: an emotion
 * as a drawable resource in a drawee view, a remote image through a file URL, and a local or
 * camera image from its file, the last two loaded by Glide into a zoomable ImageView. Each Glide
 * load drives the loading animation and, on success, keeps a bitmap for saving. Tapping the image
 * or any bound view closes the hosting activity, and a long press on a loaded still image offers a
 * one-item menu that saves it.
 */
package vlor.net.airing.view.main.fragment;

import android.app.Activity;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yongchun.library.model.LocalMedia;

import java.io.File;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.widget.alertview.AlertView;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.custom.GifTarget;

public class ImgPreviewFragment extends Fragment implements OnItemClickListener{

    @BindView(R.id.iv_preview_jgp)
    ImageView mImgView;
    @BindView(R.id.iv_preview_loading)
    ImageView mImgLoading;
    @BindView(R.id.iv_preview_gif)
    SimpleDraweeView mGifView;


    /**
     * The single action sheet entry; its index 0 is what onItemClick checks.
     */
    private String[] menuItems = {"保存图片"};
    private Context mContext;
    /**
     * Set by the success callbacks: the decoded bitmap for stills, the first frame for a GIF;
     * saveImage uses it.
     */
    private Bitmap currentBitmap;
    /**
     * Both colors are resolved in showMedia, before any long-press menu can be bound.
     */
    private int textColor;
    private int cancelColor;

    /**
     * Passes the media in the arguments bundle under "info", which onCreateView reads back.
     */
    public static ImgPreviewFragment newInstance(LocalMedia media) {
        ImgPreviewFragment fragment = new ImgPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_img_preview, container, false);
        ButterKnife.bind(this, view);
        // Taken from the container and set before showMedia or showDefaultImage use it for loading
        // and sizing.
        mContext = container.getContext();
        LocalMedia info = (LocalMedia) getArguments().getSerializable("info");
        // A missing media or empty path falls back to the failure image with tap-to-close only.
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            showDefaultImage();
        } else {
            showMedia(info);
        }
        return view;
    }

    public void showMedia(LocalMedia info) {
        textColor = getResources().getColor(R.color.black);
        cancelColor = getResources().getColor(R.color.black_44);
        // Cast from the loading view's drawable; every callback checks it for null before starting
        // or stopping it.
        final AnimationDrawable loadingAnim = (AnimationDrawable) mImgLoading.getDrawable();
        LocalMedia.ImgType type = info.type;
        if (type == LocalMedia.ImgType.EMOTION) {
            mGifView.setVisibility(View.VISIBLE);
            int screenWidth = DisplayUtils.getScreenWidth(mContext);
            // For emotions the path holds a decimal drawable resource id, and Integer.parseInt
            // throws NumberFormatException otherwise. The image is sized to the screen width with
            // its aspect ratio kept.
            String uri = ImageLoader.getResourceUri(mContext, Integer.parseInt(info.path));
            ImageLoader.showWithAspectRatio(mGifView, uri, screenWidth, ScalingUtils.ScaleType.FIT_XY);
        }
        // A separate if from the emotion test above: URI, LOCAL and CAMERA each get a
        // PhotoViewAttacher on the ImageView, and any other type ends here.
        if (type == LocalMedia.ImgType.URI) {
            mImgView.setVisibility(View.VISIBLE);
            final PhotoViewAttacher attacher = new PhotoViewAttacher(mImgView);
            final String url = ContactUtils.getFileUrl(info.path);
            // is_play selects a GIF load that loops the animation; otherwise the URL is decoded as
            // a still bitmap.
            if (info.is_play) {
                // 480 by 800 is the target size handed to Glide for decoding.
                Glide.with(mContext).load(Uri.parse(url)).asGif().error(R.drawable.icon_load_fail).into(new GifTarget<GifDrawable>(480, 800) {
                    @Override
                    public void onResourceReady(GifDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super GifDrawable> transition) {
                        if(loadingAnim != null){
                            loadingAnim.stop();
                        }
                        mImgLoading.setVisibility(View.GONE);
                        mImgView.setImageDrawable(resource);
                        // Makes the GIF play endlessly.
                        resource.setLoopCount(-1);
                        resource.start();
                        // update makes the attacher recompute its zoom for the new drawable; it
                        // follows every image change in this class.
                        attacher.update();
                        currentBitmap = resource.getFirstFrame();
                        // Passes false, so a GIF gets no save menu even though its first frame is
                        // kept in currentBitmap.
                        bindViewerListeners(attacher, false);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if(loadingAnim != null){
                            loadingAnim.stop();
                        }
                        mImgLoading.setVisibility(View.GONE);
                        // On failure the save menu stays off, but tapping still closes the screen.
                        bindViewerListeners(attacher, false);
                        mImgView.setImageResource(R.drawable.icon_load_fail);
                        attacher.update();
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if(loadingAnim != null){
                            loadingAnim.start();
                        }
                        // Glide calls this as the request begins, so the spinner shows until one
                        // of the two outcomes hides it.
                        mImgLoading.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Glide.with(mContext).load(Uri.parse(url)).asBitmap().error(R.drawable.icon_load_fail).into(new SimpleTarget<Bitmap>(480, 800) {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                        if(loadingAnim != null){
                            loadingAnim.stop();
                        }
                        mImgLoading.setVisibility(View.GONE);
                        mImgView.setImageBitmap(resource);
                        attacher.update();
                        currentBitmap = resource;
                        // Only a successful still image enables the long-press save menu.
                        bindViewerListeners(attacher, true);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if(loadingAnim != null){
                            loadingAnim.stop();
                        }
                        mImgLoading.setVisibility(View.GONE);
                        bindViewerListeners(attacher, false);
                        mImgView.setImageResource(R.drawable.icon_load_fail);
                        attacher.update();
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if(loadingAnim != null){
                            loadingAnim.start();
                        }
                        mImgLoading.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (type == LocalMedia.ImgType.LOCAL || type == LocalMedia.ImgType.CAMERA) {
            mImgView.setVisibility(View.VISIBLE);
            final PhotoViewAttacher attacher = new PhotoViewAttacher(mImgView);
            // Local and camera paths are read straight from the file system rather than through a
            // URL.
            Glide.with(mContext).load(new File(info.path)).asBitmap().error(R.drawable.icon_load_fail).into(new SimpleTarget<Bitmap>(480, 800) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    if(loadingAnim != null){
                        loadingAnim.stop();
                    }
                    mImgLoading.setVisibility(View.GONE);
                    mImgView.setImageBitmap(resource);
                    attacher.update();
                    currentBitmap = resource;
                    bindViewerListeners(attacher, true);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if(loadingAnim != null){
                        loadingAnim.stop();
                    }
                    mImgLoading.setVisibility(View.GONE);
                    bindViewerListeners(attacher, false);
                    mImgView.setImageResource(R.drawable.icon_load_fail);
                    attacher.update();
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if(loadingAnim != null){
                        loadingAnim.start();
                    }
                    mImgLoading.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Used when there is no media to load: the failure image is shown with tap-to-close and no
     * save menu.
     */
    public void showDefaultImage() {
        mImgView.setVisibility(View.VISIBLE);
        final PhotoViewAttacher attacher = new PhotoViewAttacher(mImgView);
        bindViewerListeners(attacher, false);
        mImgView.setImageResource(R.drawable.icon_load_fail);
        attacher.update();
    }

    /**
     * The long-press listener is set only when isDownloadEnabled is true; the view tap listener is
     * set every time and finishes the activity if one is attached.
     */
    private void bindViewerListeners(final PhotoViewAttacher attacher, boolean isDownloadEnabled) {
        if (isDownloadEnabled) {
            attacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showActionSheet("取 消", cancelColor, menuItems, textColor, ImgPreviewFragment.this);
                    // Returning true marks the long press as handled.
                    return true;
                }
            });
        }
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                Activity activity = getActivity();
                if (activity != null) activity.finish();
            }
        });
    }

    /**
     * Clicks on any of the three views close the hosting activity, the same as a tap through the
     * attacher.
     */
    @OnClick({R.id.iv_preview_jgp, R.id.iv_preview_gif, R.id.iv_preview_loading})
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 is the only menu entry and saves the bitmap kept by the last successful load.
        if (position == 0) {
            saveImage(currentBitmap);
        }
    }

    /**
     * Builds a cancelable action sheet whose cancel row and item rows use the given colors and
     * reports item clicks to the listener.
     */
    public void showActionSheet(String cancelName, int cancleColorId, String[] destructive, int destructiveTextId, OnItemClickListener onItemClickListener) {
        AlertView mAlertView = new AlertView.Builder()
                .setContext(mContext)
                .setStyle(AlertView.Style.ActionSheet)
                .setCancelText(cancelName)
                .setCancelColor(cancleColorId)
                .setDestructive(destructive)
                .setDestructiveColor(destructiveTextId)
                .setOnItemClickListener(onItemClickListener)
                .build();
        mAlertView.setCancelable(true);
        mAlertView.show();
    }

    public void saveImage(Bitmap bitmap) {
        // Logs the save event before handing the bitmap to PhotoPicker.
        AnalyticsUtils.recordEvent(AppConstants2.EVENT_SAVE_IMAGE);//保存图片
        PhotoPicker.getInstance().saveBitmap(mContext, bitmap);
    }
}
