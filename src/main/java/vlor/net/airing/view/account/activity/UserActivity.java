/*
 * Shows a user detail screen whose rows, avatar and app bar action depend on the numeric type the
 * presenter passes to showUserInfo; the activity only renders data and forwards taps to the
 * UserContract presenter. init sizes the zoomable header from the screen width, and showUserInfo
 * registers a contacts-change listener that onDestroy removes. On the first window focus change a
 * background thread captures a blurred image of the group view into blurredImage, which
 * uploadAvatar hands to the presenter's openAvatar. The call and add-contact action sheets share
 * one item listener, and pendingAction records which sheet is open so onItemClick can read the
 * tapped position.
 */
package vlor.net.airing.view.account.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.view.contract.Contract;
import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.account.contract.UserContract;
import vlor.net.airing.view.account.profile.UserProfilePresenter;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.widget.alertview.OnItemClickListener;
import vlor.net.airing.widget.blurview.Blurry;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.pulltozoom.PullToZoomScrollView;
import vlor.net.airing.widget.tagView.Tag;
import vlor.net.airing.widget.tagView.TagView;

public class UserActivity extends BaseActivity
    implements ContactsManager.ContactsChangeListener, UserContract.UserView, OnItemClickListener {
  @BindView(R.id.tv_about_date)
  View mAbout;

  @BindView(R.id.btn_date_add)
  Button mAdd;

  @BindView(R.id.iv_date_call)
  View mCall;

  @BindView(R.id.rLayout_date_impress)
  View mLayoutImpress;

  @BindView(R.id.rLayout_date_name_other)
  View mLayoutNameOther;

  @BindView(R.id.rLayout_date_name_own)
  View mLayoutNameOwn;

  @BindView(R.id.rLayout_date_neckName)
  View mLayoutNeckName;

  @BindView(R.id.rLayout_date_phone)
  View mLayoutPhone;

  @BindView(R.id.rLayout_version)
  View mLayoutVersion;

  @BindView(R.id.iv_date_stag)
  View mSTag;

  @BindView(R.id.tag_date)
  TagView mTagView;

  @BindView(R.id.tv_date_name_other)
  TextView mTvNameOther;

  @BindView(R.id.tv_date_name_own)
  TextView mTvNameOwn;

  @BindView(R.id.tv_date_neckName)
  TextView mTvNeckName;

  @BindView(R.id.tv_date_phone)
  TextView mTvPhone;

  @BindView(R.id.press_title_date)
  TextView mTvPressTitle;

  @BindView(R.id.iv_date_user)
  SimpleDraweeView mImageUser;

  @BindView(R.id.zoom_scroll_view)
  PullToZoomScrollView mZoomScrollView;

  @BindView(R.id.iv_date_ltag)
  ImageView mLTag;

  @BindView(R.id.tv_version)
  TextView mTvVersion;

  @BindView(R.id.group)
  View group;

  /**
   * Identifies which action sheet is open, since both sheets report taps to the same onItemClick.
   */
  private enum SheetTag {
    CALL, ADDFRIEND
  }

  /**
   * Set just before a sheet is shown; while it is still null, onItemClick ignores every tap.
   */
  private SheetTag pendingAction;

  private int cancelColor;

  private String[] callOptions = new String[] { "呼 叫" };
  /**
   * Array order is the position order in onItemClick: index 0 calls insertContact, index 1 calls
   * insertOrEditContact.
   */
  private String[] addFriendOptions = new String[] { "新建联系人","添加到现有联系人" };
  private int textColor;
  /**
   * Copied from showUserInfo; it stays 0 until then, so onContactsChanged, showFriendTag and the
   * avatar tap do nothing before the first showUserInfo call.
   */
  private int userType;
  private boolean isFriend;

  /**
   * Written by the blur thread and read on the UI thread in uploadAvatar; it stays null until the
   * capture finishes, and also if the capture throws.
   */
  private byte[] blurredImage = null;

  /**
   * Window focus changes on every gain and loss, so this flag limits the blur capture to the first
   * change.
   */
  private boolean isFirst = true;

  @Override protected Contract.Presenter createPresenter() {
    return createUserPresenter();
  }

  @Override protected int getLayoutId() {
    return R.layout.act_user;
  }

  protected UserContract.UserPresenter createUserPresenter() {
    return new UserProfilePresenter();
  }

  @Override protected void init() {
    int dip60 = DisplayUtils.dipToPixelsFromContext(this, 60.f);

    int screenWidth = DisplayUtils.getScreenWidth(this);
    // Header height is 11/20 of the screen width with integer truncation, e.g. 1080 px gives 11880
    // / 20 = 594 px, to which the status bar height and the 60 dp in pixels are added.
    int screenHeight = (screenWidth * 11) / 20;
    int statusBarHeight = 0;
    // API 19 以上才计入状态栏高度
    if (Build.VERSION.SDK_INT >= 19) {
      statusBarHeight = DisplayUtils.getActivityStatusBarHeight(this);
    }
    // 禁用掉视差滚动效果
    mZoomScrollView.setParallax(false);
    // 动态设置头布局的高度
    mZoomScrollView.setHeaderLayoutParams(
        new LinearLayout.LayoutParams(screenWidth, statusBarHeight + screenHeight + dip60));

    mAdd.setSelected(true);

    textColor = getResources().getColor(R.color.black);
    cancelColor = getResources().getColor(R.color.black_44);

    // Hidden by default; only types 2002 and 2000 show it again, and its RIGHT_TEXT tap opens chat
    // history in onAppbarClick.
    appbar.setRightVisibility(View.GONE);
  }

  @Override public void showUserInfo(int type, boolean isFriend, String photoUrl, String neckName,
      String name, String phone, ArrayList<Tag> tags) {
    // 监听联系人变化
    ContactsManager.getInstance(AIRingApp.getContext()).addChangeListener(this);

    userType = type;
    this.isFriend = isFriend;

    // Default avatar URI, used when photoUrl is blank for types 2002 and 2001 and always for type
    // 2003.
    String resource = ImageLoader.getResourceUri(app, R.drawable.icon_date_user);
    // Type 2002 shows each other-user row only for a non-blank value, and isFriend picks the large
    // tag icon and the small tag's visibility with the same mapping as showFriendTag.
    if (type == 2002) {
      appbar.setRightVisibility(View.VISIBLE);

      if (FormatUtils.isNotBlank(photoUrl)) {
        ImageLoader.showWithHierarchy(photoUrl, mImageUser, ScalingUtils.ScaleType.FIT_XY,
            R.color.black_10);
      } else {
        ImageLoader.showWithHierarchy(resource, mImageUser, ScalingUtils.ScaleType.FIT_XY,
                R.color.black_10);
      }

      mLTag.setVisibility(View.VISIBLE);
      if (this.isFriend) {
        mSTag.setVisibility(View.VISIBLE);
        mLTag.setImageResource(R.drawable.icon_friend_cancel);
      } else {
        mSTag.setVisibility(View.GONE);
        mLTag.setImageResource(R.drawable.icon_friend_confirm);
      }
      if (FormatUtils.isNotBlank(name)) {
        mLayoutNameOther.setVisibility(View.VISIBLE);
        mTvNameOther.setText(name);
      }

      if (FormatUtils.isNotBlank(neckName)) {
        mLayoutNeckName.setVisibility(View.VISIBLE);
        mTvNeckName.setText(neckName);
      }

      if (FormatUtils.isNotBlank(phone)) {
        mLayoutPhone.setVisibility(View.VISIBLE);
        mTvPhone.setText(phone);
      }
    } else if (type == 2001) {
      if (FormatUtils.isNotBlank(photoUrl)) {
        ImageLoader.showWithHierarchy(photoUrl, mImageUser, ScalingUtils.ScaleType.FIT_XY,
                R.color.black_10);
      } else {
        ImageLoader.showWithHierarchy(resource, mImageUser, ScalingUtils.ScaleType.FIT_XY,
                R.color.black_10);
      }

      mLTag.setVisibility(View.VISIBLE);
      mLTag.setImageResource(R.drawable.icon_friend_list);
      mLayoutNameOwn.setVisibility(View.VISIBLE);
      mTvNameOwn.setText(neckName);

      if (FormatUtils.isNotBlank(phone)) {
        mLayoutPhone.setVisibility(View.VISIBLE);
        mTvPhone.setText(phone);
        mCall.setVisibility(View.GONE);
      }

      if (tags != null) {
        mLayoutImpress.setVisibility(View.VISIBLE);
        mTagView.setVisibility(View.VISIBLE);
        mTagView.addTags(tags);
      }
    } else if (type == 2000) {
      appbar.setRightVisibility(View.VISIBLE);
      ImageLoader.showWithHierarchy(ImageLoader.getResourceUri(app, R.drawable.icon_airing_purple),
          mImageUser, ScalingUtils.ScaleType.FIT_XY, R.color.black_10);

      mLayoutNameOther.setVisibility(View.VISIBLE);
      mTvNameOther.setText(neckName);

      String versionName = AppStateUtils.getAppVersionName(this);
      mLayoutVersion.setVisibility(View.VISIBLE);
      mTvVersion.setText("版本" + versionName);

      mLayoutImpress.setVisibility(View.VISIBLE);
      mTvPressTitle.setText("关于智聆");
      mAbout.setVisibility(View.VISIBLE);
    } else if (type == 2003) {
      ImageLoader.showWithHierarchy(resource, mImageUser,
          ScalingUtils.ScaleType.FIT_XY, R.color.black_10);
    }
  }

  /**
   * Runs off the UI thread: blurs a capture of group (radius 15, sampling 5), encodes it as PNG
   * bytes, then recycles the bitmap; any exception leaves blurredImage as it was.
   */
  private void blurBackground() {
    new Thread(new Runnable() {
      @Override public void run() {
        try {
          Bitmap bitmap = Blurry.with(getApplicationContext()).radius(15).sampling(5).capture(group)
              .getBitmap();
          final ByteArrayOutputStream out = new ByteArrayOutputStream();
          // PNG is lossless, so the quality value 100 has no effect on the output.
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
          blurredImage = out.toByteArray();

          if (bitmap != null) {
            bitmap.recycle();
          }
        } catch (Exception e) {
        }
      }
    }).start();
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The first focus change arrives after the window is shown, when group has been laid out and
    // has a size to capture.
    if (isFirst) {
      isFirst = false;
      blurBackground();
    }
  }

  /**
   * Changes only the text; the own-name row keeps whatever visibility showUserInfo gave it.
   */
  @Override public void setName(String name) {
    mTvNameOwn.setText(name);
  }

  /**
   * Only reveals rows; a blank argument leaves that row's earlier visibility and text unchanged.
   */
  @Override public void showNames(String neckName, String name, String phone) {
    if (FormatUtils.isNotBlank(name)) {
      mLayoutNameOther.setVisibility(View.VISIBLE);
      mTvNameOther.setText(name);
    }

    if (FormatUtils.isNotBlank(neckName)) {
      mLayoutNeckName.setVisibility(View.VISIBLE);
      mTvNeckName.setText(neckName);
    }

    if (FormatUtils.isNotBlank(phone)) {
      mLayoutPhone.setVisibility(View.VISIBLE);
      mTvPhone.setText(phone);
    }
  }

  /**
   * Unlike showUserInfo, there is no blank check and no fallback to the default drawable here.
   */
  @Override public void showAvatar(String photoUrl) {
    ImageLoader.showWithHierarchy(photoUrl, mImageUser, ScalingUtils.ScaleType.FIT_XY,
        R.color.black_10);
  }

  /**
   * Only type 2002 reacts, by asking the presenter's onNameClick; other types ignore contact
   * changes.
   */
  @Override public void onContactsChanged() {
    if (userType == 2002) {
      ((UserContract.UserPresenter) presenter).onNameClick();
    }
  }

  /**
   * pendingAction must be set before the sheet opens so the tap is read against callOptions.
   */
  @Override public void showCallSheet() {
    pendingAction = SheetTag.CALL;
    showActionSheetWithColor("取 消", cancelColor, callOptions, textColor, this);
  }

  @Override public void showAddFriendSheet() {
    pendingAction = SheetTag.ADDFRIEND;
    showActionSheetWithColor("取 消", cancelColor, addFriendOptions, textColor, this);
  }

  /**
   * Only type 2002 updates the tags; the isFriend field keeps the value from showUserInfo.
   */
  @Override public void showFriendTag(boolean isFriend) {
    if (userType == 2002) {
      if (isFriend) {
        mSTag.setVisibility(View.VISIBLE);
        mLTag.setImageResource(R.drawable.icon_friend_cancel);
      } else {
        mSTag.setVisibility(View.GONE);
        mLTag.setImageResource(R.drawable.icon_friend_confirm);
      }
    }
  }

  /**
   * The add button calls writeToUser and then closes this screen; an avatar tap acts only for
   * types 2001 and 2002.
   */
  @OnClick({ R.id.btn_date_add, R.id.iv_date_ltag, R.id.iv_date_user, R.id.rLayout_date_info })
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_date_add:
        ((UserContract.UserPresenter) presenter).writeToUser(this);
        finish();
        break;
      case R.id.rLayout_date_info:
        ((UserContract.UserPresenter) presenter).onInfoClick(this);
        break;
      case R.id.iv_date_user:
        if (userType == 2001 || userType == 2002) {
          uploadAvatar();
        }
        break;
      case R.id.iv_date_ltag:
        ((UserContract.UserPresenter) presenter).onTrustClick();
        break;
      default:
        break;
    }
  }

  /**
   * Passes request code 1001 with the blurred bytes; if openAvatar throws, it is called once more
   * with null in place of the bytes.
   */
  private void uploadAvatar() {
    try {
      ((UserContract.UserPresenter) presenter).openAvatar(this, 1001, blurredImage);
    } catch (Exception e) {
      ((UserContract.UserPresenter) presenter).openAvatar(this, 1001, null);
    }
  }

  /**
   * Positions index the array shown for pendingAction; a position with no matching branch does
   * nothing.
   */
  @Override public void onItemClick(Object item, int position) {
    if (pendingAction == SheetTag.CALL) {
      if (position == 0) {
        ((UserContract.UserPresenter) presenter).callUser();
      }
    } else if (pendingAction == SheetTag.ADDFRIEND) {
      if (position == 0) {
        ((UserContract.UserPresenter) presenter).insertContact();
      } else if (position == 1) {
        ((UserContract.UserPresenter) presenter).insertOrEditContact();
      }
    }
  }

  /**
   * The left image closes the screen, the right text opens chat history, and every other click
   * type goes to the base class.
   */
  @Override public void onAppbarClick(View view, int clickType) {
    if (clickType == Appbar.LEFT_IMAGE) {
      finish();
    } else if (clickType == Appbar.RIGHT_TEXT) {
      ((UserContract.UserPresenter) presenter).openChatHistory(this);
    } else {
      super.onAppbarClick(view, clickType);
    }
  }

  /**
   * Unregisters the listener added in showUserInfo so the ContactsManager instance stops calling
   * back into this activity once it is destroyed.
   */
  @Override protected void onDestroy() {
    // 移除联系人的监听器
    ContactsManager.getInstance(AIRingApp.getContext()).removeChangeListener(this);

    super.onDestroy();
  }
}
