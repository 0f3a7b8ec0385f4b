/*
 * Full-screen preview page for one LocalMedia, created through newInstance and hosted by
 * PreviewDeleteActivity. onCreateView reads the media from the arguments and either shows a fail
 * image or picks a loader by media type: an emotion resource goes through the Drawee view, while a
 * local file or URI goes through Glide into the zoomable ImageView, as a looping GIF when is_play
 * is set. Glide callbacks drive the loading spinner and, once loading ends, attach a
 * PhotoViewAttacher tap listener. That tap and plain clicks both call toggleBars on the host
 * activity.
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
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.view.main.activity.PreviewDeleteActivity;
import vlor.net.airing.widget.custom.GifTarget;

public class PreviewDeleteFragment extends Fragment {

	@BindView(R.id.iv_preview_jgp)
	ImageView mImgView;

	@BindView(R.id.iv_preview_gif)
	SimpleDraweeView mGifView;

	@BindView(R.id.iv_preview_loading)
	ImageView mImgLoading;

	private Context mContext;

	/**
	 * Stores the media under the key info, which onCreateView reads back; a null info is accepted
	 * and leads to the fail image.
	 */
	public static PreviewDeleteFragment newInstance(LocalMedia info) {
		PreviewDeleteFragment fragment = new PreviewDeleteFragment();
		Bundle args = new Bundle();
		args.putSerializable("info", info);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_pre_delete, container, false);
		ButterKnife.bind(this, root);
		// container must be non-null here, because the context is taken from it.
		mContext = container.getContext();
		LocalMedia info = (LocalMedia) getArguments().getSerializable("info");
		// Null media or an empty path shows the fail image instead of starting a load.
		boolean isFail = (info == null) || TextUtils.isEmpty(info.getPath());
		if (isFail) {
			showErrorImage();
		} else {
			showMedia(info);
		}
		return root;
	}

	public void showMedia(LocalMedia info) {
		// The loading image's drawable must be an AnimationDrawable for this cast. A null drawable
		// casts to null, which the callbacks below check before start or stop.
		final AnimationDrawable loadingAnim = (AnimationDrawable) mImgLoading.getDrawable();
		LocalMedia.ImgType imgType = info.type;
		// Types other than EMOTION, LOCAL, CAMERA and URI match no branch, so nothing is loaded
		// and no tap listener is attached.
		if (imgType == LocalMedia.ImgType.EMOTION) {
			mGifView.setVisibility(View.VISIBLE);
			int width = DisplayUtils.getScreenWidth(mContext);
			// For emotions the path holds a numeric resource id, which is parsed, turned into a
			// resource URI and shown at screen width.
			String url = ImageLoader.getResourceUri(mContext, Integer.parseInt(info.path));
			ImageLoader.showWithAspectRatio(mGifView, url, width, ScalingUtils.ScaleType.FIT_XY);
		} else if (imgType == LocalMedia.ImgType.LOCAL || imgType == LocalMedia.ImgType.CAMERA) {
			mImgView.setVisibility(View.VISIBLE);
			final PhotoViewAttacher photoAttacher = new PhotoViewAttacher(mImgView);
			String url = info.path;
			// Loads the file as a bitmap sized 480 by 800. Each outcome stops the spinner and
			// calls update so the attacher matches the new drawable, and the tap listener is
			// attached only after the load ends.
			Glide.with(mContext).load(new File(url)).asBitmap().error(R.drawable.icon_load_fail).into(new SimpleTarget<Bitmap>(480, 800) {
				@Override
				public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
					if (loadingAnim != null) {
						loadingAnim.stop();
					}
					mImgLoading.setVisibility(View.GONE);
					mImgView.setImageBitmap(resource);
					photoAttacher.update();
					setupTapListener(photoAttacher);
				}

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					if (loadingAnim != null) {
						loadingAnim.stop();
					}
					mImgLoading.setVisibility(View.GONE);
					setupTapListener(photoAttacher);
					mImgView.setImageResource(R.drawable.icon_load_fail);
					photoAttacher.update();
				}

				@Override
				public void onLoadStarted(Drawable placeholder) {
					if (loadingAnim != null) {
						loadingAnim.start();
					}
					mImgLoading.setVisibility(View.VISIBLE);
				}
			});
		} else if (imgType == LocalMedia.ImgType.URI) {
			mImgView.setVisibility(View.VISIBLE);
			final PhotoViewAttacher photoAttacher = new PhotoViewAttacher(mImgView);
			// URI media pass through ContactUtils.getFileUrl before parsing, and is_play selects
			// the GIF branch.
			String url = ContactUtils.getFileUrl(info.path);
			if (info.is_play) {
				// 动图
				Glide.with(mContext).load(Uri.parse(url)).asGif().error(R.drawable.icon_load_fail)
						.into(new GifTarget<GifDrawable>(480, 800) {
					@Override
					public void onResourceReady(GifDrawable resource,
							com.bumptech.glide.request.animation.GlideAnimation<? super GifDrawable> animation) {
						if (loadingAnim != null) {
							loadingAnim.stop();
						}
						mImgLoading.setVisibility(View.GONE);
						mImgView.setImageDrawable(resource);
						// A loop count of -1 keeps the GIF looping without end; start makes it
						// play.
						resource.setLoopCount(-1);
						resource.start();
						photoAttacher.update();
						setupTapListener(photoAttacher);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						if (loadingAnim != null) {
							loadingAnim.stop();
						}
						mImgLoading.setVisibility(View.GONE);
						setupTapListener(photoAttacher);
						mImgView.setImageResource(R.drawable.icon_load_fail);
						photoAttacher.update();
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						if (loadingAnim != null) {
							loadingAnim.start();
						}
						mImgLoading.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// Still images behind a URI use the same callbacks as the local-file branch.
				Glide.with(mContext).load(Uri.parse(url)).asBitmap().error(R.drawable.icon_load_fail).into(new SimpleTarget<Bitmap>(480, 800) {
					@Override
					public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
						if (loadingAnim != null) {
							loadingAnim.stop();
						}
						mImgLoading.setVisibility(View.GONE);
						mImgView.setImageBitmap(resource);
						photoAttacher.update();
						setupTapListener(photoAttacher);
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						if (loadingAnim != null) {
							loadingAnim.stop();
						}
						mImgLoading.setVisibility(View.GONE);
						setupTapListener(photoAttacher);
						mImgView.setImageResource(R.drawable.icon_load_fail);
						photoAttacher.update();
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						if (loadingAnim != null) {
							loadingAnim.start();
						}
						mImgLoading.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	public void showErrorImage() {
		mImgView.setVisibility(View.VISIBLE);
		// A fresh attacher is made so the fail image can still be tapped to toggle the bars.
		final PhotoViewAttacher photoAttacher = new PhotoViewAttacher(mImgView);
		setupTapListener(photoAttacher);
		mImgView.setImageResource(R.drawable.icon_load_fail);
		photoAttacher.update();
	}

	private void setupTapListener(PhotoViewAttacher attacher) {
		attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// The host must be PreviewDeleteActivity for this cast; once the fragment is
				// detached, getActivity returns null and the tap is ignored.
				PreviewDeleteActivity activity = (PreviewDeleteActivity) getActivity();
				if (activity != null) {
					activity.toggleBars();
				}
			}
		});
	}

	/**
	 * Plain clicks on either image forward to the same toggleBars as a zoom-view tap.
	 */
	@OnClick({
			R.id.iv_preview_jgp,
			R.id.iv_preview_gif
	})
	public void onClick(View v) {
		PreviewDeleteActivity activity = (PreviewDeleteActivity) getActivity();
		if (activity != null) {
			activity.toggleBars();
		}
	}
}
