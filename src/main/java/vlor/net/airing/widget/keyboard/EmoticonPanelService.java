/*
 * Builds an emoji-keyboard panel with two page sets (a grid of drawable emoticons and a horizontal
 * strip of device images) plus a camera tool button. Both page sets edit one shared selectedMedias
 * list. initView must run first, because it binds the views and creates pictureAdapter, and
 * initPictureData, onPictureClick and the set/init selection methods all use that adapter.
 * Emoticon clicks keep at most one EMOTION entry, at index 0, and the click handlers refuse to
 * grow the list past maxTotal. After each change the list goes to the OnEmoticonChangedLisenter2
 * listener, and every BigEmoticonsAdapter created so far is told which emoticon to highlight.
 */
package vlor.net.airing.widget.keyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.utils.LocalMediaLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.data.EmoticonPageSetEntity;
import sj.keyboard.data.PageEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.PageViewInstantiateListener;
import sj.keyboard.widget.EmoticonPageView;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.EmoticonsIndicatorView;
import sj.keyboard.widget.EmoticonsToolBarView;

import vlor.net.airing.R;
import vlor.net.airing.utils.ContactUtils;

/**
 * 表情面板
 */
public class EmoticonPanelService implements EmoticonsFuncView.OnEmoticonsPageViewListener, EmoticonsToolBarView.OnToolBarItemClickListener {

    /**
     * These three fields are filled by ButterKnife.bind in initView from the inflated panel layout
     * and stay null until then.
     */
    @BindView(R.id.indicator_view)
    EmoticonsIndicatorView mIndicatorView;
    @BindView(R.id.toobar_view)
    EmoticonsToolBarView mToolBarView;
    @BindView(R.id.func_view)
    EmoticonsFuncView mFuncView;

    /**
     * Passed to LocalMediaLoader and to initPicturePanel, whose Glide calls are tied to it;
     * inflation and toasts use mContext, the application context.
     */
    private FragmentActivity mActivity;
    private Context mContext;
    private View panelView;
    /**
     * Set on the first initPictureData call, so the device images are requested only once, whether
     * or not that load has finished.
     */
    private boolean isInit;

    private OnEmoticonClickLisenter onEmoticonClickLisenter;
    private OnEmoticonChangedLisenter2 onEmoticonChangedLisenter;
    private OnEmoticonPerListener onEmoticonPerListener;

    /**
     * Holds the images shown in the strip: loaded device images plus selections that
     * setSelectdEmoticons or initSelectdEmoticons prepend.
     */
    private ArrayList<LocalMedia> allMedias = new ArrayList<>();
    /**
     * Holds the current selection of pictures and emoticons. setSelectdEmoticons and
     * initSelectdEmoticons replace this reference with the caller's list instead of copying it, so
     * that list becomes the live selection.
     */
    private ArrayList<LocalMedia> selectedMedias = new ArrayList<>();
    private int maxTotal = 9;
    private HeaderAwareAdapter<LocalMedia> pictureAdapter;
    /**
     * Gets one adapter per emoticon page as each page is first instantiated; pages not yet built
     * get no selection updates.
     */
    private List<BigEmoticonsAdapter> emoticonAdapters = new ArrayList<>();

    /**
     * Runs no permission check and leaves onEmoticonPerListener null.
     */
    public EmoticonPanelService(FragmentActivity activity) {
        this.mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    /**
     * Starts the storage permission check at once, so the listener can fire before initView has
     * run.
     */
    public EmoticonPanelService(FragmentActivity activity, OnEmoticonPerListener perListener) {
        this.mActivity = activity;
        mContext = activity.getApplicationContext();
        onEmoticonPerListener = perListener;
        checkPer();
    }

    /**
     * Registers the emoticon set first and the picture set second on one PageSetAdapter, so the
     * toolbar shows their icons in that order, then the camera button. Links toolbar clicks and
     * pager changes back to this object and returns the root view for the caller to attach.
     */
    public View initView() {
        panelView = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_emotion, null);
        ButterKnife.bind(this, panelView);

        PageSetAdapter pageSetManager = new PageSetAdapter();
        initFacePanel(pageSetManager);
        initPicturePanel(mActivity, pageSetManager);

        ArrayList<PageSetEntity> pageSetEntities = pageSetManager.getPageSetEntityList();
        if (pageSetEntities != null) {
            for (PageSetEntity pageSetEntity : pageSetEntities) {
                mToolBarView.addToolItemView(pageSetEntity);
            }
        }
        // The camera button adds nothing itself: when the selection is full it only toasts,
        // otherwise it passes BTN_CAMERA to the click listener.
        mToolBarView.addToolItemView(R.drawable.icon_keyboard_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMedias.size() >= maxTotal) {
                    ToastUtil.showToast(mContext, "你最多只能选择9张");
                } else if (onEmoticonClickLisenter != null) {
                    onEmoticonClickLisenter.onClickBtn(OnEmoticonClickLisenter.BTN_CAMERA);
                }
            }
        });

        mFuncView.setAdapter(pageSetManager);

        mFuncView.setOnIndicatorListener(this);
        mToolBarView.setOnToolBarItemClickListener(this);

        return panelView;
    }


    /**
     * Requires initView first, since the load callback writes to pictureAdapter. Every call after
     * the first does nothing.
     */
    public void initPictureData() {
        if (!isInit) {
            isInit = true;
            LocalMediaLoader mediaLoader = new LocalMediaLoader(mActivity, LocalMediaLoader.TYPE_IMAGE);
            mediaLoader.loadAllImage(new LocalMediaLoader.LocalMediaLoadListener() {
                @Override
                public void loadComplete(List<LocalMedia> list) {
                    // allMedias may already hold entries prepended by setSelectdEmoticons, so the
                    // loaded images follow them in the list given to the adapter.
                    allMedias.addAll(list);
                    pictureAdapter.addData(allMedias);
                }
            });
        }
    }

    /**
     * Each EmoticonEntity uses its drawable id, as a decimal string, as its icon URI.
     * emoticonClickListener builds an EMOTION LocalMedia from that string and finds earlier picks
     * with contains, so matching depends on LocalMedia equality.
     */
    private void initFacePanel(PageSetAdapter pageSetManager) {
        ArrayList emoticonArray = new ArrayList<>();
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_badlaugh), "坏笑"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_crazy), "发狂"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_fakelaugh), "假笑"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_freeze), "看枪"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_fuck_1), "竖中指"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_fuck), "竖中指1"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_hi), "hi"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_laugh_1), "大笑1"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_laugh), "大笑"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_praise), "赞"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_amazing), "吃惊"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_blessing), "祈福"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_blood), "吐血"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_broken), "掰了"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_cheer), "欢呼"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_dizzy), "晕"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_lookfist), "看拳"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_makeuhappy), "逗你开心"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_rich), "有钱"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_superwomen), "女超人"));
        emoticonArray.add(new EmoticonEntity(String.valueOf(R.drawable.ai_vector), "胜利"));

        // With 2 lines of 4 per page, the 21 entries fill pages of 8, 8 and 5. The instance-field
        // initializers have already run when initView calls this, so pageViewInstantiateListener
        // is non-null here.
        pageSetManager.add(new EmoticonPageSetEntity
                .Builder<>()
                .setLine(2)
                .setRow(4)
                .setShowIndicator(true)
                .setEmoticonList(emoticonArray)
                .setIPageViewInstantiateItem(pageViewInstantiateListener)
                .setShowDelBtn(EmoticonPageEntity.DelBtnStatus.GONE)
                .setIconUri(R.drawable.icon_keyboard_gif)
                .build());
    }

    /**
     * Builds a single page holding a horizontal RecyclerView of images and an album link, and
     * stores its adapter in pictureAdapter; calling it again replaces pictureAdapter with the new
     * strip's adapter.
     */
    public void initPicturePanel(Activity act, PageSetAdapter pageSetManager) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_keyboard_picture, null);

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        pictureAdapter = new HeaderAwareAdapter<LocalMedia>(R.layout.item_keyboard_picture, null) {

            @Override
            protected void convert(final ViewHolderHelper holder, final LocalMedia item) {
                // URI-type paths are turned into a loadable URI by ContactUtils.getFileUrl, and
                // any other type is read as a local file. Both branches show a half-size thumbnail
                // first and centre-crop into the cell.
                if (item.type == LocalMedia.ImgType.URI) {
                    Glide.with(act)
                            .load(Uri.parse(ContactUtils.getFileUrl(item.getPath())))
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .centerCrop()
                            .into(((ImageView) holder.findView(R.id.picture)));
                } else {
                    Glide.with(act)
                            .load(new File(item.getPath()))
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .centerCrop()
                            .into(((ImageView) holder.findView(R.id.picture)));
                }

                // The check mark reflects membership in the shared list, so it only updates when
                // the adapter rebinds. That is why every selection change calls
                // pictureAdapter.notifyDataSetChanged.
                boolean isAdd = selectedMedias.contains(item);
                holder.setSelected(R.id.check, isAdd);
                holder.setOnClickListener(R.id.check, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPictureClick(item);
                    }
                });
                // Tapping the image itself does not select it; it reports the position and item to
                // the click listener and ignores the boolean that comes back.
                holder.setOnClickListener(R.id.picture, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onEmoticonClickLisenter != null) {
                            onEmoticonClickLisenter.onClickEmoticon(holder.getAdapterPosition(), item);
                        }
                    }
                });
            }
        };
        mRecyclerView.setAdapter(pictureAdapter);

        view.findViewById(R.id.text_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmoticonClickLisenter != null) {
                    onEmoticonClickLisenter.onClickBtn(OnEmoticonClickLisenter.BTN_ALBUM);
                }
            }
        });

        // The picture set is one PageEntity wrapping the inflated view, with the indicator hidden.
        pageSetManager.add(new PageSetEntity
                .Builder<>()
                .addPageEntity(new PageEntity<>(view))
                .setIconUri(R.drawable.icon_keyboard_picture)
                .setShowIndicator(false)
                .build());
    }

    /**
     * 图片点击事件
     */
    private void onPictureClick(LocalMedia Media) {
        // Toggles the item. Removing always succeeds, but adding is refused with a toast at
        // maxTotal. For example, with 9 selected, tapping an unselected image leaves 9, and
        // tapping a selected one drops to 8.
        if (selectedMedias.contains(Media)) {
            selectedMedias.remove(Media);
        } else {
            if (selectedMedias.size() >= maxTotal) {
                ToastUtil.showToast(mContext, "你最多只能选择9张");
                return;
            }
            selectedMedias.add(Media);
        }

        // Rebinds the strip so check marks update, then reports the list to the changed listener.
        pictureAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Adds with no maxTotal or duplicate check, putting EMOTION entries at index 0 and others at
     * the end. It then reruns setSelectdEmoticons on the same list, so a CAMERA item is relabelled
     * LOCAL and shown in the strip.
     */
    public void addSelectdEmoticon(LocalMedia media) {
        if (selectedMedias == null) {
            selectedMedias = new ArrayList<>();
        }
        if (media.type == LocalMedia.ImgType.EMOTION) {
            selectedMedias.add(0, media);
        } else {
            selectedMedias.add(media);
        }
        setSelectdEmoticons(selectedMedias);
    }

    /**
     * A null list becomes an empty one. The highlight goes to the last EMOTION entry, or to
     * nothing if there is none. CAMERA items are relabelled LOCAL and prepended to allMedias, and
     * the relabelling makes a later pass skip them.
     */
    public void setSelectdEmoticons(ArrayList<LocalMedia> mSelectedMedias) {
        this.selectedMedias = mSelectedMedias;
        if (selectedMedias == null) {
            selectedMedias = new ArrayList<>();
        }

        EmoticonEntity selectedEmoticon = null;
        for (LocalMedia attachment : selectedMedias) {
            if (attachment.type == LocalMedia.ImgType.EMOTION) {
                selectedEmoticon = new EmoticonEntity(attachment.path, null);
            } else if (attachment.type == LocalMedia.ImgType.CAMERA) {
                attachment.type = LocalMedia.ImgType.LOCAL;
                allMedias.add(0, attachment);
            }
        }
        for (BigEmoticonsAdapter adapter : this.emoticonAdapters) {
            adapter.setSelected(selectedEmoticon);
        }
        pictureAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Restores a saved selection the same way, except that URI-type items are prepended to
     * allMedias without relabelling, so passing the same list twice prepends them twice.
     */
    public void initSelectdEmoticons(ArrayList<LocalMedia> mSelectedMedias) {
        this.selectedMedias = mSelectedMedias;
        if (selectedMedias == null) {
            selectedMedias = new ArrayList<>();
        }

        EmoticonEntity selectedEmoticon = null;
        for (LocalMedia attachment : selectedMedias) {
            if (attachment.type == LocalMedia.ImgType.EMOTION) {
                selectedEmoticon = new EmoticonEntity(attachment.path, null);
            } else if (attachment.type == LocalMedia.ImgType.URI) {
                allMedias.add(0, attachment);
            }
        }
        for (BigEmoticonsAdapter adapter : this.emoticonAdapters) {
            adapter.setSelected(selectedEmoticon);
        }
        pictureAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    /**
     * Passes the live list, not a copy, so anything the listener does to it changes the panel's
     * selection.
     */
    private void notifyDataSetChanged() {
        if (onEmoticonChangedLisenter != null) {
            onEmoticonChangedLisenter.onEmoticonSetChanged(selectedMedias);
        }
    }


    /**
     * Returns the internal list itself, so changes made by the caller show up in the panel.
     */
    public ArrayList<LocalMedia> getAllMedias() {
        return allMedias;
    }

    public ArrayList<LocalMedia> getSelectedMedias() {
        return selectedMedias;
    }


    /**
     * A toolbar tap switches the pager to that set, and a pager set change, handled below,
     * highlights the matching toolbar button; together they keep the two in sync.
     */
    @Override
    public void onToolBarItemClick(PageSetEntity pageSetEntity) {
        mFuncView.setCurrentPageSet(pageSetEntity);
    }

    @Override
    public void emoticonSetChanged(PageSetEntity pageSetEntity) {
        mToolBarView.setToolBtnSelect(pageSetEntity.getUuid());
    }

    /**
     * Forwards the page position to the indicator dots.
     */
    @Override
    public void playTo(int position, PageSetEntity pageSetEntity) {
        mIndicatorView.playTo(position, pageSetEntity);
    }

    @Override
    public void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity) {
        mIndicatorView.playBy(oldPosition, newPosition, pageSetEntity);
    }

    /**
     * Creates a page's grid only while its entity has no root view and caches the grid there, so
     * each page registers at most one BigEmoticonsAdapter. The column count comes from getRow,
     * here 4. If the adapter constructor throws, the page keeps an empty grid and is not
     * registered.
     */
    PageViewInstantiateListener pageViewInstantiateListener = new PageViewInstantiateListener<EmoticonPageEntity>() {
        @Override
        public View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity) {
            if (pageEntity.getRootView() == null) {
                EmoticonPageView pageView = new EmoticonPageView(container.getContext());
                pageView.setNumColumns(pageEntity.getRow());
                pageEntity.setRootView(pageView);

                try {
                    BigEmoticonsAdapter emoticonAdapter = new BigEmoticonsAdapter(container.getContext(), pageEntity, emoticonClickListener);
                    emoticonAdapters.add(emoticonAdapter);
                    pageView.getEmoticonsGridView().setAdapter(emoticonAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return pageEntity.getRootView();
        }
    };

    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object object, int actionType, boolean isDelBtn) {
            // Casts the clicked object to EmoticonEntity and ignores actionType and isDelBtn; the
            // new LocalMedia carries the entity's icon URI as its path.
            EmoticonEntity emoticonEntity = (EmoticonEntity) object;
            LocalMedia media = new LocalMedia(LocalMedia.ImgType.EMOTION, emoticonEntity.getIconUri());

            // Tapping the emoticon that is already selected removes it, and the null entity clears
            // every highlight below.
            if (selectedMedias.contains(media)) {
                selectedMedias.remove(media);
                emoticonEntity = null;
            } else {
                // 只保留一个表情，已选的表情会被替换
                LocalMedia selectedEmoticon = null;
                for (LocalMedia selected : selectedMedias) {
                    if (selected.type == LocalMedia.ImgType.EMOTION) {
                        selectedEmoticon = selected;
                        break;
                    }
                }
                // Replacing an existing emoticon keeps the count unchanged, so only the case with
                // no emoticon yet checks maxTotal. For example, with 8 pictures the first emoticon
                // makes 9 and a second one swaps in, but with 9 pictures the emoticon is refused.
                if (selectedEmoticon != null) {
                    selectedMedias.remove(selectedEmoticon);
                    selectedMedias.add(0, media);
                } else {
                    if (selectedMedias.size() >= maxTotal) {
                        ToastUtil.showToast(mContext, "你最多只能选择9张");
                        return;
                    }
                    selectedMedias.add(0, media);
                }
            }

            // Every registered page adapter gets the same target, so the highlight moves across
            // pages. The picture strip is not rebound here.
            for (BigEmoticonsAdapter adapter : emoticonAdapters) {
                adapter.setSelected(emoticonEntity);
            }
            notifyDataSetChanged();
        }
    };

    public void setOnEmoticonClickLisenter(OnEmoticonClickLisenter onEmoticonClickLisenter) {
        this.onEmoticonClickLisenter = onEmoticonClickLisenter;
    }

    public void setOnEmoticonChangedLisenter(OnEmoticonChangedLisenter2 onEmoticonChangedLisenter) {
        this.onEmoticonChangedLisenter = onEmoticonChangedLisenter;
    }

    /**
     * onClickBtn receives only BTN_ALBUM or BTN_CAMERA from this panel, and the boolean results of
     * both methods are ignored.
     */
    public interface OnEmoticonClickLisenter {
        int BTN_ALBUM = 0;
        int BTN_CAMERA = 1;

        boolean onClickEmoticon(int position, LocalMedia media);

        boolean onClickBtn(int btn);
    }

    /**
     * Receives the live selection list after each change.
     */
    public interface OnEmoticonChangedLisenter2 {
        void onEmoticonSetChanged(ArrayList<LocalMedia> mMedias);
    }

    /**
     * 检测危险权限
     */
    private void checkPer() {
        // When both storage permissions are already granted, success is posted to the main thread,
        // so it arrives after the constructor returns. Otherwise Dexter requests them, unless a
        // request is already under way; in that case nothing is requested and the listener is not
        // called.
        if (PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (onEmoticonPerListener != null) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                onEmoticonPerListener.onPerResult(true);
                            }
                        });
            }
        } else {
            if (!Dexter.isRequestOngoing()) {
                Dexter.checkPermissions(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The result is true only if report.getDeniedPermissionResponses() is empty, and false otherwise.
                        if (ValidateUtil.isEmpty(report.getDeniedPermissionResponses())) {
                            if (onEmoticonPerListener != null) {
                                onEmoticonPerListener.onPerResult(true);
                            }
                        } else {
                            if (onEmoticonPerListener != null) {
                                onEmoticonPerListener.onPerResult(false);
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues to the system dialog without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Called with true only when no storage permission was denied.
     */
    public interface OnEmoticonPerListener {
        void onPerResult(boolean isSuccess);
    }
}
