/*
 * Shows an avatar with pinch-zoom through PhotoViewAttacher, optionally over a background made
 * from a bitmap passed in, and offers sheets to save it or pick a new one. showPhoto loads the URL
 * with Glide into a 480x800 target and stores the result in avatarBitmap, whose presence enables
 * the save options. pendingAction records which sheet is open so onItemClick can map the tapped
 * position to a presenter call. Back presses close an open sheet first, then defer to the
 * presenter once the avatar has changed.
 */
package vlor.net.airing.view.account.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.elvinia.app.library.view.contract.Contract;
import uk.co.senab.photoview.PhotoViewAttacher;
import vlor.net.airing.R;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.account.contract.UserPhotoContract;
import vlor.net.airing.view.account.profile.AvatarEditPresenter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.custom.Appbar;

public class UserPhotoActivity extends BaseActivity implements UserPhotoContract.UserPhotoView, OnItemClickListener {
  @BindView(R.id.rLayout_user_photo)
  RelativeLayout mLayout;

  @BindView(R.id.iv_user_user)
  ImageView mImageUser;

  private PhotoViewAttacher photoAttacher;

  private int textColor;
  private int cancelColor;

  /**
   * Non-null only after a Glide load succeeds; it gates the long-press save sheet and the third
   * change option, and is handed to onPhotoLoaded.
   */
  private Bitmap avatarBitmap;
  /**
   * Set only in showPhotoError, and nothing here resets it.
   */
  private boolean avatarChanged;

  private enum SheetTag {
    SAVE, CHANGE
  }

  private SheetTag pendingAction;

  private String[] changeOptions = new String[] {"拍 照", "从手机相册选择"};
  /**
   * Positions follow these arrays: 0 and 1 pick a photo with codes 10 and 11, and 2 saves, which
   * exists only in this array.
   */
  private String[] changeWithSaveOptions = new String[] {"拍 照", "从手机相册选择", "保存图片"};
  private String[] saveOptions = new String[] {"保存图片"};

  @Override protected Contract.Presenter createPresenter() {
    return createPhotoPresenter();
  }

  @Override protected int getLayoutId() {
    return R.layout.act_user_photo;
  }

  protected UserPhotoContract.UserPhotoPresenter createPhotoPresenter() {
    return new AvatarEditPresenter();
  }

  @Override public void showPhoto(String photoUrl, Bitmap bitmap, boolean editable) {
    // View.setBackground needs API 16; below that, or with a null bitmap, the layout keeps its own
    // background.
    if (Build.VERSION.SDK_INT >= 16 && bitmap != null) {
      BitmapDrawable drawable = new BitmapDrawable(bitmap);
      mLayout.setBackground(drawable);
    }

    textColor = getResources().getColor(R.color.black);
    cancelColor = getResources().getColor(R.color.black_44);

    // Hiding the right image removes the only app bar route to the change sheet.
    if (!editable) {
      appbar.setRightImageVisibility(View.GONE);
    }

    // Created before any Glide callback calls update(); showPhotoError also uses this attacher, so
    // showPhoto must run first.
    photoAttacher = new PhotoViewAttacher(mImageUser);
    setLongClickListener(photoAttacher);

    if (FormatUtils.isNotBlank(photoUrl)) {
      Glide.with(this).load(Uri.parse(photoUrl))
          .asBitmap()
          .error(R.drawable.icon_user_default_multy)
          .into(new SimpleTarget<Bitmap>(480, 800) {
            @Override public void onResourceReady(Bitmap resource,
                GlideAnimation<? super Bitmap> glideAnimation) {
              mImageUser.setImageBitmap(resource);
              // update() makes the attacher recompute its zoom for the newly set image.
              photoAttacher.update();
              avatarBitmap = resource;
            }

            @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
              mImageUser.setImageResource(R.drawable.icon_user_default_multy);
              photoAttacher.update();
              avatarBitmap = null;
            }
          });
    } else {
      // Without a URL, a read-only view shows the default image, while an editable one opens the
      // change sheet at once with only two options because avatarBitmap is still null.
      if (!editable) {
        mImageUser.setImageResource(R.drawable.icon_user_default_multy);
        photoAttacher.update();
      } else {
        showOptionsSheet(false);
      }
    }
  }

  /**
   * Marks the avatar as changed so back press goes through the presenter's onSavePhoto. Save stays
   * unavailable until the new image loads.
   */
  @Override public void showPhotoError(String photoUrl) {
    avatarChanged = true;
    avatarBitmap = null;
    Glide.with(this).load(Uri.parse(photoUrl))
        .asBitmap()
        .error(R.drawable.icon_user_default_multy)
        .into(new SimpleTarget<Bitmap>(480, 800) {
          @Override public void onResourceReady(Bitmap resource,
              GlideAnimation<? super Bitmap> glideAnimation) {
            mImageUser.setImageBitmap(resource);
            photoAttacher.update();
            avatarBitmap = resource;
          }

          @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
            mImageUser.setImageResource(R.drawable.icon_user_default_multy);
            photoAttacher.update();
            avatarBitmap = null;
          }
        });
  }

  private void setLongClickListener(final PhotoViewAttacher photoAttacher) {
    photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
      // Always consumes the long press, but shows the save sheet only once a bitmap has loaded.
      @Override public boolean onLongClick(View v) {
        if (avatarBitmap != null) {
          showOptionsSheet(true);
        }
        return true;
      }
    });
  }

  private void showOptionsSheet(boolean savePhoto) {
    if (savePhoto) {
      pendingAction = SheetTag.SAVE;

      showActionSheetWithColor("取 消", cancelColor, saveOptions, textColor,
          this);
    } else {
      pendingAction = SheetTag.CHANGE;
      if (avatarBitmap != null) {
        showActionSheetWithColor("取 消", cancelColor, changeWithSaveOptions, textColor,
            this);
      } else {
        showActionSheetWithColor("取 消", cancelColor, changeOptions, textColor,
            this);
      }
    }
  }

  @Override public void onItemClick(Object item, int position) {
    if (pendingAction == SheetTag.SAVE) {
      if (position == 0) {
        ((UserPhotoContract.UserPhotoPresenter) presenter).onPhotoLoaded(avatarBitmap);
      }
    } else if (pendingAction == SheetTag.CHANGE) {
      // Codes 10 and 11 go to onPickPhoto in the order of the first two entries of the change
      // arrays.
      if (position == 0) {
        ((UserPhotoContract.UserPhotoPresenter) presenter).onPickPhoto(this, 10);
      } else if (position == 1) {
        ((UserPhotoContract.UserPhotoPresenter) presenter).onPickPhoto(this, 11);
      } else if (position == 2) {
        ((UserPhotoContract.UserPhotoPresenter) presenter).onPhotoLoaded(avatarBitmap);
      }
    }
  }

  @Override public void onAppbarClick(View view, int clickType) {
    // Opens the change sheet and still passes the click on to the base class.
    if (clickType == Appbar.RIGHT_IMAGE) {
      showOptionsSheet(false);
    }
    super.onAppbarClick(view, clickType);
  }

  @Override public void onBackPressed() {
    // An open sheet is dismissed first; with none open, a changed avatar routes back to
    // onSavePhoto instead of closing the screen.
    if (alertView != null && alertView.isShowing()) {
      alertView.dismiss();
    } else if (avatarChanged) {
      ((UserPhotoContract.UserPhotoPresenter) presenter).onSavePhoto();
    } else {
      super.onBackPressed();
    }
  }
}
